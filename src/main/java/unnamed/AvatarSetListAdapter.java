/*
 * Builds each avatar-set row entirely in code: a title, a preview image sized from the height of a
 * container view, and a price row with a diamond icon. For each set,
 * AvatarSetsChooserActivity.selectAccessorySetItem returns the chosen accessories. The price shown
 * is the sum over those that are priced and not in ownedIds. The preview is loaded by BitmapLoader
 * using the shared LruCache keyed by set id, the static race of AvatarSetsChooserActivity, and a
 * placeholder bitmap decoded once. Rows are built only when a container has been supplied through
 * the constructor or setContainer, because every size is derived from its height.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.AvatarSetsChooserActivity;
import com.brisaro.common.platform.requests.GetAvatarSetPreviewImageRequest;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.platform.responses.AccessorySetResponse;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvatarSetListAdapter extends BaseAdapter
{
    private final LruCache<Long, Bitmap> avatarCache;

    private Context context;
    /**
     * Ids of accessories the user already owns; their prices are left out of a set's total.
     */
    private Set<Long> ownedIds;

    /**
     * Its height is read only when a row is first created, so a later change in height does not
     * resize reused rows.
     */
    private View container;

    private List<AccessorySetResponse> avatarSets;
    
    private Activity activity; 
    
    private Bitmap placeholder;

    public AvatarSetListAdapter(Activity activity, Context context, Set<Long> ownedIds,
                                LruCache<Long, Bitmap> avatarCache, View container)
    {
        this.avatarCache = avatarCache;
        this.context = context;
        this.ownedIds = ownedIds;
        this.container = container;
        this.activity = activity;
        
        // Decoded once here and passed to every preview load, instead of being decoded again for
        // each row.
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_with_space, new BitmapFactory.Options());
        
    }

    public void setAvatarSets(List<AccessorySetResponse> avatarSets)
    {
        this.avatarSets = avatarSets;
        notifyDataSetChanged();
    }

    public void setContainer(View container)
    {
        this.container = container;
    }

    public int getCount()
    {
        return avatarSets == null ? 0 : avatarSets.size();
    }

    public Object getItem(int position)
    {
        return getAvatarSet(position);
    }

    public AccessorySetResponse getAvatarSet(int position)
    {
        return avatarSets.get(position);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Without a container no row is built, and null is returned.
        if(container != null)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                LinearLayout layout = new LinearLayout(context);

                layout.setOrientation(LinearLayout.VERTICAL);

                // Every size below is a fraction of this height, fixed at the moment the row is
                // created.
                int containerHeight = container.getHeight();

                holder = new ViewHolder();

                holder.titleView = new MyTextView(context);

                holder.avatarFrame = new FrameLayout(context);

                holder.avatarView = new ImageView(context);

                holder.priceRow = new LinearLayout(context);

                holder.priceView = new MyTextView(context);

                holder.diamondView = new ImageView(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.WRAP_CONTENT), (int) (LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutParams.gravity = Gravity.CENTER;

                LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.WRAP_CONTENT), (int) (LinearLayout.LayoutParams.WRAP_CONTENT));
                titleViewParams.gravity = Gravity.CENTER;
                // Leaves one density-independent pixel of space below the title; at density 2 that
                // is 2 pixels.
                titleViewParams.setMargins(0, 0, 0, (int) (1 * CommonApplication.getInstance().displayMetrics.density));
                holder.titleView.setLayoutParams(titleViewParams);
                holder.titleView.setGravity(Gravity.CENTER);
                holder.titleView.setTextColor(Color.WHITE);
                // Title text is 6.5% of the container height, so a 1000 px container gives 65 px
                // text.
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerHeight * 0.065f);

                FrameLayout.LayoutParams healthLayoutParams = new FrameLayout.LayoutParams((int) (33 * CommonApplication.getInstance().displayMetrics.density), (int) (33 * CommonApplication.getInstance().displayMetrics.density));
                healthLayoutParams.gravity = Gravity.CENTER;

                // The image takes 79% of the container height with a width of 0.6 times its
                // height; a 1000 px container gives 790 px high and 474 px wide.
                int avatarViewHeight = (int) (containerHeight - containerHeight * 0.21);
                LinearLayout.LayoutParams avatarViewLayoutParams = new LinearLayout.LayoutParams((int) (avatarViewHeight * 0.6f), (int) (avatarViewHeight));
                avatarViewLayoutParams.gravity = Gravity.CENTER;
                holder.avatarView.setLayoutParams(avatarViewLayoutParams);
                holder.avatarView.setScaleType(ScaleType.FIT_XY);
                holder.avatarView.setAdjustViewBounds(true);

                // The frame shares the image's LayoutParams object, so both get the same size.
                holder.avatarFrame.setLayoutParams(avatarViewLayoutParams);
                holder.avatarFrame.addView(holder.avatarView);

                // The price text and the diamond share one centred, wrap-content LayoutParams
                // object.
                holder.priceView.setLayoutParams(layoutParams);
                holder.diamondView.setLayoutParams(layoutParams);

                holder.diamondView.setImageResource(R.drawable.abzorba_diamond_small);
                holder.diamondView.setScaleType(ScaleType.FIT_CENTER);

                holder.priceView.setGravity(Gravity.CENTER);
                holder.priceView.setTextColor(Color.WHITE);
                // Price text is 4% of the container height, which is 40 px for a 1000 px
                // container.
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerHeight * 0.04f);

                holder.priceRow.setOrientation(LinearLayout.HORIZONTAL);
                holder.priceRow.setBackgroundResource(R.drawable.choose_avatar_layout_roundedstyle);
                holder.priceRow.setGravity(Gravity.CENTER);

                holder.priceRow.addView(holder.diamondView);
                holder.priceRow.addView(holder.priceView);


                LinearLayout.LayoutParams priceRowParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.WRAP_CONTENT), (int) (LinearLayout.LayoutParams.WRAP_CONTENT));
                priceRowParams.gravity = Gravity.CENTER;
                // A top margin of 3% of the container height separates the price row from the
                // image, 30 px for a 1000 px container.
                priceRowParams.setMargins(0, (int)(containerHeight * 0.03), 0, 0);
                holder.priceRow.setLayoutParams(priceRowParams);

                layout.addView(holder.titleView);
                layout.addView(holder.avatarFrame);
                layout.addView(holder.priceRow);
                convertView = layout;
                // The views are created in code rather than inflated, so the holder is the only
                // way to reach them when the row is reused.
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            AccessorySetResponse item = getAvatarSet(position);

            // Maps to the accessories chosen for this set; only its values are used here.
            Map<Long, AccessoryResponse> selectedAccessories = AvatarSetsChooserActivity.selectAccessorySetItem(item);

            List<AccessoryResponse> accessoriesToBuy = new ArrayList<AccessoryResponse>();
            accessoriesToBuy.clear();
            long totalPrice = 0;
            // Sums only priced accessories the user does not own: with prices 0, 50 (owned) and
            // 30, the total is 30.
            for (AccessoryResponse accessoryToBuyResponse : selectedAccessories.values())
            {
                if (!ownedIds.contains(accessoryToBuyResponse.id) && accessoryToBuyResponse.price > 0)
                {
                    accessoriesToBuy.add(accessoryToBuyResponse);
                    totalPrice += accessoryToBuyResponse.price;
                }
            }

            holder.titleView.setText(item.name);
            // A zero total shows OWN and hides the diamond; any other total shows the number next
            // to the diamond.
            holder.priceView.setText(totalPrice != 0 ? String.format(String.valueOf(totalPrice), position) : String.format("OWN", position));
            holder.diamondView.setVisibility(totalPrice != 0 ? View.VISIBLE : View.GONE);
            
            // The set id alone is the cache key, while the request also carries the current race.
            BitmapLoader.load(activity, item.id, holder.avatarView, avatarCache, new GetAvatarSetPreviewImageRequest(item.id, AvatarSetsChooserActivity.race.toString()),
                    placeholder);
            
        }
        else
        {
            convertView =  null;
        }

        return convertView;
    }

    class ViewHolder
    {
        private MyTextView titleView;
        private MyTextView priceView;
        private ImageView avatarView;
        private ImageView diamondView;
        private LinearLayout priceRow;
        private FrameLayout avatarFrame;
    }
}
