/*
 * Creates the Halloween seasonal view and inserts it at index 0 of the given RelativeLayout,
 * filling the parent, so it draws behind the layout's other children. It reports support only from
 * API 11 and returns seasonal type 8.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.brisaro.common.views.HalloweenSeasonalView;

public class HalloweenSeasonalViewFactory implements SeasonalFactory {

	@Override
	public SeasonalView createView(Context c, RelativeLayout layout) {

		HalloweenSeasonalView v = new HalloweenSeasonalView(c);
		layout.addView(v, 0, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public boolean isSupported() {

		if (Build.VERSION.SDK_INT < 11)
			return false;
		return true;
	}

	@Override
	public int getSeasonalType() {
		return 8;
	}

}
