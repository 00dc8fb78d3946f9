/*
 * Lists the private messages of one thread in a chat view, choosing an outgoing or incoming row
 * layout for each message. setThread installs a thread, appendMessages adds further messages to
 * it, and clear drops it. Positions run opposite to the thread's stored order. Each row loads the
 * sender's avatar through BitmapLoader with the shared cache and passes the message id to the
 * listener when its delete text is tapped.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.responses.PrivateMessageResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.views.MyTextView;

public class MessagesAdapter extends BaseAdapter {
    /**
     * Null before setThread and after clear; getCount then returns 0.
     */
    private PrivateMessageThreadResponse thread;
    private final Context context;
    private final LruCache<Long, Bitmap> imageCache;
    private LayoutInflater inflater;
    private final int avatarSize;
    private Bitmap placeholder;
    private UserIdListener listener;

    public MessagesAdapter(Context context, LruCache<Long, Bitmap> imageCache, UserIdListener listener) {
        this.context = context;
        this.imageCache = imageCache;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
    }

    public void clear() {
        thread = null;
        // Empties the whole cache object given to the constructor, not just the avatars of this
        // thread.
        imageCache.evictAll();
    }

    public PrivateMessageThreadResponse getThread() {
        return thread;
    }

    public void setThread(PrivateMessageThreadResponse thread) {
        this.thread = thread;
        notifyDataSetChanged();
    }

    /**
     * Null input or a null message list is ignored; otherwise a thread must already be set.
     * Appended messages go to the end of the stored list, which getMessage shows at the lowest
     * positions.
     */
    public void appendMessages(PrivateMessageThreadResponse messages) {
        if (messages != null && messages.privateMessagesResponse != null) {
            thread.privateMessagesResponse.addAll(messages.privateMessagesResponse);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return thread != null ? thread.privateMessagesResponse.size() : 0;
    }

    public PrivateMessageResponse getMessage(int position) {
        // Reverses the order: with 5 messages, position 0 reads index 4 and position 4 reads index
        // 0.
        return thread.privateMessagesResponse.get(getCount() - 1 - position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        PrivateMessageResponse item = getMessage(position);
        // With two view types, ListView hands back only a recycled row of the same type, so the
        // layout picked at inflation stays right for every later bind.
        return item.from_general_uid == CommonApplication.getInstance().mainResponse.general_uid ? 0 : 1; //0 - our messages, 1 - messages from opponent
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PrivateMessageResponse message = getMessage(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = type == 0 ? inflater.inflate(R.layout.messaging_outcome_item, parent, false) : inflater.inflate(R.layout.messaging_income_item, parent, false);
            MessageViewHolder holder = new MessageViewHolder();
            holder.deleteButton = (MyTextView) convertView.findViewById(R.id.deleteMessageButton);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.message = (MyTextView) convertView.findViewById(R.id.message);
            holder.time = (MyTextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }
        MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
        // The sender's uid is both the cache key and the request subject, so one avatar per sender
        // serves all of that sender's messages.
        BitmapLoader.load((Activity) context, message.from_general_uid, holder.avatar, imageCache, new GetGeneralUserProfileImageRequest(message.from_general_uid, avatarSize),
                placeholder);
        holder.message.setText(message.message);
        holder.time.setText(TimeFormatter.formatTimeAgo(context, message.date_reg));
        // ORing the underline flag is idempotent, so rebinding a recycled row leaves the same
        // flags.
        holder.deleteButton.setPaintFlags(holder.deleteButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.deleteButton.setText(CommonApplication.getInstance().getString(R.string.delete_message));
        // A new listener is set on every bind so that a recycled row acts on the message it now
        // shows, not on the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserId(message.id);
            }
        });

        return convertView;
    }

    static class MessageViewHolder {
        public MyTextView deleteButton;
        public ImageView avatar;
        public MyTextView message;
        public MyTextView time;
    }
}
