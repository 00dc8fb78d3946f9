/*
 * Draws a dimming overlay over an area whose size is passed to the constructor, which also scales
 * the outline and text paints to it. showHint converts the anchor's window position into this
 * view's coordinates and splits the hint into lines, then invalidates. onDraw then paints the
 * shade with a hole over the anchor, the outline, and the centred hint lines. Every touch is
 * consumed, and the listener's onFinished runs on each ACTION_UP.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay that darkens the screen around an anchor view, outlines it and shows a hint beside
 * it. A tap anywhere ends it.
 */
public class TutorialView extends View {

	public enum SHOWSTATE {
		PLAY, CLAIMBONUS
	}

	public interface Listener {
		public void onFinished();
	}

	private final Paint shadePaint = new Paint();
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF anchorRect = new RectF();
	private String[] hintLines = new String[0];
	private Listener listener;

	public TutorialView(Context context, int width, int height) {
		super(context);
		shadePaint.setColor(Color.argb(170, 0, 0, 0));
		outlinePaint.setColor(Color.YELLOW);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// This is integer division: a width of 1080 gives 1080 / 200 = 5 px, and below 400 px the
		// width stays at 2.
		outlinePaint.setStrokeWidth(Math.max(2, width / 200));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// On a 1920x1080 area this is 1080 / 20 = 54 px, and the floor of 12 applies below 240.
		textPaint.setTextSize(Math.max(12, Math.min(width, height) / 20));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Points at the anchor, whose place is taken relative to this overlay, and shows the hint.
	 */
	public void showHint(View anchor, String hint, SHOWSTATE state) {
		int[] anchorLocation = new int[2];
		int[] ownLocation = new int[2];
		anchor.getLocationInWindow(anchorLocation);
		getLocationInWindow(ownLocation);
		// Subtracting the two window positions places the anchor in this view's own drawing space:
		// an anchor at x 300 in an overlay at x 100 gets left 200.
		float left = anchorLocation[0] - ownLocation[0];
		float top = anchorLocation[1] - ownLocation[1];
		anchorRect.set(left, top, left + anchor.getWidth(), top + anchor.getHeight());
		// A hint without line breaks gives one line, and an empty hint gives one empty line.
		hintLines = hint.split("\n");
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path shade = new Path();
		// With EVEN_ODD, the anchor rectangle inside the full-view rectangle is left unfilled, so
		// the anchor shows through undimmed.
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		shade.addRect(anchorRect, Path.Direction.CW);
		canvas.drawPath(shade, shadePaint);
		canvas.drawRect(anchorRect, outlinePaint);
		// With text size 54, lines are 70.2 apart. Two lines go below when bottom + 210.6 <
		// height, the first baseline 105.3 under the anchor. Otherwise the first baseline is 105.3
		// above its top.
		float lineHeight = textPaint.getTextSize() * 1.3f;
		// The hint goes below the anchor where it fits, otherwise above it.
		float y = anchorRect.bottom + lineHeight * (hintLines.length + 1) < getHeight()
				? anchorRect.bottom + lineHeight * 1.5f
				: anchorRect.top - lineHeight * (hintLines.length - 0.5f);
		for (String line : hintLines) {
			canvas.drawText(line, getWidth() / 2f, y, textPaint);
			y += lineHeight;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			listener.onFinished();
		}
		// Consuming every event, including ACTION_DOWN, is what lets this view receive the
		// matching ACTION_UP. It also keeps the touch away from the views beneath the overlay.
		return true;
	}
}
