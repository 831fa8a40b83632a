/*
 * Gson shape for an update notification. The "color" key lands in backgroundColor, and the
 * destination arrives as a string.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class NotificationUpdate {
    @SerializedName("cod_perfil")
    public String id;

    @SerializedName("foto_perfil_full_path")
    public String imagePath;

    @SerializedName("txt_notificacao")
    public String message;

    @SerializedName("cod_notificacao")
    public String notificationId;

    @SerializedName("url_destino")
    public String destinationUrl;

    @SerializedName("color")
    public String backgroundColor;
}
