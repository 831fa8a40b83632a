/*
 * Gson shape for one city; FetchCitiesTask reads a list of these.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class CityModel {
    @SerializedName("id")
    public String id;

    @SerializedName("nome")
    public String name;
}
