/*
 * Lists pending friendship requests fetched from the API and lets the user accept, refuse or open
 * the requester's profile. The constructor starts the fetch. Until a response arrives _data is
 * null and no rows are shown, and an empty result shows a single placeholder row instead. Each
 * request row's holder turns a click into a UserAction carrying its position and sends it to this
 * adapter's onAction. onAction either forwards a profile action to the outer listener or posts the
 * answer and, on a 200 reply, removes the row from the list that binding, clicks and network
 * callbacks all share.
 */
package com.belririo.crapplication.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.BaseAction;
import com.belririo.crapplication.actions.UserAction;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.ApiGenericResponse;
import com.belririo.crapplication.models.NotificationFriendship;
import com.belririo.crapplication.view.NoResultViewHolder;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FriendshipRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements OnActionListener {

	/**
	 * View type for the single placeholder row; request rows use 0.
	 */
	private static int NO_RESULT_TYPE = 1;

	private Context _context;
	private List<NotificationFriendship> _data;
	private OnActionListener _listener;

	public FriendshipRecycleAdapter(Context ctx) {
		_context = ctx;
		fetchFriendsNotifications();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout;
		if (viewType == NO_RESULT_TYPE) {
			layout = R.layout.view_holder_no_result;
		} else {
			layout = R.layout.view_holder_friendship;
		}
		View v = LayoutInflater.from(parent.getContext())
				.inflate(layout, parent, false);

		RecyclerView.ViewHolder holder;
		if (viewType == NO_RESULT_TYPE) {
			holder = new NoResultViewHolder(v);
		} else {
			FriendshipViewHolder fhv = new FriendshipViewHolder(v);
			fhv.setListener(this);
			holder = fhv;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with a null list the count is 0, so no type is asked for; with an empty list
		// the one row is the placeholder; with three requests all three rows are type 0.
		return (_data != null && _data.size() == 0) ? NO_RESULT_TYPE : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == NO_RESULT_TYPE) {
			((TextView)holder.itemView.findViewById(R.id.lbl_message)).setText(R.string.no_solicitations);
		} else {
			// Visibility is reset on every bind because clickHandler hides the buttons and shows
			// the spinner, and a reused or rebound holder must start with the buttons visible.
			NotificationFriendship friend = _data.get(position);

			Glide.with(_context)
					.load(friend.imagePath)
					.into((ImageView)holder.itemView.findViewById(R.id.img_user));

			((TextView)holder.itemView.findViewById(R.id.lbl_user_name)).setText(friend.name);
			((TextView)holder.itemView.findViewById(R.id.lbl_message)).setText(friend.text);
			((FriendshipViewHolder) holder).viewButtons.setVisibility(View.VISIBLE);
			((FriendshipViewHolder) holder).iconLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// Null list gives 0 rows, an empty list gives 1 (the placeholder), otherwise there is one
		// row per request.
		int count = 1;
		if (_data == null) {
			count = 0;
		} else if (_data.size() > 0) {
			count = _data.size();
		}
		return count;
	}

	public void fetchFriendsNotifications() {
		ServiceHelper.getInstance().getService()
				.getFriendshipNotification().enqueue(new Callback<List<NotificationFriendship>>() {
			@Override
			public void onResponse(Response<List<NotificationFriendship>> response, Retrofit retrofit) {
				// An unsuccessful or empty response becomes an empty list so the placeholder
				// appears; only a transport failure leaves _data as it was.
				if (response.isSuccess() && response.body() != null && response.body().size() > 0) {
					setData(response.body());
				} else {
					setData(new ArrayList<NotificationFriendship>());
				}
			}

			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
				FirebaseCrash.report(t);
			}
		});
	}

	public void setData(List<NotificationFriendship> data) {
		_data = data;
		notifyDataSetChanged();
	}

	@Override
	public void onAction(BaseAction action) {
		// When the action comes from clickHandler, data holds the holder's adapter position as an
		// Integer, which is used here as an index into _data.
		int position = (int)action.data;
		NotificationFriendship friendship = _data.get(position);
		String requestAction = "";
		String type = "";
		if (action.type.equals("seeOtherProfile")) {
			// For profile actions data is rewritten from the position to a profile path, so the
			// outer listener receives the path and not the position.
			action.data = "perfil.php?cod_perfil=" + friendship.profileId;
			if (_listener != null) {
				_listener.onAction(action);
			}
		} else {
			if (action.type.equals("refuseFriendship")) {
				requestAction = friendship.refuseAction;
			} else if (action.type.equals("acceptFriendship")) {
				requestAction = friendship.acceptAction;
				type = friendship.type;
			}
			// Refusing sends the model's refuseAction with an empty type, and accepting also sends
			// the request's type. Any other action type leaves requestAction empty, so nothing is
			// sent.
			if (!requestAction.equals("")) {
				ServiceHelper.getInstance().getService()
						.answerFriendshipSolicitation(requestAction, friendship.profileId, type)
						.enqueue(new Callback<ApiGenericResponse>() {

							@Override
							public void onResponse(Response<ApiGenericResponse> response, Retrofit retrofit) {
								// Only a 200 status removes the row and shows the server's
								// message.
								if (response.code() == 200) {
									// Rows answered earlier may have left since the click, so the
									// row is looked up again. The last one gives way to the placeholder.
									int index = _data.indexOf(friendship);
									_data.remove(index);
									if (_data.isEmpty())
										notifyDataSetChanged();
									else
										notifyItemRemoved(index);
									Application.showToast(response.body().message);
								}
							}

							@Override
							public void onFailure(Throwable t) {
								Application.showToast(R.string.connection_error);
								// Rebinding the row shows its buttons again.
								notifyItemChanged(_data.indexOf(friendship));
							}
						});
			}
		}
	}

	/**
	 * Receives the forwarded profile actions; until a listener is set, those actions are dropped.
	 */
	public void setListener(OnActionListener listener) {
		_listener = listener;
	}

	/**
	 * Holds one request row; the adapter sets itself as this holder's listener in
	 * onCreateViewHolder.
	 */
	class FriendshipViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.view_buttons) View viewButtons;
		@BindView(R.id.icon_loading) ProgressBar iconLoading;
		private OnActionListener _listener;

		public FriendshipViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@OnClick({R.id.button_refuse, R.id.button_accept, R.id.view_user})
		void clickHandler(View view) {
			String action = "";
			switch (view.getId()) {
				case R.id.button_refuse:
					action = "refuseFriendship";
					viewButtons.setVisibility(View.GONE);
					iconLoading.setVisibility(View.VISIBLE);
					break;
				case R.id.button_accept:
					action = "acceptFriendship";
					viewButtons.setVisibility(View.GONE);
					iconLoading.setVisibility(View.VISIBLE);
					break;
				case R.id.view_user:
					action = "seeOtherProfile";
					break;
			}
			if (_listener != null) {
				// getAdapterPosition gives the row's current place in the list, which onAction
				// uses to find the request.
				_listener.onAction(new UserAction(action, getAdapterPosition()));
			}
		}

		public void setListener(OnActionListener listener) {
			_listener = listener;
		}
	}
}
