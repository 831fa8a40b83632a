/*
 * Shows chat messages from a Firebase database reference in a RecyclerView, using one of four row
 * layouts chosen by who sent each message and whether it is text or an image. getItemViewType
 * compares the message's cod_perfil with the current user's id and its tipo_msg with "imagem".
 * onCreateViewHolder inflates the matching layout, and populateViewHolder fills in the text or
 * image plus a pt-BR timestamp. Binding an unread message from someone else sets lido to 1 and
 * writes it back to its own database node. Taps on an image reach the action listener as a
 * seeImage action carrying the image source.
 */
package com.belririo.crapplication.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.ChatAction;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.ChatModel;
import com.belririo.crapplication.models.UserModel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends FirebaseRecyclerAdapter<ChatModel, ChatAdapter.ChatViewHolder> {

	/**
	 * Right layouts are for the current user's own messages and left ones for everyone else's; the
	 * _IMG variants show an image instead of text.
	 */
	private static final int RIGHT_MSG = 0;
	private static final int LEFT_MSG = 1;

	private static final int RIGHT_MSG_IMG = 2;
	private static final int LEFT_MSG_IMG = 3;

	private SimpleDateFormat _dateFormatter;
	private OnActionListener _actionListener;
	private UserModel _user;

	public ChatAdapter(DatabaseReference ref, OnActionListener actionListener) {
		// Rows do not use the layout passed here; onCreateViewHolder below picks the layout for
		// each view type.
		super(ChatModel.class, R.layout.view_holder_message, ChatViewHolder.class, ref);
        _user = Application.getInstance().getCurrentUser();
		_actionListener = actionListener;
	}

	@Override
	public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == RIGHT_MSG) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_right, parent, false);
		} else if (viewType == LEFT_MSG) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_left, parent, false);
		} else if (viewType == RIGHT_MSG_IMG) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_right, parent, false);
		} else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_left, parent, false);
        }
		return new ChatViewHolder(view);
	}

    @Override
    protected void populateViewHolder(ChatViewHolder viewHolder, ChatModel model, int position) {
        int currentType = getItemViewType(position);

        // set message
        if (currentType == RIGHT_MSG || currentType == LEFT_MSG) {
            TextView textMessage = viewHolder.itemView.findViewById(R.id.lbl_message);
            if (textMessage != null) {
                textMessage.setText(model.text);
            }
        }

        // set image
        if (currentType == RIGHT_MSG_IMG || currentType == LEFT_MSG_IMG) {
            ImageView imgMessage = viewHolder.itemView.findViewById(R.id.img_chat);
            // For image messages the text field holds the image source that Glide loads.
            Glide.with(viewHolder.itemView.getContext())
                    .load(model.text)
                    .into(imgMessage);
        }

        // set timestamp
        TextView textTime = viewHolder.itemView.findViewById(R.id.lbl_date);
        if (textTime != null) {
            textTime.setText(getDateFormatter().format(model.tempo_firebase));
        }

        // mark as read
        if (model.lido == 0 && !model.cod_perfil.equals(_user.id)) {
            model.lido = 1;
            getRef(position).setValue(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
		int type = RIGHT_MSG;
        // The user is fetched again here if it was not available when the adapter was built.
        if (_user == null) {
            _user = Application.getInstance().getCurrentUser();
        }
		ChatModel chat = getItem(position);
		// Example: a message whose cod_perfil differs from the user's id and whose tipo_msg is
		// "imagem" becomes LEFT_MSG and then LEFT_MSG_IMG (3), while the user's own text message
		// stays RIGHT_MSG (0).
		if (!chat.cod_perfil.equals(_user.id)) {
			type = LEFT_MSG;
		}
		if (chat.tipo_msg.equals("imagem")) {
			if (type == RIGHT_MSG) {
				type = RIGHT_MSG_IMG;
			} else {
				type = LEFT_MSG_IMG;
			}
		}
		return type;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    private SimpleDateFormat getDateFormatter() {
        // Built once on first use and reused for every row: day without padding, two-digit month,
        // four-digit year and 24-hour time.
        if (_dateFormatter == null) {
            _dateFormatter = new SimpleDateFormat("d/MM/yyyy, HH:mm", new Locale("pt", "BR"));
        }
        return _dateFormatter;
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public ChatViewHolder(View itemView) {
            super(itemView);
            // Only the image layouts contain img_chat, so text rows get no click listener; the
            // item is looked up by the holder's adapter position at tap time.
            View image = itemView.findViewById(R.id.img_chat);
            if (image != null) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_actionListener != null) {
                            _actionListener.onAction(new ChatAction("seeImage", getItem(getAdapterPosition()).text));
                        }
                    }
                });
            }
        }
    }
}
