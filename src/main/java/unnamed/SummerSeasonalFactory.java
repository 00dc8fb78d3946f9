/*
 * Builds the SummerSeasonalView, which needs Android API 14 or later and OpenGL ES 2.0, and
 * reports seasonal type 7.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.views.SummerSeasonalView;

public class SummerSeasonalFactory implements SeasonalFactory {


    @Override
    public SeasonalView createView(Context context, RelativeLayout layout) {

        SummerSeasonalView view = new SummerSeasonalView(context);
        // Index 0 puts the view behind the layout's existing children, and -1 by -1 is
        // MATCH_PARENT in both directions.
        layout.addView(view, 0, new RelativeLayout.LayoutParams(-1, -1));

        return view;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 14 && supportsGles2();
    }

    @Override
    public int getSeasonalType() {
        return 7;
    }


    private boolean supportsGles2() {
        ActivityManager am = (ActivityManager)CommonApplication.getInstance().getSystemService("activity");
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 131072 (0x20000) is
        // version 2.0, and any higher value also passes.
        return info.reqGlEsVersion >= 131072;
    }

}
