/*
 * Wraps an ObjectAnimator that animates a named property of a View. It adds a float factory and a
 * setDuration that returns this subtype, so calls chain without casts.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * PropertyAnimator for a property of a View.
 */
public class ViewAnimator2 extends PropertyAnimator {

	ViewAnimator2(ObjectAnimator objectAnimator) {
		super(objectAnimator);
	}

	public static ViewAnimator2 ofFloat(View target, String propertyName, float... values) {
		return new ViewAnimator2(ObjectAnimator.ofFloat(target, propertyName, values));
	}

	@Override
	public ViewAnimator2 setDuration(long duration) {
		objectAnimator.setDuration(duration);
		return this;
	}
}
