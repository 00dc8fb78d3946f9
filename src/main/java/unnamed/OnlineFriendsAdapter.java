/*
 * Lists online friends as rows showing an avatar and a line built from a localized template.
 * setProfiles replaces the whole list and refreshes it. Each avatar loads through BitmapLoader,
 * keyed by the user id and requested at a fixed pixel size. Tapping either the row or its join
 * button sends that row's profile to the OnlineFriendClickListener.
 */
package unnamed;

import com.brisaro.tango.slots.R;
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
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.List;

public class OnlineFriendsAdapter extends BaseAdapter {

    private final Context context;
    private final OnlineFriendClickListener listener;
    private final LruCache<Long, Bitmap> avatarCache;
    private final int avatarSize;
    private final Bitmap defaultAvatar = null;
    private LayoutInflater inflater;
    /**
     * Null until setProfiles is first called, and getCount reports zero until then.
     */
    private List<GeneralUserProfileResponse> profiles;

    public OnlineFriendsAdapter(Context context, LruCache<Long, Bitmap> avatarCache, OnlineFriendClickListener listener) {
        super();

        this.context = context;
        this.avatarCache = avatarCache;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // Pixel size passed with each profile image request.
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.online_friends_avatar_dimension);
    }

    @Override
    public int getCount() {
        return profiles == null ? 0 : profiles.size();
    }

    public void setProfiles(List<GeneralUserProfileResponse> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    public GeneralUserProfileResponse getProfile(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // Inflates and wires up a holder only for new rows; recycled rows reuse their holder.
        if (view == null) {
            OnlineFriendHolder holder = new OnlineFriendHolder();
            view = inflater.inflate(R.layout.online_friend_list_item_for_main_menu_panel, container, false);
            holder.avatarView = (ImageView) view.findViewById(R.id.image);
            holder.nameView = (MyTextView) view.findViewById(R.id.text);
            holder.joinButton = (MyButton) view.findViewById(R.id.join);

            view.setTag(holder);
        }

        OnlineFriendHolder holder = (OnlineFriendHolder) view.getTag();
        // A position outside the list leaves the row as it was instead of throwing.
        if(position < getCount()) {
            final GeneralUserProfileResponse profile = getProfile(position);
           
            // Puts the display name in place of the literal "$1"; for a template "$1 is playing"
            // and the name Ann, the text becomes "Ann is playing".
            holder.nameView.setText(
                    context.getString(R.string._is_playing_in_table_).
                    replace("$1", UserNameFormatter.getDisplayName(profile.generalUserLightResponse)));

            // The user id serves as both the cache key and the image request's id.
            BitmapLoader.load((Activity)context, profile.generalUserLightResponse.id, holder.avatarView, avatarCache, new GetGeneralUserProfileImageRequest(profile.generalUserLightResponse.id, avatarSize), defaultAvatar);
            // Both click handlers are set again on every bind, so a recycled row always reports
            // the profile it currently shows.
            holder.joinButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
		            listener.onProfileClicked(profile);
				}
			});
            view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
		            listener.onProfileClicked(profile);
				}
			});
        }
        return view;
    }

    static class OnlineFriendHolder {
        public ImageView avatarView;
        public MyTextView nameView;
        public MyButton joinButton;
    }
}
