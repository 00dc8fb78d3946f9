package com.brisaro.common.util.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import unnamed.PathBuilder;
import unnamed.PathEvaluator;
import unnamed.PathPoint;

/**
 * Moves a view along a PathBuilder path. The path's points are taken as positions of the view's
 * centre.
 */
public class PathWrapperView {

	private final View view;

	public PathWrapperView(View view) {
		this.view = view;
	}

	public Animator getAnimator(PathBuilder path) {
		return ObjectAnimator.ofObject(this, "location", new PathEvaluator(), path.getPoints().toArray());
	}

	/**
	 * Called by the animator for each frame.
	 */
	public void setLocation(PathPoint point) {
		view.setX(point.pointX - view.getWidth() / 2f);
		view.setY(point.pointY - view.getHeight() / 2f);
	}
}
