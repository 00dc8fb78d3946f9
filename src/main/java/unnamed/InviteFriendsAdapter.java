/*
 * Shows a checkable row per friend on an invite screen: avatar, full name, the chip reward for
 * inviting, and whether an invite was already sent. setItems replaces the list and redraws, and
 * getView binds each row from the friend's checked and selected flags. Avatar cache keys come from
 * a map that gives each account id a sequential number the first time it is bound, so a friend
 * keeps the same key across redraws and list replacements.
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
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.MainMenuActivity;
import com.brisaro.common.platform.requests.GetUrlImageRequest;
import com.brisaro.common.views.MyTextView;

import java.util.HashMap;
import java.util.List;

public class InviteFriendsAdapter extends BaseAdapter {
    private List<MainMenuActivity.TangoFriend> items;
    private final Context context;
    private final LruCache<Long, Bitmap> imageCache;
    private LayoutInflater inflater;
    private long counter = 0;
    private final int avatarSize;
    private Bitmap placeholder;
    /**
     * Only grows; entries are never removed, so numbering continues across setItems calls.
     */
    private HashMap<String, Long> idToPosition;

    public InviteFriendsAdapter(Context context, LruCache<Long, Bitmap> imageCache) {
        this.context = context;
        this.imageCache = imageCache;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
        idToPosition = new HashMap<String, Long>();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public MainMenuActivity.TangoFriend getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tango_invitefriends_item_layout, parent, false);
            holder = new InviteViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (MyTextView) convertView.findViewById(R.id.name);
            holder.money = (MyTextView) convertView.findViewById(R.id.money);
            holder.alreadySentLabel = (MyTextView) convertView.findViewById(R.id.alreadySentLabel);
            holder.chipsIcon = (ImageView) convertView.findViewById(R.id.chipsImage);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        }
        // Read from the tag in both branches; the fresh branch has just stored it there.
        holder = (InviteViewHolder) convertView.getTag();
        MainMenuActivity.TangoFriend item = getItemAt(position);

        // A first sighting gets ++counter, so keys start at 1: the first three distinct ids bound
        // get 1, 2, 3 in bind order, not list order.
        if (!idToPosition.containsKey(item.getAccountId())) {
            idToPosition.put(item.getAccountId(), ++counter);
        }

        //fill the view with info
        String name = (item.getFirstName() == null ? "" : item.getFirstName()) + " " + (item.getLastName() == null ? "" : item.getLastName());
        // A null first or last name becomes an empty string above, so a friend with neither shows
        // a single space; the avatar loads by profile URL under the friend's numbered key.
        BitmapLoader.load((Activity) context, idToPosition.get(item.getAccountId()), holder.avatar, imageCache, new GetUrlImageRequest(item.getProfilePhotoUrl()),
                placeholder);
        holder.name.setText(name);
        // The reward amount is read from the application's main response on every bind, so that
        // response must be loaded before the list draws.
        holder.money.setText("+" + NumberFormatter.format(CommonApplication.getInstance().mainResponse.reward_chips_operator_invite_friend));
        // sent is true when the invite is checked or the friend is not selected: checked hides
        // money and chips and shows the label, unchecked and selected shows money and chips, and
        // unchecked and unselected hides all three.
        boolean sent = item.getChecked() || !item.selected;
        holder.money.setVisibility(sent ? View.INVISIBLE : View.VISIBLE);
        holder.chipsIcon.setVisibility(sent ? View.INVISIBLE : View.VISIBLE);
        holder.alreadySentLabel.setVisibility(item.getChecked() ? View.VISIBLE : View.INVISIBLE);
        // A focusable checkbox would take row clicks away from the list, so it is made
        // non-focusable on every bind; its state mirrors item.selected.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(item.selected);

        return convertView;
    }

    public void setItems(List<MainMenuActivity.TangoFriend> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class InviteViewHolder {
        public ImageView avatar;
        public MyTextView name;
        public MyTextView money;
        public ImageView chipsIcon;
        public MyTextView alreadySentLabel;
        public CheckBox checkBox;
    }
}
