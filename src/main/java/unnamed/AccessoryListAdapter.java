/*
 * Shows the accessories of one accessory type as rows with a preview picture, name and price, and
 * colours each row by whether it is owned and whether it is the selected choice for its type. All
 * maps and sets are shared with the hosting screen. loadingStates and pictures are filled by
 * AvatarBuilderActivity.PictureLoader tasks, which getView submits to the activity's executor for
 * rows that have not started loading. When a PictureLoader notifies through update, the adapter
 * redraws, and rows in the FINISHED state then show the stored Picture. The Context must be an
 * AvatarBuilderActivity, because getView casts it to reach the executor.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Picture;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.common.activities.AvatarBuilderActivity;
import com.brisaro.common.enumerations.AvatarLoadingState;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.platform.responses.AccessoryTypeResponse;
import com.brisaro.common.views.MyButton;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class AccessoryListAdapter extends BaseAdapter implements Observer
{
    private final Context context;
    /**
     * Load progress for each accessory; a missing entry is treated the same as NOT_STARTED.
     */
    private final Map<AccessoryResponse, AvatarLoadingState> loadingStates;
    /**
     * Holds the Picture and its Rectangle for each accessory whose load has finished; it is read
     * only when the state is FINISHED.
     */
    private final Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> pictures;
    /**
     * Keyed by accessory_type_id, so each type has at most one selected accessory.
     */
    private final Map<Long, AccessoryResponse> selectedAccessories;
    /**
     * Ids of the accessories the user owns; this decides both the mine label and the owned
     * colours.
     */
    private final Set<Long> ownedIds;
    /**
     * Handed to each PictureLoader that getView submits.
     */
    private final Set<Observer> observers;
    private AccessoryTypeResponse accessoryType;
    private LayoutInflater inflater;

    public AccessoryListAdapter(Context context,
                                Map<AccessoryResponse, AvatarLoadingState> loadingStates,
                                Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> pictures,
                                Map<Long, AccessoryResponse> selectedAccessories,
                                Set<Long> ownedIds, Set<Observer> observers)
    {
        this.context = context;
        this.loadingStates = loadingStates;
        this.pictures = pictures;
        this.selectedAccessories = selectedAccessories;
        this.ownedIds = ownedIds;
        this.observers = observers;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAccessoryType(AccessoryTypeResponse accessoryType)
    {
        this.accessoryType = accessoryType;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // Empty when no type has been set yet or the type has no accessory list.
        return accessoryType == null || accessoryType.accessoriesResponse == null ? 0 : accessoryType.accessoriesResponse.size();
    }

    public Object getItem(int position)
    {
        return getAccessory(position);
    }

    public AccessoryResponse getAccessory(int position)
    {
        return accessoryType.accessoriesResponse.get(position);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.accessory_list_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.priceView = (TextView) convertView.findViewById(R.id.accessoryPriceTextView);
            holder.nameView = (TextView) convertView.findViewById(R.id.accessoryNameTextView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.accessoryImageView);
            holder.progressView = convertView.findViewById(R.id.progressBar);
            holder.diamondView = (ImageView) convertView.findViewById(R.id.diamond);
            holder.removeButton = (MyButton) convertView.findViewById(R.id.removeButton);

            convertView.setTag(holder);
        }

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parent.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(layoutParams);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final AccessoryResponse item = getAccessory(position);

        final boolean bought = ownedIds.contains(item.id);

        // Layer types exist only from API 11. On those releases the image view is forced to
        // software rendering, so the Picture-backed drawable is drawn on a software canvas.
        if(Build.VERSION.SDK_INT >= 11)
            holder.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The order of checks matters. A free item reads as free even when owned, an owned priced
        // item reads as mine, and only unowned priced items show the formatted price.
        if (item.price == 0)
            holder.priceView.setText(context.getString(R.string.free));
        else if (bought)
            holder.priceView.setText(context.getString(R.string.mine));
        else
            holder.priceView.setText(NumberFormatter.format(item.price));

        holder.nameView.setText(String.valueOf(item.name));

        AvatarLoadingState loadingState = loadingStates.get(item);
        // Not started yet: show the spinner, clear any bitmap left from a reused row, and queue a
        // loader for this item.
        if (loadingState == null || loadingState == AvatarLoadingState.NOT_STARTED)
        {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setImageBitmap(null);
            ((AvatarBuilderActivity) context).getExecutor().submit(new AvatarBuilderActivity.PictureLoader(item,
                    (AvatarBuilderActivity) context, pictures, loadingStates, observers));
        }
        else if (loadingState == AvatarLoadingState.FINISHED)
        {
            holder.progressView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Looks up the same pair twice; pictures must hold an entry for every item that is
            // FINISHED.
            holder.imageView.setImageDrawable(new AvatarBuilderActivity.PictureDrawable(pictures.get(item).first, pictures.get(item).second));
        }
        else
        {
            // Any other state means a load is under way, so the spinner stays and no further
            // loader is queued.
            holder.progressView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setImageBitmap(null);
        }

        // The row counts as selected only if the accessory stored for this item's type equals this
        // item.
        final boolean selected = selectedAccessories.get(item.accessory_type_id) != null
                && selectedAccessories.get(item.accessory_type_id).equals(item);

        convertView.setBackgroundResource(selected ? R.drawable.accessory_type_item_selected_background_selector : R.drawable.accessory_type_item_background_selector);

        // Free and owned items hide the diamond and use the owned price colours; priced items the
        // user does not own show the diamond.
        if (item.price == 0 || bought)
        {
            holder.diamondView.setVisibility(View.GONE);
            holder.priceView.setTextColor(context.getResources().getColor(selected ?
                    R.color.avatar_builder_accessory_list_item_text_color_bought_selected : R.color.avatar_builder_accessory_list_item_text_color_bought));
        }
        else
        {
            holder.diamondView.setVisibility(View.VISIBLE);
            holder.priceView.setTextColor(context.getResources().getColor(selected ?
                    R.color.avatar_builder_accessory_type_list_item_text_color_selected : R.color.avatar_builder_accessory_type_list_item_text_color));
        }

        // Unlike the price colour, the name colour depends only on ownership, so a free item the
        // user does not own keeps the regular name colour.
        holder.nameView.setTextColor(context.getResources().getColor(selected ?
                (bought ?
                        R.color.avatar_builder_accessory_list_item_text_color_bought_selected : R.color.avatar_builder_accessory_type_list_item_text_color_selected) :
                (bought ?
                        R.color.avatar_builder_accessory_list_item_text_color_bought : R.color.avatar_builder_accessory_type_list_item_text_color)));

        // The remove button is hidden on every row of this list.
        holder.removeButton.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only notifications from a PictureLoader cause a redraw; other observables are ignored.
        if (observable instanceof AvatarBuilderActivity.PictureLoader)
        {
            notifyDataSetChanged();
        }
    }

    static class ViewHolder
    {
        public TextView priceView;
        public TextView nameView;
        public ImageView imageView;
        public View progressView;
        public ImageView diamondView;
        public MyButton removeButton;
    }
}
