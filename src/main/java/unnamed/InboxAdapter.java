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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.responses.InboxResponse;
import com.brisaro.common.platform.responses.PrivateMessageResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.views.MyTextView;

import java.util.List;

/**
 * Adapter for the inbox list: one row per message thread. Rows are recycled, and their child views
 * are cached in an InboxItemHolder kept on the row's tag.
 */
public class InboxAdapter extends BaseAdapter {

    private final Context context;
    private final LruCache<Long, Bitmap> avatarCache;
    private final int avatarSize;
    private final Bitmap defaultAvatar = null;
    private InboxActionListener listener;
    private LayoutInflater inflater;
    private int pageIndex;
    private List<PrivateMessageThreadResponse> threads;

    public InboxAdapter(Context context, LruCache<Long, Bitmap> avatarCache, InboxActionListener listener) {
        super();

        this.context = context;
        this.avatarCache = avatarCache;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
    }

    /**
     * Drops the thread list, so getCount() returns 0. Also empties the avatar cache, which the
     * caller passed in and so may share with other adapters.
     */
    public void clear(){
        threads = null;
        avatarCache.evictAll();
    }

    /**
     * Keeps the response's own list rather than a copy, so later appendThreads calls add into that
     * same list. A null list shows as empty.
     */
    public void replaceThreads(InboxResponse response) {
        threads = response.privateMessageThreadsResponse;
        notifyDataSetChanged();
    }

    /**
     * A page with a null list is ignored. Otherwise replaceThreads must already have set a
     * non-null list, or addAll throws.
     */
    public void appendThreads(InboxResponse response) {
        if (response.privateMessageThreadsResponse != null) {
            Logger.debug("InboxListAdapter", "addList()");
            threads.addAll(response.privateMessageThreadsResponse);
            pageIndex = 0;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return threads == null ? 0 : threads.size();
    }

    @Override
    public Object getItem(int position) {
        return getThread(position);
    }

    public PrivateMessageThreadResponse getThread(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not thread ids, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.messaging_inbox_item, container, false);

            InboxItemHolder holder = new InboxItemHolder();
            holder.parentLayout = (LinearLayout) view.findViewById(R.id.parent);
            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            holder.nameView = (MyTextView) view.findViewById(R.id.name);
            holder.messageView = (MyTextView) view.findViewById(R.id.message);
            holder.timeView = (MyTextView) view.findViewById(R.id.time);
            holder.unreadCountView = (MyTextView) view.findViewById(R.id.newMesssages);
            holder.deleteButton = (Button) view.findViewById(R.id.delThreadBtn);

            view.setTag(holder);
        }

        InboxItemHolder inboxItemHolder = (InboxItemHolder) view.getTag();
        final PrivateMessageThreadResponse thread = getThread(position);
        // Each thread must hold at least one message. The row previews the message at index 0.
        final PrivateMessageResponse firstMessage = thread.privateMessagesResponse.get(0);
        // The friend is whichever side is not the current user. For example, with from=5, to=9 and
        // own uid 5, friendUid is 9; with own uid 9 it is 5.
        final long friendUid = firstMessage.from_general_uid == CommonApplication.getInstance().mainResponse.general_uid ? firstMessage.to_general_uid : firstMessage.from_general_uid;

        // The avatar is cached under friendUid and requested at avatarSize pixels. The context
        // must be an Activity for this cast.
        BitmapLoader.load((Activity)context, friendUid, inboxItemHolder.avatarView, avatarCache, new GetGeneralUserProfileImageRequest(friendUid, avatarSize), defaultAvatar);
        inboxItemHolder.nameView.setText(UserNameFormatter.getDisplayName(thread.generalUserLightResponse));
        inboxItemHolder.messageView.setText(firstMessage.message);
        inboxItemHolder.timeView.setText(TimeFormatter.formatTimeAgo(context, firstMessage.date_reg));
        // The unread badge is hidden when the count is zero, but its text is still set.
        inboxItemHolder.unreadCountView.setVisibility(thread.new_private_messages > 0 ? View.VISIBLE : View.GONE);
        inboxItemHolder.unreadCountView.setText(thread.new_private_messages + " " + context.getString(R.string.new_messages));
        
        // Listeners are replaced on every bind, so a recycled row reports the thread it now shows.
        inboxItemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onDeleteRequested(thread.thread_id, UserNameFormatter.getDisplayName(thread.generalUserLightResponse));
			}
		});
        
        inboxItemHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onThreadSelected(position);
			}
		});
        return view;
    }

    
    static public interface InboxActionListener{
    	void onDeleteRequested(long threadId, String opponentName);
    	void onThreadSelected(int position);
    }
    
    static class InboxItemHolder {
        public LinearLayout parentLayout;
        public ImageView avatarView;
        public MyTextView nameView;
        public MyTextView messageView;
        public MyTextView timeView;
        public MyTextView unreadCountView;
        public Button deleteButton;
        
    }
}
