/*
 * Builds every visible element of the slot screen from the reel and line counts, the shared
 * SlotsState and the precomputed geometry, then paints them each frame in a fixed back-to-front
 * order. Every element gets the same state and precomputation objects and reads its current look
 * from that state inside its own draw call. update locks the surface, calls drawScene and posts
 * the result. touchNodes gathers the touch-handling controls so they can be reached as one array.
 */
package com.brisaro.slots.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import unnamed.GraphicsConfig;

public class SlotsScene {

	/**
	 * One reel per configured reel; the same count sizes winningSymbols and stopReelButtons, so
	 * their indices refer to the same reel.
	 */
	public Reel[] reels;
	public Line[] lines;
	public WinningSymbol[] winningSymbols;
	public SoundButton soundButton;
	public ExitButton exitButton;
	public BalancePanel balancePanel;
	public BuyChipsButton buyChipsButton;
	public LevelPanel levelPanel;
	public PaytableButton paytableButton;
	public LinesButton linesButton;
	public LinesText linesText;
	public ChipsButton chipsButton;
	public ChipsText chipsText;
	public BetMaxButton betMaxButton;
	public BetMaxText betMaxText;
	public WinText winText;
	public SpinButton spinButton;
	public LinesPanel linesPanel;
	public ScatterSymbols scatterSymbols;
	public WinGraphic winGraphic;
	public Slider slider;
	public FreeSpinsPanel freeSpinsPanel;
	public CoinsAndBanknotesParticleSystemGraphics particleSystemGraphics;
	public ForegroundGraphic foregroundGraphic;
	public StopReelButton[] stopReelButtons;
	/**
	 * Holds every touch-handling control in the order the constructor fills it, with the stop-reel
	 * buttons last at index 9 plus their reel index.
	 */
	public TouchNode[] touchNodes;
	
	public SlotsScene(GraphicsConfig gc, SlotCommonGraphics sccg, SlotsState ss, OptimizedAllPrecomputations oap) {
		foregroundGraphic = new ForegroundGraphic(sccg, oap);
		reels = new Reel[gc.getReelCount()];
		for(int pos = 0; pos < reels.length; pos++) {
			reels[pos] = new Reel(gc, pos, sccg, ss, oap);
		}
		lines = new Line[gc.getLineCount()];
		for(int line = 0; line < lines.length; line++) {
			lines[line] = new Line(gc, line, ss, oap);
		}
		winningSymbols = new WinningSymbol[gc.getReelCount()];
		for(int pos = 0; pos < winningSymbols.length; pos++) {
			winningSymbols[pos] = new WinningSymbol(gc, sccg, pos, ss, oap);
		}
		soundButton = new SoundButton(sccg, ss, oap);
		exitButton = new ExitButton(sccg, ss, oap);
		balancePanel = new BalancePanel(sccg, ss, oap);
		buyChipsButton = new BuyChipsButton(sccg, ss, oap);
		levelPanel = new LevelPanel(sccg, ss, oap);
		paytableButton = new PaytableButton(sccg, ss, oap);
		linesText = new LinesText(sccg, ss, oap);
		linesButton = new LinesButton(sccg, ss, oap);
		chipsText = new ChipsText(sccg, ss, oap);
		chipsButton = new ChipsButton(sccg, ss, oap);
		betMaxText = new BetMaxText(sccg, ss, oap);
		betMaxButton = new BetMaxButton(sccg, ss, oap);
		winText = new WinText(sccg, ss, oap);
		spinButton = new SpinButton(sccg, ss, oap);
		linesPanel = new LinesPanel(gc, sccg, ss, oap);
		scatterSymbols = new ScatterSymbols(gc, sccg, ss, oap);
		winGraphic = new WinGraphic(gc, sccg, ss, oap);
		slider = new Slider(sccg, ss, oap);
		particleSystemGraphics = new CoinsAndBanknotesParticleSystemGraphics(sccg, ss, oap);
		freeSpinsPanel = new FreeSpinsPanel(gc, sccg, ss, oap);
		stopReelButtons = new StopReelButton[gc.getReelCount()];
		for(int pos = 0; pos < reels.length; pos++) {
			stopReelButtons[pos] = new StopReelButton(sccg, ss, oap, gc, pos);
		}
		// Nine fixed controls followed by one stop button per reel
		touchNodes = new TouchNode[9 + gc.getReelCount()];
		touchNodes[0] = soundButton;
		touchNodes[1] = exitButton;
		touchNodes[2] = buyChipsButton;
		touchNodes[3] = paytableButton;
		touchNodes[4] = linesButton;
		touchNodes[5] = chipsButton;
		touchNodes[6] = betMaxButton;
		touchNodes[7] = spinButton;
		touchNodes[8] = slider;
		for(int pos = 0; pos < gc.getReelCount(); pos++) {
			touchNodes[9 + pos] = stopReelButtons[pos];
		}
	}
	
	/**
	 * Later draws cover earlier ones, so the foreground sits over the reels and hides them
	 * wherever it is opaque. Lines, winning symbols and controls follow, and the particles and
	 * stop-reel buttons end up on top.
	 */
	public void drawScene(Canvas canvas) {
		// Clearing to black first keeps stale pixels from showing through transparent areas of the
		// layers above.
		canvas.drawColor(Color.BLACK);
		for(int pos = 0; pos < reels.length; pos++) {
			reels[pos].draw(canvas);
		}
		foregroundGraphic.draw(canvas);
		for(int line = 0; line < lines.length; line++) {
			lines[line].draw(canvas);
		}
		for(int pos = 0; pos < winningSymbols.length; pos++) {
			winningSymbols[pos].draw(canvas);
		}
		soundButton.draw(canvas);
		exitButton.draw(canvas);
		balancePanel.draw(canvas);
		buyChipsButton.draw(canvas);
		levelPanel.draw(canvas);
		paytableButton.draw(canvas);
		linesText.draw(canvas);
		linesButton.draw(canvas);
		chipsText.draw(canvas);
		chipsButton.draw(canvas);
		betMaxText.draw(canvas);
		betMaxButton.draw(canvas);
		winText.draw(canvas);
		spinButton.draw(canvas);
		linesPanel.draw(canvas);
		scatterSymbols.draw(canvas);
		winGraphic.draw(canvas);
		slider.draw(canvas);
		freeSpinsPanel.draw(canvas);
		particleSystemGraphics.draw(canvas);
		for(int pos = 0; pos < reels.length; pos++) {
			stopReelButtons[pos].draw(canvas);
		}
	}
	
	/**
	 * lockCanvas returns null when the surface cannot be drawn on, and in that case this frame is
	 * skipped.
	 */
	public void update(SurfaceHolder holder) {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas(null);
			if(canvas != null) {
				drawScene(canvas);
			}
		} finally {
			// Posting in finally releases the lock even when drawing throws, because a locked
			// surface cannot be locked again for the next frame.
			if(canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
}
