/*
 * Renders a scratch card and runs its round logic. ScratchEngine keeps a queue of ScratchResponse
 * rounds, and start() paints a cover bitmap for the head round and fills a small mask grid with
 * white. onTouch copies touches into a queue, and update() replays them: it erases stroke lines
 * from both bitmaps, emits paper particles and re-scores cells against the mask.
 * ScratchView.onDraw calls update() each frame, then paints the back image, each cell's text, the
 * partly erased cover and the particles, and invalidates itself to keep the loop going. The engine
 * reports data requests, queue sizes, state changes and scratch start and end through
 * EngineListener.
 */
package com.brisaro.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.ScratchResponse;
import com.brisaro.common.platform.responses.ScratchWinningPointResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import com.brisaro.tango.slots.R;
import unnamed.DrawUtils;
import unnamed.SoundPoolPlayer;

@SuppressLint("ViewConstructor")
public class ScratchView extends View {
	/**
	 * Cell text is gray until the engine marks the cell revealed, then black. After END, cells
	 * matching the win amount are shown green, and cells matching the near-win amount are shown
	 * pink.
	 */
	private static final int NOT_SHOWN_YET_COLOR = Color.argb(255, 72, 72, 72);
	private static final int SHOWN_COLOR = Color.argb(255, 0, 0, 0);
	private static final int MATCHED_COLOR_WON = Color.argb(255, 0, 255, 0);
	private static final int MATCHED_COLOR_ALMOST_WON = Color.argb(255, 239, 24, 123);

	private ScratchEngine engine;

	private Paint cellPaint;
	private Paint paperPiecePaint;
	private Paint textPaint;
	/**
	 * Volatile, so a value written from another thread is seen by the next onDraw. scaleEnd
	 * multiplies the text size of highlighted cells after END; a value of 0 keeps them at normal
	 * size.
	 */
	private volatile int alphaEnd;
	private volatile float scaleEnd;

	public ScratchView(Context context, ScratchEngine engine) {
		super(context);

		this.engine = engine;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(CommonApplication.getInstance().boldFont);
		setFocusable(true);
		paperPiecePaint = new Paint();
		cellPaint = new Paint();
		cellPaint.setAntiAlias(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The engine only queues a copy of the event here; the actual scratching happens when the
		// next onDraw calls update.
		return engine.onTouch(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Queued touches are applied before painting, so each frame shows the strokes received
		// since the last one. The elapsed-realtime clock used here is the same one the particles
		// use.
		engine.update(SystemClock.elapsedRealtime());
		try {
			if (canvas != null) {

				canvas.save();

				canvas.save();
				// The back image keeps its resource size, so it is scaled to match the cover,
				// whose bitmap was already created at the scaled size.
				canvas.scale(engine.scale, engine.scale);
				canvas.drawBitmap(engine.getBackBitmap(), 0, 0, null);
				canvas.restore();
				if (engine.getWinningPoints() != null) {
					// Cells are visited row by row, and the flat index row*columns+col picks the
					// winning point. The response list must therefore hold at least rows*columns
					// entries in that order.
					for (int j = 0; j < engine.getCellBounds().length; j++) {
						for (int i = 0; i < engine.getCellBounds()[j].length; i++) {
							int index = (engine.getCellBounds()[j].length * j) + i;
							ScratchWinningPointResponse point = engine.getWinningPoints().get(index);
							int textColor = SHOWN_COLOR;
							boolean isWon = false;
							// Once the round ends, coloring no longer depends on revealed. With a
							// win, cells whose amount equals amount_won are highlighted; without
							// one, cells equal to amount_almost_won are.
							if (engine.state == ScratchThreadEngineState.END) {
								if (engine.getCurrentResponse().amount_won > 0) {
									if (point.amount == engine.getCurrentResponse().amount_won){
										isWon = true;
										textColor = MATCHED_COLOR_WON;
									}
								} else{
									if (point.amount == engine.getCurrentResponse().amount_almost_won) {
										isWon = true;
										textColor = MATCHED_COLOR_ALMOST_WON;
									}
								}
							} else {
								textColor = engine.getRevealed()[j][i] ? SHOWN_COLOR : NOT_SHOWN_YET_COLOR;
							}
							// A zero scaleEnd would shrink highlighted text to nothing, so the
							// plain size is used instead.
							if (isWon && scaleEnd != 0) {
								DrawUtils.drawFittedText(engine.getAreaHeight(), canvas, textPaint, point.description,
										engine.getCellBounds()[j][i], textColor, 40 * scaleEnd, false);
							} else {
								DrawUtils.drawFittedText(engine.getAreaHeight(), canvas, textPaint, point.description,
										engine.getCellBounds()[j][i], textColor, 40, false);
							}
						}
					}
				}
				// End foreground

				canvas.drawBitmap(engine.getScratchBitmap(), 0, 0, null);

				canvas.save();
				// Points are divided by scale while the canvas is multiplied by it. Each particle
				// therefore lands at its touch-pixel position, while its stroke width is enlarged
				// by scale.
				canvas.scale(engine.scale, engine.scale);
				for (Particle piece : engine.getActivePieces()) {
					paperPiecePaint.setColor(piece.color);
					// alpha runs from 1 down to 0 over the particle's life and maps to 255 down to
					// 0 here.
					paperPiecePaint.setAlpha((int) (piece.alpha * 255));
					paperPiecePaint.setStrokeWidth(piece.strokeWidth);
					canvas.drawPoint(piece.x / engine.scale, piece.y / engine.scale, paperPiecePaint);
				}
				canvas.restore();
				canvas.restore();
			}
			// Invalidating at the end of every draw, including after an error, keeps onDraw
			// running continuously. This lets particles and the scratch-end timeout advance
			// without new touches.
			invalidate();
		} catch (Exception e) {
			Log.e("ScratchView", "Error while drawing", e);
			invalidate();
		}
	}

	public float getScaleEnd() {
		return scaleEnd;
	}

	public void setScaleEnd(float d) {
		this.scaleEnd = d;
	}

	public int getAlphaEnd() {
		return alphaEnd;
	}

	public void setAlphaEnd(int alphaEnd) {
		this.alphaEnd = alphaEnd;
	}

	/**
	 * A pooled paper fleck. spawn resets it, advance moves it under gravity and fades it, and
	 * isExpired tells the engine when to return it to the free list.
	 */
	public static class Particle {
		public float x;
		public float y;

		private long startTime;
		private long lastTime;

		public float alpha;
		public int color;
		public float strokeWidth;

		private float velocityY;
		private float velocityX;
		private long lifetime;

		private final long minDuration = 100;
		private final long maxDuration = 250;

		public Particle() {
		}

		public void spawn(long startTime, float x, float y, int color) {
			this.startTime = startTime;
			this.lastTime = startTime;

			this.x = x;
			this.y = y;
			this.color = color;

			// Lifetime is a random value from 100 to 250 ms.
			this.lifetime = (long) (minDuration + (Math.random() * (maxDuration - minDuration)));

			// Horizontal drift is -15 to 15 px/s. The start is always downward at 20 to 40 px/s,
			// since screen y grows downward.
			velocityX = (float) (Math.random() * 30 - 15);
			velocityY = (float) (20 + (Math.random() * 20));

			this.alpha = 1f;
			strokeWidth = (float) (1 + Math.random() * 3);
		}

		public void advance(long time) {
			// For example, a 16 ms frame gives a timeDelta of 0.016.
			float timeDelta = (time - lastTime) / 1000f;

			x += velocityX * timeDelta;

			// Gravity is 1000 px/s², so after 0.1 s the downward speed has grown by 100 px/s.
			velocityY += 1000 * timeDelta;
			y += velocityY * timeDelta;

			// Age is a fraction of lifetime, clamped at 1. For example, 75 ms into a 150 ms life
			// gives alpha 0.5, and alpha stays at 0 once the life is over.
			float pieceAge = Math.min((float) (time - startTime) / (float) lifetime, 1);
			alpha = 1f - pieceAge;

			lastTime = time;
		}

		public boolean isExpired() {
			// Measured from the last advance time, so a piece expires only after advance has been
			// called at or past its lifetime.
			return lastTime - startTime >= lifetime;
		}
	}

	public enum ScratchThreadEngineState {
		READY,
		SCRATCHING,
		END
	}

	/**
	 * The class that handles the scratching logic (the scratch rectangle, scratching events...)
	 */
	public static class ScratchEngine {

		/**
		 * Ratios from view-pixel area to mask grid. They are applied to maskCanvas so that touch
		 * strokes land in grid cells.
		 */
		private final float scaleX;
		private final float scaleY;
		private final int rows;
		private final int columns;
		/**
		 * Already multiplied by scale. It is also the view-pixel size of one mask grid pixel.
		 */
		private final int strokeWidth;
		/**
		 * The fraction of a cell's sample rectangle that must be cleared before the cell counts as
		 * revealed.
		 */
		private float coverThreshold;

		private EngineListener listener;

		/**
		 * A low-resolution mask with about one pixel per stroke width. It starts white, and
		 * scratched pixels become transparent.
		 */
		private Bitmap maskBitmap;
		private Canvas maskCanvas;
		/**
		 * The cover image at scaled size. Strokes erase it directly, so it is also what onDraw
		 * paints over the cell text.
		 */
		private Bitmap scratchBitmap;
		private Canvas scratchCanvas;
		private Paint strokePaint;

		/**
		 * revealed latches: once a cell is true, evaluateCells stops resampling it until start()
		 * clears the flags.
		 */
		private boolean[][] revealed;
		private int gridWidth;
		private int gridHeight;
		/**
		 * Mask-grid rectangles sampled for each cell, trimmed to the cell's center.
		 */
		private Rect[][] cellRects;

		/**
		 * Particle pool. Pieces move from free to active when emitted and back when they expire,
		 * so live particles are capped at the 100 created in start().
		 */
		private List<Particle> freePieces;
		private List<Particle> activePieces;

		private RectF[][] cellBounds;

		/**
		 * Set by any ACTION_MOVE processed in the current update, so cells are rescored only when
		 * something was scratched.
		 */
		private boolean moved;

		private Bitmap areaBitmap;
		private Bitmap backBitmap;
		private int areaWidth;
		private int areaHeight;
		/**
		 * Rounds waiting to be played. The head is the current round and is removed when that
		 * round ends.
		 */
		private List<ScratchResponse> responses;
		private ScratchResponse currentResponse;
		private float lastX;
		private float lastY;
		private SoundPoolPlayer soundPlayer;
		private float scale;
		private ScratchThreadEngineState state;
		/**
		 * Time of the last move longer than 3 px. update ends a scratch gesture after 200 ms
		 * without such a move.
		 */
		private long lastMoveTime;
		private int queueSize;

		/**
		 * Resets the engine for a new round. It sets READY, repaints a full cover, fills the mask
		 * white so no cell counts as cleared, clears the revealed flags and refills the pool with
		 * 100 fresh particles. With an empty queue, currentResponse keeps its previous value.
		 */
		public void start() {
			setState(ScratchThreadEngineState.READY, true);
			scratchBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
			scratchCanvas = new Canvas(scratchBitmap);
			scratchCanvas.save();
			// The area resource is drawn scaled so it fills the areaWidth by areaHeight bitmap.
			// The canvas is then restored so later strokes use plain view pixels.
			scratchCanvas.scale(scale, scale);
			scratchCanvas.drawBitmap(areaBitmap, 0, 0, null);
			scratchCanvas.restore();
			maskBitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
			maskCanvas = new Canvas(maskBitmap);
			// This scale is kept, so every later line drawn on the mask is mapped from view pixels
			// into grid pixels.
			maskCanvas.scale(scaleX, scaleY);
			maskCanvas.drawColor(Color.WHITE);
			for (int j = 0; j < revealed.length; j++) {
				for (int i = 0; i < revealed[j].length; i++) {
					revealed[j][i] = false;
				}
			}
			freePieces.clear();
			activePieces.clear();
			for (int i = 0; i < 100; i++) {
				freePieces.add(new Particle());
			}
			if (responses.size() > 0) {
				currentResponse = responses.get(0);
			}
		}

		private Queue<MotionEvent> eventQueue;
		private boolean scratching;

		public ScratchEngine(float scale, int rows, int columns, int strokeWidth, float coverThreshold,
				SoundPoolPlayer soundPlayer, EngineListener listener) {
			this.rows = rows;
			this.columns = columns;
			// Must be at least 1 after the int cast, because it divides the area size for the grid
			// below.
			this.strokeWidth = (int) (strokeWidth * scale);

			this.coverThreshold = coverThreshold;

			this.soundPlayer = soundPlayer;

			this.listener = listener;

			this.scale = scale;

			areaBitmap = BitmapFactory.decodeResource(CommonApplication.getInstance().getResources(),
					R.drawable.scratch_area);
			backBitmap = BitmapFactory.decodeResource(CommonApplication.getInstance().getResources(),
					R.drawable.scratch_area_back);
			areaWidth = (int) (areaBitmap.getWidth()* scale);
			areaHeight = (int) (areaBitmap.getHeight()* scale);

			
			strokePaint = new Paint();
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setAntiAlias(false);
			strokePaint.setStrokeWidth(this.strokeWidth);

			cellBounds = new RectF[rows][columns];
			cellRects = new Rect[rows][columns];

			gridWidth = areaWidth / this.strokeWidth;
			gridHeight = areaHeight / this.strokeWidth;

			// The grid width grows until it splits into columns of an odd pixel count and is at
			// least 15*scale. Example: a 300 px area, stroke 20, 3 columns and scale 1 start at
			// 15, where 15/3=5 is odd, so 15 is kept; a start of 16 would step up to 21, giving 7
			// per column.
			while (!(gridWidth % columns == 0 && ((gridWidth / columns) % 2) == 1) || gridWidth < (15 * scale))
				gridWidth++;
			while (!(gridHeight % rows == 0 && ((gridHeight / rows) % 2) == 1) || gridHeight < (15 * scale))
				gridHeight++;

			// Because the grid was rounded up, these ratios are slightly above 1/strokeWidth.
			scaleX = (float) gridWidth / (float) areaWidth;
			scaleY = (float) gridHeight / (float) areaHeight;

			for (int y = 0; y < cellBounds.length; y++) {
				for (int x = 0; x < cellBounds[y].length; x++) {
					// Display bounds in area pixels, used for the cell text. Integer division can
					// leave a few pixels at the right and bottom outside every cell.
					cellBounds[y][x] = new RectF(areaWidth / columns * x, areaHeight / rows * y, areaWidth / columns
							* (x + 1), areaHeight / rows * (y + 1));

					// Inclusive grid pixel bounds, hence the -1; evaluateCells loops with <= over
					// them.
					cellRects[y][x] = new Rect(gridWidth / columns * x, gridHeight / rows * y, gridWidth / columns
							* (x + 1) - 1, gridHeight / rows * (y + 1) - 1);

					int width = cellRects[y][x].width() + 1;
					int height = cellRects[y][x].height() + 1;
					// Only the center is sampled: a quarter of the width comes off each side and
					// two fifths of the height off top and bottom. Example: a 5x5 cell spanning
					// 0..4 becomes columns 1..3 and row 2 only, so 3 pixels are sampled.
					cellRects[y][x].left += width / 4;
					cellRects[y][x].right -= width / 4;
					cellRects[y][x].top += 2 * height / 5;
					cellRects[y][x].bottom -= 2 * height / 5;
				}
			}
			revealed = new boolean[rows][columns];

			eventQueue = new LinkedBlockingQueue<MotionEvent>();
			freePieces = new LinkedList<Particle>();
			activePieces = new LinkedList<Particle>();

			responses = new ArrayList<ScratchResponse>();
		}

		/**
		 * When the user touch the screen, insert the event into the queue. If the game is in READY state and no
		 * response is queued, request data instead.
		 * 
		 * @param event The captured MotionEvent
		 */
		public boolean onTouch(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// In READY with nothing queued, the touch only asks for data and returns
					// false, so the framework stops sending the rest of this gesture. In other
					// states events are queued, even after END.
					if (state == ScratchThreadEngineState.READY) {
						if (responses.size() > 0) {
							// obtain makes a copy that outlives this callback; update recycles it
							// after handling.
							eventQueue.offer(MotionEvent.obtain(event));
							return true;
						} else {
							listener.onRequestData();
						}
					} else {
						eventQueue.offer(MotionEvent.obtain(event));
						return true;
					}
					break;
			}
			return false;
		}

		public void randomizeScratch() {
			if (state != ScratchThreadEngineState.END) {
				if (responses.size() > 0) {
					// Uses the cover bitmap's size, in view pixels.
					int height = scratchCanvas.getHeight();
					int width = scratchCanvas.getWidth();
					float[] points1 = new float[14 * 4];
					float[] points2 = new float[27 * 4];
					// Fills 13 and 26 random segments across the cover, erasing random streaks of
					// it.
					for (int i = 0; i < 13; i++) {
						points1[i * 4] = (float) (Math.random() * width);
						points1[i * 4 + 1] = (float) (Math.random() * height);
						points1[i * 4 + 2] = (float) (Math.random() * width);
						points1[i * 4 + 3] = (float) (Math.random() * height);
					}
					for (int i = 0; i < 26; i++) {
						points2[i * 4] = (float) (Math.random() * width);
						points2[i * 4 + 1] = (float) (Math.random() * height);
						points2[i * 4 + 2] = (float) (Math.random() * width);
						points2[i * 4 + 3] = (float) (Math.random() * height);
					}
					scratchCanvas.drawLines(points1, strokePaint);
					scratchCanvas.drawLines(points2, strokePaint);
					// The whole mask is cleared, so every unrevealed cell samples as fully empty
					// and is marked revealed by evaluateCells, which may then end the round.
					maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					evaluateCells();
				} else {
					listener.onRequestData();
				}
			}
		}

		/**
		 * Process the queued touch events and advance the particles.
		 */
		public void update(long time) {

			// moved reflects only the events drained in this call.
			moved = false;

			MotionEvent event;

			// Events are drained in arrival order inside update, so bitmap writes and listener
			// callbacks from touches all happen during onDraw.
			while ((event = eventQueue.poll()) != null) {
				handleAction(time, event.getAction(), event.getX(), event.getY());
				event.recycle();
			}
			// Check if the scratching has ended.
			if (state != ScratchThreadEngineState.END && scratching && (time - lastMoveTime) > 200) {
				// Ends the gesture after 200 ms without a move longer than 3 px, even if ACTION_UP
				// never arrives.
				scratching = false;
				listener.onScratchEnd();
			}

			Iterator<Particle> pieceIterator = activePieces.iterator();
			while (pieceIterator.hasNext()) {
				Particle piece = pieceIterator.next();
				piece.advance(time);
				// Expired pieces go back to the free list. Pieces taken from the pool but never
				// spawned are already expired, so they return on this same pass and are never
				// drawn.
				if (piece.isExpired()) {
					freePieces.add(piece);
					pieceIterator.remove();
				}
			}

			// Re-evaluate the revealed cells after the user scratched.
			if (moved && state != ScratchThreadEngineState.END) {
				// Skipped after END so a finished round is not scored again.
				evaluateCells();
			}
		}

		private void handleAction(long time, int action, float x, float y) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:

					lastX = x;
					lastY = y;

					// Resetting lastMoveTime on down makes the 200 ms timeout count from the
					// touch.
					lastMoveTime = time;
					scratching = true;
					listener.onScratchStart();
					break;
				case MotionEvent.ACTION_UP:
					scratching = false;
					listener.onScratchEnd();
					break;
				case MotionEvent.ACTION_MOVE:
					// Restarts the gesture when moves continue after the timeout ended it, calling
					// onScratchStart again.
					if (!scratching) {
						scratching = true;
						listener.onScratchStart();
					}
					moved = true;
					float distanceMoved = (float) Math.sqrt(Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2));
					if (distanceMoved > 3)
						lastMoveTime = time;
					// One particle attempt per pixel of distance, plus one. For example, a 10.5 px
					// move tries 11 times, limited by the free pool.
					for (int i = 0; i <= distanceMoved; i++) {
						if (freePieces.size() > 0) {
							Particle piece = freePieces.remove(0);
							activePieces.add(piece);

							// x and y are picked independently, so the point falls within the
							// segment's bounding box rather than on the line itself.
							float pieceX = (float) (lastX + (x - lastX) * Math.random());
							float pieceY = (float) (lastY + (y - lastY) * Math.random());
							int pieceColorX = (int) pieceX;
							int pieceColorY = (int) pieceY;
							// The color is read before the stroke below erases it, so flecks take
							// the cover's color. Points outside the bitmap are skipped.
							if (pieceColorX >= 0 && pieceColorX < scratchBitmap.getWidth() && pieceColorY >= 0
									&& pieceColorY < scratchBitmap.getHeight()) {
								// Only spawn on pixels with no zero color channel
								int pixel = scratchBitmap.getPixel(pieceColorX, pieceColorY);
								if (Color.red(pixel) != 0 && Color.green(pixel) != 0 && Color.blue(pixel) != 0) {
									piece.spawn(time, pieceX, pieceY, scratchBitmap.getPixel(pieceColorX, pieceColorY));
								}
							}
						}
					}
					// The same view-pixel line goes to both canvases. The cover is cut directly,
					// while maskCanvas's scale maps the line onto grid pixels for scoring.
					scratchCanvas.drawLine(lastX, lastY, x, y, strokePaint);
					maskCanvas.drawLine(lastX, lastY, x, y, strokePaint);
					lastX = x;
					lastY = y;
					break;
			}
		}

		public Bitmap getScratchBitmap() {
			return scratchBitmap;
		}

		public int getAreaWidth() {
			return areaWidth;
		}

		public int getAreaHeight() {
			return areaHeight;
		}

		public RectF[][] getCellBounds() {
			return cellBounds;
		}

		public boolean[][] getRevealed() {
			return revealed;
		}

		public List<ScratchWinningPointResponse> getWinningPoints() {
			// Returns null before any round starts; onDraw then skips the cell text.
			return currentResponse == null ? null : currentResponse.scratchWinningPointsResponse;
		}

		public ScratchResponse getCurrentResponse() {
			return currentResponse;
		}

		/**
		 * Rescores the cells: each unrevealed cell resamples the center of its mask rectangle and
		 * latches revealed once it reaches the threshold. With a win, the round ends when exactly
		 * three revealed cells carry amount_won; without one, it ends only when every cell is
		 * revealed. Ending removes the head response, reports the smaller queue, moves to END and
		 * signals scratch end. currentResponse must not be null.
		 */
		private void evaluateCells() {
			int count = 0;
			int nonWins = 0;
			for (int j = 0; j < revealed.length; j++) {
				for (int i = 0; i < revealed[j].length; i++) {
					if (revealed[j][i] == false) {
						Rect area = cellRects[j][i];
						float totalPoints = 0;
						float emptyPixels = 0;
						for (int x = area.left; x <= area.right; x++) {
							for (int y = area.top; y <= area.bottom; y++) {
								totalPoints++;
								if (Color.alpha(maskBitmap.getPixel(x, y)) == 0) {
									emptyPixels++;
								}
							}
						}
						// For example, 2 cleared out of 3 sampled pixels gives 0.67, so the cell
						// is revealed if the threshold is at most 0.67.
						revealed[j][i] = emptyPixels / totalPoints >= coverThreshold;
					}
					if (revealed[j][i]) {
						int index = (columns * j) + i;
						ScratchWinningPointResponse responseWinPoint = currentResponse.scratchWinningPointsResponse
								.get(index);
						if (currentResponse.amount_won > 0) {
							if (responseWinPoint.amount == currentResponse.amount_won) {
								count++;
							}
						} else {
							nonWins++;
						}
					}
				}
			}
			if (currentResponse.amount_won > 0) {
				if (count == 3) {
					// currentResponse still points at the finished round, so onDraw can highlight
					// it; the next start() takes the new head.
					responses.remove(0);
					reportQueueSize(responses.size(), false);
					setState(ScratchThreadEngineState.END, true);
					listener.onScratchEnd();
				}
			} else if (nonWins == rows * columns) {
				responses.remove(0);
				reportQueueSize(responses.size(), false);
				setState(ScratchThreadEngineState.END, true);
				listener.onScratchEnd();
			}
		}

		public List<Particle> getActivePieces() {
			return activePieces;
		}

		public Bitmap getBackBitmap() {
			return backBitmap;
		}

		public void setState(ScratchThreadEngineState newState, boolean broadcast) {
			// The listener hears only real changes, and only when broadcast is true.
			if (broadcast && state != newState) {
				listener.onStateChanged(newState);
			}
			state = newState;
		}

		/**
		 * Add a list of ScratchResponse to the queue
		 * 
		 * @param newresponses
		 *            The list of responses we want to add
		 */
		public void enqueueResponses(List<ScratchResponse> newresponses) {
			// The caller's list is copied before adding, so later changes to it don't affect the
			// queue.
			List<ScratchResponse> newResponsesList = new ArrayList<ScratchResponse>();
			for (ScratchResponse scratchResponse : newresponses) {
				newResponsesList.add(scratchResponse);
			}
			// The reported total includes the new responses and is flagged true.
			reportQueueSize(responses.size() + newResponsesList.size(), true);
			// Adding starts a round at once only when the engine is READY with an empty queue;
			// otherwise the responses wait for a later start.
			if (state == ScratchThreadEngineState.READY && responses.size() == 0) {
				responses.addAll(newResponsesList);
				start();
			} else {
				responses.addAll(newResponsesList);
			}
		}

		/**
		 * Updates the current queue size and notifies the listener.
		 */
		public void reportQueueSize(int size, boolean isScratch) {
			queueSize = size;
			listener.onQueueSizeChanged(queueSize, isScratch);
		}

	}

	/**
	 * Callbacks are invoked synchronously from onTouch, update, start, randomizeScratch and
	 * enqueueResponses.
	 */
	public interface EngineListener {
		public void onRequestData();

		public void onQueueSizeChanged(int size, boolean isScratch);

		public void onStateChanged(ScratchThreadEngineState state);

		public void onScratchStart();

		public void onScratchEnd();
	}
}
