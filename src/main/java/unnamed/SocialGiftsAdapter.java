/*
 * Lists the social gifts the user has received, taken from a SocialGiftsResponse. Each row shows
 * the sender's avatar and name, the chip amount, and either a collect button or a countdown.
 * Readiness is worked out whenever a row is bound, from the server's flag or from whether the
 * collection time has passed. The collect button sends the gift to the SocialGiftCollectListener,
 * and totalValue adds up every gift's value.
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
import com.brisaro.common.platform.responses.SocialGiftResponse;
import com.brisaro.common.platform.responses.SocialGiftsResponse;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

public class SocialGiftsAdapter extends BaseAdapter {

    private final Context context;
    private final LruCache<Long, Bitmap> avatarCache;
    private final Bitmap defaultAvatar = null;
    private final int avatarSize;
    private final SocialGiftCollectListener listener;
    private LayoutInflater inflater;
    /**
     * Null until setGifts is called, and getCount reports zero until then.
     */
    private SocialGiftsResponse gifts;

    public SocialGiftsAdapter(Context context, LruCache<Long, Bitmap> avatarCache, SocialGiftCollectListener listener) {
        super();

        this.context = context;
        this.avatarCache = avatarCache;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_in_lists_dimension);
    }

    public void setGifts(SocialGiftsResponse gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    /**
     * Needs setGifts to have been called with a response; a response whose list is null totals
     * zero.
     */
    public long totalValue() {
        long total = 0;
        if (gifts.socialGiftsResponse != null) {
            for (SocialGiftResponse gift : gifts.socialGiftsResponse) {
                // The total is summed as a long, so values 100 and 250 give 350.
                total += gift.social_gift_value;
            }
        }
        return total;
    }

    @Override
    public int getCount() {
        // A missing response or a missing list both count as zero rows.
        return gifts == null || gifts.socialGiftsResponse == null ? 0 : gifts.socialGiftsResponse.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public SocialGiftResponse getGift(int position) {
        return gifts.socialGiftsResponse.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.social_gifts_collect_list_item, container, false);

            SocialGiftHolder holder = new SocialGiftHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            holder.nameView = (MyTextView) view.findViewById(R.id.name);
            holder.amountView = (MyTextView) view.findViewById(R.id.amount);
            holder.collectButton = (MyButton) view.findViewById(R.id.collectButton);
            holder.timeView = (MyTextView) view.findViewById(R.id.time);

            view.setTag(holder);
        }

        SocialGiftHolder holder = (SocialGiftHolder) view.getTag();
        final SocialGiftResponse gift = getGift(position);
        final long fromGeneralUid = gift.from_general_uid;
        // The sender's uid serves as both the avatar cache key and the image request's id.
        BitmapLoader.load((Activity)context, fromGeneralUid, holder.avatarView, avatarCache, new GetGeneralUserProfileImageRequest(fromGeneralUid, avatarSize), defaultAvatar);
        holder.nameView.setText(gift.from_name);
        // For a value of 500 this reads "Has sent you " plus the formatted 500, a space, and the
        // chips string.
        holder.amountView.setText("Has sent you " + NumberFormatter.format(gift.social_gift_value) + " " + context.getString(R.string.chips_lowercase));

        long now = System.currentTimeMillis();
        long duration = now - gift.date_to_collect.getTime();
        // A gift is ready if the flag is 1 or its collection time is already past; a time 5000 ms
        // ago gives a duration of 5000 and counts as ready, while a time exactly equal to now does
        // not.
        boolean ready = gift.is_ready_to_collect == 1 || duration > 0;

        // The button and the countdown always show in opposite states, so only one of them
        // appears.
        holder.collectButton.setVisibility(ready ? View.VISIBLE : View.GONE);
        // Set again on every bind, so a recycled row collects the gift it currently shows.
        holder.collectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onGiftCollect(gift);
            }
        });
        holder.timeView.setVisibility(ready ? View.GONE : View.VISIBLE);
        // The remaining time is the collection time minus now, for example 90000 ms left, and it
        // changes only when the row is bound again.
        holder.timeView.setText(ready ? "" : TimeFormatter.formatDuration(gift.date_to_collect.getTime() - now));

        return view;
    }

    static class SocialGiftHolder {
        public ImageView avatarView;
        public MyTextView nameView;
        public MyTextView amountView;
        public MyButton collectButton;
        public MyTextView timeView;
    }

    public interface SocialGiftCollectListener {
        void onGiftCollect(SocialGiftResponse response);
    }
}
