/*
 * Creates a seasonal view inside a layout, reports whether the device supports it and gives its
 * seasonal type.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

public interface SeasonalFactory {

    public SeasonalView createView(Context context, RelativeLayout layout);

    public boolean isSupported();

    public int getSeasonalType();
}
