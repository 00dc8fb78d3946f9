/*
 * Holds shared evaluator instances that each compute a value for a fraction between a start and an
 * end value. All but two ignore the fraction and the start and return the end value, so the
 * property switches straight to its target instead of blending. The two long evaluators
 * interpolate linearly. longTypeEvaluator implements Android's TypeEvaluator so it can be handed
 * to the framework animators, while the rest implement ValueEvaluator or TweenEvaluator. The
 * fields are public, static and not final, so reassigning one changes it for every user.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.brisaro.common.views.ScratchTextView;

public class Evaluators {
	
	/**
	 * Returns the target string for every fraction, including 0, so the start string is never
	 * produced.
	 */
	public static ValueEvaluator<String> stringEvaluator = new ValueEvaluator<String>() {
		@Override
		public String evaluate(float fraction, String from, String to) {
			return to;
		}
	};

	public static ValueEvaluator<Bitmap> bitmapEvaluator = new ValueEvaluator<Bitmap>() {
		@Override
		public Bitmap evaluate(float fraction, Bitmap from, Bitmap to) {
			return to;
		}
	};

	public static ValueEvaluator<Boolean> booleanEvaluator = new ValueEvaluator<Boolean>() {
		@Override
		public Boolean evaluate(float fraction, Boolean from, Boolean to) {
			return to;
		}
	};
	
	public static ValueEvaluator<Long> longEvaluator = new ValueEvaluator<Long>() {
		@Override
		public Long evaluate(float fraction, Long from, Long to) {
			return to;
		}
	};
	
	public static ValueEvaluator<Long> interpolatingLongEvaluator = new ValueEvaluator<Long>() {
		@Override
		public Long evaluate(float fraction, Long from, Long to) {
			// Linear blend truncated toward zero by the cast, e.g. from 100 to 200 at fraction
			// 0.25 gives 100 + 100 * 0.25 = 125, and from 0 to -3 at 0.5 gives -1.5, which becomes
			// -1. A null start or end value throws NullPointerException when unboxed.
			return (long) ((double)from + (double)(to-from)*fraction);
		}
	};
	
	/**
	 * Same formula as interpolatingLongEvaluator, but typed as an Android TypeEvaluator.
	 */
	public static TypeEvaluator<Long> longTypeEvaluator = new TypeEvaluator<Long>() {
		@Override
		public Long evaluate(float fraction, Long from, Long to) {
			return (long) ((double)from + (double)(to-from)*fraction);
		}
	};
	
	public static ValueEvaluator<Object> objectEvaluator = new ValueEvaluator<Object>() {
		@Override
		public Object evaluate(float fraction, Object from, Object to) {
			return to;
		}
	};
	
	public static ValueEvaluator<StateListDrawable> stateListEvaluator = new ValueEvaluator<StateListDrawable>() {
		@Override
		public StateListDrawable evaluate(float fraction, StateListDrawable from, StateListDrawable to) {
			return to;
		}
	};
	
	public static ValueEvaluator<BitmapDrawable> bitmapDrawableEvaluator = new ValueEvaluator<BitmapDrawable>() {
		@Override
		public BitmapDrawable evaluate(float fraction, BitmapDrawable from, BitmapDrawable to) {
			return to;
		}
	};

    /**
     * Switches straight to the target mode, like the other non-interpolating evaluators.
     */
    public static TweenEvaluator<ScratchTextView.ScratchTextViewMode> scratchModeEvaluator = new TweenEvaluator<ScratchTextView.ScratchTextViewMode>() {
        @Override
        public ScratchTextView.ScratchTextViewMode evaluate(float fraction, ScratchTextView.ScratchTextViewMode from, ScratchTextView.ScratchTextViewMode to) {
            return to;
        }
    };

}
