package com.brisaro.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The ring behind the level-up dialog: it is drawn clockwise from the top as percentage goes
 * from 0 to 1 (LevelUpDialog animates it and invalidates the view).
 */
public class LevelUpView extends View {

	private final Paint paint;
	private final RectF ring = new RectF();
	private float percentage;

	public LevelUpView(Context context) {
		super(context);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFD700);
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float strokeWidth = Math.min(getWidth(), getHeight()) / 20f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
		paint.setStrokeWidth(strokeWidth);
		ring.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		canvas.drawArc(ring, -90, 360 * percentage, false, paint);
	}
}
