package com.belririo.crapplication.actions;

public class ChatAction extends BaseAction {
    public ChatAction(String type, Object data) {
        super(type, data);
    }
}
