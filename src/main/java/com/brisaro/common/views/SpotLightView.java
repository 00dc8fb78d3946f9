/*
 * Draws a searchlight bitmap and fades it with a radial gradient centered at the bottom middle of
 * the view. setIntensity clamps a value to 0..1 and redraws; higher intensity shrinks the gradient
 * radius, tightening the light around the bottom center. draw() creates the paints and bitmap on
 * its first call, then masks the light with a fresh gradient on every frame.
 */
package com.brisaro.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.brisaro.tango.slots.R;

@SuppressLint("NewApi")
public class SpotLightView extends View {

	private RadialGradient gradient;
	private Paint fillPaint, clearPaint;
	private Bitmap lightBitmap;
	private float angle;
	private float intensity;
	/**
	 * Only alpha varies in these colors. Under DST_IN, they set how much light remains at each
	 * stop, from 0x90 at the center to 0x05 at the edge.
	 */
	int[] gradientColors = { 0x90000000, 0x50000000, 0x50000000, 0x50000000, 0x20000000, 0x15000000, 0x05000000 };
	float[] gradientStops = { 0f, 0.2f, 0.4f, 0.6f, 0.8f, 0.9f, 1f };

	public SpotLightView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Drawing into the view's own layer keeps the DST_IN pass limited to this view's
			// pixels.
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
	}


	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (this.gradient == null) {

			gradient = new RadialGradient(canvas.getWidth() * 0.5f, canvas.getHeight(), canvas.getHeight(), gradientColors, gradientStops,Shader.TileMode.CLAMP);
		
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mega_bonus_second_dialog_searchlight_light_no_fade_3, options);
			fillPaint = new Paint();
			clearPaint = new Paint();

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getAlpha();
		}
		canvas.save();
		
		canvas.drawARGB(0, 0, 0, 0);
		// DST_IN keeps the light already drawn, scaled by the gradient's alpha, and CLAMP holds
		// the edge alpha beyond the radius.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		fillPaint.setColor(0xFF000000);
		
		// This gradient is built before the shader is set, so it applies on this draw. An
		// intensity of 0.25 gives a radius of 0.75 times the height.
		gradient = new RadialGradient(canvas.getWidth() * 0.5f, canvas.getHeight(), Math.max(1f, canvas.getHeight()*(1-intensity)), gradientColors, gradientStops,Shader.TileMode.CLAMP);
		fillPaint.setShader(gradient);

		canvas.drawBitmap(lightBitmap, 0, 0,null);
		
		// The rectangle covers the whole canvas, so the mask reaches every pixel of the light.
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);
		canvas.restore();
		
		
		
	}
	
	public void setIntensity(float intensity){
		this.intensity = intensity;
		// Clamping keeps the radius between the full height and the 1 px floor.
		if(this.intensity < 0){
			this.intensity = 0;
		}
		if(this.intensity > 1){
			this.intensity = 1;
		}
		invalidate();
	}
}
