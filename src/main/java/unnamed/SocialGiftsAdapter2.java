/*
 * Backs a searchable friend list for sending gifts. setFriends stores the full list and reruns the
 * name filter with the last search text; the filter builds the matching sublist and publishes it
 * as the visible rows. Each row shows an avatar, name and checkbox. When Constants.GAME_SUB_ID is
 * not GameSubId.TANGO, a row also shows a badge for IS_FACEBOOK users and, while the friend cannot
 * yet receive another gift, a circular countdown drawn by GiftTimerView. Row taps reach the
 * SendClickListener only for friends who can receive now and are not disabled.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.common.platform.responses.FriendResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SocialGiftsAdapter2 extends BaseAdapter implements Filterable {
    private final Context context;
    private final LruCache<Long, Bitmap> imageCache;
    private LayoutInflater inflater;
    /**
     * The rows actually shown; replaced as a whole by each published filter result.
     */
    private List<FriendEntry> visibleFriends;
    /**
     * Unfiltered source list; countSendable counts over this one, not over the visible rows.
     */
    private List<FriendEntry> allFriends;
    public SendClickListener listener;
    /**
     * Gives each friend id a sequential key from 1 the first time it is bound; keys are never
     * removed.
     */
    private HashMap<String, Long> idToPosition;
    private long counter = 0;
    private Bitmap placeholderAvatar;
    private GiftFriendFilter filter;
    /**
     * Last search text, kept so setFriends can apply it again; it starts empty, which matches
     * every name.
     */
    private CharSequence filterText;

    /**
     * Scaled once in the constructor and shared by the timer view of every row.
     */
    Bitmap pendingFullBitmap, pendingEmptyBitmap;

    /**
     * Full waiting period in millis, refreshed from the main response in setFriends and used to
     * scale each timer arc.
     */
    private long giftsIntervalMillis = 0;

    public static class FriendEntry {
        private final FriendResponse response;
        private boolean checked;
        private final AbstractRequest<Bitmap> avatarRequest;
        private boolean disabled = false;

        public FriendEntry(FriendResponse response, AbstractRequest<Bitmap> avatarRequest) {
            this.response = response;
            this.avatarRequest = avatarRequest;
        }


        /**
         * Builds a bare response with zero resend time, so the entry counts as sendable and can be
         * checked.
         */
        public FriendEntry (String id, String name, AbstractRequest<Bitmap> avatarRequest) {
            response = new FriendResponse();
            response.id = id;
            response.name = name;
            response.millis_to_resend_gift = 0;
            this.avatarRequest = avatarRequest;
        }

        /**
         * Placeholder entry: disabled so taps do nothing, user_type "1" so the numeric parse in
         * getView succeeds, and no avatar request.
         */
        public FriendEntry () {
            response = new FriendResponse();
            response.id = "0";
            response.name = "John Doe";
            response.user_type = "1";
            response.millis_to_resend_gift = 0;
            disabled = true;
            avatarRequest = null; //the default avatar drawable is shown instead
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * A friend still waiting to receive cannot be checked: with millis_to_resend_gift at 5000,
         * setChecked(true) stores and returns false.
         */
        public boolean setChecked(boolean value) {
            if (response.millis_to_resend_gift != 0) {
                checked = false;
            } else {
                checked = value;
            }
            return checked;
        }

        public String getId() {
            return response.id;
        }

        public String getUid() {
            return response.f_uid;
        }

        public int getResendMillis() {
            return response.millis_to_resend_gift;
        }
    }

    public interface FriendPredicate {
        boolean test(FriendEntry entry);
    }

    public SocialGiftsAdapter2(Context context, LruCache<Long, Bitmap> imageCache, SendClickListener listener) {
        this.context = context;
        this.imageCache = imageCache;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        idToPosition = new HashMap<String, Long>();
        filter = new GiftFriendFilter();
        filterText = "";

        pendingFullBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gifts_dialog_pending_full);
        pendingEmptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gifts_dialog_pending_empty);
        // Both images are scaled to the square row size from socialgifts_listWH, so the timer's
        // mask and frame line up pixel for pixel.
        pendingFullBitmap = Bitmap.createScaledBitmap(pendingFullBitmap,
                                                        (int) context.getResources().getDimension(R.dimen.socialgifts_listWH),
                                                        (int) context.getResources().getDimension(R.dimen.socialgifts_listWH),
                                                        false);
        pendingEmptyBitmap = Bitmap.createScaledBitmap(pendingEmptyBitmap,
                                                        (int) context.getResources().getDimension(R.dimen.socialgifts_listWH),
                                                        (int) context.getResources().getDimension(R.dimen.socialgifts_listWH),
                                                        false);
    }

    @Override
    public int getCount() {
        return visibleFriends == null ? 0 : visibleFriends.size();
    }

    public FriendEntry getFriend(int position) {
        return visibleFriends.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts entries with zero resend time across allFriends, so setFriends must have run first.
     */
    public int countSendable() {
        int res = 0;
        for (FriendEntry entry : allFriends) {
            if (entry.getResendMillis() == 0) {
                res ++;
            }
        }
        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendEntry entry;

        SendListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.social_gifts_send_list_item, parent, false);
            holder = new SendListHolder();
            holder.parent = (LinearLayout) convertView.findViewById(R.id.lParent);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.name = (MyTextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.customView = (FrameLayout) convertView.findViewById(R.id.customView);

            // Each newly inflated row gets its own timer view inside customView; recycled rows
            // keep theirs.
            holder.timer = new GiftTimerView(context, pendingFullBitmap, pendingEmptyBitmap);

            holder.customView.addView(holder.timer);


            convertView.setTag(holder);
        }
        holder = (SendListHolder) convertView.getTag();
        entry = getFriend(position);

        if (!idToPosition.containsKey(entry.response.id)) {
            idToPosition.put(entry.response.id, ++counter);
        }

        //fill the view with info
        holder.avatar.setBackgroundDrawable(null);

        // The background is cleared just above so that a recycled row that showed the default
        // avatar drops it when a real avatar loads; entries without a request show that drawable
        // instead.
        if (entry.avatarRequest != null) {
            BitmapLoader.load((Activity) context, idToPosition.get(entry.response.id), holder.avatar, imageCache, entry.avatarRequest, placeholderAvatar);
        } else {
            //use default avatar
            holder.avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gifts_dialog_johndoeavatar));
        }

        holder.name.setText(entry.response.name);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(entry.checked);

        if (Constants.GAME_SUB_ID != GameSubId.TANGO) {

            // user_type must hold a numeric string for parseInt.
            UserType type = UserType.fromId(Integer.parseInt(entry.response.user_type));

            if (type == UserType.IS_FACEBOOK) {
                holder.indicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gifts_dialog_indicator_fb));
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }

            // Exactly one of checkbox and timer shows here: zero resend time means the friend can
            // receive a gift now.
            if (entry.response.millis_to_resend_gift == 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.timer.setVisibility(View.GONE);
            } else {
                holder.timer.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.timer.setHoursLeft(entry.response.millis_to_resend_gift);

            }
        } else {
            holder.timer.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                boolean diffTime = entry.response.millis_to_resend_gift == 0;

                if (diffTime && !entry.disabled) {
                    // position indexes visibleFriends, so the listener must resolve it through
                    // getFriend while the same filter result is shown.
                    listener.onSendClicked(position);
                }

            }
        });

        return convertView;
    }

    /**
     * Reads the interval from the main response, so that response must be loaded first.
     */
    public void setFriends(List<FriendEntry> friends) {
        giftsIntervalMillis = CommonApplication.getInstance().mainResponse.gift_friends_interval;
        allFriends = friends;
        getFilter().filter(filterText);
    }

    /**
     * A null list gives an empty result; matches keep their input order.
     */
    public static List<FriendEntry> filterFriends(List<FriendEntry> friends,FriendPredicate predicate) {
        List<FriendEntry> res = new ArrayList<FriendEntry>();
        if (friends != null) {

            for (FriendEntry f : friends) {

                if (predicate.test(f)) {
                    res.add(f);
                }

            }
        }

        return res;
    }

    public interface SendClickListener {
        void onSendClicked(int position);
    }

    class NameFilterPredicate implements FriendPredicate {
        private final Pattern pattern;

        public NameFilterPredicate(CharSequence text) {
            // quote makes the search text literal, so "a.b" matches only those three characters;
            // matching is a case-insensitive substring search, so "an" finds "Anna".
            pattern = Pattern.compile(Pattern.quote(text.toString()), Pattern.CASE_INSENSITIVE);
        }

        @Override
        public boolean test(FriendEntry entry) {
            // Side effect: a null name on the entry is replaced with "" for good.
            if (entry.response.name == null) {
                entry.response.name = "";
            }
            return pattern.matcher(entry.response.name).find();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    class GiftFriendFilter extends Filter {
        private GiftFriendFilter() {}

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android's Filter runs this method off the UI thread, so filterText and allFriends
            // are read and written there.
            filterText = constraint;
            FilterResults res = new FilterResults();
            List<FriendEntry> filtered = filterFriends(allFriends, new NameFilterPredicate(constraint));
            res.count = filtered.size();
            res.values = filtered;
            return res;
        }

        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
            // Runs on the UI thread and replaces the visible list in one step before the redraw.
            visibleFriends = (List<FriendEntry>) results.values;
            notifyDataSetChanged();
        }
    }

    static class SendListHolder {
        public LinearLayout parent;
        public ImageView avatar;
        public ImageView indicator;
        public MyTextView name;
        public CheckBox checkBox;
        public FrameLayout customView;
        public GiftTimerView timer;
    }

    /**
     * Draws the countdown ring: the empty image as a frame, then the full image with a pie wedge
     * cleared out of it, then the hours label on top.
     */
    class GiftTimerView extends View {
        private Bitmap maskBitmap;
        private Bitmap frameBitmap;
        private Bitmap sourceMask;
        private Paint clearPaint;
        private Paint textPaint;
        private String label;
        private float startAngle = 0, sweepAngle = 0;
        private Canvas maskCanvas;
        private RectF bounds;

        /**
         * Called with pendingFullBitmap as maskBitmap and pendingEmptyBitmap as frameBitmap.
         */
        public GiftTimerView(Context context, Bitmap maskBitmap, Bitmap frameBitmap) {
            super(context);
            this.frameBitmap = frameBitmap;
            this.sourceMask = maskBitmap;
            this.setBackgroundColor(0x00000000);

            clearPaint = new Paint();
            clearPaint.setAlpha(0);
            // DST_IN keeps destination pixels scaled by the paint's alpha, so with alpha 0 any
            // shape drawn with this paint becomes fully transparent.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            clearPaint.setAntiAlias(true);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xffe74155);

            textPaint.setTypeface(CommonApplication.getInstance().boldFont);

            // Square ARGB_8888 working copy whose side is the source width, so arcs can be cleared
            // without changing the shared source bitmap.
            this.maskBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getWidth(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas();
            maskCanvas.setBitmap(this.maskBitmap);
            maskCanvas.drawBitmap(maskBitmap,0,0,null);
            bounds = new RectF(0,0,this.maskBitmap.getWidth(), this.maskBitmap.getWidth());

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(frameBitmap, 0,0, new Paint());


            // maskBitmap is restored from the source mask before each arc is cleared, so an arc
            // from an earlier bind does not remain.
            maskBitmap.eraseColor(0x00000000);
            maskCanvas.drawBitmap(sourceMask, 0, 0, null);
            // The wedge starts at -90 degrees, which is 12 o'clock, and sweeps clockwise. It
            // removes sweepAngle degrees of the full image so the empty frame shows through.
            maskCanvas.drawArc(bounds, startAngle,sweepAngle, true, clearPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, null);

            // The label is drawn last, over both images.
            DrawUtils.drawTypefacedText(maskBitmap.getWidth(), canvas, textPaint, label, bounds, 100, CommonApplication.getInstance().regularFont);
        }

        /**
         * Takes the remaining time in milliseconds and converts it on the first line. For
         * 7,200,000 ms, hours is 2; with a 24-hour interval, sweepAngle is 360 - 720/24 = 330,
         * which leaves a 30-degree full wedge and the label "2h".
         */
        public void setHoursLeft(float hours) {
            hours = hours/(60*60*1000); //in hours

            startAngle = -90;
            // The interval is divided in long arithmetic, so it is truncated to whole hours before
            // the float division.
            sweepAngle = 360 - (360*hours)/(giftsIntervalMillis/(60*60*1000));


            // Under one hour, for example 1,800,000 ms or 0.5 h, shows "<1h"; otherwise the label
            // is whole hours rounded down.
            if (hours < 1f) {
                label = "<1h";
            } else {
                label = ((int) hours) + "h";
            }
            // Requests a redraw so onDraw uses the new angles and label.
            invalidate();
        }
    };
}
