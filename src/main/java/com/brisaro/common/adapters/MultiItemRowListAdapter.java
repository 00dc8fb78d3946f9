/*
 * Wraps another adapter so that a list shows several of its items per row. The row count is the
 * inner count divided by itemsPerRow and rounded up. getView fills each row's fixed FrameLayout
 * cells with views from the inner adapter, reusing the view already in each cell. An observer
 * registered in the constructor passes the inner adapter's change and invalidation notices on to
 * this adapter's own observers.
 */
package com.brisaro.common.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows the items of another adapter several to a list row. Each row holds itemsPerRow cells of
 * equal width, cellSpacing pixels apart; cells past the last item stay invisible. Changes of the
 * inner adapter are passed on to the list.
 */
public class MultiItemRowListAdapter extends BaseAdapter {

	private final Context context;
	private final BaseAdapter adapter;
	private final int itemsPerRow;
	private final int cellSpacing;

	public MultiItemRowListAdapter(Context context, BaseAdapter adapter, int itemsPerRow, int cellSpacing) {
		this.context = context;
		this.adapter = adapter;
		this.itemsPerRow = itemsPerRow;
		this.cellSpacing = cellSpacing;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items at 3 per row give (7 + 2) / 3 = 3 rows. itemsPerRow must be
		// positive.
		return (adapter.getCount() + itemsPerRow - 1) / itemsPerRow;
	}

	@Override
	public Object getItem(int position) {
		// A row stands for its first item.
		return adapter.getItem(position * itemsPerRow);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < itemsPerRow; i++) {
				// Width 0 with weight 1 splits the space left after the margins equally among the
				// cells.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				if (i > 0)
					params.leftMargin = cellSpacing;
				row.addView(new FrameLayout(context), params);
			}
		}

		for (int i = 0; i < itemsPerRow; i++) {
			FrameLayout cell = (FrameLayout) row.getChildAt(i);
			int index = position * itemsPerRow + i;
			if (index < adapter.getCount()) {
				// The cell's current child is offered to the inner adapter as its convertView and
				// is swapped out only when the adapter returns a different view.
				View oldItem = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View item = adapter.getView(index, oldItem, cell);
				if (item != oldItem) {
					cell.removeAllViews();
					cell.addView(item);
				}
				cell.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE, so the cells of a short last row keep the same width
				// as in full rows.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}
}
