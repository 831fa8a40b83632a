/*
 * Gson shape for API replies carrying "sucesso" and "mensagem"; LoginModel extends it.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class ApiGenericResponse {
    @SerializedName("sucesso")
    public boolean success;

    @SerializedName("mensagem")
    public String message;
}
