/*
 * Four notification counters, each a nested CountModel object read from its own key and holding a
 * "qtd" value.
 */
package com.belririo.crapplication.models;

import com.google.gson.annotations.SerializedName;

public class NotificationCountModel {
    @SerializedName("notificacao_popup")
    public CountModel popup;

    @SerializedName("notificacao_mensagem")
    public CountModel messages;

    @SerializedName("notificacao_amizade")
    public CountModel friendships;

    @SerializedName("notificacao_atualizacao")
    public CountModel updates;
}
