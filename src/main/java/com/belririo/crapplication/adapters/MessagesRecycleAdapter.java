/*
 * Lists message notifications fetched from the API, each row showing the sender's photo, name and
 * message text, with a single placeholder row when the result is empty. The constructor starts the
 * fetch, and _data stays null, so no rows are shown, until a response arrives. The adapter itself
 * is the click listener of every message row. Binding stores the row's position as its tag, and a
 * tap turns that position back into the notification and sends a seeMessage action with its
 * messageCode to the outer listener.
 */
package com.belririo.crapplication.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.UserAction;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.NotificationMessage;
import com.belririo.crapplication.view.NoResultViewHolder;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MessagesRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {
	/**
	 * View type of the placeholder row; message rows use 0.
	 */
	private static int NO_RESULT_TYPE = 1;

	private Context _context;
	private List<NotificationMessage> _data;
	private OnActionListener _listener;

	public MessagesRecycleAdapter(Context ctx) {
		_context = ctx;
		fetchMessageNotifications();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout;
		if (viewType == NO_RESULT_TYPE) {
			layout = R.layout.view_holder_no_result;
		} else {
			layout = R.layout.view_holder_message;
		}
		View v = LayoutInflater.from(parent.getContext())
				.inflate(layout, parent, false);

		RecyclerView.ViewHolder holder;
		if (viewType == NO_RESULT_TYPE) {
			holder = new NoResultViewHolder(v);
		} else {
			// Only message rows get the listener, so tapping the placeholder row does nothing.
			v.setOnClickListener(this);
			holder = new MessageViewHolder(v);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return (_data != null && _data.size() == 0) ? NO_RESULT_TYPE : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == NO_RESULT_TYPE) {
			((TextView)holder.itemView.findViewById(R.id.lbl_message)).setText(R.string.no_messages);
		} else {
			NotificationMessage message = _data.get(position);
			// The tag is set again on every bind, so a reused row always reports the position it
			// currently shows.
			holder.itemView.setTag(position);
			Glide.with(_context)
					.load(message.imagePath)
					.into((ImageView)holder.itemView.findViewById(R.id.img_user));

			((TextView)holder.itemView.findViewById(R.id.lbl_user_name)).setText(message.name);
			((TextView)holder.itemView.findViewById(R.id.lbl_message)).setText(message.message);
		}
	}

	@Override
	public int getItemCount() {
		// Null list gives 0 rows, an empty list gives 1 placeholder, otherwise there is one row
		// per notification.
		int count = 1;
		if (_data == null) {
			count = 0;
		} else if (_data.size() > 0) {
			count = _data.size();
		}
		return count;
	}

	public void fetchMessageNotifications() {
		ServiceHelper.getInstance().getService()
				.getMessageNotification().enqueue(new Callback<List<NotificationMessage>>() {
			@Override
			public void onResponse(Response<List<NotificationMessage>> response, Retrofit retrofit) {
				// An unsuccessful or empty response becomes an empty list so the placeholder
				// appears; a transport failure only logs and reports, keeping the current data.
				if (response.isSuccess() && response.body() != null && response.body().size() > 0) {
					setData(response.body());
				} else {
					setData(new ArrayList<NotificationMessage>());
				}
			}

			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
				FirebaseCrash.report(t);
			}
		});
	}

	public void setData(List<NotificationMessage> data) {
		_data = data;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The tag check skips views that were never bound as message rows.
		if (v.getTag() instanceof Integer) {
			int position = (int) v.getTag();
			NotificationMessage message = _data.get(position);
			if (_listener != null) {
				// The action carries the notification's messageCode, not its position, and is
				// dropped if no listener has been set.
				_listener.onAction(new UserAction("seeMessage", message.messageCode));
			}
		}
	}

	public void setListener(OnActionListener listener) {
		_listener = listener;
	}

	class MessageViewHolder extends RecyclerView.ViewHolder {

		public MessageViewHolder(View itemView) {
			super(itemView);
		}
	}
}
