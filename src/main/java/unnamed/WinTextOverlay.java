/*
 * Draws a centred background with an optional two-frame blinking border and a clipped strip of two
 * text labels. update(dt) drives it through two shared timers: before a result the text blinks,
 * then once stateTimer passes 6 it scrolls left and cycles the labels; after startWin or startLose
 * it blinks fast and then stays on. resetWin or resetFreeSpin load and measure the labels,
 * setResult replaces the current label and stops scrolling, and hide returns to the undecided
 * state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.brisaro.common.CommonApplication;

import java.util.ArrayList;

public class WinTextOverlay
{
	private Bitmap background;
	private Bitmap[] frames;
	private float frameIndex;
	private ArrayList<String> labels;
	private Paint textPaint;
	private Paint borderPaint;
	private Paint bitmapPaint;
	private Matrix matrix;
	Rect[] textBounds;
	private float scrollX;
	public float scrollSpeed;
	private float elapsed;
	private Rect clipRect;
	
	// text
	private float spacing;
	private float cycleDistance;
	private int nextIndex;
	private int currentIndex;
	private float textOffsetY;
	private boolean decided;
	
	// blinking
	float blinkTimer;
	float stateTimer;
	boolean visible;
	private SoundPoolPlayer listener;
	
	// win text
	String maxWinText;
	
	private boolean frameShown;
	
	public WinTextOverlay(Bitmap background, Bitmap[] frames, SoundPoolPlayer listener)
	{
		blinkTimer = 0.0f;
		stateTimer = 0.0f;
				
		this.listener = listener;
		
		labels = new ArrayList<String>();
		// One bounds rectangle per label, indexed like labels.
		textBounds = new Rect[2];
		
		this.background = background;
		this.frames = frames;
		frameIndex = 0.0f;
		
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		
		matrix = new Matrix();
		// Shifts the bitmaps so their centres land on the point passed to draw.
		matrix.setTranslate(-this.background.getWidth()/2, -this.background.getHeight()/2);
		
		scrollSpeed = 10.0f;
		
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(15 * CommonApplication.getInstance().getDisplayMetrics().density);
		textPaint.setAntiAlias(false);
		textPaint.setTypeface(CommonApplication.getInstance().digitFont);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setARGB(255, 255, 255, 0);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		textBounds[0] = new Rect();
		textBounds[1] = new Rect();
		
		textOffsetY = -3 * CommonApplication.getInstance().getDisplayMetrics().density;
		
		// The clip covers 93% of the background's half-size on each side, centred on the draw
		// point.
		clipRect = new Rect
		(
			-(int)(0.5f * background.getWidth() * 0.93f),
			-(int)(0.5f * background.getHeight() * 0.93f),
			(int)(0.5f * background.getWidth() * 0.93f),
			(int)(0.5f * background.getHeight() * 0.93f)
		);
		
		maxWinText = NumberFormatter.formatAmount(CommonApplication.getInstance().mainResponse.lucky_wheel_max_win);
		
		frameShown = false;
		
		// Fills labels and bounds so draw has two measured labels from the start.
		resetWin();
	}
	
	public void update(float dt)
	{
		// frame
		if (isFrameShown())
		{
			// frameIndex goes 0, 1, 0, so frames needs at least two entries.
			if (blinkTimer > 0.2)
			{
				frameIndex += 1.0f;
				
				if (frameIndex > 1.0f)
					frameIndex = 0.0f;
			
				blinkTimer = 0.0f;
			}
		}
		
		// text
		if (decided)
		{
			// In decided mode visible flips each time stateTimer passes 0.1; once elapsed passes
			// 2.5 the assignment below keeps it on.
			if (stateTimer > 0.1f)
			{
				if (visible)
					visible = false;
				else
					visible = true;
				
				stateTimer = 0.0f;
			}
			
			if (elapsed > 2.5f)
				visible = true;
			
			elapsed += dt;
		}
		else
		{
			// blinkTimer is shared with the frame toggle above, which resets it whenever it passes
			// 0.2, so this blink never fires while the frame is shown.
			if (blinkTimer > 0.5f)
			{
				blinkTimer = 0.0f;
				
				if (visible)
					visible = false;
				else
					visible = true;
			}
			
			// The reset methods set stateTimer to 0, restarting this wait; after it the text stays
			// visible and moves left by scrollSpeed * dt.
			if (stateTimer > 6.0f)
			{
				visible = true;
				
				scrollX -= scrollSpeed*dt;
				
				// The next label is drawn cycleDistance to the right, so it now sits at the
				// centre; resetting scrollX and swapping indices leaves the picture unchanged
				// while the cycle repeats.
				if (scrollX <= -cycleDistance)
				{
					// next cycle
					scrollX = 0;
					
					int temp = currentIndex;
					currentIndex = nextIndex;
					nextIndex = temp;
				}
			}
		}
		
		// advance timers
		blinkTimer += dt;
		stateTimer += dt;
	}
	
	public void draw(Canvas canvas, float x, float y)
	{
		canvas.save();
		canvas.translate(x, y);
		canvas.drawBitmap(background, matrix, null);
		
		if (frameShown)
			canvas.drawBitmap(frames[(int)frameIndex], matrix, null);
		
		if (visible)
		{
			// REPLACE sets the clip to clipRect in the translated coordinates, centred on (x, y);
			// the outer restore undoes it.
			canvas.clipRect(clipRect, Region.Op.REPLACE);
			
			// slot text
			canvas.save();
			
			canvas.translate(scrollX, textOffsetY);
			
			if (decided)
			{
				// Centres the label on the point horizontally and puts its baseline half its
				// measured height below, shifted by textOffsetY.
				canvas.drawText(labels.get(currentIndex), -(0.5f)*(textBounds[currentIndex].width()),  (float)(0.5*textBounds[currentIndex].height()), textPaint);
			}
			else
			{
				canvas.drawText(labels.get(currentIndex), -(0.5f)*(textBounds[currentIndex].width()),  (float)(0.5*textBounds[currentIndex].height()), textPaint);
				// Placed cycleDistance to the right of the current label, ready to scroll into the
				// centre.
				canvas.drawText(labels.get(nextIndex), -(0.5f)*(textBounds[nextIndex].width()) + cycleDistance,  (float)(0.5*textBounds[nextIndex].height()), textPaint);
			}
			
			canvas.restore();
		}
		
		canvas.restore();
	}
	
	public void show()
	{
		frameShown = true;
	}
	
	public boolean isFrameShown()
	{
		return frameShown;
	}
	
	public void resetWin()
	{
		scrollSpeed = 100.0f;
		scrollX = 0.0f;
		stateTimer = 0.0f;
		
		textPaint.setTextScaleX(1.0f);
		labels.clear();
		labels.add("WIN UP TO " + maxWinText);
		labels.add("WIN UP TO " + maxWinText);
		currentIndex = 0;
		nextIndex = 1;
		textPaint.getTextBounds(labels.get(currentIndex), 0, labels.get(currentIndex).length(), textBounds[currentIndex]);
		textPaint.getTextBounds(labels.get(nextIndex), 0, labels.get(nextIndex).length(), textBounds[nextIndex]);
		
		spacing = 114 * CommonApplication.getInstance().getDisplayMetrics().density;
		// Half of each width plus spacing leaves a gap of exactly spacing between labels: two 200
		// px labels at density 2 give 100 + 100 + 228 = 428 px, about 4.3 of dt at scrollSpeed
		// 100.
		cycleDistance = (textBounds[currentIndex].width() * 0.5f)
				+ (textBounds[nextIndex].width() * 0.5f)
				+ spacing
		;
	}
	
	public void resetFreeSpin()
	{
		scrollSpeed = 100.0f;
		scrollX = 0.0f;
		stateTimer = 0.0f;
		
		textPaint.setTextScaleX(1.0f);
		labels.clear();
		labels.add("YOU HAVE A FREE SPIN");
		labels.add("WIN UP TO " + maxWinText);
		currentIndex = 0;
		nextIndex = 1;
		textPaint.getTextBounds(labels.get(currentIndex), 0, labels.get(currentIndex).length(), textBounds[currentIndex]);
		textPaint.getTextBounds(labels.get(nextIndex), 0, labels.get(nextIndex).length(), textBounds[nextIndex]);
		
		spacing = 114 * CommonApplication.getInstance().getDisplayMetrics().density;
		cycleDistance = (textBounds[currentIndex].width() * 0.5f)
				+ (textBounds[nextIndex].width() * 0.5f)
				+ spacing
		;
	}
	
	public void hide()
	{
		frameShown = false;
		// Puts update back in undecided mode and restores white text, but keeps the current
		// labels.
		decided = false;
		textPaint.setARGB(255, 255, 255, 255);
	}
	
	public void startWin()
	{
		decided = true;
		listener.play(8);
		// Restarts the 2.5 window after which update stops the fast blink.
		elapsed = 0.0f;
		textPaint.setARGB(255, 0, 255, 0);
	}
	
	public void startLose()
	{
		decided = true;
		textPaint.setARGB(255, 255, 0, 0);
	}
	
	public void setResult(Prize prize)
	{
		scrollSpeed = 0.0f;
		scrollX = 0.0f;
		
		// Before startWin or startLose the prize text is shown as is and forced visible;
		// afterwards a non-empty suffix builds the win message and an empty one shows SORRY, while
		// a null suffix is not treated as empty.
		if (!decided)
		{
			visible = true;
			labels.set(currentIndex, prize.text);
		}
		else
		{
			if (!"".equals(prize.suffix))
				labels.set(currentIndex, "YOU WON " + prize.text + " " + prize.suffix + "!");
			else
				labels.set(currentIndex, "SORRY");
		}
		
		// The scale must be set before measuring, so the bounds, and so the centring, match the
		// text widened by 1.2.
		textPaint.setTextScaleX(1.2f);
		textPaint.getTextBounds(labels.get(currentIndex), 0, labels.get(currentIndex).length(), textBounds[currentIndex]);
	}
}
