/*
 * Shows accessories in a list with price, name and a picture that is rendered in the background.
 * When a row's accessory has no picture yet, getView submits an
 * AvatarBuilderActivity.PictureLoader to the activity's executor. The loader gets the same
 * loadingStates and renderedPictures maps this adapter reads, plus the observers set. When a
 * PictureLoader notifies this adapter, update refreshes the list, and getView then finds the
 * FINISHED state and draws the stored picture. The context must be an AvatarBuilderActivity,
 * because getView casts it to reach the executor. A row's remove button passes its accessory to
 * the listener's onAccessoryLoaded.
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

import com.brisaro.common.activities.AvatarBuilderActivity;
import com.brisaro.common.enumerations.AvatarLoadingState;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@SuppressWarnings("deprecation")
public class AccessoryListAdapter2 extends BaseAdapter implements Observer {

    private final Context context;
    private final List<AccessoryResponse> accessories;
    /**
     * Loading state per accessory, shared with the picture loaders; a missing entry is handled the
     * same as NOT_STARTED.
     */
    private final Map<AccessoryResponse, AvatarLoadingState> loadingStates;
    /**
     * Rendered picture and its rectangle per accessory; getView reads it only once the accessory's
     * state is FINISHED.
     */
    private final Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> renderedPictures;
    private final Set<Observer> observers;
    private LayoutInflater inflater;

    private AccessoryListener listener;

    public AccessoryListAdapter2(Context context, Map<AccessoryResponse, AvatarLoadingState> loadingStates,
                                Map<AccessoryResponse, Pair<Picture, AvatarBuilderActivity.Rectangle>> renderedPictures,
                                List<AccessoryResponse> accessories, Set<Observer> observers) {
        super();

        this.context = context;
        this.loadingStates = loadingStates;
        this.renderedPictures = renderedPictures;
        this.accessories = accessories;
        this.observers = observers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return accessories != null ? accessories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAccessory(position);
    }

    public AccessoryResponse getAccessory(int position) {
        // Throws for a null list or a position outside the list, so callers must stay within
        // getCount.
        return accessories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an accessory's id changes if the list is reordered.
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and every call inflates a fresh row, so nothing from an earlier
        // row carries over.
        View view = inflater.inflate(R.layout.accessory_list_item, parent, false);

        MyTextView priceView = (MyTextView) view.findViewById(R.id.accessoryPriceTextView);
        MyTextView nameView = (MyTextView) view.findViewById(R.id.accessoryNameTextView);
        ImageView imageView = (ImageView) view.findViewById(R.id.accessoryImageView);
        View progressBar = view.findViewById(R.id.progressBar);
        final MyButton removeButton = (MyButton)view.findViewById(R.id.removeButton);

        // Row width is taken from the parent's current width and height wraps its content.
        view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        
        final AccessoryResponse accessory = getAccessory(position);

        priceView.setText(NumberFormatter.format(accessory.price));

        nameView.setText(String.valueOf(accessory.name));

        // Layer types exist from API 11, so on older devices the image view keeps its default
        // rendering.
        if (Build.VERSION.SDK_INT >= 11) {
            imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }

        AvatarLoadingState state = loadingStates.get(accessory);
        // With no state or NOT_STARTED, the row shows the spinner and submits a loader that fills
        // the shared maps for this accessory.
        if (state == null || state == AvatarLoadingState.NOT_STARTED) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            
            ((AvatarBuilderActivity)context).getExecutor().submit(new AvatarBuilderActivity.PictureLoader(accessory, (AvatarBuilderActivity)context, renderedPictures, loadingStates, observers));
        } else if (state == AvatarLoadingState.FINISHED) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // Relies on renderedPictures holding an entry for every accessory whose state is
            // FINISHED.
            imageView.setImageDrawable(
                    new AvatarBuilderActivity.PictureDrawable(renderedPictures.get(accessory).first, renderedPictures.get(accessory).second));
        } else {
            // Any other state shows the spinner but submits nothing, so a loader is not started
            // twice while one is already running.
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
        }
        
        view.setBackgroundResource(R.drawable.accessory_type_item_background_selector);
        priceView.setTextColor(context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color));
        nameView.setTextColor(context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color));

        removeButton.setVisibility(View.VISIBLE);
        removeButton.setOnClickListener(null);
        // The click handler captures this row's accessory, so a click reports the accessory that
        // was bound here.
        removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dispatchAccessoryClick(accessory);
			}
		});
        
        return view;
    }

    private void dispatchAccessoryClick(AccessoryResponse accessoryResponse) {
        // With no listener set, clicks are dropped.
        if (listener != null) {
            listener.onAccessoryLoaded(accessoryResponse);
        }
    }

    public void setListener(AccessoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from a PictureLoader trigger a refresh, which re-runs getView against
        // the updated states.
        if (observable instanceof AvatarBuilderActivity.PictureLoader) {
            notifyDataSetChanged();
        }
    }

}
