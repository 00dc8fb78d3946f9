/*
 * Adapts Animator2 items to a platform AnimatorSet. Each method takes the animator field out of
 * the items it is given and forwards it to the set, so ordering, duration and cancelling all act
 * on those animators. play returns a Builder whose chained calls place further items against the
 * played one.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Wraps an AnimatorSet of Animator2 items.
 */
public class AnimatorSet2 extends Animator2 {

	/**
	 * Orders other items against the one passed to play, as AnimatorSet.Builder does.
	 */
	public static class Builder {

		/**
		 * The builder that AnimatorSet.play returned; each method passes one unwrapped animator to
		 * it and returns this Builder, so calls can be chained.
		 */
		private final AnimatorSet.Builder builder;

		Builder(AnimatorSet.Builder builder) {
			this.builder = builder;
		}

		public Builder with(Animator2 item) {
			builder.with(item.animator);
			return this;
		}

		public Builder before(Animator2 item) {
			builder.before(item.animator);
			return this;
		}

		public Builder after(Animator2 item) {
			builder.after(item.animator);
			return this;
		}
	}

	/**
	 * The same object as the inherited animator, cast once in the constructor so later calls need
	 * no cast.
	 */
	final AnimatorSet animatorSet;

	public AnimatorSet2() {
		super(new AnimatorSet());
		animatorSet = (AnimatorSet) animator;
	}

	public void playTogether(Animator2... items) {
		animatorSet.playTogether(animatorsOf(items));
	}

	public void playSequentially(Animator2... items) {
		animatorSet.playSequentially(animatorsOf(items));
	}

	public Builder play(Animator2 item) {
		return new Builder(animatorSet.play(item.animator));
	}

	public AnimatorSet2 setDuration(long duration) {
		animatorSet.setDuration(duration);
		return this;
	}

	public void stop() {
		animatorSet.cancel();
	}

	/**
	 * Copies each item's animator into a new array, keeping the order; an empty argument list
	 * gives an empty array.
	 */
	private static Animator[] animatorsOf(Animator2[] items) {
		Animator[] animators = new Animator[items.length];
		for (int i = 0; i < items.length; i++) {
			animators[i] = items[i].animator;
		}
		return animators;
	}
}
