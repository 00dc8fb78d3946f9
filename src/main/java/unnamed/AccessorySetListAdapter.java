/*
 * Shows accessory set names as a single-column list and highlights the row at selectedIndex.
 * setAccessorySets replaces the list and setSelectedIndex moves the highlight, and each is
 * followed by a redraw. getView inflates the accessory_type_list_item layout once per row and
 * rebinds its single TextView on reuse.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisaro.common.platform.responses.AccessorySetResponse;

import java.util.List;

public class AccessorySetListAdapter extends BaseAdapter
{
    private final Context context;
    private List<AccessorySetResponse> accessorySets;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made; an index outside
     * the list highlights no row.
     */
    private int selectedIndex = 0;

    public AccessorySetListAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAccessorySets(List<AccessorySetResponse> accessorySets)
    {
        this.accessorySets = accessorySets;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // A null list reads as empty, so getAccessorySet is never reached before data arrives.
        return accessorySets == null ? 0 : accessorySets.size();
    }

    public Object getItem(int position)
    {
        return getAccessorySet(position);
    }

    public AccessorySetResponse getAccessorySet(int position)
    {
        return accessorySets.get(position);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.accessory_type_list_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.accessoryTypeTextView);

            convertView.setTag(holder);
        }

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parent.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Row width is reset to the parent's width on every bind.
        convertView.setLayoutParams(layoutParams);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        AccessorySetResponse item = getAccessorySet(position);

        // String.valueOf turns a null name into the text null instead of failing.
        holder.nameView.setText(String.valueOf(item.name));

        // Background and text colour follow the same selectedIndex comparison, so they always
        // change together.
        holder.nameView.setBackgroundResource(selectedIndex == position ? R.drawable.accessory_type_item_selected_background_selector : R.drawable.accessory_type_item_background_selector);
        holder.nameView.setTextColor(selectedIndex == position ? context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color_selected) : context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color));
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Changing the index alone would leave old rows drawn, so the whole list is redrawn to
        // update both the old and the new highlighted row.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        public TextView nameView;
    }
}
