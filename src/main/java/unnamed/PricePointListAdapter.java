/*
 * Lists purchase offers as rows showing the amount, bonus percentage, total value and a
 * currency-formatted price, sorted by value from highest to lowest. setPricePoints sorts the given
 * list in place and redraws, and setSelectedPosition moves the highlighted row. While no row is
 * selected, getView selects the first users_choice offer it renders, so the default selection is
 * set as a side effect of drawing. Rows are inflated once and rebound through a ViewHolder tag.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.brisaro.common.views.MyTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PricePointListAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Package-visible. Because it is sorted in place, the caller's list object ends up in the same
     * order.
     */
    List<CheckoutPricePointResponse> pricePoints;
    private LayoutInflater inflater;

    /**
     * -1 means nothing is selected yet; the field is public, so callers can read or write it
     * directly as well as through the setter.
     */
    public int selectedPosition = -1;

    public PricePointListAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPricePoints(List<CheckoutPricePointResponse> pricePoints)
    {
        this.pricePoints = pricePoints;

        // Sorts descending by value, so values 200, 1000 and 500 become 1000, 500, 200; equal
        // values keep their relative order because Collections.sort is stable.
        Collections.sort(pricePoints, new Comparator() {

            @Override
            public int compare(Object object1, Object object2)
            {
                return compareByValueDesc((CheckoutPricePointResponse) object1, (CheckoutPricePointResponse) object2);
            }

            public int compareByValueDesc(CheckoutPricePointResponse p1, CheckoutPricePointResponse p2)
            {
                // Negating compareTo reverses Long's natural ascending order.
                return -Long.valueOf(p1.value).compareTo(Long.valueOf(p2.value));
            }
        });

        notifyDataSetChanged();
    }

    public int getCount()
    {
        return pricePoints == null ? 0 : pricePoints.size();
    }

    public Object getItem(int position)
    {
        return getPricePoint(position);
    }

    public CheckoutPricePointResponse getPricePoint(int position)
    {
        return pricePoints.get(position);
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.buy_chips_diamonds_item, parent, false);

            holder = new ViewHolder();

            holder.valueView = (MyTextView) convertView.findViewById(R.id.valueTV);

            holder.percentageView = (MyTextView) convertView.findViewById(R.id.percentageTV);

            holder.totalValueView = (MyTextView) convertView.findViewById(R.id.totalvalueTV);

            holder.priceView = (MyTextView) convertView.findViewById(R.id.priceTV);

            holder.usersChoiceRibbon = (ImageView) convertView.findViewById(R.id.buy_screen_ribbon_users_choice_Img);

            holder.bestValueRibbon = (ImageView) convertView.findViewById(R.id.buy_screen_badge_best_value_Img);

            holder.chipDiamondIcon = (ImageView) convertView.findViewById(R.id.chipdiamondImg);

            holder.row = (LinearLayout) convertView.findViewById(R.id.mainLV);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        CheckoutPricePointResponse item = getPricePoint(position);

        // The amount is narrowed to int before formatting.
        holder.valueView.setText(NumberFormatter.format((int) item.amount));

        // The bonus is shown with a percent sign appended, so 20 shows as 20%.
        holder.percentageView.setText(item.includes_bonus_percentage + "%");

        holder.totalValueView.setText(NumberFormatter.format(item.value));

        // The currency symbol depends on the game sub id; the price always gets two decimals, so
        // 4.5 shows as 4.50.
        if (Constants.GAME_SUB_ID == GameSubId.YCOINS)
            holder.priceView.setText(context.getString(R.string.yen_symbol) + String.format("%.2f", item.price));
        else
            holder.priceView.setText("$" + String.format("%.2f", item.price));

        // Chips get the chip icon; any other virtual good type gets the diamond.
        holder.chipDiamondIcon.setBackgroundDrawable(item.virtual_good_type == VirtualGoodType.CHIPS ? context.getResources().getDrawable(R.drawable.buy_dialog_chips) : context.getResources().getDrawable(R.drawable.buy_dialog_diamond));

        // best_value takes precedence over users_choice when both are 1, and such a row never
        // becomes the default selection.
        if (item.best_value == 1)
        {
            holder.bestValueRibbon.setVisibility(View.VISIBLE);
            holder.usersChoiceRibbon.setVisibility(View.GONE);
        }
        else if (item.users_choice == 1)
        {
            // The first users_choice row drawn while nothing is selected becomes the selection,
            // and the parent is marked selected as well.
            if (selectedPosition == -1)
            {
                selectedPosition = position;
                parent.setSelected(true);
            }

            holder.bestValueRibbon.setVisibility(View.GONE);
            holder.usersChoiceRibbon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.bestValueRibbon.setVisibility(View.GONE);
            holder.usersChoiceRibbon.setVisibility(View.GONE);
        }

        // The highlight depends only on selectedPosition, which the branch above may have just
        // set.
        if (selectedPosition == position)
        {
            holder.row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.buy_screen_product_list_row_selected));
            holder.percentageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.buy_screen_product_list_row_free_frame_selected));
        }
        else
        {
            holder.row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.buy_screen_product_list_row_normal));
            holder.percentageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.buy_screen_product_list_row_free_frame));
        }

        return convertView;
    }

    class ViewHolder
    {
        private MyTextView valueView;
        private MyTextView percentageView;
        private MyTextView totalValueView;
        private MyTextView priceView;
        private ImageView usersChoiceRibbon;
        private ImageView bestValueRibbon;
        private ImageView chipDiamondIcon;
        private LinearLayout row;

        private ViewHolder() {}
    }
}
