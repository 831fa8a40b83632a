package com.belririo.crapplication.actions;

/**
 * An action passed to an OnActionListener: its type and the data it carries.
 */
public class BaseAction {
    public String type;

    public Object data;

    public BaseAction(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
