/*
 * Gson shape for a message notification: message code and text, plus the sender's profile id, name
 * and image path.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class NotificationMessage {
    @SerializedName("cod_recado")
    public String messageCode;

    @SerializedName("txt_recado")
    public String message;

    @SerializedName("nme_perfil")
    public String name;

    @SerializedName("cod_perfil")
    public String id;

    @SerializedName("foto_perfil_full_path")
    public String imagePath;
}
