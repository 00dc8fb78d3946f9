/*
 * Feeds a list of accepted invitations into rows that show the invitee's avatar, name, chip reward
 * and how long ago the invitation was accepted. setInvitations replaces the list and triggers a
 * redraw. getView inflates a row once, keeps its child views in a ViewHolder tag, and rebinds them
 * when the row is reused. Avatars go through BitmapLoader with the shared LruCache keyed by the
 * invitee's uid, and the Context must be an Activity because it is cast for that call.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.responses.InvitationAcceptedResponse;
import com.brisaro.common.views.MyTextView;

import java.util.List;

public class AcceptedInvitationsAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Shared with the caller and keyed by to_general_uid, so one user's avatar can serve every row
     * that shows that user.
     */
    private final LruCache<Long, Bitmap> avatarCache;
    private List<InvitationAcceptedResponse> invitations;
    private LayoutInflater inflater;
    private final int avatarSize;

    public AcceptedInvitationsAdapter(Context context, LruCache<Long, Bitmap> avatarCache)
    {
        this.context = context;
        this.avatarCache = avatarCache;
        // Pixel size of each avatar, read once from resources so every row requests the same size.
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        // A null list counts as empty, so no rows are requested before setInvitations is called.
        return invitations == null ? 0 : invitations.size();
    }

    public void setInvitations(List<InvitationAcceptedResponse> invitations)
    {
        this.invitations = invitations;
        notifyDataSetChanged();
    }

    public Object getItem(int position)
    {
        return getInvitation(position);
    }

    public InvitationAcceptedResponse getInvitation(int position)
    {
        return invitations.get(position);
    }

    public long getItemId(int i)
    {
        // The row position doubles as the id, so an id names a different invitation after
        // setInvitations changes the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.accepted_invitations_history_item_layout, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);

            holder.nameView = (MyTextView) convertView.findViewById(R.id.name);

            holder.amountView = (MyTextView) convertView.findViewById(R.id.amount);

            holder.dateView = (MyTextView) convertView.findViewById(R.id.date);

            convertView.setTag(holder);
        }

        // Width is set to the parent's current width on every bind, including for reused rows.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parent.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(layoutParams);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        InvitationAcceptedResponse item = getInvitation(position);

        // The cast requires the Context to be an Activity; the invitee uid is both the cache key
        // and the subject of the image request.
        BitmapLoader.load((Activity)context, item.to_general_uid, holder.avatarView, avatarCache,
                new GetGeneralUserProfileImageRequest(item.to_general_uid, avatarSize), null);

        holder.nameView.setText(item.to_name);

        holder.amountView.setText(NumberFormatter.format(item.chips_amount_reward));

        holder.dateView.setText(TimeFormatter.formatTimeAgo(context, item.date_reg));
        return convertView;
    }

    static class ViewHolder
    {
        public ImageView avatarView;
        public MyTextView nameView;
        public MyTextView amountView;
        public MyTextView dateView;
    }
}
