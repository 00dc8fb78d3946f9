package com.brisaro.common.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import unnamed.SeasonalResourceCache;
import unnamed.SeasonalView;

/**
 * Summer main-menu backdrop: shows the season's downloaded menu image. Its id is 7.
 */
public class SummerSeasonalView extends View implements SeasonalView {

	public SummerSeasonalView(Context context) {
		super(context);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), SeasonalResourceCache.getMenuImage()));
	}

	@Override
	public void releaseAnimations() {
		// Nothing is animated, so there is nothing to release.
	}

	@Override
	public void stop() {
		try {
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public int getId() {
		return 7;
	}
}
