package com.belririo.crapplication.actions;

public class UserAction extends BaseAction {
    public UserAction(String type, Object data) {
        super(type, data);
    }
}
