/*
 * Gson shape holding a single integer under the key "qtd".
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class CountModel {
    @SerializedName("qtd")
    public int count;
}
