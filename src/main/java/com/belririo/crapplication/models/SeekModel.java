/*
 * Gson shape for one search result. "distancia" is kept as a String, and "paquerado" is read as a
 * boolean.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class SeekModel {
    @SerializedName("cod_perfil")
    public String id;

    @SerializedName("nme_perfil")
    public String name;

    @SerializedName("cod_tipo_perfil")
    public String profileType;

    @SerializedName("foto_perfil_full_path")
    public String imagePath;

    @SerializedName("paquerado")
    public boolean flirted;

    @SerializedName("distancia")
    public String distance;

    @SerializedName("nme_cidade")
    public String city;

    @SerializedName("nme_estado")
    public String state;
}
