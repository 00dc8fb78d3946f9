/*
 * Shows an image clipped to a rounded rectangle with a separate radius for each corner, and can
 * draw an outline along that edge. Radii and stroke width are given in dp and multiplied by the
 * display density. They come either from XML attributes in a custom namespace or from one of the
 * two set overloads. On a hardware-accelerated canvas the clipped image and outline are drawn into
 * a reused offscreen ARGB bitmap, which is then copied to the canvas. On a software canvas they
 * are drawn directly. Changes made through set show on the next redraw, because neither overload
 * invalidates the view.
 */
package com.brisaro.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;

public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float upLeftRadius;
	private float upRightRadius;
	private float downLeftRadius;
	private float downRightRadius;
	private float[] cornerRadii;
	private int strokeColor;
	private float strokeWidth;
	private boolean antiAlias;
	
	private float density = 0;
	
	private Paint fillPaint;
	private final Paint strokePaint;

	private Bitmap roundedBitmap;

	private Canvas bitmapCanvas;
	
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every dimension read below is multiplied by this density to turn dp into pixels.
		density = CommonApplication.getInstance().displayMetrics.density;


		cornerRadius = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"cornerRadius", 10f) * density;

		
		// Each corner defaults to cornerRadius / density so that the later multiplication gives
		// back cornerRadius. With density 2 and no attributes, cornerRadius is 20px and each
		// corner default is 10 * 2 = 20px.
		upLeftRadius = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"cornerUpLeftRadius", cornerRadius / density) * density;
		
		upRightRadius = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"cornerUpRightRadius", cornerRadius / density) * density;
		
		downLeftRadius = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"cornerDownLeftRadius", cornerRadius / density) * density;
		
		downRightRadius = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"cornerDownRightRadius", cornerRadius / density) * density;

		strokeColor = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"strokeColor", 1);
		// A stroke width of 0, the default, means drawRoundedContent skips the outline.
		strokeWidth = attrs
				.getAttributeFloatValue(
						"http://schemas.android.com/apk/res/com.brisaro.slots",
						"strokeWidth", 0) * density;
		antiAlias = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/com.brisaro.slots",
				"antialiased", true);

		// addRoundRect takes four x/y radius pairs clockwise from top-left, so bottom-right comes
		// before bottom-left here.
		cornerRadii = new float[] {
			upLeftRadius,
			upLeftRadius,
			
			upRightRadius,
			upRightRadius,
			
			downRightRadius,
			downRightRadius,
			
			downLeftRadius,
			downLeftRadius
		};
		strokePaint = new Paint();
		fillPaint = new Paint();
		
		// In edit mode the paints keep their defaults.
		if (!this.isInEditMode())
        {
			strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setColor(strokeColor);
	        strokePaint.setStrokeWidth(strokeWidth);
	        strokePaint.setAntiAlias(antiAlias);
	        
	        fillPaint.setStyle(Paint.Style.FILL);
	        fillPaint.setColor(Color.TRANSPARENT);
        }
		
	}

	/**
	 * For views built in code, density comes from the default display. cornerRadii, stroke width
	 * and colors are left for one of the set overloads to supply.
	 */
	public RoundedImageView(Context context) {
		super(context);
		
		final WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowService.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics); 

        density = metrics.density;
		
		strokePaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
	}
	
	/**
	 * When useAlternateColor is true, the outline is drawn in alternateColor instead of
	 * strokeColor; the choice is made at each draw.
	 */
	private int alternateColor;
    private boolean useAlternateColor;
	
	/**
	 * Gives all four corners the same radius. Inputs are dp, so at density 1.5 a radius of 8
	 * becomes 12px and a stroke of 2 becomes 3px. The per-corner fields are not changed.
	 */
	public void set(float cornerRadius, int strokeColor, int alternateColor, float strokeWidth, boolean antiAlias, boolean useAlternateColor) {
		this.alternateColor = alternateColor;
        this.useAlternateColor = useAlternateColor;
		
		this.cornerRadius = cornerRadius * density;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth * density;
		this.antiAlias = antiAlias;
		
		cornerRadii = new float[] {
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius,
			this.cornerRadius
		};
		
		strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(this.strokeWidth);
        strokePaint.setAntiAlias(antiAlias);
	}
	
	/**
	 * Parameters come in the order up-left, up-right, down-left, down-right, but the array is
	 * filled clockwise as addRoundRect needs.
	 */
	public void set(float upLeftRadius, float upRightRadius, float downLeftRadius, float downRightRadius, int strokeColor, int alternateColor, float strokeWidth, boolean antiAlias, boolean useAlternateColor) {
		this.alternateColor = alternateColor;
        this.useAlternateColor = useAlternateColor;
		
		this.upLeftRadius = upLeftRadius * density;
		this.upRightRadius = upRightRadius * density;
		this.downLeftRadius = downLeftRadius * density;
		this.downRightRadius = downRightRadius * density;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth * density;
		this.antiAlias = antiAlias;
		
		cornerRadii = new float[] {
			this.upLeftRadius,
			this.upLeftRadius,
			
			this.upRightRadius,
			this.upRightRadius,
			
			this.downRightRadius,
			this.downRightRadius,
			
			this.downLeftRadius,
			this.downLeftRadius
		};
		
		strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(this.strokeWidth);
        strokePaint.setAntiAlias(antiAlias);
	}

    @SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {

        boolean hardwareCanvas = false;

        // isHardwareAccelerated exists only from API 11, so older devices are treated as software
        // canvases.
        if (Build.VERSION.SDK_INT >= 11)
            hardwareCanvas = canvas.isHardwareAccelerated();


        if (hardwareCanvas) {
            // On a hardware-accelerated canvas the rounded content is
            // composed in an offscreen bitmap first. The offscreen bitmap
            // is only recreated when the canvas size changes.
            if (roundedBitmap == null || roundedBitmap.getWidth() != canvas.getWidth() || roundedBitmap.getHeight() != canvas.getHeight()) {
                // ARGB_8888 keeps an alpha channel, so the area outside the rounded clip stays
                // transparent when the bitmap is drawn onto the canvas.
                roundedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(roundedBitmap);
            }

            // clear the offscreen bitmap
            roundedBitmap.eraseColor(Color.TRANSPARENT);

            // draw our rounded content to the offscreen bitmap
            drawRoundedContent(bitmapCanvas);

            // draw the offscreen bitmap to the hardware-accelerated
            // canvas
            canvas.drawBitmap(roundedBitmap, 0, 0, null);

        } else {
            // A software canvas draws the rounded content directly.
            drawRoundedContent(canvas);
        }

	}

    /**
     * Calls super.onDraw directly on the given canvas, which can be the offscreen one.
     */
    @SuppressLint("WrongCall")
	private void drawRoundedContent(Canvas canvas){
        final Path clipPath = new Path();
        // The rectangle is inset by half the stroke width so a stroke centered on the path stays
        // inside the view. With width 100 and stroke 4, the rect spans 2..98 and the stroke covers
        // 0..100.
        final RectF rect = new RectF(
                strokeWidth/2, // left
                strokeWidth/2, // top
                getWidth()-strokeWidth/2, // right
                getHeight()-strokeWidth/2); // bottom

        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);

        // The image is drawn inside the clip. Restoring afterward lets the outline draw over the
        // clipped edge without being cut by the clip.
        super.onDraw(canvas);
        canvas.restore();

        if(strokeWidth > 0) {
            strokePaint.setColor(useAlternateColor?alternateColor:strokeColor);
            canvas.drawPath(clipPath, strokePaint);
        }
    }


}
