/*
 * Gson shape for a friendship notification. "cod_perfil_de" and "cod_perfil" are separate keys,
 * mapped to profileId and id, and the accept and refuse actions arrive as plain strings.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class NotificationFriendship {
    @SerializedName("cod_perfil_de")
    public String profileId;

    @SerializedName("label")
    public String text;

    @SerializedName("tipo")
    public String type;

    @SerializedName("nme_perfil")
    public String name;

    @SerializedName("cod_perfil")
    public String id;

    @SerializedName("foto_perfil_full_path")
    public String imagePath;

    @SerializedName("acao_aceitar")
    public String acceptAction;

    @SerializedName("acao_recusa")
    public String refuseAction;
}
