/*
 * Builds the XMasSeasonalView, supported from Android API 16, and reports seasonal type 12.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.brisaro.common.views.XMasSeasonalView;

public class XMasSeasonalFactory implements SeasonalFactory {


    @Override
    public SeasonalView createView(Context context, RelativeLayout layout) {

        XMasSeasonalView view = new XMasSeasonalView(context);
        // Added at index 0, behind the existing children, and filling the layout in both
        // directions.
        layout.addView(view, 0, new RelativeLayout.LayoutParams(-1, -1));

        return view;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    @Override
    public int getSeasonalType() {
        return 12;
    }


}
