/*
 * Gson shape for the logged-in profile, with a relative and a full image path and two boolean
 * flags.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class UserModel {
    @SerializedName("cod_perfil")
    public String id;

    @SerializedName("nme_perfil")
    public String name;

    @SerializedName("foto_perfil")
    public String relativeImagePath;

    @SerializedName("foto_perfil_full_path")
    public String imagePath;

    @SerializedName("assinante")
    public boolean signed;

    @SerializedName("flg_liberarperfilsite")
    public boolean allowedProfile;
}
