/*
 * Holds the model state of a slot-machine screen and advances it on each frame. A caller drives it
 * through startSpinning, prepareStopReels, stopAtResult and update, and a renderer reads the
 * getters. The internal state runs NORMAL, then SPINNING, then STOP_OF_SPINNING. A win then passes
 * through PRE_WINNING into WINNING or SHORT_WINNING, while a result without a win returns to
 * NORMAL or starts the next spin. Each update* helper computes its animation from the current
 * state and from the milliseconds elapsed since a stored start time. Balance, level and progress
 * are kept locally: the bet is deducted at spin start, the win is counted up, and the bet limits
 * are replaced from each spin result.
 */
package com.brisaro.slots.graphics;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;

import com.brisaro.common.CommonApplication;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.graphics.BetMaxButton.BetMaxButtonState;
import com.brisaro.slots.graphics.BuyChipsButton.BuyChipsButtonState;
import com.brisaro.slots.graphics.ChipsButton.ChipsButtonState;
import com.brisaro.slots.graphics.CoinsAndBanknotesParticleSystemGraphics.CoinsParticleSystemGraphicsState;
import com.brisaro.slots.graphics.CoinsAndBanknotesParticleSystemGraphics.WinType;
import com.brisaro.slots.graphics.ExitButton.ExitButtonState;
import com.brisaro.slots.graphics.FreeSpinsPanel.FreeSpinsState;
import com.brisaro.slots.graphics.LinesButton.LinesButtonState;
import com.brisaro.slots.graphics.PaytableButton.PaytableButtonState;
import com.brisaro.slots.graphics.Reel.ReelState;
import com.brisaro.slots.graphics.SoundButton.SoundButtonState;
import com.brisaro.slots.graphics.SpinButton.SpinButtonState;
import com.brisaro.slots.graphics.StopReelButton.StopReelButtonState;
import com.brisaro.slots.graphics.WinningSymbol.WinningSymbolState;
import com.brisaro.slots.responses.FreeSpinConfigurationResponse;
import com.brisaro.slots.responses.ResultItem;
import com.brisaro.slots.responses.SpinResultResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CubicEasing;
import unnamed.GraphicsConfig;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.SoundPoolPlayer;

public class SlotsState {
    /**
     * Called with true when this class starts the next automatic spin itself, and with false when
     * auto spin cannot go on because there are no free spins and the balance is below the current
     * bet.
     */
    public static interface ListenerForAutoSpin {
        public void onAutoSpin(boolean isAutoSpin);
    }

    /**
     * Receives level-up and bonus information after a spin settles. For a result without a win
     * this happens at once; for a win it happens after the 1600 ms count-up in PRE_WINNING.
     */
    public static interface ListenerForDialogs {
        public void onInfoForDialogs(InfoForDialogs infoForDialogs);
    }

    /**
     * Either field may be null, but update only builds an instance when at least one of them is
     * non-null.
     */
    public static class InfoForDialogs {
        public InfoForLevelUp infoForLevelUp;
        public InfoForBonusGame infoForBonusGame;

        public InfoForDialogs(InfoForLevelUp infoForLevelUp,
                              InfoForBonusGame infoForBonusGame) {
            this.infoForLevelUp = infoForLevelUp;
            this.infoForBonusGame = infoForBonusGame;
        }
    }

    /**
     * Chosen in update from the bet at the moment the reels settle, and applied by
     * resumeAutoSpinIfNecessary(true). SET_MAX_BET applies when the bet equals getMaxBet.
     * DO_NOTHING applies when the bet is at least the server's default bet. SET_DEFAULT_BET
     * applies otherwise.
     */
    public enum WhatToDoAfterLevelUp {
        SET_MAX_BET, SET_DEFAULT_BET, DO_NOTHING
    }

    public static class InfoForLevelUp {
        public int previousLevel;

        public int level;

        /**
         * Non-null only when the new top bet per line is larger than the previous top entry of
         * maxBetPerLine.
         */
        public Long maxBetPerLine;

        /**
         * Non-null only when the new line limit is larger than the previous maxLines.
         */
        public Integer maxLines;

        /**
         * Always the new top bet per line and the new line limit, whether or not they grew.
         */
        public long currentMaxBetPerLine;

        public int currentMaxLines;

        public long bonusCoins;

        public WhatToDoAfterLevelUp whatToDoAfterLevelUp;

        public InfoForLevelUp(int previousLevel, int level, Long maxBetPerLine,
                              Integer maxLines, long currentMaxBetPerLine, int currentMaxLines,
                              long bonusCoins, WhatToDoAfterLevelUp whatToDoAfterLevelUp) {
            this.previousLevel = previousLevel;
            this.level = level;
            this.maxBetPerLine = maxBetPerLine;
            this.maxLines = maxLines;
            this.currentMaxBetPerLine = currentMaxBetPerLine;
            this.currentMaxLines = currentMaxLines;
            this.bonusCoins = bonusCoins;
            this.whatToDoAfterLevelUp = whatToDoAfterLevelUp;
        }
    }

    /**
     * Built only when the result's bonus is positive; it copies the bonus total and the list from
     * the result.
     */
    public static class InfoForBonusGame {
        public long bonus;

        public List<Long> bonuses;

        public InfoForBonusGame(long bonus, List<Long> bonuses) {
            this.bonus = bonus;
            this.bonuses = bonuses;
        }
    }

    /**
     * Controls which animation every update* helper computes; setInternalState also starts or
     * pauses the media player on each change.
     */
    public static enum SlotsInternalState {
        NORMAL, SPINNING, WINNING, SHORT_WINNING, STOP_OF_SPINNING, PRE_WINNING,
    }

    private final ClickListener clickListener;

    private final SoundPoolPlayer soundPlayer;

    /**
     * Balance as shown locally, which can differ from the server value: the bet is subtracted at
     * spin start, refunded by stop(), and the win is counted up gradually.
     */
    private volatile long balance;

    /**
     * Kept in step with balance by setBalance, so renderers do not need to format numbers every
     * frame.
     */
    private volatile String balanceText;

    private volatile float progress;

    private volatile int level;

    private String levelText;

    private volatile int lines;

    private String linesText;

    /**
     * Index into maxBetPerLine, not an amount; the chip value is maxBetPerLine[chipsPerLineIndex].
     */
    private volatile int chipsPerLineIndex;

    private String chipsPerLineText;

    /**
     * The win and bet labels, rebuilt by updateWinText and updateBetText; betText is what
     * getBetMaxText returns.
     */
    private String winText;

    private String betText;

    /**
     * Indexed by reel; reelState and reelOffset are rewritten by updateReels on every frame.
     */
    public Reel.ReelState[] reelState;

    /**
     * Fractional symbol offset of each spinning reel, kept in the range [0, rowCount) by the
     * modulo in updateReels.
     */
    public float[] reelOffset;

    public StopReelButton.StopReelButtonState[] stopReelButtonState;

    /**
     * Indexed as [reel][row]. It starts as a random arrangement and is replaced with the server's
     * slot state as each reel stops.
     */
    public int[][] reelSymbols;

    private final BuyChipsButton.BuyChipsButtonState buyChipsButtonState;

    private SpinButton.SpinButtonState spinButtonState;

    private LinesButton.LinesButtonState linesButtonState;

    private ChipsButton.ChipsButtonState chipsButtonState;

    private BetMaxButton.BetMaxButtonState betMaxButtonState;

    private SoundButton.SoundButtonState soundButtonState;

    private final PaytableButton.PaytableButtonState paytableButtonState;

    private final ExitButton.ExitButtonState exitButtonState;

    /**
     * Indexed by payline. Only entries marked visible are meaningful; lineAlpha is not reset when
     * a line is hidden.
     */
    private boolean[] linesVisible;

    private int[] lineAlpha;

    /**
     * The per-reel parallel arrays describe the winning item currently highlighted, and
     * updateWinningSymbols fills them together. An index of -1 means that reel takes no part in
     * the item.
     */
    private WinningSymbol.WinningSymbolState[] winningSymbolStates;

    private int[] winningSymbolIndexes;

    private int[] winningSymbolSymbols;

    private boolean[] winningSymbolStrokes;

    private int[] winningSymbolStrokeColors;

    private float[] winningSymbolTimes;

    /**
     * Indexed as [reel][row], with exactly three rows. Cells are marked only during PRE_WINNING.
     */
    private boolean[][] scatterSymbols;

    private WinGraphic.WinGraphicState winGraphicState;

    /**
     * winPosition is the slide-in and slide-out fraction of the win graphic, from 0 to 1. winTime
     * is a phase that repeats every 400 ms.
     */
    private float winPosition;

    private float winTime;

    private LinesPanel.LinesPanelState linesPanelState;

    private float linesPanelPosition;

    private int linesPanelAlpha;

    /**
     * Both are replaced with server values whenever a spin settles. getMaxBet takes the last entry
     * of maxBetPerLine as the top bet per line.
     */
    private volatile int maxLines;

    private volatile long[] maxBetPerLine;

    private volatile SlotsInternalState internalState;

    /**
     * Start of the lines panel cycle: fade in from 0 to 250 ms, hold until 2250 ms, fade out until
     * 2500 ms.
     */
    private long lineAnimationStartTime;

    /**
     * Zero point for spinEase; reels keep using it while they are still moving in
     * STOP_OF_SPINNING.
     */
    private long spinStartTime;

    /**
     * Start of the 1600 ms win phase that drives the balance count-up, the coins, the win graphic
     * and the win text.
     */
    private long preWinningStartTime;

    /**
     * Zero point for cycling through the winning items, 1500 ms per item.
     */
    private long winStartTime;

    /**
     * Reel i stops once i stop intervals have passed since this time.
     */
    private long stopTime;

    private GraphicsConfig config;

    private CoinsAndBanknotesParticleSystemGraphics.CoinsParticleSystemGraphicsState coinsParticleSystemState;

    private CoinsAndBanknotesParticleSystemGraphics.WinType winType;

    private Slider.SliderState sliderState;

    private float sliderValue;

    /**
     * When the lever is released, the slider eases back from leverStartValue to 0 over 1000 ms.
     */
    private long leverReleaseTime;

    private float leverStartValue;

    /**
     * Scale of the balance coin: 0.5 at rest, growing with the coin burst up to 1.
     */
    private float balanceCoinScale;

    /**
     * autoSpinEnabled reflects the user's toggle. actualAutoSpin marks the spin in progress as
     * automatic, which also shortens getSpinningTime.
     */
    private volatile boolean autoSpinEnabled;

    private volatile boolean actualAutoSpin;

    /**
     * A coin or banknote in the win burst. Its position is recomputed each frame from the start
     * point, the velocity and gravity, with elapsed time in milliseconds.
     */
    static class Particle {
        public boolean isBanknote;

        public float initialPhase;

        public float phaseSpeed;

        public float startX;

        public float startY;

        public float x;

        public float y;

        public float velocityX;

        public float velocityY;

        public float phase;

        public float rotation;
    }

    /**
     * With a single winning item, its symbol sound plays only when this counter is 0, so once
     * every four 1500 ms passes, that is every 6000 ms.
     */
    private int winSoundCounter;

    /**
     * The item and cycle fraction from the previous frame. A new item, or a fraction smaller than
     * the last one, marks the start of a new 1500 ms pass.
     */
    private ResultItem winningItem;

    private float previousWinFraction;

    /**
     * A fixed pool of 90 particles that is re-initialised for each win instead of being
     * reallocated.
     */
    private Particle[] coinParticles;

    /**
     * Particle units scale with screen height. For example, HEIGHT 960 gives a scale of 0.064, a
     * gravity of 0.0064, a spread of 1.28 and a launch speed of -3.2 pixels per millisecond.
     */
    private final float scale;

    private final float gravity;

    private final float particleSpread;

    private final float launchSpeed;

    /**
     * Started when the state becomes NORMAL and sounds are enabled, and paused on every other
     * state.
     */
    private final MediaPlayer mediaPlayer;

    private FreeSpinsPanel.FreeSpinsState freeSpinsState;

    private InfoForLevelUp infoForLevelUp;

    private InfoForBonusGame infoForBonusGame;

    /**
     * The last result passed to stopAtResult. The win, level-up and bonus logic reads it until the
     * next result replaces it.
     */
    private SpinResultResponse spinResult;

    /**
     * A result known before the reels are told to stop, which makes the per-reel stop buttons
     * usable. It is cleared whenever the state becomes NORMAL.
     */
    private SpinResultResponse pendingSpinResult;

    /**
     * While positive, setFreeSpinsLeft forces auto spin on, the bet is not deducted, and every bet
     * control is disabled.
     */
    private volatile int freeSpinsLeft;

    private float coinsParticleScale;

    public ListenerForDialogs listenerForDialogs;

    public ListenerForAutoSpin listenerForAutoSpin;

    /**
     * Snapshots taken in stopAtResult, from which updateWinningBalance interpolates toward the
     * result's values.
     */
    private long balanceBeforeWin;

    private int levelBeforeWin;

    private float progressBeforeWin;

    private final OptimizedAllPrecomputations precomputations;

    // Reel travel (in symbols) after t seconds: accelerates for the first second, then constant speed.
    private static float spinEase(float t) {
        // The two pieces meet at t = 1 with value 6 and slope 12. For example, t = 0.5 gives 1.5
        // symbols and t = 2 gives 18 symbols.
        if (t <= 1) {
            return 6 * t * t;
        } else {
            return 12 * (t - 1) + 6;
        }
    }

    /**
     * Fills every array from the config's reel, row and payline counts, then loads the level,
     * progress and chips from the main response. The bet limits come from
     * SlotsApplication.initSoundResources(). A non-null free-spin configuration overrides the line
     * count, the chip index and the free-spin count.
     */
    public SlotsState(GraphicsConfig config, SoundPoolPlayer soundPlayer,
                      OptimizedAllPrecomputations precomputations, MediaPlayer mediaPlayer,
                      ClickListener clickListener,
                      FreeSpinConfigurationResponse freeSpinConfigurationResponse) {
        this.config = config;
        this.soundPlayer = soundPlayer;
        this.precomputations = precomputations;
        this.mediaPlayer = mediaPlayer;
        this.clickListener = clickListener;

        // All particle constants derive from the screen height relative to 480 pixels.
        this.scale = 0.032f * precomputations.HEIGHT / 480;
        this.gravity = 0.1f * scale;
        this.particleSpread = 20 * scale;
        this.launchSpeed = -50 * scale;

        // 30 × 3 = 90 particles are shared by every win.
        this.coinParticles = new Particle[30 * 3];
        for (int i = 0; i < coinParticles.length; i++) {
            coinParticles[i] = new Particle();
        }

        reelSymbols = new int[config.getReelCount()][config.getRowCount()];

        maxBetPerLine = SlotsApplication.initSoundResources().maxBetPerLine;
        // Limits come per machine size: index 0 for a three-reel layout and index 1 otherwise.
        // update uses the same rule when reading new limits.
        int sizeIndex = config.getReelCount() == 3 ? 0 : 1;
        maxLines = SlotsApplication.initSoundResources().maxLines[sizeIndex];

        // Each reel gets its own shuffle of 0..rowCount-1, so no symbol repeats within a column
        // before the first result arrives.
        List<Integer> newSymbols = new ArrayList<Integer>();
        for (int i = 0; i < config.getRowCount(); i++)
            newSymbols.add(i);
        for (int j = 0; j < config.getReelCount(); j++) {
            Collections.shuffle(newSymbols);
            for (int i = 0; i < config.getRowCount(); i++) {
                reelSymbols[j][i] = newSymbols.get(i);
            }
        }

        reelOffset = new float[config.getReelCount()];
        reelState = new Reel.ReelState[config.getReelCount()];

        stopReelButtonState = new StopReelButton.StopReelButtonState[config
                .getReelCount()];
        for (int i = 0; i < config.getReelCount(); i++) {
            stopReelButtonState[i] = StopReelButton.StopReelButtonState.DISABLED;
        }

        linesVisible = new boolean[config.getPaylineCount()];
        lineAlpha = new int[config.getPaylineCount()];

        winningSymbolStates = new WinningSymbol.WinningSymbolState[config
                .getReelCount()];
        winningSymbolIndexes = new int[config.getReelCount()];
        winningSymbolSymbols = new int[config.getReelCount()];
        winningSymbolStrokes = new boolean[config.getReelCount()];
        winningSymbolStrokeColors = new int[config.getReelCount()];
        winningSymbolTimes = new float[config.getReelCount()];

        scatterSymbols = new boolean[config.getReelCount()][3];

        soundButtonState = SlotsApplication.areSoundsEnabled() ? SoundButtonState.SOUND_ENABLED
                : SoundButtonState.SOUND_DISABLED;

        paytableButtonState = PaytableButton.PaytableButtonState.NORMAL;
        exitButtonState = ExitButton.ExitButtonState.NORMAL;

        buyChipsButtonState = BuyChipsButton.BuyChipsButtonState.NORMAL;
        spinButtonState = SpinButton.SpinButtonState.NORMAL;
        linesButtonState = LinesButton.LinesButtonState.NORMAL;
        chipsButtonState = ChipsButton.ChipsButtonState.NORMAL;
        betMaxButtonState = BetMaxButton.BetMaxButtonState.NORMAL;

        sliderState = Slider.SliderState.NORMAL;
        sliderValue = 0;

        // Goes through setInternalState rather than assigning the field, so the background music
        // starts when sounds are enabled.
        setInternalState(SlotsInternalState.NORMAL);

        linesPanelState = LinesPanel.LinesPanelState.INVISIBLE;

        setLevel(SlotsApplication.getInstance().mainResponse.level);
        setProgress(SlotsApplication.getInstance().mainResponse.progress);
        setLines(freeSpinConfigurationResponse == null ? SlotsApplication
                .initSoundResources().defaultLines
                : freeSpinConfigurationResponse.freeSpinsLines);
        setBalance(SlotsApplication.getInstance().mainResponse.chips);
        setChipsPerLineIndex(SlotsApplication.initSoundResources().defaultBetPerLineIndex);
        // Selects the bet index whose amount equals the free-spin coin value. If nothing matches,
        // the default index stays; if several match, the last one wins.
        if (freeSpinConfigurationResponse != null) {
            for (int i = 0; i < maxBetPerLine.length; i++) {
                if (freeSpinConfigurationResponse.freeSpinsCoins == maxBetPerLine[i]) setChipsPerLineIndex(i);
            }
        }
        updateBetText();
        updateWinText(0);
        // setFreeSpinsLeft also switches auto spin on when the count is positive.
        setFreeSpinsLeft(freeSpinConfigurationResponse == null ? 0
                : freeSpinConfigurationResponse.freeSpinsLeftCount);
    }

    private void setInternalState(SlotsInternalState internalState) {
        switch (internalState) {
            case NORMAL:
                // Dropping the pending result makes updateReels animate every reel again on the
                // next spin.
                pendingSpinResult = null;
                if (SlotsApplication.areSoundsEnabled()) {
                    SlotsApplication.controlPlayer(mediaPlayer, CommonApplication.MediaPlayerAction.START);
                }
                break;
            case PRE_WINNING:
            case SPINNING:
            case STOP_OF_SPINNING:
            case SHORT_WINNING:
            case WINNING:
                // The pause is wrapped because MediaPlayer throws IllegalStateException when it is
                // in the wrong state. The error is printed, and the new state is still assigned
                // below.
                try {
                    SlotsApplication.controlPlayer(mediaPlayer, CommonApplication.MediaPlayerAction.PAUSE);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
        this.internalState = internalState;
    }

    public void addLine(long currentTime) {
        // Forces NORMAL so the lines panel animation in updateLines runs. Calling it mid-spin
        // would cut the spin state short.
        setInternalState(SlotsInternalState.NORMAL);
        int newLines;
        // Wraps through 1..limit, where the limit is the smaller of the payline count and
        // maxLines. For example, with 20 paylines and maxLines 9 the modulus is 10, so 9 + 1 gives
        // 0, which becomes 1.
        newLines = (lines + 1)
                % (Math.min(config.getPaylineCount(), maxLines) + 1);
        if (newLines == 0) {
            newLines = 1;
        }
        // The sound plays only when the value actually changes, for example not when the limit is
        // 1.
        if (newLines != lines) {
            soundPlayer.play(65544);
        }
        setLines(newLines == 0 ? 1 : newLines);
        updateBetText();
        // Restarts the panel cycle without a visual jump. While fading in, nothing changes. While
        // holding, it rewinds to the hold start at 250 ms. While fading out at 2400 ms, it rewinds
        // to 100 ms, where the fade-in alpha of 102 equals the fade-out alpha.
        long deltaT = currentTime - lineAnimationStartTime;
        if (deltaT > 250) {
            if (deltaT <= 2250) {
                lineAnimationStartTime = currentTime - 250;
            } else if (deltaT <= 2500) {
                lineAnimationStartTime = currentTime - (250 - (deltaT - 2250));
            } else {
                lineAnimationStartTime = currentTime;
            }
        }
    }

    /**
     * Steps to the next bet amount and wraps to index 0 after the last one. The sound plays only
     * when the array has more than one entry.
     */
    public void addChipsPerLine(long currentTime) {
        if ((chipsPerLineIndex + 1) % maxBetPerLine.length != chipsPerLineIndex) {
            soundPlayer.play(65542);
        }
        setChipsPerLineIndex((chipsPerLineIndex + 1)
                % maxBetPerLine.length);
        updateBetText();
    }

    /**
     * Prefers more lines over a larger bet per line. For example, with balance 20, 9 lines and
     * bets [1, 2, 5], 9 × 5 = 45 is too much, so it picks 9 × 2 = 18. When no combination fits,
     * nothing changes and it returns false.
     */
    public boolean betMax(long currentTime) {
        for (int i = Math.min(config.getPaylineCount(), maxLines); i >= 1; i--) {
            for (int j = maxBetPerLine.length - 1; j >= 0; j--) {
                if (i * maxBetPerLine[j] <= getBalance()) {
                    setLines(i);
                    setChipsPerLineIndex(j);
                    updateBetText();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the win text, enters SPINNING and charges the current bet unless a free spin is in
     * progress. The reels start moving through updateReels from spinStartTime.
     */
    public void startSpinning(long currentTime) {
        updateWinText(0);
        setInternalState(SlotsInternalState.SPINNING);
        // After a winning spin, level and progress are set straight from the previous result,
        // because the count-up interpolated them. Both branches deduct the bet the same way.
        if (spinResult != null
                && spinResult.getResult().getWonAmount() > 0) {
            if (getFreeSpinsLeft() == 0) {
                setBalance(balance
                        - (lines * maxBetPerLine[chipsPerLineIndex]));
            } else setBalance(balance);
            setLevel(spinResult.getLevel());
            setProgress(spinResult.getProgress());
        } else {
            if (getFreeSpinsLeft() == 0) {
                setBalance(balance
                        - (lines * maxBetPerLine[chipsPerLineIndex]));
            } else setBalance(balance);
        }
        spinStartTime = currentTime;
    }

    /**
     * Cancels a spin: silences every sound, returns to NORMAL and refunds lines × bet per line.
     * The refund matches the deduction only while lines and chip index are unchanged since
     * startSpinning.
     */
    public void stop() {
        soundPlayer.pause();
        soundPlayer.stopAll();
        setInternalState(SlotsInternalState.NORMAL);
        if (getFreeSpinsLeft() == 0) {
            setBalance(balance + (lines * maxBetPerLine[chipsPerLineIndex]));
        } else setBalance(balance);
    }

    /**
     * Records the result and the pre-win snapshots, then starts the staggered reel stop. update
     * settles the result once every reel has stopped or the timeout has passed.
     */
    public void stopAtResult(long currentTime,
                             SpinResultResponse spinResultResponse) {
        this.spinResult = spinResultResponse;
        balanceBeforeWin = balance;
        levelBeforeWin = level;
        progressBeforeWin = progress;
        setInternalState(SlotsInternalState.STOP_OF_SPINNING);
        stopTime = currentTime;
    }

    public void setBalance(long balance) {
        this.balance = balance;
        balanceText = NumberFormatter.format(balance);
    }

    public long getBalance() {
        return balance;
    }

    private void setLines(int lines) {
        this.lines = lines;
        this.linesText = String.valueOf(lines);
    }

    /**
     * The index must be valid for the maxBetPerLine array current at the time of the call.
     */
    private void setChipsPerLineIndex(int chipsPerLine) {
        this.chipsPerLineIndex = chipsPerLine;
        this.chipsPerLineText = NumberFormatter
                .format(maxBetPerLine[chipsPerLine]);
    }

    private void setLevel(int level) {
        this.level = level;
        this.levelText = String.valueOf(level);
    }

    private void setProgress(float progress) {
        this.progress = progress;
    }

    private void updateWinText(long win) {
        this.winText = SlotsResources.WIN_LABEL
                + NumberFormatter.format(win);
    }

    public String getLinesText() {
        return linesText;
    }

    public int getLines() {
        return lines;
    }

    public String getChipsPerLineText() {
        return chipsPerLineText;
    }

    public long getChipsPerLine() {
        return maxBetPerLine[chipsPerLineIndex];
    }

    /**
     * The same product that startSpinning deducts and updateBetText displays.
     */
    public long getBet() {
        return getChipsPerLine() * getLines();
    }

    /**
     * For example, 20 paylines, maxLines 9 and a top bet of 5 give 45.
     */
    public long getMaxBet() {
        return Math.min(config.getPaylineCount(), maxLines) * maxBetPerLine[maxBetPerLine.length - 1];
    }

    public String getWinText() {
        return winText;
    }

    public float getProgress() {
        return progress;
    }

    public String getLevelText() {
        return levelText;
    }

    public String getBalanceText() {
        return balanceText;
    }

    public BetMaxButtonState getBetMaxButtonState() {
        return betMaxButtonState;
    }

    private void updateBetText() {
        this.betText = SlotsResources.BET_LABEL
                + NumberFormatter.format(lines
                * maxBetPerLine[chipsPerLineIndex]);
    }

    public String getBetMaxText() {
        return betText;
    }

    public BuyChipsButtonState getBuyChipsButtonState() {
        return buyChipsButtonState;
    }

    public ChipsButtonState getChipsButtonState() {
        return chipsButtonState;
    }

    public Slider.SliderState getSliderState() {
        return sliderState;
    }

    public ExitButtonState getExitButtonState() {
        return exitButtonState;
    }

    public boolean isLineVisible(int index) {
        return linesVisible[index];
    }

    public int getLineAlpha(int index) {
        return lineAlpha[index];
    }

    public LinesButtonState getLinesButtonState() {
        return linesButtonState;
    }

    public PaytableButtonState getPaytableButtonState() {
        return paytableButtonState;
    }

    public ReelState getReelState(int index) {
        return reelState[index];
    }

    public int getSymbol(int reel, int row) {
        return reelSymbols[reel][row];
    }

    public float getReelPosition(int index) {
        return reelOffset[index];
    }

    public SoundButtonState getSoundButtonState() {
        return soundButtonState;
    }

    public SpinButtonState getSpinButtonState() {
        return spinButtonState;
    }

    public WinningSymbolState getWinningSymbolState(int index) {
        return winningSymbolStates[index];
    }

    public int getWinningSymbolIndex(int index) {
        return winningSymbolIndexes[index];
    }

    public boolean getWinningSymbolStroke(int index) {
        return winningSymbolStrokes[index];
    }

    public int getWinningSymbolSymbol(int index) {
        return winningSymbolSymbols[index];
    }

    public float getWinningSymbolTime(int index) {
        return winningSymbolTimes[index];
    }

    public int getWinningSymbolWinningIndex(int index) {
        return winningSymbolIndexes[index];
    }

    public int getWinningSymbolStrokeColor(int index) {
        return winningSymbolStrokeColors[index];
    }

    /**
     * Changes only the button state; neither the SoundPoolPlayer nor the media player is touched
     * here.
     */
    public void toggleSound(long currentTime) {
        soundButtonState = (soundButtonState == SoundButtonState.SOUND_ENABLED) ? SoundButtonState.SOUND_DISABLED
                : SoundButtonState.SOUND_ENABLED;
    }

    public void toggleAutoSpinButton(boolean autoSpinEnabled) {
        this.autoSpinEnabled = autoSpinEnabled;
    }

    /**
     * Applies state transitions first. The helpers at the end then read the possibly new state, so
     * a transition is visible in the same frame.
     */
    public void update(long currentTime) {
        switch (internalState) {
            case PRE_WINNING:
                // The full win is written first. It stays only after 1600 ms; before that, the
                // proportional value further down replaces it.
                if (spinResult.getResult().getWonAmount() > 0) updateWinText(spinResult.getResult().getWonAmount());
                if (currentTime - preWinningStartTime > 1600) {
                    winStartTime = currentTime;
                    // When dialogs are due, auto spin is not considered here and the machine waits
                    // in WINNING.
                    if (infoForLevelUp != null || infoForBonusGame != null) {
                        listenerForDialogs.onInfoForDialogs(new InfoForDialogs(infoForLevelUp, infoForBonusGame));
                        setInternalState(SlotsInternalState.WINNING);
                    } else {
                        // Auto spin continues through SHORT_WINNING, which shows each winning item
                        // once, if a free spin is left or the balance covers the bet. Otherwise
                        // auto spin is switched off and the listener is told.
                        if (autoSpinEnabled) {
                            if (getFreeSpinsLeft() > 0 || getBalance() >= getChipsPerLine() * getLines()) {
                                actualAutoSpin = true;
                                setInternalState(SlotsInternalState.SHORT_WINNING);
                            } else {
                                autoSpinEnabled = false;
                                actualAutoSpin = false;
                                setInternalState(SlotsInternalState.WINNING);
                                listenerForAutoSpin.onAutoSpin(false);
                            }
                        } else {
                            actualAutoSpin = false;
                            setInternalState(SlotsInternalState.WINNING);
                        }
                    }
                } else {
                    // Linear count-up. For example, a win of 800 at 400 ms shows 200.
                    updateWinText(
                            (long) ((currentTime - preWinningStartTime) * (float) spinResult.getResult().getWonAmount() / 1600));
                }
                break;
            case STOP_OF_SPINNING:
                // Settles when every reel reports STOPPED. The timeout below also covers the case
                // where not all reels do; for example, with 5 reels and no auto spin it is 4 × 500
                // = 2000 ms.
                boolean allReelStopsAnimationFinished = true;
                for (int i = 0; i < config.getReelCount(); i++) {
                    if (reelState[i] != Reel.ReelState.STOPPED) {
                        allReelStopsAnimationFinished = false;
                    }
                }
                // an auto spin without a win waits an extra 700 ms before settling the result
                if (allReelStopsAnimationFinished || currentTime - stopTime > 700 * (autoSpinEnabled || actualAutoSpin ?
                        ((spinResult.getResult().getWonAmount() == 0) ? 1 : 0)
                        : 0) + getReelStopInterval() * (config.getReelCount() - 1)) {
                    // A result that reports no free spins is assigned directly rather than through
                    // setFreeSpinsLeft, so a regular auto spin keeps running. Only the end of a
                    // free-spin series switches auto spin off.
                    if (spinResult.getFreeSpinsLeft() > 0) {
                        setFreeSpinsLeft(spinResult.getFreeSpinsLeft());
                    } else {
                        if (freeSpinsLeft > 0) {
                            autoSpinEnabled = false;
                            actualAutoSpin = false;
                        }
                        freeSpinsLeft = spinResult.getFreeSpinsLeft();
                        freeSpinsState = FreeSpinsPanel.FreeSpinsState.INVISIBLE;
                    }
                    // The new limits are read here but stored only further down, so the level-up
                    // info and the bet choice can compare them with the old limits.
                    int newMaxLines = spinResult.getMaxLines()[(config
                            .getReelCount() == 3 ? 0 : 1)];
                    long newMaxBetPerLine = spinResult.maxBetPerLine[spinResult.maxBetPerLine.length - 1];
                    WhatToDoAfterLevelUp whatToDoAfterLevelUp;
                    // For example, with an old maximum of 45, a bet of 45 gives SET_MAX_BET. With
                    // a server default bet of 10, a bet of 20 gives DO_NOTHING and a bet of 5
                    // gives SET_DEFAULT_BET.
                    if (getBet() == getMaxBet()) {
                        whatToDoAfterLevelUp = WhatToDoAfterLevelUp.SET_MAX_BET;
                    } else if (getBet() >= spinResult.maxBetPerLine[spinResult.defaultBetPerLineIndex] * spinResult.defaultLines) {
                        whatToDoAfterLevelUp = WhatToDoAfterLevelUp.DO_NOTHING;
                    } else {
                        whatToDoAfterLevelUp = WhatToDoAfterLevelUp.SET_DEFAULT_BET;
                    }
                    if (spinResult.getResult().getWonAmount() > 0) {
                        // Win-to-bet ratio. For example, with a bet of 10, a win of 30 gives
                        // MEGA_WIN, 25 gives AMAZING and 5 gives YOU_WIN.
                        float koef = 1.0f * spinResult.getResult().getWonAmount()
                                / (getChipsPerLine() * getLines());

                        if (koef >= 3) {
                            winType = WinType.MEGA_WIN;
                        } else if (koef >= 2) {
                            winType = WinType.AMAZING;
                        } else {
                            winType = WinType.YOU_WIN;
                        }

                        preWinningStartTime = currentTime;
                        soundPlayer.play(65536);
                        soundPlayer.play(65548);
                        soundPlayer.play(65549);
                        setInternalState(SlotsInternalState.PRE_WINNING);

                        // About 23% of particles become banknotes. velocityX is uniform in
                        // [-spread, spread). velocityY lies in (launchSpeed, 0], which is upward
                        // because launchSpeed is negative. All particles start at the bottom
                        // centre.
                        for (int i = 0; i < coinParticles.length; i++) {
                            Particle particle = coinParticles[i];
                            particle.isBanknote = Math.random() > 0.77;
                            particle.velocityX = (float) (2 * particleSpread * Math.random())
                                    - particleSpread;
                            particle.velocityY = (float) (launchSpeed * Math.random());

                            particle.startX = precomputations.WIDTH / 2f;
                            particle.startY = precomputations.HEIGHT;

                            particle.initialPhase = (float) Math.random();
                            particle.phaseSpeed = (float) Math.random() * 2;
                        }

                        // On a win, the bonus and level-up info is only stored here; PRE_WINNING
                        // delivers it after the count-up.
                        if (spinResult.getResult().getBonus() > 0) {
                            infoForBonusGame =
                                    new InfoForBonusGame(spinResult.getResult().getBonus(),
                                            spinResult.getResult().getBonuses());
                        } else {
                            infoForBonusGame = null;
                        }

                        // Level-up info is built only when the level rises. Optional fields are
                        // left null unless the corresponding limit grew.
                        if (spinResult.getLevel() > level) {
                            infoForLevelUp =
                                    new InfoForLevelUp(level, spinResult.getLevel(),
                                            (newMaxBetPerLine > maxBetPerLine[maxBetPerLine.length - 1]) ? newMaxBetPerLine
                                                    : null, (newMaxLines > maxLines) ? newMaxLines : null,
                                            spinResult.maxBetPerLine[spinResult.maxBetPerLine.length - 1],
                                            newMaxLines, spinResult.getBonusCoins(), whatToDoAfterLevelUp);
                        } else {
                            infoForLevelUp = null;
                        }
                    } else {
                        // Without a win there is no count-up, so the dialogs are delivered at
                        // once, or the next auto spin starts immediately.
                        if (spinResult.getResult().getBonus() > 0) {
                            infoForBonusGame =
                                    new InfoForBonusGame(spinResult.getResult().getBonus(),
                                            spinResult.getResult().getBonuses());
                        } else {
                            infoForBonusGame = null;
                        }

                        if (spinResult.getLevel() > level) {
                            infoForLevelUp =
                                    new InfoForLevelUp(level, spinResult.getLevel(),
                                            (newMaxBetPerLine > maxBetPerLine[maxBetPerLine.length - 1]) ? newMaxBetPerLine
                                                    : null, (newMaxLines > maxLines) ? newMaxLines : null,
                                            spinResult.maxBetPerLine[spinResult.maxBetPerLine.length - 1],
                                            newMaxLines, spinResult.getBonusCoins(), whatToDoAfterLevelUp);
                        } else {
                            infoForLevelUp = null;
                        }

                        if (infoForLevelUp != null || infoForBonusGame != null) {
                            listenerForDialogs.onInfoForDialogs(new InfoForDialogs(infoForLevelUp, infoForBonusGame));
                            setInternalState(SlotsInternalState.NORMAL);
                        } else {
                            // startSpinning switches to SPINNING before the loop below marks the
                            // reels STOPPED. The next frame's updateReels moves them again.
                            if (autoSpinEnabled) {
                                if (getFreeSpinsLeft() > 0 || getBalance() >= getChipsPerLine() * getLines()) {
                                    actualAutoSpin = true;
                                    startSpinning(currentTime);
                                    listenerForAutoSpin.onAutoSpin(true);
                                } else {
                                    autoSpinEnabled = false;
                                    actualAutoSpin = false;
                                    setInternalState(SlotsInternalState.NORMAL);
                                    listenerForAutoSpin.onAutoSpin(false);
                                }
                            } else {
                                actualAutoSpin = false;
                                setInternalState(SlotsInternalState.NORMAL);
                            }
                        }

                        // Set directly only on this path; on a win, updateWinningBalance
                        // interpolates them instead.
                        setLevel(spinResult.getLevel());
                        setProgress(spinResult.getProgress());
                    }

                    // From here on, the bet limits are the server's. chipsPerLineIndex is kept as
                    // it was.
                    maxLines = newMaxLines;
                    maxBetPerLine = spinResult.maxBetPerLine;

                    // Snaps every reel to the result, whether it settled by stopping or by
                    // timeout. Only the last reel plays the stop sound, and only when it was still
                    // moving.
                    for (int i = 0; i < config.getReelCount(); i++) {
                        if (i == config.getReelCount() - 1 && reelState[i] == ReelState.MOVING) {
                            soundPlayer.stopSound(65537);
                            soundPlayer.play(65543);
                        }
                        reelState[i] = Reel.ReelState.STOPPED;
                        for (int j = 0; j < config.getRowCount(); j++) {
                            reelSymbols[i][j] = spinResult.getSlotState().getState()[i][j];
                        }
                        reelOffset[i] = 0;
                    }
                }
                break;
            case SHORT_WINNING:
                // Lasts one full pass over the winning items; for example, three items take 4500
                // ms.
                if ((int) (currentTime - winStartTime) > 1500 * spinResult.getResult().getWinningSymbols().size()) {
                    if (autoSpinEnabled) {
                        if (getFreeSpinsLeft() > 0 || getBalance() >= getChipsPerLine() * getLines()) {
                            actualAutoSpin = true;
                            startSpinning(currentTime);
                            listenerForAutoSpin.onAutoSpin(true);
                        } else {
                            autoSpinEnabled = false;
                            actualAutoSpin = false;
                            setInternalState(SlotsInternalState.WINNING);
                            listenerForAutoSpin.onAutoSpin(false);
                        }
                    } else {
                        actualAutoSpin = false;
                        setInternalState(SlotsInternalState.WINNING);
                    }
                }
                break;
        }
        // These run on every frame whatever the state; each one decides for itself what to show.
        updateWinningBalance(currentTime);
        updateLinesPanel(currentTime);
        updateReels(currentTime);
        updateWinningSymbols(currentTime);
        updateScatterSymbols(currentTime);
        updateWinGraphic(currentTime);
        updateCoinsParticles(currentTime);
        updateButtons(currentTime);
    }

    private void updateCoinsParticles(long currentTime) {
        switch (internalState) {
            case NORMAL:
            case SPINNING:
            case STOP_OF_SPINNING:
            case SHORT_WINNING:
            case WINNING:
                // Outside PRE_WINNING the burst is hidden and the balance coin rests at half size.
                coinsParticleSystemState = CoinsParticleSystemGraphicsState.INVISIBLE;
                balanceCoinScale = 0.5f;
                break;
            case PRE_WINNING:
                coinsParticleSystemState = CoinsParticleSystemGraphicsState.VISIBLE;

                long deltaT = currentTime - preWinningStartTime;
                // Phase of the 1600 ms burst. For the first 80% (1280 ms), the scale follows a
                // bounce whose input reaches 1 at koef 0.8. After that, the eased input (koef −
                // 0.8) × 5 runs from 0 to about 1 and shrinks the burst.
                float koef = deltaT / 1600f;
                if (koef <= 0.8f) {
                    coinsParticleScale = bounceInterpolator.getInterpolation(1.25f * koef);
                } else {
                    coinsParticleScale = 1 - CubicEasing.getInstance().apply((koef - 0.8f) * 5.0000005f);
                }
                balanceCoinScale = 0.5f + 0.5f * coinsParticleScale;

                for (int i = 0; i < coinParticles.length; i++) {
                    Particle particle = coinParticles[i];
                    // Projectile motion in milliseconds: x = vx·t + x0 and y = ½·g·t² + vy·t + y0.
                    // Each particle turns 360° over the whole phase.
                    particle.x = deltaT * particle.velocityX + particle.startX;
                    particle.y = gravity * 0.5f * deltaT * deltaT
                            + particle.velocityY * deltaT + particle.startY;
                    particle.rotation = 360f * koef;
                    // The phase is the fractional part of initialPhase + phaseSpeed × koef,
                    // clamped to [0, 1].
                    particle.phase = Math.max(
                            Math.min((particle.initialPhase + particle.phaseSpeed * koef) % 1, 1), 0);
                }
                break;
        }
    }

    /**
     * A single Android interpolator instance, reused on every frame.
     */
    BounceInterpolator bounceInterpolator = new BounceInterpolator();

    private void updateWinningBalance(long currentTime) {
        switch (internalState) {
            case PRE_WINNING:
                long deltaT = currentTime - preWinningStartTime;
                // Counts up over 1400 ms from the snapshot, which was taken after the bet was
                // deducted. For example, 1000 + 700 × 0.5 at 700 ms gives 1350. The level is
                // truncated to an int, so a rise from 4 to 5 shows only when the count-up
                // finishes.
                if (deltaT <= 1400) {
                    float koef = deltaT / 1400f;
                    setBalance(balanceBeforeWin
                            + (long) (spinResult.getResult().getWonAmount() * koef));
                    setProgress((progressBeforeWin + koef * (spinResult.getProgress() - progressBeforeWin)));
                    setLevel((levelBeforeWin + (int) (koef * (spinResult.getLevel() - levelBeforeWin))));
                } else {
                    setBalance(balanceBeforeWin + spinResult.getResult().getWonAmount());
                    setProgress(spinResult.getProgress());
                    setLevel(spinResult.getLevel());
                }
                break;
        }
    }

    private void updateLinesPanel(long currentTime) {
        long deltaT;
        float koef;
        int alpha;
        switch (internalState) {
            case NORMAL:
                deltaT = currentTime - lineAnimationStartTime;
                // Fade in: at 100 ms koef is 0.4 and alpha is 102. Only the first `lines` paylines
                // are shown; the rest are hidden.
                if (deltaT <= 250) {
                    koef = deltaT / 250f;
                    alpha = (int) (255 * koef);
                    linesPanelState = LinesPanel.LinesPanelState.VISIBLE;
                    linesPanelPosition = koef;
                    linesPanelAlpha = alpha;
                    for (int i = 0; i < lines; i++) {
                        linesVisible[i] = true;
                        lineAlpha[i] = alpha;
                    }
                    for (int i = lines; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = false;
                    }
                } else if (deltaT <= 2250) {
                    linesPanelState = LinesPanel.LinesPanelState.VISIBLE;
                    linesPanelPosition = 1;
                    linesPanelAlpha = 255;
                    for (int i = 0; i < lines; i++) {
                        linesVisible[i] = true;
                        lineAlpha[i] = 255;
                    }
                    for (int i = lines; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = false;
                    }
                } else if (deltaT <= 2500) {
                    koef = 1 - (deltaT - 2250) / 250f;
                    alpha = (int) (255 * koef);
                    linesPanelState = LinesPanel.LinesPanelState.VISIBLE;
                    linesPanelPosition = koef;
                    linesPanelAlpha = alpha;
                    for (int i = 0; i < lines; i++) {
                        linesVisible[i] = true;
                        lineAlpha[i] = alpha;
                    }
                    for (int i = lines; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = false;
                    }
                } else {
                    linesPanelState = LinesPanel.LinesPanelState.INVISIBLE;
                    for (int i = 0; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = false;
                    }
                }
                break;
            // Shows every payline that has a non-scatter winning item, at full alpha.
            case PRE_WINNING:
                linesPanelState = LinesPanel.LinesPanelState.INVISIBLE;
                for (int i = 0; i < config.getPaylineCount(); i++) {
                    linesVisible[i] = false;
                }
                for (ResultItem resultItem : spinResult.getResult()
                        .getWinningSymbols()) {
                    if (resultItem.scatter) {
                        continue;
                    }
                    for (int i = 0; i < config.getPaylineCount(); i++) {
                        if (resultItem.payline == i) {
                            linesVisible[i] = true;
                            lineAlpha[i] = 255;
                        }
                    }
                }
                break;
            case SPINNING:
            case STOP_OF_SPINNING:
                linesPanelState = LinesPanel.LinesPanelState.INVISIBLE;
                for (int i = 0; i < config.getPaylineCount(); i++) {
                    linesVisible[i] = false;
                }
                break;
            case SHORT_WINNING:
            case WINNING:
                linesPanelState = LinesPanel.LinesPanelState.INVISIBLE;
                // Cycles the items every 1500 ms and blinks in 250 ms halves, visible in the first
                // of each pair. For example, at 3800 ms with 2 items, item 0 at 800 ms falls in
                // window 3 and is hidden. The modulo needs a non-empty winning-item list.
                deltaT = (int) (currentTime - winStartTime);
                int counter = (int) (deltaT / 1500);
                counter = counter % spinResult.getResult().getWinningSymbols().size();
                deltaT = (deltaT % 1500);
                boolean display = (deltaT / 250) % 2 == 0;
                koef = deltaT / 1500f;

                ResultItem resultItem = spinResult.getResult().getWinningSymbols().get(counter);
                if (resultItem.scatter) {
                    for (int i = 0; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = false;
                    }
                } else {
                    for (int i = 0; i < config.getPaylineCount(); i++) {
                        linesVisible[i] = display && resultItem.payline == i;
                        lineAlpha[i] = linesVisible[i] ? 255 : 0;
                    }
                }
                break;
        }
    }

    private void updateButtons(long currentTime) {
        // Free spins take priority over every state: bet controls, spin button and slider are all
        // disabled.
        if (getFreeSpinsLeft() > 0) {
            linesButtonState = LinesButtonState.DISABLED;
            chipsButtonState = ChipsButtonState.DISABLED;
            betMaxButtonState = BetMaxButtonState.DISABLED;

            spinButtonState = SpinButtonState.DISABLED;
            sliderState = Slider.SliderState.DISABLED;
            sliderValue = 0;
        } else {
            switch (internalState) {
                case SHORT_WINNING:
                case SPINNING:
                case STOP_OF_SPINNING:
                    linesButtonState = LinesButtonState.DISABLED;
                    chipsButtonState = ChipsButtonState.DISABLED;
                    betMaxButtonState = BetMaxButtonState.DISABLED;

                    // During a spin the spin button becomes the auto-spin toggle and shows whether
                    // auto spin is on.
                    spinButtonState = autoSpinEnabled ? SpinButtonState.STOP_AUTO_SPIN : SpinButtonState.AUTO_SPIN;
                    sliderState = Slider.SliderState.DISABLED;
                    sliderValue = 0;
                    break;
                case NORMAL:
                case WINNING:
                    linesButtonState = LinesButtonState.NORMAL;
                    chipsButtonState = ChipsButtonState.NORMAL;

                    // When the lever is not returning, every control is enabled. A returning lever
                    // keeps its own animation instead.
                    if (sliderState != Slider.SliderState.RETURN_TO_NORMAL
                            && sliderState != Slider.SliderState.RETURN_TO_NORMAL_AND_SPIN) {
                        spinButtonState = SpinButtonState.NORMAL;
                        betMaxButtonState = BetMaxButtonState.NORMAL;
                        sliderState = Slider.SliderState.NORMAL;
                    } else {
                        if (sliderState == Slider.SliderState.RETURN_TO_NORMAL_AND_SPIN) {
                            spinButtonState = SpinButtonState.AUTO_SPIN;
                            betMaxButtonState = BetMaxButtonState.DISABLED;
                            linesButtonState = LinesButtonState.DISABLED;
                            chipsButtonState = ChipsButtonState.DISABLED;
                        }
                        // Eases the slider back from its release value over 1000 ms.
                        // setSliderValue may play the crossing sound on the way down.
                        if (currentTime - leverReleaseTime < 1000) {
                            setSliderValue(
                                    leverStartValue
                                            * CubicEasing
                                            .getInstance()
                                            .apply(1 - (currentTime - leverReleaseTime) / 1000f), true);
                        } else {
                            // The click listener fires once, with a null view, when the return
                            // ends. The state is reset to NORMAL right after, so it does not fire
                            // again.
                            if (sliderState == Slider.SliderState.RETURN_TO_NORMAL_AND_SPIN) {
                                clickListener.onClick(null);
                            }
                            sliderValue = 0;
                            sliderState = Slider.SliderState.NORMAL;
                        }
                    }
                    break;
                case PRE_WINNING:
                    linesButtonState = LinesButtonState.DISABLED;
                    chipsButtonState = ChipsButtonState.DISABLED;
                    betMaxButtonState = BetMaxButtonState.DISABLED;

                    spinButtonState = SpinButtonState.DISABLED;
                    sliderState = Slider.SliderState.DISABLED;
                    sliderValue = 0;
                    break;
            }
        }
    }

    private void updateReels(long currentTime) {
        ReelState newReelState;
        switch (internalState) {
            case NORMAL:
                for (int i = 0; i < config.getReelCount(); i++) {
                    reelState[i] = Reel.ReelState.STOPPED;
                    stopReelButtonState[i] = StopReelButton.StopReelButtonState.DISABLED;
                }
                break;
            case PRE_WINNING:
            case SHORT_WINNING:
            case WINNING:
                for (int i = 0; i < config.getReelCount(); i++) {
                    reelState[i] = Reel.ReelState.WIN;
                    stopReelButtonState[i] = StopReelButton.StopReelButtonState.DISABLED;
                }
                break;
            case SPINNING:
                for (int i = 0; i < config.getReelCount(); i++) {
                    // With no pending result every reel moves. Once prepareStopReels has run, only
                    // reels whose stop button is still NORMAL move, so reels stopped by hand keep
                    // their result.
                    if (pendingSpinResult == null || stopReelButtonState[i] == StopReelButtonState.NORMAL) {
                        newReelState = Reel.ReelState.STOPPED;
                        // Reels report STOPPED during the first 500 ms, although their offset
                        // already advances; at 0.5 s, spinEase gives 1.5 symbols.
                        if (currentTime - spinStartTime < 500) {
                            newReelState = Reel.ReelState.STOPPED;
                        } else {
                            newReelState = ReelState.MOVING;
                        }
                        reelState[i] = newReelState;
                        // Every moving reel shares this offset. For example, with 3 rows, 2 s
                        // gives 18 % 3 = 0.
                        reelOffset[i] = ((spinEase((currentTime - spinStartTime) / 1000f)) % config
                                .getRowCount());
                    }
                }
                break;
            case STOP_OF_SPINNING:
                for (int i = 0; i < config.getReelCount(); i++) {
                    // Staggers the stops. Reel 0 stops at once, reel 1 at 500 ms and reel 4 at
                    // 2000 ms. The stop sound plays only on a reel's transition out of MOVING.
                    if ((int) ((currentTime - stopTime) / getReelStopInterval()) >= i) {
                        if (reelState[i] == ReelState.MOVING) {
                            soundPlayer.stopSound(65537);
                            soundPlayer.play(65543);
                        }
                        reelState[i] = Reel.ReelState.STOPPED;
                        stopReelButtonState[i] = StopReelButton.StopReelButtonState.DISABLED;
                        for (int j = 0; j < config.getRowCount(); j++) {
                            reelSymbols[i][j] = spinResult.getSlotState().getState()[i][j];
                        }
                        reelOffset[i] = 0;
                    } else {
                        if (pendingSpinResult == null || stopReelButtonState[i] == StopReelButtonState.NORMAL) {
                            reelState[i] = Reel.ReelState.MOVING;
                            reelOffset[i] = ((spinEase((currentTime - spinStartTime) / 1000f)) % config
                                    .getRowCount());
                        }
                    }
                }
                break;
        }
    }


    private void updateWinningSymbols(long currentTime) {
        switch (internalState) {
            case NORMAL:
            case PRE_WINNING:
            case SPINNING:
            case STOP_OF_SPINNING:
                for (int i = 0; i < winningSymbolStates.length; i++) {
                    winningSymbolStates[i] = WinningSymbol.WinningSymbolState.INVISIBLE;
                }
                break;
            case SHORT_WINNING:
            case WINNING:
                long deltaT = (int) (currentTime - winStartTime);
                int counter = (int) (deltaT / 1500);
                counter = counter % spinResult.getResult().getWinningSymbols().size();
                deltaT = (deltaT % 1500);
                boolean display = (deltaT / 250) % 2 == 0;
                float koef = (deltaT / 1500f);

                ResultItem resultItem = spinResult.getResult().getWinningSymbols().get(counter);
                // A new pass starts when the item changes or the 1500 ms fraction wraps. Sounds
                // play only for BONUS, SCATTER and WILD symbol types.
                if (!(winningItem == resultItem) || previousWinFraction > koef) {
                    if (spinResult.getResult().getWinningSymbols().size() > 1 || winSoundCounter == 0) {
                        switch (config.getSymbolSet().getSymbol(resultItem.symbol).getType()) {
                            case BONUS:
                                Logger.log("sound", "BONUS");
                                soundPlayer.play(65541);
                                break;
                            case SCATTER:
                                Logger.log("sound", "SCATTER");
                                soundPlayer.play(65540);
                                break;
                            case WILD:
                                Logger.log("sound", "WILD");
                                soundPlayer.play(65539);
                                break;
                        }
                    }
                    // Advances 0, 1, 2, 3, 0 for a single item, so its sound repeats every fourth
                    // pass. With several items, the counter stays at 0.
                    if (spinResult.getResult().getWinningSymbols().size() == 1) {
                        winSoundCounter = (++winSoundCounter) % 4;
                    } else {
                        winSoundCounter = 0;
                    }
                }
                previousWinFraction = koef;
                winningItem = resultItem;

                // Fills the highlight arrays for every reel. Scatter items use the first colour,
                // and line items use their payline's colour, so the payline must be a valid index
                // into COLORS_30.
                for (int i = 0; i < config.getReelCount(); i++) {
                    winningSymbolStates[i] = (resultItem.indexes[i] == -1) ? WinningSymbol.WinningSymbolState.INVISIBLE
                            : WinningSymbol.WinningSymbolState.VISIBLE;
                    winningSymbolIndexes[i] = resultItem.indexes[i];
                    winningSymbolSymbols[i] = (resultItem.indexes[i] == -1) ? -1
                            : spinResult.getSlotState().getState()[i][resultItem.indexes[i]] % config.getRowCount();
                    winningSymbolStrokes[i] = display;
                    winningSymbolStrokeColors[i] = resultItem.scatter ? OptimizedAllPrecomputations.COLORS_30[0]
                            : OptimizedAllPrecomputations.COLORS_30[resultItem.payline];
                    winningSymbolTimes[i] = koef;
                }
                break;
        }
    }

    private void updateScatterSymbols(long currentTime) {
        switch (internalState) {
            case NORMAL:
            case SPINNING:
            case STOP_OF_SPINNING:
            case SHORT_WINNING:
            case WINNING:
                for (int i = 0; i < scatterSymbols.length; i++) {
                    for (int j = 0; j < scatterSymbols[i].length; j++) {
                        scatterSymbols[i][j] = false;
                    }
                }
                break;
            case PRE_WINNING:
                // Clears every cell, then marks the cells of scatter items. Row indexes must be
                // below 3.
                for (int i = 0; i < scatterSymbols.length; i++) {
                    for (int j = 0; j < scatterSymbols[i].length; j++) {
                        scatterSymbols[i][j] = false;
                    }
                }
                for (ResultItem resultItem : spinResult.getResult()
                        .getWinningSymbols()) {
                    if (!resultItem.scatter) {
                        continue;
                    }
                    for (int i = 0; i < resultItem.indexes.length; i++) {
                        if (resultItem.indexes[i] != -1) {
                            scatterSymbols[i][resultItem.indexes[i]] = true;
                        }
                    }
                }
                break;
        }
    }

    private void updateWinGraphic(long currentTime) {
        switch (internalState) {
            case NORMAL:
            case SPINNING:
            case STOP_OF_SPINNING:
            case SHORT_WINNING:
            case WINNING:
                winGraphicState = WinGraphic.WinGraphicState.INVISIBLE;
                break;
            case PRE_WINNING:
                long deltaT = currentTime - preWinningStartTime;
                // winTime repeats every 400 ms. The graphic slides in over 400 ms, holds until
                // 1400 ms and slides out by 1600 ms; for example, at 1500 ms the position is 0.5.
                winTime = (deltaT % 400) / 400f;
                if (deltaT <= 400) {
                    winGraphicState = WinGraphic.WinGraphicState.VISIBLE;
                    winPosition = deltaT / 400f;
                } else if (deltaT <= 1400) {
                    winGraphicState = WinGraphic.WinGraphicState.VISIBLE;
                    winPosition = 1;
                } else if (deltaT <= 1600) {
                    winGraphicState = WinGraphic.WinGraphicState.VISIBLE;
                    winPosition = 1 - (deltaT - 1400) / 200f;
                } else {
                    winGraphicState = WinGraphic.WinGraphicState.INVISIBLE;
                }
                break;
        }
    }

    public WinGraphic.WinGraphicState getWinGraphicState() {
        return winGraphicState;
    }

    public float getWinPosition() {
        return winPosition;
    }

    public float getWinTime() {
        return winTime;
    }

    public LinesPanel.LinesPanelState getLinesPanelState() {
        return linesPanelState;
    }

    public float getLinesPanelPosition() {
        return linesPanelPosition;
    }

    public int getLinesPanelAlpha() {
        return linesPanelAlpha;
    }

    public CoinsParticleSystemGraphicsState getCoinsParticleSystemGraphicsState() {
        return coinsParticleSystemState;
    }

    public SlotsInternalState getSlotsInternalState() {
        return internalState;
    }

    public float getSliderValue() {
        return sliderValue;
    }

    /**
     * Plays a sound only when the value crosses 0.5 in either direction. For example, 0.4 to 0.6
     * plays, but 0.6 to 0.7 does not. isSlider selects which of the two sounds plays.
     */
    public void setSliderValue(float sliderValue, boolean isSlider) {
        if (this.sliderValue < 0.5f) {
            if (sliderValue >= 0.5f) {
                soundPlayer.play(!isSlider ? 65545
                        : 65546);
            }
        } else {
            if (sliderValue < 0.5f) {
                soundPlayer.play(!isSlider ? 65545
                        : 65546);
            }
        }
        this.sliderValue = sliderValue;
    }

    public void releaseLever(long currentTime) {
        leverReleaseTime = currentTime;
        leverStartValue = sliderValue;
        // The comparison is strict: a release at exactly 0.5 returns the lever without starting a
        // spin.
        if (sliderValue > 0.5f) {
            sliderState = Slider.SliderState.RETURN_TO_NORMAL_AND_SPIN;
        } else {
            sliderState = Slider.SliderState.RETURN_TO_NORMAL;
        }
    }

    public float getBalanceCoinScale() {
        return balanceCoinScale;
    }

    /**
     * A fixed 500 ms, used both for staggering reel stops and for the settle timeout in update.
     */
    private long getReelStopInterval() {
        return 500;

    }

    public void resumeAutoSpinIfNecessary(boolean increaseBet) {
        // Raising the bet ends auto spin and applies the level-up bet choice stored with the last
        // settled result. DO_NOTHING, or no level-up, leaves the bet as it is.
        if (increaseBet && getFreeSpinsLeft() == 0) {
            autoSpinEnabled = false;
            actualAutoSpin = false;
            if (infoForLevelUp != null) {
                switch (infoForLevelUp.whatToDoAfterLevelUp) {
                    case SET_MAX_BET:
                        setChipsPerLineIndex(maxBetPerLine.length - 1);
                        setLines(Math.min(config.getPaylineCount(), maxLines));
                        updateBetText();
                        break;
                    case SET_DEFAULT_BET:
                        setChipsPerLineIndex(spinResult.defaultBetPerLineIndex);
                        setLines(spinResult.defaultLines);
                        updateBetText();
                        break;
                }
            }
        } else if (actualAutoSpin) {
            if (getFreeSpinsLeft() > 0 || getBalance() >= getChipsPerLine() * getLines()) {
                // Uses the same clock base that every other timestamp must share, because all
                // elapsed times are differences against stored start times.
                long currentTime = SystemClock.elapsedRealtime();
                startSpinning(currentTime);
                listenerForAutoSpin.onAutoSpin(true);
            } else {
                listenerForAutoSpin.onAutoSpin(false);
            }
        }
    }

    public long getSpinningTime() {
        // Milliseconds: 1300 for an automatic spin and 3000 for a manual one.
        return actualAutoSpin ? 1300 : 3000;
    }

    public boolean isActualAutoSpin() {
        return actualAutoSpin;
    }

    public int getScatterSymbolStrokeColor() {
        return OptimizedAllPrecomputations.COLORS_30[0];
    }

    /**
     * Returns the live array itself, which updateScatterSymbols rewrites on every frame.
     */
    public boolean[][] getScatterSymbol() {
        return scatterSymbols;
    }

    public Particle[] getCoinParticles() {
        return coinParticles;
    }

    public int getFreeSpinsLeft() {
        return freeSpinsLeft;
    }

    /**
     * The only place where a positive count forces both auto-spin flags on and shows the
     * free-spins panel. A count of zero or less clears both flags and hides the panel.
     */
    public void setFreeSpinsLeft(int freeSpinsLeft) {
        this.freeSpinsLeft = freeSpinsLeft;
        if (freeSpinsLeft > 0) {
            actualAutoSpin = true;
            autoSpinEnabled = true;
            freeSpinsState = FreeSpinsState.VISIBLE;
        } else {
            actualAutoSpin = false;
            autoSpinEnabled = false;
            freeSpinsState = FreeSpinsState.INVISIBLE;
        }
    }

    public FreeSpinsState getFreeSpinsState() {
        return freeSpinsState;
    }

    public float getCoinsParticleSystemGraphicsScale() {
        return coinsParticleScale;
    }

    public WinType getCoinsParticleSystemWinType() {
        return winType;
    }

    /**
     * Enables every per-reel stop button. From then on, updateReels animates only reels whose
     * button is still NORMAL.
     */
    public void prepareStopReels(SpinResultResponse pendingSpinResult) {
        this.pendingSpinResult = pendingSpinResult;
        for (int i = 0; i < config.getReelCount(); i++) {
            stopReelButtonState[i] = StopReelButton.StopReelButtonState.NORMAL;
        }
    }

    public StopReelButtonState getStopReelButtonState(int index) {
        return stopReelButtonState[index];
    }

    /**
     * Does nothing until prepareStopReels has stored a result. It snaps one reel to that result's
     * symbols, and once every reel is stopped it stops sound 65537. The state stays SPINNING until
     * stopAtResult settles the spin.
     */
    public void stopReelIndependently(int index) {
        if (pendingSpinResult != null) {
            soundPlayer.play(65543);
            reelState[index] = Reel.ReelState.STOPPED;
            stopReelButtonState[index] = StopReelButton.StopReelButtonState.DISABLED;
            for (int j = 0; j < config.getRowCount(); j++) {
                reelSymbols[index][j] = pendingSpinResult.getSlotState().getState()[index][j];
            }
            reelOffset[index] = 0;

            for (int i = 0; i < config.getReelCount(); i++) {
                if (reelState[i] != ReelState.STOPPED) {
                    return;
                }
            }
            soundPlayer.stopSound(65537);
        }
    }
}
