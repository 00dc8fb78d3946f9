package unnamed;

/**
 * Animator2.AnimationListener under its short name.
 */
public interface AnimationListener extends Animator2.AnimationListener {
}
