/*
 * Wraps platform calls whose form depends on the API level: immersive mode is checked and entered,
 * and global layout listeners are removed with the method name the running version offers.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class DisplayUtils
{
	/**
	 * Immersive mode needs API 19, and is only worth entering when the display has a navigation
	 * bar, i.e. its real size is larger than the size left to the app.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isImmersiveCapable(Display display)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return false;
		Point realSize = new Point();
		Point size = new Point();
		display.getRealSize(realSize);
		display.getSize(size);
		return realSize.x != size.x || realSize.y != size.y;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void enterImmersiveMode(Window window)
	{
		// Hides the status and navigation bars with the sticky flag, so a swipe shows them briefly
		// before they hide again. The layout flags lay the content out as if the bars were absent.
		// Callers should check isImmersiveCapable first, because these flags need API 19.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// removeOnGlobalLayoutListener exists from API 16; older versions have only
		// removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		else
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	}

	/**
	 * The same as removeOnGlobalLayoutListener under a second name.
	 */
	public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		removeOnGlobalLayoutListener(view, listener);
	}
}
