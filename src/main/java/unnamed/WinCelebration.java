/*
 * Runs a win celebration of four WinAnimation bursts launched one after another, and holds paints
 * and measured bounds for a prize amount and label. start, or startAt which first stores an origin
 * point, must run before drawFrame because it builds the bursts. drawFrame draws each burst once
 * the shared elapsed clock has passed its start time and then advances that clock. setPrize
 * formats the amount, prefixes a plus sign and measures both strings with their fill paints.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.OvershootInterpolator;

import com.brisaro.common.CommonApplication;

public class WinCelebration
{
	private WinAnimation firstBurst;
	private WinAnimation secondBurst;
	private WinAnimation thirdBurst;
	private WinAnimation fourthBurst;
	private Bitmap[] sparkBitmaps;
	
	private String amountText;
	private String labelText;
	
	private Paint amountPaint;
	private Paint amountStrokePaint;
	private Paint labelPaint;
	private Paint labelStrokePaint;
	private Paint fillPaint;
	
	private float popScale;
	private float popTimer;
	private float popDuration;
	private float elapsed;
	private float burstDelay;
	private Rect amountBounds;
	private Rect labelBounds;
	
	private int originX;
	private int originY;
	
	private OvershootInterpolator overshoot;
	
	private SoundPoolPlayer listener;
	
	public WinCelebration(float canvasWidth, float canvasHeight, Bitmap[] sparkBitmaps, SoundPoolPlayer listener)
	{
		amountPaint = new Paint();
		// Text sizes are in dp scaled by display density: 70 at density 2 gives 140 px.
		amountPaint.setTextSize(70 * CommonApplication.getInstance().getDisplayMetrics().density);
		amountPaint.setAntiAlias(true);
		// Alpha 150 of 255 makes the green fill about 59% opaque.
		amountPaint.setARGB(150, 20, 255, 20);
		amountPaint.setTypeface(CommonApplication.getInstance().boldFont);
		
		amountStrokePaint = new Paint();
		// Same size and typeface as amountPaint but white and stroked, so it traces the outline of
		// the same glyphs.
		amountStrokePaint.setTextSize(70 * CommonApplication.getInstance().getDisplayMetrics().density);
		amountStrokePaint.setAntiAlias(true);
		amountStrokePaint.setARGB(150, 255, 255, 255);
		amountStrokePaint.setTypeface(CommonApplication.getInstance().boldFont);
		amountStrokePaint.setStrokeMiter(12);
		amountStrokePaint.setStyle(Paint.Style.STROKE);
		amountStrokePaint.setStrokeWidth(3 * CommonApplication.getInstance().getDisplayMetrics().density);
		
		labelPaint = new Paint();
		labelPaint.setTextSize(50 * CommonApplication.getInstance().getDisplayMetrics().density);
		labelPaint.setAntiAlias(true);
		labelPaint.setARGB(150, 20, 255, 20);
		labelPaint.setTypeface(CommonApplication.getInstance().boldFont);
		
		labelStrokePaint = new Paint();
		labelStrokePaint.setTextSize(50 * CommonApplication.getInstance().getDisplayMetrics().density);
		labelStrokePaint.setAntiAlias(true);
		labelStrokePaint.setARGB(150, 255, 255, 255);
		labelStrokePaint.setTypeface(CommonApplication.getInstance().boldFont);
		labelStrokePaint.setStrokeMiter(12);
		labelStrokePaint.setStyle(Paint.Style.STROKE);
		labelStrokePaint.setStrokeWidth(3 * CommonApplication.getInstance().getDisplayMetrics().density);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		// Alpha 0 makes this paint fully transparent.
		fillPaint.setARGB(0, 0, 0, 0);
		
		popScale = 0;
		// start overwrites popScale, popDuration and popTimer, so these values hold only until
		// start is called.
		popDuration = 10.0f;
		amountBounds = new Rect();
		labelBounds = new Rect();
		
		this.sparkBitmaps = sparkBitmaps;
		
		overshoot = new OvershootInterpolator();
		this.listener = listener;
	}
	
	public void start()
	{
		// Resetting the clock and building fresh bursts lets the celebration be replayed from the
		// start.
		elapsed = 0.0f;
		popScale = 0.5f;
		popDuration = 1.0f;
		popTimer = 0.0f;
		
		// each burst starts at a random point on the bottom edge
		PointF origin;
		PointF destination;
		
		origin = new PointF((float)Math.random(), 1.0f);
		destination = new PointF(0.5f, 0.5f);
		// Each burst flies for 1.0 to a fixed destination and shares sparkBitmaps and listener
		// with the others.
		firstBurst = new WinAnimation(listener, sparkBitmaps, origin, destination, 1.0f);
		
		origin = new PointF((float)Math.random(), 1.0f);
		destination = new PointF(0.37f, 0.55f);
		secondBurst = new WinAnimation(listener, sparkBitmaps, origin, destination, 1.0f);
		
		origin = new PointF((float)Math.random(), 1.0f);
		destination = new PointF(0.75f, 0.55f);
		thirdBurst = new WinAnimation(listener, sparkBitmaps, origin, destination, 1.0f);
		
		origin = new PointF((float)Math.random(), 1.0f);
		destination = new PointF(0.47f, 0.5f);
		fourthBurst = new WinAnimation(listener, sparkBitmaps, origin, destination, 1.0f);
		
		burstDelay = 0.1f;
	}
	
	public void startAt(int x, int y)
	{
		originX = x;
		originY = y;
		start();
	}
	
	public void setPrize(long amount, String label)
	{
		// A null label throws NullPointerException at length().
		amountText = "+" + NumberFormatter.formatNumber(amount);
		labelText = label;
		amountPaint.getTextBounds(amountText, 0, amountText.length(), amountBounds);
		labelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
	}
	
	public void drawFrame(float dt, Canvas canvas)
	{
		canvas.save();
		
		// later bursts start one after another
		firstBurst.draw(dt, canvas);
		
		// Each burst's own clock moves only while it is drawn, so the second burst's flight and
		// first sound begin about 2.0 after start, the third at 2.5 and the fourth at 3.0.
		if (elapsed > 2.0f)
			secondBurst.draw(dt, canvas);
		
		if (elapsed > 2.5)
			thirdBurst.draw(dt, canvas);
		
		if (elapsed > 3.0f)
			fourthBurst.draw(dt, canvas);
		
		canvas.restore();
		
		elapsed += dt;
	}
}
