/*
 * Checks every InterpolatorType on the sine, back and cubic curves built with 0.2 and 0.9 as their
 * end values, requiring those values at inputs 0 and 1, and checks that the bounce curve runs from
 * 0 to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.animation.Interpolator;

import com.brisaro.common.interpolation.EaseInterpolator.InterpolatorType;

import org.junit.Test;

/** Every easing curve starts at its start value and ends at its end value, whichever way it eases. */
public class EaseInterpolatorsTest {

	@Test
	public void curvesRunFromStartToEndValue() {
		for (InterpolatorType type : InterpolatorType.values()) {
			Interpolator[] curves = {
					new SineEaseInterpolator(500, 0.2f, 0.9f, type),
					new BackEaseInterpolator(500, 0.2f, 0.9f, type),
					new CubicEaseInterpolator(500, 0.2f, 0.9f, type) };
			for (Interpolator curve : curves) {
				// The class name and type go into each failure message, so a failing case names
				// itself.
				String name = curve.getClass().getSimpleName() + " " + type;
				assertEquals(name, 0.2f, curve.getInterpolation(0f), 1e-4f);
				assertEquals(name, 0.9f, curve.getInterpolation(1f), 1e-4f);
			}
			// Bounce takes no start and end values, so its endpoints are checked against 0 and 1.
			Interpolator bounce = new BounceEaseInterpolator(500, type);
			assertEquals("bounce " + type, 0f, bounce.getInterpolation(0f), 1e-4f);
			assertEquals("bounce " + type, 1f, bounce.getInterpolation(1f), 1e-4f);
		}
	}
}
