/*
 * Each item's look follows a per-theme-id state in the shared loadingStates map. NOT_STARTED
 * submits a ThemeFileStore.ThemeImageLoader to the executor and marks the theme STARTED. STARTED
 * shows a spinner. FINISHED builds the thumbnail from bitmaps in the shared LruCache, and
 * resubmits the load if they were evicted. The loader is also given this adapter, the handler and
 * the state map. Themes the player cannot yet use show a locked image with their price and level,
 * and setThemes and setProgress replace the data and redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.activities.SelectThemeActivity.ThemeLoadingState;
import com.brisaro.slots.requests.GetThemeImageRequest.Size;
import com.brisaro.slots.responses.ThemeResponse;
import com.brisaro.slots.responses.ThemesResponse;
import com.brisaro.tango.slots.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Binds the list of themes to theme item views, loading the theme images in the background.
 */
public class ThemeListAdapter extends BaseAdapter {

    private ThemesResponse themes;
    private final Context context;
    /**
     * Shared with the loader. Each entry is an array read as the normal image at 0, the pressed
     * image at 1 and the locked image at 2.
     */
    private final LruCache<Long, Bitmap[]> bitmapCache;
    /**
     * Must hold an entry for every theme id shown, since getView switches on it and a missing
     * entry gives a null switch value, which throws NullPointerException.
     */
    private final Map<Long, ThemeLoadingState> loadingStates;
    private LayoutInflater inflater;
    private ExecutorService executor;
    private DisplayMetrics metrics;
    private Size imageSize;
    private ThemeAdapterListener listener;
    private Map<Long, Float> themeDownloadProgress;
    private final Handler handler;

    /**
     * context must be an Activity, because it is cast to one to read the display metrics.
     */
    public ThemeListAdapter(Context context, LruCache<Long, Bitmap[]> bitmapCache,
                            Map<Long, ThemeLoadingState> loadingStates, ExecutorService imageLoaderService, Handler handler
            , ThemeAdapterListener listener) {
        this.context = context;
        this.handler = handler;

        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.bitmapCache = bitmapCache;
        this.loadingStates = loadingStates;
        this.executor = imageLoaderService;
        this.metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Picks the image size from the screen density. Named densities map directly; of the rest,
        // 213 maps to TVDPI and 480 to XXHDPI, and any other value, such as 400, falls back to
        // MDPI.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                imageSize = Size.LDPI;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                imageSize = Size.MDPI;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                imageSize = Size.HDPI;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                imageSize = Size.XHDPI;
                break;
            default:
                if (metrics.densityDpi == 213) {
                    imageSize = Size.TVDPI;
                } else if (metrics.densityDpi == 480) {
                    imageSize = Size.XXHDPI;
                } else {
                    imageSize = Size.MDPI;
                }
        }

        this.listener = listener;
        this.themeDownloadProgress = new HashMap<Long, Float>();
    }

    @Override
    public int getCount() {
        // A missing response or list counts as empty, so no getView calls happen before setThemes.
        return themes != null && themes.themesResponse != null ? themes.themesResponse.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTheme(position);
    }

    public ThemeResponse getTheme(int position) {
        // No bounds or null checks; callers must pass a position below getCount.
        return themes.themesResponse.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with a theme across setThemes calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New views cache their child lookups in a ThemeViewHolder tag, and recycled views reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme_item_layout, parent, false);
            ThemeViewHolder holder = new ThemeViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.themeImageView);
            holder.priceText = (MyTextView) convertView.findViewById(R.id.price);
            holder.levelText = (MyTextView) convertView.findViewById(R.id.level);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.loading);
            holder.downloadingBar = (ProgressBar) convertView.findViewById(R.id.downloading);
            convertView.setTag(holder);
        }

        // Fixes the item at 161 by 172 dp; at density 2.0 that is 322 by 344 pixels.
        convertView.setLayoutParams(new ViewGroup.LayoutParams((int) (161.0f * metrics.density), (int) (172.0f * metrics.density)));
        final ThemeViewHolder holder = (ThemeViewHolder) convertView.getTag();
        final ThemeResponse theme = getTheme(position);
        ThemeLoadingState loadingState = loadingStates.get(theme.id);

        // A theme is usable once the player's level reaches its unlock level or it was bought; for
        // example, level 5 with available_on_level 8 is locked unless is_purchased is 1.
        boolean levelAccessible = SlotsApplication.getInstance().mainResponse.level >= theme.available_on_level || theme.is_purchased==1;
        holder.priceText.setVisibility(levelAccessible ? View.GONE : View.VISIBLE);
        holder.levelText.setVisibility(levelAccessible ? View.GONE : View.VISIBLE);

        switch (loadingState) {
            case NOT_STARTED: {
                holder.thumbnail.setVisibility(View.GONE);
                // Marked STARTED before the submit, so binds that happen while the load runs show
                // the spinner without starting a second load.
                loadingStates.put(theme.id, ThemeLoadingState.STARTED);
                executor
                        .submit(new ThemeFileStore.ThemeImageLoader(context, theme.id, theme.version_number,  this, handler, bitmapCache, imageSize, loadingStates));
                holder.loadingBar.setVisibility(View.VISIBLE);
                break;
            }
            case STARTED: {
                holder.thumbnail.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.VISIBLE);
                break;
            }
            case FINISHED: {
                Bitmap[] bitmaps = bitmapCache.get(theme.id);
                if (bitmaps != null) {
                    StateListDrawable imageDrawables = new StateListDrawable();
                    // Here bitmaps must hold at least two entries, and three when the theme is
                    // locked.
                    BitmapDrawable selectedDrawable = new BitmapDrawable(bitmaps[1]);
                    selectedDrawable.setTargetDensity(metrics.densityDpi);
                    BitmapDrawable normalDrawable = new BitmapDrawable(bitmaps[0]);
                    normalDrawable.setTargetDensity(metrics.densityDpi);

                    // The pressed state is added first because a StateListDrawable uses the first
                    // matching entry, and the empty state set matches every state.
                    imageDrawables.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
                    imageDrawables.addState(new int[]{}, normalDrawable);
                    if(levelAccessible){
                        holder.thumbnail.setImageDrawable(imageDrawables);
                    } else{
                        // Locked themes show the third bitmap with no pressed variant, and only
                        // this path writes the price and level texts.
                        holder.thumbnail.setImageBitmap(bitmaps[2]);
                        holder.priceText.setText(NumberFormatter.format(theme.price));
                        holder.levelText.setText(String.valueOf(theme.available_on_level));
                    }

                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.loadingBar.setVisibility(View.GONE);
                    break;
                }
                // images were evicted from the cache, load them again
                holder.thumbnail.setVisibility(View.GONE);
                // As in the NOT_STARTED case, marking STARTED again keeps later binds from
                // resubmitting the load.
                loadingStates.put(theme.id, ThemeLoadingState.STARTED);
                executor
                        .submit(new ThemeFileStore.ThemeImageLoader(context, theme.id, theme.version_number,  this, handler, bitmapCache, imageSize, loadingStates));
                holder.loadingBar.setVisibility(View.VISIBLE);
                break;
            }
        }

        Float progress = themeDownloadProgress.get(theme.id);
        holder.downloadingBar.setVisibility(progress == null ? View.GONE : View.VISIBLE);
        if (progress != null) {
            // The progress is a fraction of the bar's max, so 0.45 with a max of 100 sets 45. A
            // theme absent from the map hides the bar.
            holder.downloadingBar.setProgress((int) (holder.downloadingBar.getMax() * progress));
        }

        return convertView;
    }

    public void setProgress(Map<Long, Float> progressMap) {
        // The map is kept as given, not copied, and notifyDataSetChanged rebinds the visible items
        // to show the new progress.
        this.themeDownloadProgress = progressMap;
        notifyDataSetChanged();
    }

    public void setThemes(ThemesResponse themes) {
        this.themes = themes;
        // Rebinding lets getCount and getView use the new list; since ids are positions, they now
        // refer to the new themes.
        notifyDataSetChanged();
    }

    public interface ThemeAdapterListener {



    }

    /**
     * Holds the child views of one item so recycling skips repeated findViewById calls.
     */
    static class ThemeViewHolder {
        public ImageView thumbnail;
        public MyTextView priceText;
        public MyTextView levelText;
        public ProgressBar loadingBar;
        public ProgressBar downloadingBar;
    }
}
