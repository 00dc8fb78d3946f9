/*
 * Lists Facebook friends with avatar, name and checkbox, narrowed by a name search. allFriends
 * holds the full list and visibleFriends holds the filtered subset that the list actually shows.
 * setFriends and the Filter both run FriendNameFilter, a case-insensitive literal substring match
 * on the name, and publishResults swaps in the result and refreshes. Avatars load through
 * BitmapLoader under a numeric key that the adapter assigns to each Facebook id. A row click
 * reports only its position to selectionListener; the adapter itself never changes a friend's
 * selected flag.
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
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.common.platform.responses.FacebookFriendResponse;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class FacebookFriendsAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * Null until the first filter results are published; getCount reports zero until then.
     */
    private List<SelectableFriend> visibleFriends;
    private List<SelectableFriend> allFriends;
    private final LruCache<Long, Bitmap> avatarCache;
    private final Bitmap defaultAvatar = null;
    /**
     * Gives each Facebook id a numeric key for the avatar cache, handed out from idCounter.
     */
    private HashMap<String, Long> fbIdToKey;
    private FriendNameFilter filter;
    public InviteClickListener selectionListener;
    private long idCounter = 0;
    /**
     * Last search text, reapplied when setFriends replaces the list; it starts empty, which
     * matches every friend.
     */
    private CharSequence currentQuery;
    private LayoutInflater inflater;
    private final int avatarSize;

    public FacebookFriendsAdapter(Context context, LruCache<Long, Bitmap> avatarCache, InviteClickListener selectionListener) {
        this.context = context;
        this.avatarCache = avatarCache;
        this.selectionListener = selectionListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
        this.fbIdToKey = new HashMap<String, Long>();
        this.filter = new FriendNameFilter();
        this.currentQuery = "";
    }

    @Override
    public int getCount() {
        return visibleFriends == null ? 0 : visibleFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public SelectableFriend getFriend(int position) {
        // Indexes the filtered visible list, not allFriends, so a position only means something
        // under the current filter.
        return visibleFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled, and the holder keeps the child views so lookups happen only once per
        // inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.social_gifts_invite_list_item, parent, false);
            FriendItemHolder holder = new FriendItemHolder();

            holder.rowLayout = (LinearLayout) view.findViewById(R.id.lParent);
            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            holder.nameView = (MyTextView) view.findViewById(R.id.name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

            view.setTag(holder);
        }

        FriendItemHolder holder = (FriendItemHolder) view.getTag();
        SelectableFriend friend = getFriend(position);

        // The first time an id is seen it gets the next counter value, for example 1 for the first
        // friend and 2 for the second, and it keeps that key across later filters.
        if (!fbIdToKey.containsKey(friend.friend.fb_id)) {
            fbIdToKey.put(friend.friend.fb_id, ++idCounter);
        }
        BitmapLoader.load((Activity)context, fbIdToKey.get(friend.friend.fb_id), holder.avatarView, avatarCache, friend.avatarRequest, defaultAvatar);

        holder.nameView.setText(friend.friend.fb_name);
        // The checkbox is made non-focusable so the row can still take clicks.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(friend.selected);
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position refers to the visible list, so the listener must resolve it with
				// getFriend under the same filter.
				selectionListener.onInviteClicked(position);
			}
		});
        return view;
    }

    public void setFriends(List<SelectableFriend> friends) {
        this.allFriends = friends;
        // Filter runs performFiltering off the UI thread, so visibleFriends changes only later, in
        // publishResults.
        getFilter().filter(currentQuery);
    }

    /**
     * Keeps the input order; a null list gives an empty result.
     */
    public static List<SelectableFriend> filterFriends(List<SelectableFriend> friends, FriendPredicate predicate) {
        List<SelectableFriend> out = new ArrayList<SelectableFriend>();
        if (friends != null) {
            for (SelectableFriend friend : friends) {
                if (predicate.matches(friend)) {
                    out.add(friend);
                }
            }
        }
        return out;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class FriendItemHolder {
    	public LinearLayout rowLayout;
        public ImageView avatarView;
        public MyTextView nameView;
        public CheckBox checkBox;
    }

    public static interface FriendPredicate {
        boolean matches(SelectableFriend friend);
    }

    public static class SelectableFriend {
        private FacebookFriendResponse friend;
        private boolean selected;
        private final AbstractRequest<Bitmap> avatarRequest;

        public SelectableFriend(FacebookFriendResponse friend, AbstractRequest<Bitmap> avatarRequest) {
            this.friend = friend;
            this.avatarRequest = avatarRequest;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getFbId() {
            return friend.fb_id;
        }
    }
    
    public static interface InviteClickListener {
    	void onInviteClicked(int position);
    }
    
    class NameFilterPredicate implements FriendPredicate {
        private final Pattern namePattern;

        public NameFilterPredicate(CharSequence query) {
            // Pattern.quote makes the query match literally, so "a.b" matches only the text "a.b";
            // an empty query matches every name.
            namePattern = Pattern.compile(Pattern.quote(query.toString()), Pattern.CASE_INSENSITIVE);
        }

        @Override
        public boolean matches(SelectableFriend friend) {
            return namePattern.matcher(friend.friend.fb_name).find();
        }
    }

    class FriendNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Stores the query while filtering so a later setFriends reapplies it.
            currentQuery = constraint;

            FilterResults results = new FilterResults();
            // A null allFriends yields an empty result instead of failing.
            List<SelectableFriend> matchingFriends = filterFriends(allFriends, new NameFilterPredicate(constraint));

            results.count = matchingFriends.size();
            results.values = matchingFriends;

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, where replacing the list and notifying the
            // list view is allowed.
            visibleFriends = (List<SelectableFriend>) results.values;
            notifyDataSetChanged();
        }
    }
}
