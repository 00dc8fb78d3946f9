/*
 * Pick-a-treasure bonus screen laid out with absolute pixel positions from precomputed rectangles.
 * The first tapped treasure reveals the player's own bonus from the intent. The others then open
 * with delays that grow with their distance from the tap, each showing a value taken from the
 * "bonuses" extra. After every treasure has finished animating, the return button appears and
 * sends the bonus back as the activity result.
 */
package com.brisaro.slots.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.BaseActivity;
import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.graphics.AllPrecomputations;
import com.brisaro.tango.slots.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DrawUtils;
import unnamed.NumberFormatter;

public class BonusGameActivity extends BaseActivity {

    private ImageView background;
    private View[] treasureViews;
    private MyTextView[] treasureTexts;
    private Handler handler;
    /**
     * Only one pick is allowed: the first click flips this to false and later clicks do nothing.
     */
    private AtomicBoolean canPick;
    /**
     * Counts treasures whose last frame has shown. It is changed only from handler callbacks on
     * the main thread.
     */
    private int revealedCount;
    private long bonus;

    private long[] bonuses;
    /**
     * Values for the unpicked treasures, consumed from the front by each reveal.
     */
    private ArrayList<Long> remainingBonuses;
    private Button returnButton;
    public final int frameCount = 6;
    public BitmapDrawable[] winFrames;
    public BitmapDrawable[] loseFrames;
    public BitmapDrawable returnButtonDrawable;
    public BitmapDrawable returnButtonPressedDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the application's per-activity resume hook here in onCreate as well.
        CommonApplication.getInstance().onActivityResumed(BonusGameActivity.this);

        winFrames = new BitmapDrawable[frameCount];

        winFrames[0] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_0, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));
        winFrames[1] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_1, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));
        winFrames[2] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_2, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));
        winFrames[3] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_3, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));
        winFrames[4] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_4, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));
        winFrames[5] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_5_winning, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));

        loseFrames = new BitmapDrawable[frameCount];
        // Frames 0 to 4 are shared drawables, so both animations look the same until the last
        // frame.
        loseFrames[0] = winFrames[0];
        loseFrames[1] = winFrames[1];
        loseFrames[2] = winFrames[2];
        loseFrames[3] = winFrames[3];
        loseFrames[4] = winFrames[4];
        loseFrames[5] = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_frame_5_losing, AllPrecomputations.BONUS_GAME_TREASURE_SIZE_REL));

        returnButtonDrawable = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_rtg, AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_SIZE_REL));
        returnButtonPressedDrawable = new BitmapDrawable(DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bonus_mini_game_rtg_pressed, AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_SIZE_REL));

        bonus = getIntent().getExtras().getLong("bonus");

        bonuses = getIntent().getExtras().getLongArray("bonuses");
        remainingBonuses = new ArrayList<Long>();

        // The list needs at least one value fewer than there are treasures. remove(0) on an empty
        // list throws IndexOutOfBoundsException during the click.
        for (long value : bonuses) {
            remainingBonuses.add(Long.valueOf(value));
        }

        canPick = new AtomicBoolean(true);
        handler = new Handler();

        background = new ImageView(this);
        background.setImageResource(R.drawable.bonus_mini_game_background);
        background.setScaleType(ScaleType.CENTER_CROP);
        // Both arrays are sized by the treasure count. The text loop below writes by its own
        // index, so there can be no more text rectangles than treasure rectangles.
        treasureViews = new View[AllPrecomputations.BONUS_GAME_TREASURE_RECT.length];
        treasureTexts = new MyTextView[AllPrecomputations.BONUS_GAME_TREASURE_RECT.length];
        AbsoluteLayout rootLayout = new AbsoluteLayout(this);

        // Added first so it draws beneath the treasures, texts and button added later.
        rootLayout.addView(background, new AbsoluteLayout.LayoutParams(AllPrecomputations.WIDTH, AllPrecomputations.HEIGHT, 0, 0));

        for (int i = 0; i < AllPrecomputations.BONUS_GAME_TREASURE_RECT.length; i++) {
            RectF rect = AllPrecomputations.BONUS_GAME_TREASURE_RECT[i];
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) rect.width(), (int) rect.height(), (int) rect.left, (int) rect.top);
            View treasure = new View(BonusGameActivity.this);
            treasure.setBackgroundDrawable(loseFrames[0]);
            rootLayout.addView(treasure, params);
            treasureViews[i] = treasure;
            final int index = i;

            treasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canPick.getAndSet(false)) {
                        // The tapped treasure starts at once and always uses the winning frames.
                        revealTreasure(treasure, treasureTexts[index], true, 0, 50, bonus);

                        // Treasures to the left take values first, nearest to farthest, then those
                        // to the right. Each starts 100 ms per step of distance, so the reveals
                        // ripple outward. For a tap at index 2, index 1 starts at 100 ms and index
                        // 0 at 200 ms.
                        for (int j = index - 1; j >= 0; j--) {
                            revealTreasure(treasureViews[j], treasureTexts[j], false, Math.abs(index - j) * 100, 50, remainingBonuses.remove(0));
                        }

                        for (int j = index + 1; j < treasureViews.length; j++) {
                            revealTreasure(treasureViews[j], treasureTexts[j], false, Math.abs(index - j) * 100, 50, remainingBonuses.remove(0));
                        }
                    }
                }
            });
        }

        for (int i = 0; i < AllPrecomputations.BONUS_GAME_TEXT_RECT.length; i++) {
            RectF rect = AllPrecomputations.BONUS_GAME_TEXT_RECT[i];
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) rect.width(), (int) rect.height(), (int) rect.left, (int) rect.top);
            MyTextView view = new MyTextView(BonusGameActivity.this);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AllPrecomputations.BONUS_GAME_TEXT_SIZE);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            // Texts stay hidden until their treasure reaches its last frame.
            view.setVisibility(View.GONE);
            rootLayout.addView(view, params);
            treasureTexts[i] = view;
        }

        returnButton = new Button(this);
        returnButton.setVisibility(View.GONE);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, returnButtonPressedDrawable);
        selector.addState(new int[]{}, returnButtonDrawable);
        returnButton.setBackgroundDrawable(selector);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("bonus", bonus);
                // Result code 1 carries the player's bonus back to the caller.
                setResult(1, returnIntent);
                finish();
            }
        });

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_RECT.width(), (int) AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_RECT.height(), (int) AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_RECT.left, (int) AllPrecomputations.BONUS_GAME_RETURN_TO_GAME_RECT.top);
        rootLayout.addView(returnButton, params);

        rootLayout.setKeepScreenOn(true);
        setContentView(rootLayout);

    }

    /**
     * Shows frames 1 to 5 in a chain of posted runnables: frame 1 after delay, then each following
     * frame fillDelay later. With delay 200 and fillDelay 50, frame 5 appears at 400 ms. The text
     * and the reveal count are updated only with the last frame.
     */
    private void revealTreasure(final View treasure, final MyTextView text, final boolean win, long delay, final long fillDelay, final long bonus) {
        final BitmapDrawable[] frames = win ? winFrames : loseFrames;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                treasure.setBackgroundDrawable(frames[1]);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        treasure.setBackgroundDrawable(frames[2]);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                treasure.setBackgroundDrawable(frames[3]);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        treasure.setBackgroundDrawable(frames[4]);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                treasure.setBackgroundDrawable(frames[5]);
                                                text.setText(NumberFormatter.format((bonus)));
                                                text.setVisibility(View.VISIBLE);
                                                // The return button appears only when the last of
                                                // all treasures finishes, whichever treasure that
                                                // is.
                                                if (++revealedCount == AllPrecomputations.BONUS_GAME_TREASURE_RECT.length) {
                                                    returnButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }, fillDelay);
                                    }
                                }, fillDelay);
                            }
                        }, fillDelay);
                    }
                }, fillDelay);
            }
        }, delay);
    }

    /**
     * Leaving this screen is possible only through the return button.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's references to the frame bitmaps before requesting a collection.
        winFrames = null;
        loseFrames = null;
        returnButtonDrawable = null;
        returnButtonPressedDrawable = null;
        System.gc();
    }
}
