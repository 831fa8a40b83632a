/*
 * Login reply: the success and message fields, plus a "perfil" user and a "redirecionar" string.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class LoginModel extends ApiGenericResponse {
    @SerializedName("perfil")
    public UserModel user;

    @SerializedName("redirecionar")
    public String initialUrl;
}
