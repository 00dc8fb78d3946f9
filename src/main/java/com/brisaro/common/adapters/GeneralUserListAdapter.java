/*
 * Backs a list of user profiles in which the first requestCount entries are pending friend
 * requests and the rest are ordinary rows. setFriendsAndRequests fills both parts and forces the
 * FRIENDS type, while setUsers and clear drop the request part. getView binds each row through a
 * cached UserHolder, chooses its buttons from the request flag, the friendship status and type,
 * and routes every tap to the UserProfileListener given at construction, passing that row's
 * profile.
 */
package com.brisaro.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.tango.slots.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.UserNameFormatter;
import unnamed.UserProfileListener;

/**
 * The user list of SocialDialog's friends and favorites tabs. Friend requests, when given, come
 * first, with accept and reject buttons; a tap on a row opens that user's profile. Other rows have buttons for a private
 * message (friends only), favorite and, on the friends tab, remove friend.
 */
public class GeneralUserListAdapter extends BaseAdapter {

	/**
	 * Chooses the favorite button's label and whether remove-friend can show; the owner sets it
	 * directly, except in setFriendsAndRequests.
	 */
	public enum Type {FRIENDS, FAVORITE}

	private static final int AVATAR_SIZE = 100;

	public Type type = Type.FRIENDS;

	private final Context context;
	private final LruCache<Long, Bitmap> avatarCache;
	private final UserProfileListener listener;
	private final LayoutInflater inflater;
	private final List<GeneralUserProfileResponse> users = new ArrayList<GeneralUserProfileResponse>();
	/**
	 * Number of leading entries in users that are friend requests; rows at positions below it get
	 * accept and reject buttons.
	 */
	private int requestCount;

	public GeneralUserListAdapter(Context context, LruCache<Long, Bitmap> avatarCache, UserProfileListener listener) {
		this.context = context;
		this.avatarCache = avatarCache;
		this.listener = listener;
		// context must also be an Activity, since getView casts it for BitmapLoader.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list leaves the adapter empty. type is left as it is, so the caller sets it for the
	 * tab.
	 */
	public void setUsers(List<GeneralUserProfileResponse> users) {
		this.users.clear();
		requestCount = 0;
		if (users != null)
			this.users.addAll(users);
		notifyDataSetChanged();
	}

	public void setFriendsAndRequests(List<GeneralUserProfileResponse> friends, List<GeneralUserProfileResponse> requests) {
		type = Type.FRIENDS;
		users.clear();
		// Requests go in first so that the positions below requestCount are exactly the requests;
		// requests must not be null, unlike friends. With 2 requests and 5 friends there are 7
		// rows, and rows 0 and 1 are requests.
		users.addAll(requests);
		requestCount = requests.size();
		if (friends != null)
			users.addAll(friends);
		notifyDataSetChanged();
	}

	public void clear() {
		users.clear();
		requestCount = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The holder is built once per inflated view, so later binds of a recycled view skip the
		// findViewById lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.general_user_list_item, parent, false);
			UserHolder holder = new UserHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.image);
			holder.name = (MyTextView) view.findViewById(R.id.name);
			holder.messageButton = (MyButton) view.findViewById(R.id.messageButton);
			holder.favoriteButton = (MyButton) view.findViewById(R.id.favoriteButton);
			holder.removeButton = (MyButton) view.findViewById(R.id.removeButton);
			holder.acceptButton = (MyButton) view.findViewById(R.id.acceptButton);
			holder.rejectButton = (MyButton) view.findViewById(R.id.rejectButton);
			view.setTag(holder);
		}
		UserHolder holder = (UserHolder) view.getTag();
		final GeneralUserProfileResponse user = users.get(position);
		boolean request = position < requestCount;
		// Facebook friends count as friends for the message and remove buttons.
		boolean friend = user.friendship_status == FriendshipStatus.FRIENDS || user.friendship_status == FriendshipStatus.FACEBOOK_FRIENDS;

		holder.name.setText(request ? UserNameFormatter.getDisplayName(user.generalUserLightResponse) + " - friend request" : UserNameFormatter.getDisplayName(user.generalUserLightResponse));
		// Avatars are cached in avatarCache under the user's id and requested at AVATAR_SIZE.
		BitmapLoader.load((Activity) context, user.generalUserLightResponse.id, holder.avatar, avatarCache, new GetGeneralUserProfileImageRequest(user.generalUserLightResponse.id, AVATAR_SIZE), null);

		// Every visibility is set on every bind, because a recycled view still carries the
		// previous user's button states.
		holder.messageButton.setVisibility(!request && friend ? View.VISIBLE : View.GONE);
		holder.favoriteButton.setVisibility(request ? View.GONE : View.VISIBLE);
		holder.favoriteButton.setText(type == Type.FAVORITE ? "Unfavorite" : "Favorite");
		holder.removeButton.setVisibility(!request && type == Type.FRIENDS && friend ? View.VISIBLE : View.GONE);
		holder.acceptButton.setVisibility(request ? View.VISIBLE : View.GONE);
		holder.rejectButton.setVisibility(request ? View.VISIBLE : View.GONE);

		// Listeners are replaced on each bind so that a recycled row reports the user now at its
		// position, not the one it first showed.
		holder.messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendMessageClicked(user);
			}
		});
		holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFavoriteClicked(user);
			}
		});
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemoveFriendClicked(user);
			}
		});
		holder.acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAcceptClicked(user);
			}
		});
		holder.rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRejectClicked(user);
			}
		});
		// Any row, request rows included, opens the profile when tapped outside its buttons.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onProfileClicked(user);
			}
		});
		return view;
	}

	static class UserHolder {
		public ImageView avatar;
		public MyTextView name;
		public MyButton messageButton, favoriteButton, removeButton, acceptButton, rejectButton;
	}
}
