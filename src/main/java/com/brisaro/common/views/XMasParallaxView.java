/*
 * Fills the whole view with a repeating bitmap tile and scrolls that tile endlessly by shifting
 * the shader's local matrix. init decodes the texture and starts up to two looping linear
 * animators, which drive setTranslateX and setTranslateY by property name, and onDraw repaints
 * every frame. The animators are cancelled on detach and started again on re-attach.
 */
package com.brisaro.common.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Class used for producing the parallax effect associated with the Xmas theme
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class XMasParallaxView extends View
{
	private BitmapShader bitmapShader;
	private Matrix matrix;
	private Paint paint;
	private PointF pointF;
	private float speedX;
	private float speedY;
	private ObjectAnimator xAnimator;
	private ObjectAnimator yAnimator;

	public XMasParallaxView(Context context)
	{
		super(context);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (xAnimator != null && !xAnimator.isStarted()) xAnimator.start();
		if (yAnimator != null && !yAnimator.isStarted()) yAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (xAnimator != null) xAnimator.cancel();
		if (yAnimator != null) yAnimator.cancel();
		super.onDetachedFromWindow();
	}

	public void init(int texture, float moveX, float moveY)
	{
		/* Use a hardware layer */
		setLayerType(LAYER_TYPE_HARDWARE, null);

		this.speedX = moveX * 1.1f;
		this.speedY = moveY * 1.1f;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), texture);
		// REPEAT on both axes keeps the view covered however far the tile is shifted.
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(bitmapShader);
		pointF = new PointF(0, 0);

		// Time for one tile-width pass at moveX pixels per second: width 200 and moveX 20 give 200
		// / 20 × 1000 = 10000 ms. A zero speed gives infinity, which the cast clamps, but that
		// value goes unused because the animator below is skipped.
		long timeX = (long) (bitmap.getWidth() / Math.abs(moveX) * 1000);
		long timeY = (long) (bitmap.getHeight() / Math.abs(moveY) * 1000);

		/*
		 * Set transition animation for x and y axis speed
		 */
		if (moveX != 0)
		{
			ObjectAnimator animatorX;
			// Ending at exactly one tile width hides the RESTART jump back to 0, so the loop looks
			// seamless. The sign follows the direction of moveX.
			animatorX = ObjectAnimator.ofFloat(this, "translateX", 0.0F, (moveX >= 0 ? 1 : -1) * bitmap.getWidth()).setDuration(timeX);
			animatorX.setInterpolator(new LinearInterpolator());
			animatorX.setRepeatMode(ValueAnimator.RESTART);
			animatorX.setRepeatCount(ValueAnimator.INFINITE);
			animatorX.start();
			xAnimator = animatorX;
		}

		if (moveY != 0)
		{
			ObjectAnimator animatorY;

			animatorY = ObjectAnimator.ofFloat(this, "translateY", 0.0F, (moveY >= 0 ? 1 : -1) * bitmap.getHeight()).setDuration(timeY);
			animatorY.setInterpolator(new LinearInterpolator());
			animatorY.setRepeatMode(ValueAnimator.RESTART);
			animatorY.setRepeatCount(ValueAnimator.INFINITE);
			animatorY.start();
			yAnimator = animatorY;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		// The setters only change the shader matrix and never invalidate, so the view schedules
		// its own redraw every frame.
		postInvalidateOnAnimation();
	}

	public PointF getPointF()
	{
		return pointF;
	}

	/**
	 * setTranslate replaces the whole matrix, so the other axis is taken from pointF. init must
	 * run first, since it creates pointF, matrix and the shader.
	 */
	public void setTranslateX(float translateX)
	{
		pointF.x = translateX;
		matrix.setTranslate(pointF.x, pointF.y);
		bitmapShader.setLocalMatrix(matrix);
	}

	public void setTranslateY(float translateY)
	{
		pointF.y = translateY;
		matrix.setTranslate(pointF.x, pointF.y);
		bitmapShader.setLocalMatrix(matrix);
	}

}
