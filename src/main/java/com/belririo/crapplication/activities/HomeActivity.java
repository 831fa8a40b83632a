package com.belririo.crapplication.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.BaseAction;
import com.belririo.crapplication.adapters.FriendshipRecycleAdapter;
import com.belririo.crapplication.adapters.MessagesRecycleAdapter;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.UserModel;
import com.bumptech.glide.Glide;

/**
 * Home of an allowed profile: the site page, the user's header, and the pending friendship
 * requests and message notifications, whose clicks load pages in the WebView.
 */
public class HomeActivity extends HomeLockedActivity implements OnActionListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillUserInfo();

        FriendshipRecycleAdapter friendshipAdapter = new FriendshipRecycleAdapter(this);
        friendshipAdapter.setListener(this);
        RecyclerView friendshipList = findViewById(R.id.list_friendship);
        friendshipList.setLayoutManager(new LinearLayoutManager(this));
        friendshipList.setAdapter(friendshipAdapter);

        MessagesRecycleAdapter messagesAdapter = new MessagesRecycleAdapter(this);
        messagesAdapter.setListener(this);
        RecyclerView messagesList = findViewById(R.id.list_messages);
        messagesList.setLayoutManager(new LinearLayoutManager(this));
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Shows the signed-in user's name and photo; the page bridge calls it from its own thread.
     */
    public void fillUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserModel user = Application.getInstance().getCurrentUser();
                ((TextView) findViewById(R.id.lbl_user_name)).setText(user.name);
                Glide.with(HomeActivity.this).load(user.imagePath).into((ImageView) findViewById(R.id.img_user));
            }
        });
    }

    @Override
    public void onAction(BaseAction action) {
        switch (action.type) {
            case "seeOtherProfile":
                loadPage((String) action.data);
                break;

            case "seeMessage":
                loadPage("recados.php?cod_recado=" + action.data);
                break;
        }
    }
}
