/*
 * Permission state kept in plain fields without JSON keys; the constructor starts both flags
 * false.
 */
package com.belririo.crapplication.models;

public class PermissionModel {
    public String name;

    public boolean granted;

    public boolean rationale;

    public PermissionModel(String name) {
        this.name = name;
        this.granted = false;
        this.rationale = false;
    }
}
