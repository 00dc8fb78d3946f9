/*
 * Renders and drives an interactive prize wheel. It loads the wheel artwork and the prize list
 * from the application's cached responses, paints a new frame on every draw pass and turns taps or
 * clockwise drags into spin requests that it reports to a listener. The inner Renderer runs a
 * state machine through START, ACCELERATE, CONSTANT, DECELERATE and STOP. It waits in CONSTANT
 * until setWinningId supplies the chosen prize, then steers the wheel onto that sector, counts up
 * the chip or diamond balance and resets. setSoundManager has to come before loadResources, and
 * startRendering before the first layout pass, because onLayout calls into the renderer.
 */
package com.brisaro.common.luckywheel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.LuckyWheelWinningPointResponse;
import com.brisaro.common.platform.responses.LuckyWheelWinningPointResponse.LuckyWheelWinningPointResponseType;

import java.util.ArrayList;
import java.util.List;

import com.brisaro.tango.slots.R;
import unnamed.ListenableItem;
import unnamed.SpinningBitmap;
import unnamed.WinTextOverlay;
import unnamed.WinCelebration;
import unnamed.PositionedFrames;
import unnamed.Prize;
import unnamed.WheelStateListener;
import unnamed.ScoreLabel;
import unnamed.SoundPoolPlayer;
import unnamed.NumberFormatter;

/**
 * The view is its own touch listener and also receives ListenableItem callbacks, of which onEnd
 * and onCancel show and hide the result label.
 */
public class LuckyWheelView extends View implements View.OnTouchListener,
        ListenableItem.ItemListener {

    /**
     * Built in loadResources and applied in drawWheelScene after the canvas has been translated to
     * exitDialogX and exitDialogY.
     */
    public Matrix exitMatrix;
    public Bitmap exitDialogBitmap;
    /**
     * Last accepted touch position in raw view pixels; it is the lever arm in the drag cross
     * product and is refreshed on every accepted move.
     */
    int lastTouchX, lastTouchY;
    /**
     * Set when a drag's speed exceeds 1.0; on release it decides between launching a spin and
     * showing the too_slow message.
     */
    private boolean isFastFlick = false;

    /**
     * Static, so every instance shares these and each constructor overwrites them; values are
     * design units times display density, and screenScale is applied on top when drawing and
     * hit-testing.
     */
    public static float centerX, centerY, nailY;
    public static int backgroundWidth, backgroundHeight;
    public static float ballX, ballY, chipsIconX, chipsIconY, diamondIconX,
            diamondIconY, chipsTextX, chipsTextY, diamondTextX, diamondTextY,
            pixelMetricP, pixelMetricQ, pixelMetricR, pixelMetricS, pixelMetricT,
            pixelMetricU, pixelMetricV, pixelMetricW, pixelMetricX,
            pixelMetricY;
    /**
     * Hit area of the spin button in view pixels: the button's size centred on (centerX, centerY),
     * with both multiplied by screenScale.
     */
    public Rect spinButtonRect;
    private VelocityTracker mVelocityTracker = null;
    public boolean spinLocked = false;
    /**
     * Seconds the won balance takes to count up and the celebration stays on screen;
     * emptyDurationSeconds is the wait after a losing result before the wheel resets.
     */
    public static float spinDurationSeconds = 5.6f;
    public static float emptyDurationSeconds = 3.0f;

    private Paint textPaint;
    /**
     * spinCost is the diamond price of a paid spin; freeBalance is checked first by
     * updateSpinAvailability, and any positive value makes the spin free.
     */
    private long spinCost, freeBalance;
    /**
     * Time the wheel came to rest, where 0 means not yet recorded; it is set on the first still
     * STOP frame and cleared by finishSpin.
     */
    private long stopStartTime = 0;
    /**
     * Balances shown on screen, volatile so that writes from another thread are seen by the
     * drawing pass; they start from mainResponse and are then changed locally by spins, refunds
     * and the count-up.
     */
    private volatile long chips, diamonds;
    /**
     * Start and end values of the count-up animation; despite the names they hold diamond values
     * when the prize is diamonds.
     */
    private long chipsAfterSpin, chipsBeforeSpin;

    /**
     * Top-right tap target that reports onFinished to the listener; it stays null until the first
     * layout pass with changed bounds.
     */
    public Rect infoRect;
    private Renderer renderer;
    /**
     * Same order as the prizes on the wheel, so an index into this list is also a wheel sector
     * index.
     */
    private List<LuckyWheelWinningPointResponse> winningPoints;

    /**
     * Both are recomputed by updateSpinAvailability; isFreeSpin decides whether startSpin deducts
     * spinCost and which labels the button shows.
     */
    private boolean canSpin, isFreeSpin;
    private Button spinButton;
    /**
     * Set to 1.0, 1.5 or 2.0 from the screen size class; the scene is drawn through canvas.scale
     * by this factor, so touches are compared against positions multiplied by it.
     */
    private float screenScale;
    private Paint bitmapPaint;

    private float exitDialogX;
    private float exitDialogY;

    private SpinningBitmap nail;
    private Wheel wheel;
    private Bitmap holsterBitmap;
    private Bitmap diamondBonusBitmap, chipsBonusBitmap;
    private Bitmap backgroundFrameBitmap;
    private WinTextOverlay lampController;
    private Bitmap[] lampBitmaps, iconBitmaps, starBitmaps;
    private Bitmap matrixDisplayBitmap;
    private PositionedFrames holster;
    private WinCelebration winEffect;
    private SoundPoolPlayer soundManager;
    private MediaPlayer spinSound;

    /**
     * True until the first still STOP frame starts the win or lose feedback; finishSpin sets it
     * back so the next result triggers the feedback once again.
     */
    private boolean rewardSoundPending = true;
    // a value of -1 means that no winning index is pending
    private volatile int pendingWinningIndex = -1;

    /**
     * Prize of the current or last spin; it is set when the wheel leaves CONSTANT and read by STOP
     * and onEnd.
     */
    private LuckyWheelWinningPointResponse lastResult;
    /**
     * Timestamp of the previous frame, used for the per-frame time step; startRendering sets it so
     * the first step is small.
     */
    private long lastFrameTime;
    private WheelStateListener listener;
    private ScoreLabel resultText;

    /**
     * Sector under the pointer on the previous frame; because it starts at 0, the first frame over
     * any other sector also plays the sector-change sound.
     */
    int lastWinningIndex = 0;
    /**
     * True once a move event has produced a clockwise drag in START; ACTION_UP acts only when it
     * is set.
     */
    boolean isDragging = false;

    public LuckyWheelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Positions are fixed design coordinates converted to pixels by the display density; with
        // density 2.0, for example, the wheel centre lands at (373, 505).
        centerX = 186.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        centerY = 252.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        chipsIconX = 20.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        chipsIconY = 133.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        diamondIconX = 313.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        diamondIconY = 133.5f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        chipsTextX = 23.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        diamondTextX = 330.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        chipsTextY = 124.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        diamondTextY = chipsTextY;
        // The nail sits 38 density-scaled units above the wheel centre.
        nailY = (float) (centerY - 38.0 * CommonApplication.getInstance()
                .getDisplayMetrics().density);
        pixelMetricP = 116.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricQ = 96.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricR = 145.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricS = 80.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricT = 187.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricU = 72.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricV = 228.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricW = 80.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricX = 255.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        pixelMetricY = 96.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        ballX = 185.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        ballY = 74.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        exitDialogX = 355.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        exitDialogY = 16.0f
                * CommonApplication.getInstance().getDisplayMetrics().density;
        // The view handles its own touches and always consumes them, since onTouch returns true.
        setOnTouchListener(this);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until startRendering has created the renderer; after that, calling
        // invalidate after each frame requests the next one, so the view redraws continuously.
        if (renderer != null) {
            renderer.drawFrame(canvas);
            invalidate();
        }
    }

    /**
     * Hit-tests a touch in view pixels. The point is taken relative to (centerX, 0.8 × centerY),
     * both scaled by screenScale, and passes only if its squared distance is within radius² ×
     * screenScale and it lies above that reference point. For example, with screenScale 1 and
     * centre (373, 505) the reference is (373, 404), so a touch at (373, 300) becomes (0, -104)
     * and passes if the radius exceeds 104.
     */
    public boolean isTouchOnWheel(float x, float y) {

        x -= centerX * screenScale;
        y -= screenScale * centerY * 0.8f;

        if (x * x + y * y > wheel.radius * wheel.radius * screenScale) {
            return false;
        }

        if (y >= 0.0f) {
            return false;
        }

        return true;
    }

    /**
     * A positive freeBalance makes the spin free regardless of diamonds; otherwise diamonds must
     * be at least spinCost. For example, freeBalance 0, diamonds 40 and spinCost 50 give false.
     * The results are kept in canSpin and isFreeSpin, which later button labels and startSpin
     * read.
     */
    public boolean updateSpinAvailability() {

        CommonApplication.getServerTimeMillis();
        boolean hasFreeSpin, affordsPaidSpin, hasSpinAvailable;

        hasFreeSpin = freeBalance > 0;
        affordsPaidSpin = diamonds >= spinCost;
        hasSpinAvailable = hasFreeSpin || affordsPaidSpin;

        canSpin = hasSpinAvailable;
        isFreeSpin = hasFreeSpin;

        return canSpin;
    }

    /**
     * Creates the renderer and starts the frame clock; onDraw draws nothing before this, and
     * onLayout needs the renderer to exist.
     */
    public void startRendering() {

        renderer = new Renderer(this.getContext());
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        // Runs only when the bounds change: it forwards the size to the renderer and rebuilds the
        // info target in the top-right corner. With screenScale 1 and density 2, top is 5 and the
        // side is 61, giving Rect(w - 61, 5, w, 61).
        if (changed) {
            int w = right - left;
            int h = bottom - top;
            renderer.setSize(w, h);
            int infoRectTop = (int) (screenScale * (2.5 * CommonApplication
                    .getInstance().getDisplayMetrics().density));
            int infoRectRight = w;
            int infoRectSide = (int) (screenScale * (30.5 * CommonApplication
                    .getInstance().getDisplayMetrics().density));
            infoRect = new Rect(infoRectRight - infoRectSide, infoRectTop,
                    infoRectRight, infoRectSide);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Builds everything the renderer draws. It picks screenScale, decodes the bitmaps, copies
     * balances and the spin price from the cached main response, and turns each winning point into
     * a Prize. It then creates the button, lamp display, wheel, nail and celebration. soundManager
     * must already be set, because it is handed to two helpers here.
     */
    public void loadResources() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        int resourceId;

        // Only the size bits of screenLayout are compared; unknown sizes fall back to 1.0, like
        // small and normal screens.
        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            screenScale = 1.0f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            screenScale = 1.5f;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            screenScale = 2.0f;
            break;
        default:
            screenScale = 1.0f;
            break;
        }

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        options.inJustDecodeBounds = false;

        backgroundFrameBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_background_frame, options);
        holsterBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_wheel_ring_holster,
                options);
        matrixDisplayBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_matrix_display, options);
        diamondBonusBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_diamond_bonus, options);
        chipsBonusBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_chips_bonus, options);

        exitDialogBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.common_special_popup_dialog_exit,
                options);

        iconBitmaps = new Bitmap[3];
        iconBitmaps[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_icon_chip, options);
        iconBitmaps[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_icon_diamond, options);
        iconBitmaps[2] = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_icon_sorry, options);

        lampBitmaps = new Bitmap[2];
        lampBitmaps[0] = BitmapFactory
                .decodeResource(
                        getResources(),
                        R.drawable.lucky_wheel_matrix_lamps_on_1_set,
                        options);
        lampBitmaps[1] = BitmapFactory
                .decodeResource(
                        getResources(),
                        R.drawable.lucky_wheel_matrix_lamps_on_2_set,
                        options);

        starBitmaps = new Bitmap[2];
        starBitmaps[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_star1, options);
        starBitmaps[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_star2, options);

        // Local copies of the server values; from here on this class changes its own chips and
        // diamonds through spins, refunds and the count-up.
        spinCost = CommonApplication.getInstance().mainResponse.lucky_wheel_cost_for_spinning;
        chips = CommonApplication.getInstance().mainResponse.chips;
        diamonds = CommonApplication.getInstance().mainResponse.diamonds;
        freeBalance = CommonApplication.getInstance().mainResponse.lucky_wheel_balance;

        winningPoints = CommonApplication.getInstance().luckyWheelWinningPoints.luckyWheelWinningPointsResponse;

        ArrayList<Prize> prizes = new ArrayList<Prize>();

        // One Prize per winning point, in list order, so prize i and winningPoints entry i
        // describe the same sector.
        for (int i = 0; i < winningPoints.size(); i++) {

            LuckyWheelWinningPointResponse winningPoint = winningPoints.get(i);

            // Values 0, 1 and 2 select the chip, diamond and sorry icons decoded above.
            int iconBitmapIndex = -1;
            String type = "";
            String winningText = NumberFormatter.formatCompact(winningPoint.amount);

            if (LuckyWheelWinningPointResponseType
                    .fromId(winningPoint.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.CHIPS) {
                iconBitmapIndex = 0;
                type = getContext().getResources().getString(
                        R.string.chips);
            } else if (LuckyWheelWinningPointResponseType
                    .fromId(winningPoint.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.DIAMONDS) {
                iconBitmapIndex = 1;
                type = "Diamonds";
            } else if (LuckyWheelWinningPointResponseType
                    .fromId(winningPoint.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.EMPTY) {
                // Empty prizes show "SORRY" instead of a formatted amount and carry no type label.
                iconBitmapIndex = 2;
                type = "";
                winningText = "SORRY";
            }

            Prize prize = new Prize(winningText, iconBitmaps[iconBitmapIndex],
                    type);

            prizes.add(prize);
        }

        spinButton = new Button(
                BitmapFactory
                        .decodeResource(
                                getResources(),
                                R.drawable.lucky_wheel_spin_button_pressed,
                                options),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.lucky_wheel_spin_button,
                        options),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.lucky_wheel_spin_button_flash,
                        options),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.lucky_wheel_icon_button,
                        options),
                BitmapFactory
                        .decodeResource(
                                getResources(),
                                R.drawable.lucky_wheel_icon_pressed_button,
                                options), "free");

        backgroundWidth = backgroundFrameBitmap.getWidth();
        backgroundHeight = backgroundFrameBitmap.getHeight();

        // Must run before the labels below are chosen, because they depend on isFreeSpin.
        updateSpinAvailability();

        spinButtonRect = new Rect(
                (int) (screenScale * (centerX - spinButton.getWidth() / 2)),
                (int) (screenScale * (centerY - spinButton.getHeight() / 2)),
                (int) (screenScale * (centerX + spinButton.getWidth() / 2)),
                (int) (screenScale * (centerY + spinButton.getHeight() / 2)));

        // centers the exit bitmap on its drawing position
        exitMatrix = new Matrix();
        exitMatrix.setTranslate((float) (-exitDialogBitmap.getWidth() * 0.5),
                (float) (-exitDialogBitmap.getHeight() * 0.5));

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(15.0f
                * CommonApplication.getInstance().getDisplayMetrics().density);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(CommonApplication.getInstance().boldFont);

        holster = new PositionedFrames(holsterBitmap);
        lampController = new WinTextOverlay(matrixDisplayBitmap, lampBitmaps,
                soundManager);

        // Paid spins show "SPIN" with the price as subtitle and free spins show "FREE" and "spin";
        // finishSpin repeats this choice after every spin.
        if (!isFreeSpin) {
            spinButton.setSubtitle(String.valueOf(spinCost));
            spinButton.setTitle("SPIN");
            lampController.resetWin();
        } else {
            spinButton.setTitle("FREE");
            spinButton.setSubtitle("spin");
            lampController.resetFreeSpin();
        }

        resourceId = R.drawable.lucky_wheel_wheel_empty;
        Bitmap emptyWheel = BitmapFactory.decodeResource(getResources(),
                resourceId, options);

        wheel = new Wheel(emptyWheel, prizes);
        wheel.setSpeedFactor(3.0f);

        // The nail receives the wheel's sector angle, and updateAnimation drives its rotation
        // speed from the wheel's angular velocity.
        nail = new SpinningBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.lucky_wheel_nail, options),
                wheel.sectorAngle);
        winEffect = new WinCelebration(CommonApplication.getInstance()
                .getDisplayMetrics().heightPixels, CommonApplication
                .getInstance().getDisplayMetrics().widthPixels, starBitmaps,
                soundManager);
    }

    /**
     * Handles every touch and always consumes it. A down event goes, in priority order, to the
     * info rectangle, to the spin button, or to the wheel, where a velocity tracker starts while
     * the wheel waits in START. Moves on the wheel compute a drag speed, and release either
     * launches a spin after a fast flick or shows a too-slow message.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Only the first pointer is tracked; getAction is compared without masking, so
        // secondary-pointer actions match no case.
        int iPointerId = event.getPointerId(0);
        int touchedX = (int) event.getX();
        int touchedY = (int) event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // infoRect is null until the first layout pass with changed bounds, hence the check.
            if (infoRect != null && infoRect.contains(touchedX, touchedY)) {
                if (listener != null) {
                    listener.onFinished();
                }
            } else if (spinButtonRect.contains(touchedX, touchedY)) {
                renderer.onSpinButtonClicked();
            } else if (wheel.state == Wheel.State.START && isTouchOnWheel(touchedX, touchedY)) {
                lastTouchX = touchedX;
                lastTouchY = touchedY;
                // A single tracker is obtained lazily and cleared at the start of each new
                // gesture.
                if (null == mVelocityTracker) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                if (mVelocityTracker != null)
                    mVelocityTracker.addMovement(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isTouchOnWheel(touchedX, touchedY) && mVelocityTracker != null) {

                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                // measured in px/sec
                float velocityX = VelocityTrackerCompat.getXVelocity(mVelocityTracker,
                                iPointerId);
                float velocityY = VelocityTrackerCompat.getYVelocity(mVelocityTracker,
                                iPointerId);
                // Lever arm from the wheel centre to the previous touch, in view pixels.
                float previousLocationX = lastTouchX - centerX * screenScale;
                float previousLocationY = lastTouchY - centerY * screenScale;
                // a positive cross product means a clockwise drag around the center
                float cross = previousLocationX * velocityY - previousLocationY
                        * velocityX;
                // Counter-clockwise motion is ignored and leaves the previous drag speed in place.
                if (cross > 0 && wheel.state == Wheel.State.START) {
                    isDragging = true;
                    // Drag speed is the finger's speed divided by the wheel radius; for example,
                    // 300 px/s over a radius of 150 gives 2.0, which exceeds 1.0 and marks a fast
                    // flick.
                    float totalVelocity = (float) Math.sqrt(velocityX
                            * velocityX + velocityY * velocityY);
                    wheel.setDragSpeed(totalVelocity / wheel.radius);
                    if (wheel.getDragSpeed() > 1.0f) {
                        isFastFlick = true;
                    }
                }
                lastTouchX = touchedX;
                lastTouchY = touchedY;
            } else {
                // Moves off the wheel, or moves with no tracker from a qualifying down event, zero
                // the drag speed while the wheel is in START.
                if (wheel.state == Wheel.State.START) {
                    wheel.setDragSpeed(0.0f);
                }
            }
            break;
        case MotionEvent.ACTION_UP:

            // A flick spins with the drag speed fixed at 1.0 and takes the same path as a button
            // tap; a slow drag stops the wheel and shows the too_slow toast.
            if (isDragging && wheel.state == Wheel.State.START) {
                if (isFastFlick) {
                    isFastFlick = false;
                    wheel.setDragSpeed(1.0f);
                    renderer.onSpinButtonClicked();
                } else {
                    wheel.setDragSpeed(0.0f);
                    CommonApplication
                            .getInstance()
                            .showToast(
                                    CommonApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.too_slow),
                                    true);
                }
                isDragging = false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            try {
                if (mVelocityTracker != null)
                    mVelocityTracker.recycle();
            } catch (IllegalStateException e) {
                // the tracker was already recycled
            }
            break;
        }

        return true;
    }

    public void setListener(WheelStateListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the chosen winning point id; the wheel waits in CONSTANT and starts decelerating on
     * the next frame once the id matches an entry.
     */
    public void setWinningId(int id) {
        renderer.findWinningIndex(id);
    }

    /**
     * Has an effect only while the wheel is in START; see Renderer.startSpin.
     */
    public void spin() {
        renderer.startSpin();
    }

    /**
     * Forces an immediate return to START with fresh availability and button labels.
     */
    public void resetWheel() {
        renderer.finishSpin();
    }

    /**
     * Must be called before loadResources, which hands soundPoolPlayer to the lamp display and the
     * celebration; spinSound may be null, in which case startSpin skips it.
     */
    public void setSoundManager(SoundPoolPlayer soundPoolPlayer,
            MediaPlayer spinSound) {
        this.soundManager = soundPoolPlayer;
        this.spinSound = spinSound;
    }

    /**
     * Wraps the label so that onEnd can set the amount; onEnd and onCancel then toggle its
     * visibility.
     */
    public void setResultView(TextView resultText) {
        resultText.setTypeface(CommonApplication.getInstance().boldFont);
        this.resultText = new ScoreLabel(resultText);
    }

    /**
     * Owns the frame loop and the spin state machine; most of the state it works on lives in the
     * outer view's fields.
     */
    public class Renderer {

        /**
         * True while the current result is a losing one, which keeps drawFrame from drawing the
         * win celebration.
         */
        private boolean emptyResult;
        float[] frameTimes = new float[100];
        int frameCount = 0;
        private Rect textBounds = new Rect();

        public Renderer(Context context) {
        }

        /**
         * Advances one frame. It measures the seconds since the previous frame, applies the
         * transition for the current wheel state, then updates the animations and the sector under
         * the pointer before drawing. A frame whose clock is behind lastFrameTime does nothing and
         * leaves lastFrameTime unchanged.
         */
        public void drawFrame(Canvas canvas) {

            if (canvas == null) {
                return;
            }

            long now = System.currentTimeMillis();
            float elapsedTimeS = (float) ((now - lastFrameTime) / 1000.0);

            if (lastFrameTime <= now) {

                // changing state
                switch (wheel.state) {
                // Full acceleration until the wheel passes its top speed, then the wheel coasts at
                // constant speed.
                case ACCELERATE:
                    lampController.show();
                    wheel.acceleration = 1.0f;
                    if (wheel.angularVelocity > wheel.maxAngularVelocity) {
                        wheel.acceleration = 0.0f;
                        wheel.state = Wheel.State.CONSTANT;
                    }
                    break;

                case CONSTANT:
                    // The wheel stays here until setWinningId supplies a matching index.
                    if (pendingWinningIndex != -1) {
                        lastResult = winningPoints.get(pendingWinningIndex);

                        // The count-up starts from the current balance of the won currency.
                        if (LuckyWheelWinningPointResponseType
                                .fromId(lastResult.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.CHIPS) {
                            winEffect
                                    .setPrize(
                                            lastResult.amount,
                                            CommonApplication
                                                    .getInstance()
                                                    .getString(
                                                            R.string.lucky_wheel_chips));
                            chipsBeforeSpin = chips;
                        } else if (LuckyWheelWinningPointResponseType
                                .fromId(lastResult.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.DIAMONDS) {
                            winEffect
                                    .setPrize(
                                            lastResult.amount,
                                            CommonApplication
                                                    .getInstance()
                                                    .getString(
                                                            R.string.lucky_wheel_diamonds));
                            chipsBeforeSpin = diamonds;
                        } else {
                            winEffect.setPrize(0L, "Sorry");
                        }

                        // For example, chips of 1000 and a prize of 560 give a count-up from 1000
                        // to 1560.
                        chipsAfterSpin = chipsBeforeSpin + lastResult.amount;

                        // random angle offset for the stopping position
                        float relativeAngle = (float) (wheel.sectorOffset * Math
                                .random());
                        // Math.random lies in [0, 1), so the stop offset falls in [0,
                        // sectorOffset) and changes from spin to spin.
                        wheel.setTarget(pendingWinningIndex, relativeAngle);
                        wheel.state = Wheel.State.DECELERATE;
                        // reset the pending index so the deceleration starts only once
                        pendingWinningIndex = -1;
                    }
                    break;

                case DECELERATE:
                    // Once forward motion has stopped, the wheel is sent backwards with a speed
                    // taken from v² = 2·a·d, so under constant acceleration 1 it comes to rest
                    // after covering stopDistance; a stopDistance of 0.5, for example, gives -1.0.
                    if (wheel.angularVelocity <= 0.0f) {
                        wheel.acceleration = 1.0f;
                        wheel.angularVelocity = (float) -Math.sqrt(2.0f * wheel.stopDistance * wheel.acceleration);
                        wheel.state = Wheel.State.STOP;
                    }
                    break;

                case STOP:
                    // Waits for the backward motion to end, then holds the wheel still and plays
                    // the result. Wins count the balance up over spinDurationSeconds and losses
                    // wait emptyDurationSeconds; both then call finishSpin.
                    if (wheel.angularVelocity >= 0.0f) {

                        wheel.angularVelocity = 0.0f;
                        wheel.acceleration = 0.0f;

                        nail.angle = 0.0;

                        if (stopStartTime == 0) {
                            stopStartTime = now;
                        }

                        float diffSecs = ((now - stopStartTime) / 1000.0f);

                        if (LuckyWheelWinningPointResponseType
                                .fromId(lastResult.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.CHIPS) {
                            // Linear count-up; for example, going from 1000 to 1560, at 2.8 of 5.6
                            // seconds the percentage is 0.5 and the display shows 1280.
                            float percentage = diffSecs / spinDurationSeconds;
                            long interpolatedValue = (long) (chipsBeforeSpin + (chipsAfterSpin - chipsBeforeSpin)
                                    * percentage);

                            // Win feedback starts once per stop; rewardSoundPending is cleared
                            // here and restored by finishSpin.
                            if (rewardSoundPending) {
                                emptyResult = false;
                                lampController.startWin();
                                soundManager.play(5);
                                rewardSoundPending = false;
                            }

                            if (percentage < 1.0f) {
                                chips = interpolatedValue;
                            } else {
                                chips = chipsAfterSpin;
                                finishSpin();
                            }
                        } else if (LuckyWheelWinningPointResponseType
                                .fromId(lastResult.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.DIAMONDS) {
                            // Same count-up as for chips, applied to the diamond balance.
                            float percentage = diffSecs / spinDurationSeconds;
                            long interpolatedValue = (long) (chipsBeforeSpin + (chipsAfterSpin - chipsBeforeSpin)
                                    * percentage);

                            if (rewardSoundPending) {
                                emptyResult = false;
                                lampController.startWin();
                                soundManager.play(5);
                                rewardSoundPending = false;
                            }

                            if (percentage < 1.0f) {
                                diamonds = interpolatedValue;
                            } else {
                                diamonds = chipsAfterSpin;
                                finishSpin();
                            }
                        } else if (LuckyWheelWinningPointResponseType
                                .fromId(lastResult.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.EMPTY) {

                            // Losing results only wait; no balance is counted.
                            emptyResult = true;
                            float percentage = diffSecs / emptyDurationSeconds;

                            if (rewardSoundPending) {
                                lampController.startLose();
                                soundManager.play(1);
                                rewardSoundPending = false;
                            }

                            if (percentage >= 1.0f) {
                                finishSpin();
                            }

                        }

                    }
                    break;
                }

                // Runs in every state, including START, so animations and drawing continue between
                // spins.
                updateAnimation(elapsedTimeS);
                updateWinningIndex();
                drawWheelScene(canvas);

                // The celebration is drawn only for a win, and only during the first
                // spinDurationSeconds after the wheel stopped, the same point at which STOP calls
                // finishSpin.
                if (!emptyResult && wheel.state == Wheel.State.STOP) {
                    float diffSecs = ((now - stopStartTime) / 1000.0f);

                    if (diffSecs < spinDurationSeconds) {
                        winEffect.drawFrame(elapsedTimeS, canvas);
                    }
                }

                lastFrameTime = now;
            }
        }

        /**
         * Steps all animated parts by the same time step; the nail's rotation speed follows the
         * wheel's angular velocity.
         */
        private void updateAnimation(float elapsedTimeS) {

            wheel.update(elapsedTimeS);
            nail.angularSpeed = wheel.angularVelocity;
            nail.update(elapsedTimeS);
            spinButton.update(elapsedTimeS);
            lampController.update(elapsedTimeS);
        }

        /**
         * Finds the prize under the pointer while the wheel turns forward or stands still, and is
         * skipped during the backward settle. The index is floor((angle + sectorOffset) /
         * sectorAngle) wrapped to the prize count. With sectorAngle 30, sectorOffset 15 and 12
         * prizes, angle 50 gives floor(65 / 30) = 2, and angle -40 gives -1, which wraps to 11
         * because Java's % keeps the sign. The lamp display is updated only while its frame is
         * shown.
         */
        public void updateWinningIndex() {

            if (wheel.angularVelocity >= 0.0f) {
                int winningIndex = (int) Math.floor((wheel.angle + wheel.sectorOffset)
                        / wheel.sectorAngle);
                winningIndex = winningIndex % wheel.prizes.size();
                if (winningIndex < 0) {
                    winningIndex += wheel.prizes.size();
                }
                if (lampController.isFrameShown()) {
                    lampController.setResult(wheel.prizes.get(winningIndex));
                }
                // play a sound when reaching a different sector
                if (winningIndex != lastWinningIndex) {
                    soundManager.play(2);
                }
                lastWinningIndex = winningIndex;
            }
        }

        /**
         * Linear search for the winning point with this id, where the first match wins; an unknown
         * id leaves pendingWinningIndex at -1, so the wheel stays in CONSTANT.
         */
        private void findWinningIndex(int pWinningId) {

            for (int i = 0; i < winningPoints.size(); i++) {

                LuckyWheelWinningPointResponse response = winningPoints
                        .get(i);
                if (response.id == pWinningId) {

                    pendingWinningIndex = i;
                    break;
                }
            }
        }

        /**
         * Draws back to front in unscaled layout units: the canvas is scaled by screenScale first,
         * so every position is multiplied by it on screen, and the spin button is drawn last, on
         * top.
         */
        private void drawWheelScene(Canvas canvas) {

            canvas.scale(screenScale, screenScale);

            canvas.drawBitmap(backgroundFrameBitmap, 0, 0, null);

            canvas.save();
            canvas.translate(exitDialogX, exitDialogY);
            canvas.drawBitmap(exitDialogBitmap, exitMatrix, null);
            canvas.restore();
            wheel.draw(canvas, centerX, centerY);
            nail.draw(canvas, centerX, nailY);
            holster.draw(canvas, backgroundHeight * 0.3105f);
            lampController.draw(canvas, ballX, ballY);
            canvas.drawBitmap(chipsBonusBitmap, chipsIconX, chipsIconY, null);
            canvas.drawText(NumberFormatter.format(chips), chipsTextX, chipsTextY,
                    textPaint);
            canvas.drawBitmap(diamondBonusBitmap, diamondIconX, diamondIconY,
                    null);

            String userDiamonds = NumberFormatter.format(diamonds);

            // The diamond amount is centred on diamondTextX by shifting it left by half its
            // measured width; the chips amount uses the paint's default left alignment.
            textPaint.getTextBounds(userDiamonds, 0, userDiamonds.length(),
                    textBounds);

            canvas.drawText(userDiamonds, diamondTextX - textBounds.width()
                    * .5f, diamondTextY, textPaint);
            spinButton.draw(canvas, centerX, centerY);
        }

        /**
         * The view size is ignored; the celebration is positioned from the background bitmap size
         * instead, and only once loadResources has created it.
         */
        public void setSize(int width, int height) {
            if (winEffect != null) {
                winEffect.startAt(backgroundWidth, backgroundHeight);
            }
        }

        /**
         * Returns to START. It releases the button, clears the stop timer and feedback flag, and
         * rechecks availability, so a free balance or price from setNextSpin takes effect here. It
         * then relabels the button, zeroes the wheel motion and restarts the celebration.
         */
        private void finishSpin() {

            spinButton.release();

            stopStartTime = 0;
            rewardSoundPending = true;

            updateSpinAvailability();

            lampController.hide();

            if (isFreeSpin) {
                spinButton.setTitle("FREE");
                spinButton.setSubtitle("spin");
                lampController.resetFreeSpin();
            } else {
                spinButton.setTitle("SPIN");
                spinButton.setSubtitle(String.valueOf(spinCost));
                lampController.resetWin();
            }

            wheel.acceleration = 0.0f;
            wheel.angularVelocity = 0.0f;
            nail.angle = 0.0;

            winEffect.start();
            wheel.state = Wheel.State.START;
        }

        /**
         * Ignored while the button is already pressed or the wheel is not in START. Otherwise it
         * presses the button and tells the listener whether a spin is possible; when none is,
         * finishSpin releases the button again. The listener must be set, since it is called
         * without a null check.
         */
        public void onSpinButtonClicked() {

            if (spinButton.isPressed()) {
                return;
            }

            if (wheel.state == Wheel.State.START) {
                spinButton.press();

                updateSpinAvailability();

                if (!canSpin) {
                    finishSpin();
                }

                listener.onSpinningChanged(canSpin);
            }
        }

        /**
         * Acceleration starts only from START; paid spins deduct spinCost from the shown diamonds
         * at once, and refund adds it back.
         */
        public void startSpin() {
            if (wheel.state == Wheel.State.START) {

                wheel.state = Wheel.State.ACCELERATE;
                soundManager.play(7);

                if (CommonApplication.areSoundsEnabled() && spinSound != null) {
                    spinSound.start();
                }
                if (!isFreeSpin) {
                    diamonds -= spinCost;
                }
            }
        }

        /**
         * Undoes the deduction made by startSpin, and relies on isFreeSpin still matching the spin
         * being refunded, since updateSpinAvailability can change it.
         */
        public void refund() {
            if (!isFreeSpin) {
                diamonds += spinCost;
            }
        }
    }

    @Override
    public void onStart(ListenableItem pListenableItem) {
        // not used
    }

    @Override
    public void onEnd(ListenableItem pListenableItem) {

        // lastResult is set when the wheel leaves CONSTANT, so that must have happened before this
        // callback.
        resultText.getLabel().setVisibility(VISIBLE);
        resultText.setValue(lastResult.amount);
    }

    /**
     * Hides the label 500 ms later, without holding the calling thread.
     */
    @Override
    public void onCancel(ListenableItem pListenableItem) {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                resultText.getLabel().setVisibility(INVISIBLE);
            }
        }, 500);
    }

    @Override
    public void onRepeat(ListenableItem pListenableItem) {
        // not used
    }

    public void refundSpinCost() {
        renderer.refund();
    }

    /**
     * The first argument is stored as the free balance; both values take effect at the next
     * updateSpinAvailability, which finishSpin and a spin-button press run.
     */
    public void setNextSpin(long chips, long spinCost) {
        this.freeBalance = chips;
        this.spinCost = spinCost;
    }
}
