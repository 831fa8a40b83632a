/*
 * Plain holder for one chat message, with public fields named directly as their keys and no
 * serialization annotations. The constructor that takes every field copies each argument into the
 * same-named field without checks. The empty constructor leaves the strings null and the numbers
 * 0. TEXT_TYPE and IMAGE_TYPE are fixed strings available to other code.
 */
package com.belririo.crapplication.models;

public class ChatModel {
    public static final String TEXT_TYPE = "texto";

    public static final String IMAGE_TYPE = "imagem";

    public String cod_perfil;

    public String foto_perfil;

    public String foto_perfil_full_path;

    public int lido;

    public int notificado;

    public String name;

    public long tempo;

    public long tempo_firebase;

    public String text;

    public String tipo_msg;

    public String cod_perfil_para;

    public ChatModel() {
    }

    /**
     * Argument order matches field declaration order, and both long timestamps are taken as given.
     */
    public ChatModel(String cod_perfil, String foto_perfil, String foto_perfil_full_path,
                     int lido, int notificado, String name, long tempo, long tempo_firebase,
                     String text, String tipo_msg, String cod_perfil_para) {
        this.cod_perfil = cod_perfil;
        this.foto_perfil = foto_perfil;
        this.foto_perfil_full_path = foto_perfil_full_path;
        this.lido = lido;
        this.notificado = notificado;
        this.name = name;
        this.tempo = tempo;
        this.tempo_firebase = tempo_firebase;
        this.text = text;
        this.tipo_msg = tipo_msg;
        this.cod_perfil_para = cod_perfil_para;
    }
}
