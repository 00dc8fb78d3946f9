/*
 * Supplies grid cells for a list of virtual gifts, one image per gift. setGifts swaps the list and
 * redraws. getView reuses or inflates a cell and asks BitmapLoader to fill its image from the
 * shared LruCache or from a GetVirtualGiftImageRequest, with the placeholder as fallback.
 * setImageType must run before cells bind for that type to reach new requests.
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

import com.brisaro.common.platform.requests.GetVirtualGiftImageRequest;
import com.brisaro.common.platform.responses.VirtualGiftResponse;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    /**
     * Null until setGifts is called; getCount reports 0 in that state, but getGift expects a list
     * to exist.
     */
    private List<VirtualGiftResponse> gifts;
    private Context context;
    private LayoutInflater inflater;
    private final LruCache<Long, Bitmap> imageCache;
    private Bitmap placeholder;
    /**
     * Sent with every image request; stays 0 until setImageType runs.
     */
    private int imageType;

    public GiftGridAdapter(Context context, LruCache<Long, Bitmap> imageCache, Bitmap placeholder) {
        this.imageCache = imageCache;
        this.context = context;
        this.placeholder = placeholder;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageType(int type) {
        imageType = type;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    public VirtualGiftResponse getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        // A recycled cell already carries its holder in the view tag, so findViewById runs only
        // when a cell is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gift_layout, parent, false);
            holder = new GiftViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        final VirtualGiftResponse gift = getGift(position);
        try {
            // The gift id is both the cache key and the request subject; the request takes an int,
            // so the id is unboxed to long and then narrowed.
            BitmapLoader.load((Activity) context, gift.id, holder.image, imageCache, new GetVirtualGiftImageRequest((int) (long) gift.id,imageType),
                              placeholder);
        } catch (OutOfMemoryError e) {
            holder.image.setImageBitmap(placeholder);
            e.printStackTrace();
        }

        return convertView;
    }

    public void setGifts(List<VirtualGiftResponse> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }


    static class GiftViewHolder {
        public ImageView image;
    }
}
