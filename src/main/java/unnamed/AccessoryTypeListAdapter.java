/*
 * Lists accessory types by name and gives the row at selectedIndex the selected background and
 * text colour. Callers set the types with setAccessoryTypes and move the highlight with
 * setSelectedIndex; each call triggers a redraw, and getView rebinds recycled rows through a
 * ViewHolder tag.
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

import com.brisaro.common.platform.responses.AccessoryTypeResponse;

import java.util.List;

public class AccessoryTypeListAdapter extends BaseAdapter
{
    private final Context context;
    private List<AccessoryTypeResponse> accessoryTypes;
    private LayoutInflater inflater;
    /**
     * The default of 0 highlights the first type until a selection is made; a value out of range
     * highlights nothing.
     */
    private int selectedIndex = 0;

    public AccessoryTypeListAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAccessoryTypes(List<AccessoryTypeResponse> accessoryTypes)
    {
        this.accessoryTypes = accessoryTypes;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // Zero rows until setAccessoryTypes supplies a non-null list.
        return accessoryTypes == null ? 0 : accessoryTypes.size();
    }

    public Object getItem(int position)
    {
        return getAccessoryType(position);
    }

    public AccessoryTypeResponse getAccessoryType(int position)
    {
        // Relies on getCount to keep positions in range; a null list is never indexed, because the
        // list then has no rows.
        return accessoryTypes.get(position);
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
        // The parent's width is applied to each row on every bind, whether the row is new or
        // reused.
        convertView.setLayoutParams(layoutParams);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        AccessoryTypeResponse item = getAccessoryType(position);

        // A null name shows as the text null. The background and text colour below are both chosen
        // by the same selectedIndex test.
        holder.nameView.setText(String.valueOf(item.name));
        holder.nameView.setBackgroundResource(selectedIndex == position ? R.drawable.accessory_type_item_selected_background_selector : R.drawable.accessory_type_item_background_selector);
        holder.nameView.setTextColor(selectedIndex == position ? context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color_selected) : context.getResources().getColor(R.color.avatar_builder_accessory_type_list_item_text_color));
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Stores only the index; the redraw updates both the previously highlighted row and the
        // new one.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        public TextView nameView;
    }
}
