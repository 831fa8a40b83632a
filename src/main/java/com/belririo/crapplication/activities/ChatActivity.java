package com.belririo.crapplication.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.BaseAction;
import com.belririo.crapplication.adapters.ChatAdapter;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.ChatModel;
import com.belririo.crapplication.models.FriendModel;
import com.belririo.crapplication.models.UserModel;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The conversation with the friend in "extraFriend", over that friend's chat in the database.
 */
public class ChatActivity extends BaseActivity implements OnActionListener {

    public static final String EXTRA_FRIEND = "extraFriend";

    private FriendModel _friend;

    private DatabaseReference _chatReference;

    private ChatAdapter _adapter;

    private EditText _inputMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_chat);
        _friend = getIntent().getParcelableExtra(EXTRA_FRIEND);

        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(_friend.name);

        _chatReference = FirebaseDatabase.getInstance().getReference("chats").child(_friend.chatId);
        _adapter = new ChatAdapter(_chatReference, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        RecyclerView list = findViewById(R.id.list_chat);
        list.setLayoutManager(layoutManager);
        list.setAdapter(_adapter);

        _inputMessage = findViewById(R.id.input_message);
        findViewById(R.id.button_send).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        _adapter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String text = _inputMessage.getText().toString().trim();
        if (!text.isEmpty()) {
            UserModel user = Application.getInstance().getCurrentUser();
            long now = System.currentTimeMillis();
            _chatReference.push().setValue(new ChatModel(user.id, user.relativeImagePath, user.imagePath,
                    0, 0, user.name, now / 1000, now, text, ChatModel.TEXT_TYPE, _friend.id));
            _inputMessage.setText("");
        }
    }

    @Override
    public void onAction(BaseAction action) {
        if (action.type.equals("seeImage"))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) action.data)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
