/*
 * Shows a full-screen dialog that lets the user browse virtual gifts by category, preview one and
 * confirm it for sending. showDialog stores the server response before calling show, and onCreate
 * reads it to group gifts by category and build one radio button per category. Choosing a category
 * splits its gifts between two horizontal lists, and tapping a gift stores it in the shared gift
 * field and animates in a preview panel with a sound. Confirming fades the dialog out and passes
 * the stored gift and the "all players" checkbox state to every registered listener. Sounds are
 * created in onStart and released in onStop.
 */
package com.brisaro.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.GetGiftsCategoryImageRequest;
import com.brisaro.common.platform.requests.GetVirtualGiftImageRequest;
import com.brisaro.common.platform.responses.VirtualGiftResponse;
import com.brisaro.common.platform.responses.VirtualGiftsResponse;
import com.brisaro.common.views.HorizonListView;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Animator2;
import unnamed.AnimatorSet2;
import com.brisaro.tango.slots.R;
import unnamed.GiftGridAdapter;
import unnamed.NumberFormatter;
import unnamed.PropertyAnimator;
import unnamed.VirtualGiftListener;

public class VirtualGiftsDialog extends Dialog {

    private Button exitBtn;
    private HorizonListView topListView;
    private HorizonListView bottomListView;

    private GiftGridAdapter topAdapter;
    private GiftGridAdapter bottomAdapter;

    private RadioGroup radioGroup;

    private LinearLayout checkBoxes;
    private CheckBox buyGiftForAllPlayersCheckBox;
    private RelativeLayout previewgiftRL;
    private ImageView bigGiftIMG;
    private ImageView spotlight;
    private MyTextView giftCost;
    private MyTextView giftTitle;
    private MyButton confirmBtn;
    private MyButton cancelBtn;
    private VirtualGiftsResponse response;
    /**
     * Category id mapped to that category's gifts, sorted by descending id in onCreate; the keys
     * also serve as the radio button ids.
     */
    private Map<Integer, List<VirtualGiftResponse>> categories;
    /**
     * Category id mapped to its display name; when several gifts share a category, the last one
     * read sets the name.
     */
    private Map<Integer, String> categoryNames;
    /**
     * Gift chosen in either list; showPreview, the preview image callback and
     * emitSendButtonPressed all read it.
     */
    private VirtualGiftResponse gift;
    /**
     * Cache shared with both adapters; the preview stores its large images here under the gift id
     * plus 1000.
     */
    private LruCache<Long, Bitmap> lruCache;
    private Context context;
    /**
     * A set, so adding the same listener twice registers it only once; notification order is not
     * defined.
     */
    private Set<VirtualGiftListener> listeners;

    /**
     * Size multiplier for the category buttons, taken from the screen size bucket in onCreate.
     */
    private float scale = 1;
    private SoundPool soundPool;
    /**
     * Id of the preview sound in soundPool; it is valid only while soundPool is non-null.
     */
    private int soundId;

    private MediaPlayer mpBackSound;

    private Bitmap defaultBitmap;

    /**
     * Collections are created here so listeners can be added before the dialog is shown; response
     * stays null until showDialog sets it.
     */
    public VirtualGiftsDialog(Context context, LruCache<Long, Bitmap> lruCache) {
        super(context, R.style.FullScreenDialogTheme);
        this.lruCache = lruCache;
        this.context = context;
        listeners = new HashSet<VirtualGiftListener>();
        categoryNames = new HashMap<Integer, String>();
        categories = new HashMap<Integer, List<VirtualGiftResponse>>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_dialog_layout);
        // Large screens get 1.5 and extra-large screens get 2, so on a large screen each category
        // button is 150 by 262.5 dp before density scaling.
        switch (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                scale = 1.5f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                scale = 2;
                break;
            default:
                scale = 1;
                break;
        }

        System.gc();
        // Placeholder shown by both adapters and by the preview while the real images are still
        // loading.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_with_space, new BitmapFactory.Options());
        topAdapter = new GiftGridAdapter(context, lruCache, defaultBitmap);
        bottomAdapter = new GiftGridAdapter(context, lruCache, defaultBitmap);

        radioGroup = (RadioGroup)findViewById(R.id.giftCategoryRadioGroup);

        // A tap outside the content first closes an open preview; only when no preview is showing
        // does it fade the whole dialog out.
        findViewById(R.id.emptySpace1).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(previewgiftRL.getVisibility() == View.VISIBLE) {
                    hidePreview();
                } else {
                    goAway();
                }
            }
        });

        exitBtn = (Button)findViewById(R.id.exitButton);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goAway();
            }
        });

        topListView = (HorizonListView)findViewById(R.id.topItems);
        bottomListView = (HorizonListView)findViewById(R.id.bottomItems);

        buyGiftForAllPlayersCheckBox = (CheckBox)findViewById(R.id.buyGiftForAllPlayersCheckBox);
        checkBoxes = (LinearLayout)findViewById(R.id.checkBoxes);
        bigGiftIMG = (ImageView)findViewById(R.id.bigGiftIMG);
        spotlight = (ImageView)findViewById(R.id.spotlight);
        previewgiftRL = (RelativeLayout)findViewById(R.id.previewgiftRL);
        giftCost = (MyTextView)findViewById(R.id.giftCost);
        giftTitle = (MyTextView)findViewById(R.id.giftTitle);
        confirmBtn = (MyButton)findViewById(R.id.confirm);
        confirmBtn.setTextColor(Color.WHITE);
        // goAway only starts the fade and dismisses later, so listeners are notified at once while
        // the checkbox and gift still hold the user's choice.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goAway();
                emitSendButtonPressed();
            }
        });
        cancelBtn = (MyButton)findViewById(R.id.cancel);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hidePreview();
            }
        });

        // Gifts are added to their category list in response order; the sort below fixes the final
        // order.
        for (VirtualGiftResponse gift : response.virtualGiftsResponse) {
            categoryNames.put(gift.category_id, gift.category_name);

            List<VirtualGiftResponse> giftVector = categories.get(gift.category_id);
            if (giftVector == null) {
                giftVector = new ArrayList<VirtualGiftResponse>();
                categories.put(gift.category_id, giftVector);
            }
            giftVector.add(gift);
        }
        for (int category : categories.keySet()) {
            // Sorts each category newest id first by negating the ascending Long comparison, so
            // ids 3, 7, 5 become 7, 5, 3.
            Collections.sort(categories.get(category), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByIdDescending((VirtualGiftResponse) o1, (VirtualGiftResponse) o2);
                }

                public int compareByIdDescending(VirtualGiftResponse r1, VirtualGiftResponse r2) {
                    return -Long.valueOf(r1.id).compareTo(r2.id);
                }
            });
        }

        int categoriesCount = categories.keySet().size();
        // The main category is always shown first
        ArrayList<Integer> ids = new ArrayList<Integer>(categories.keySet());
        // The cast picks List.remove(Object), which removes the main category id by value, not the
        // element at that index.
        ids.remove((Integer) response.main_category_id);
        ids.add(0, (Integer) response.main_category_id);
        for(int i = 0; i < categoriesCount; i++) {
            // Button size in pixels: with scale 1 and density 2, height is 200 px and width is 350
            // px.
            float height = (100 * scale) * CommonApplication.getInstance().displayMetrics.density;
            float width = (175 * scale) * CommonApplication.getInstance().displayMetrics.density;
            LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams((int) width, (int) height);
            rowLP.gravity = Gravity.CENTER;
            final RadioButton radioButton = new RadioButton(getContext());
            final int categoryId = ids.get(i);
            // The category id becomes the view id, so the checked id in the change listener and in
            // radioGroup.check can be used directly as a key into categories.
            radioButton.setId(categoryId);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setLayoutParams(rowLP);
            // Each category loads its two button images on its own background thread so the
            // network calls do not block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap gray = new GetGiftsCategoryImageRequest(CommonApplication.getInstance().mainResponse.access_code, categoryId, 0).call().first;
                        Bitmap blue = new GetGiftsCategoryImageRequest(CommonApplication.getInstance().mainResponse.access_code, categoryId, 1).call().first;
                        BitmapDrawable grayDrawable = new BitmapDrawable(context.getResources(), gray);
                        BitmapDrawable blueDrawable = new BitmapDrawable(context.getResources(), blue);
                        final StateListDrawable stateListDrawable = new StateListDrawable();
                        // StateListDrawable uses the first state set that matches, so the checked
                        // image comes first and the empty set comes last as the catch-all grey.
                        stateListDrawable.addState(new int[]{ android.R.attr.state_checked }, blueDrawable);
                        stateListDrawable.addState(new int[]{ -android.R.attr.state_checked }, grayDrawable);
                        stateListDrawable.addState(new int[]{}, grayDrawable);
                        // The background is set through post so that the view is changed on the UI
                        // thread.
                        radioButton.post(new Runnable() {
                            @Override
                            public void run() {
                                radioButton.setBackgroundDrawable(stateListDrawable);
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        // If the bitmaps run out of memory, the button is left with no background
                        // image and creation continues.
                        e.printStackTrace();
                    }
                }
            }).start();

            radioGroup.addView(radioButton);
        }

        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both lists share this behaviour: the tapped item becomes the selected gift and
                // opens the preview.
                gift = (VirtualGiftResponse) adapterView.getItemAtPosition(i);
                showPreview();
            }
        });
        bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gift = (VirtualGiftResponse) adapterView.getItemAtPosition(i);
                showPreview();
            }
        });
        topListView.setAdapter(topAdapter);
        bottomListView.setAdapter(bottomAdapter);

        // A click anywhere on the checkbox row toggles the checkbox, so the whole row acts as the
        // touch target.
        checkBoxes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (buyGiftForAllPlayersCheckBox.isChecked()) {
                    buyGiftForAllPlayersCheckBox.setChecked(false);
                } else {
                    buyGiftForAllPlayersCheckBox.setChecked(true);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The category is split at size / 2, with the odd extra gift going to the bottom
                // row: for 5 gifts, the top row shows indexes 0 to 1 and the bottom row shows 2 to
                // 4.
                int half = categories.get(i).size() / 2;
                int size = categories.get(i).size();

                topAdapter.setGifts(categories.get(i).subList(0, half));
                bottomAdapter.setGifts(categories.get(i).subList(half, size));

            }
        });

        // Posted so it runs after layout, when the list views have a measured height to pass to
        // setImageType; only then is the main category selected and filled.
        radioGroup.post(new Runnable() {
            @Override
            public void run() {
                topAdapter.setImageType(topListView.getMeasuredHeight());
                bottomAdapter.setImageType(bottomListView.getMeasuredHeight());

                radioGroup.check(response.main_category_id);

                int half = categories.get(response.main_category_id).size() / 2;
                int size = categories.get(response.main_category_id).size();

                topAdapter.setGifts(categories.get(response.main_category_id).subList(0, half));
                bottomAdapter.setGifts(categories.get(response.main_category_id).subList(half, size));
            }
        });

        // The preview stays invisible until a gift is tapped.
        previewgiftRL.setVisibility(View.INVISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * True once showDialog has supplied a response, whether or not onCreate has already run.
     */
    public boolean isCreated() {
        return response != null;
    }

    /**
     * Fades the preview out over 333 ms and then makes it invisible; cancelling the fade also
     * hides it, so the panel is never left partly faded. Before Honeycomb it is hidden at once.
     */
    private void hidePreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PropertyAnimator anim = PropertyAnimator.ofFloat(previewgiftRL, "alpha", 0).setDuration(333);
            anim.addListener(new Animator2.AnimationListener() {
                @Override
                public void onAnimationStart(Animator2 animator2) {

                }

                @Override
                public void onAnimationRepeat(Animator2 animator2) {

                }

                @Override
                public void onAnimationEnd(Animator2 animator2) {
                    previewgiftRL.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator2 animator2) {
                    previewgiftRL.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else {
            previewgiftRL.setVisibility(View.INVISIBLE);
        }
    }

    private void showPreview() {
        // Text is updated on every call, so tapping another gift while the preview is open changes
        // its content without replaying the animation.
        giftCost.setText(NumberFormatter.format(gift.price));
        giftTitle.setText(gift.name);

        // Preview images are cached under an offset key, for example gift 42 is stored as 1042;
        // the thread gets the id back by subtracting 1000.
        final long key = (gift.id + 1000);
        Bitmap bitmap = lruCache.get(key);
        if (bitmap != null) {
            bigGiftIMG.setImageBitmap(bitmap);
        } else {
            bigGiftIMG.setImageBitmap(defaultBitmap);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long giftId = key - 1000;
                    // Requests an image sized to the current height of the large image view.
                    final Pair<Bitmap, ?> result = new GetVirtualGiftImageRequest((int) giftId, bigGiftIMG.getHeight()).call();
                    if (result.first != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skip the image if another gift was selected meanwhile
                                if (gift.id == giftId) {
                                    bigGiftIMG.setImageBitmap(result.first);
                                    // The image is cached only when it is still for the selected
                                    // gift, so a late result for an older gift is neither shown
                                    // nor stored.
                                    lruCache.put(key, result.first);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The entrance animation runs only when the panel is not already visible.
            if (previewgiftRL.getVisibility() != View.VISIBLE) {
                previewgiftRL.setVisibility(View.VISIBLE);

                int width = (int) CommonApplication.getInstance().displayMetrics.widthPixels;

                // These zero-length animators set the starting values: panel, spotlight and title
                // fully transparent, and the image shifted right by two thirds of the screen width
                // (720 px on a 1080 px screen).
                PropertyAnimator.ofFloat(previewgiftRL, "alpha", 0).setDuration(0).start();
                PropertyAnimator.ofFloat(previewgiftRL, "alpha", 1).setDuration(333).start();
                PropertyAnimator.ofFloat(bigGiftIMG, "translationX", width * 2 / 3).setDuration(0).start();
                PropertyAnimator.ofFloat(spotlight, "alpha", 0).setDuration(0).start();
                PropertyAnimator.ofFloat(giftTitle, "alpha", 0).setDuration(0).start();

                PropertyAnimator anim1 = PropertyAnimator.ofFloat(bigGiftIMG, "translationX", 0).setDuration(500);

                PropertyAnimator anim2 = PropertyAnimator.ofFloat(spotlight, "alpha", 1).setDuration(400);
                PropertyAnimator anim3 = PropertyAnimator.ofFloat(giftTitle, "alpha", 1).setDuration(400);
                AnimatorSet2 set1 = new AnimatorSet2();
                set1.playTogether(anim2, anim3);

                AnimatorSet2 set2 = new AnimatorSet2();
                // The image slides in over 500 ms, then the spotlight and title fade in together
                // over 400 ms; the sound starts when the sequence starts.
                set2.playSequentially(anim1, set1);

                set2.addListener(new Animator2.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator2 animator2) {
                        playGiftSound();
                    }

                    @Override
                    public void onAnimationRepeat(Animator2 animator2) {

                    }

                    @Override
                    public void onAnimationEnd(Animator2 animator2) {

                    }

                    @Override
                    public void onAnimationCancel(Animator2 animator2) {

                    }
                });
                set2.start();
            }
        } else {
            previewgiftRL.setVisibility(View.VISIBLE);
            playGiftSound();
        }
    }

    /**
     * Plays at the current music volume as a fraction of the maximum, for example 9 of 15 gives
     * 0.6. Nothing plays if onStart did not create soundPool.
     */
    private void playGiftSound() {
        if (CommonApplication.areSoundsEnabled()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (soundPool != null) {
                // Played with priority 1, no looping and normal speed.
                soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            }
        }
    }

    public void addDialogListener(VirtualGiftListener listener) {
        listeners.add(listener);
    }

    public void removeDialogListener(VirtualGiftListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener receives the selected gift and whether it should be bought for all players.
     */
    private void emitSendButtonPressed() {
        for (VirtualGiftListener listener : listeners) {
            listener.onGiftResult(gift, buyGiftForAllPlayersCheckBox.isChecked());
        }
    }

    public void showDialog(VirtualGiftsResponse response) {
        this.response = response;
        show();
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so response must already be set. The dialog
        // then fades in and any preview left open from before is closed.
        super.show();
        goIn();
        hidePreview();
    }

    /**
     * Fades the root layout out over 333 ms and dismisses at the end or on cancel. Before
     * Honeycomb it dismisses at once.
     */
    private void goAway() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PropertyAnimator anim = PropertyAnimator.ofFloat((RelativeLayout) findViewById(R.id.parentLayout), "alpha", 0).setDuration(333);
            anim.addListener(new Animator2.AnimationListener() {
                @Override
                public void onAnimationStart(Animator2 animator2) {

                }

                @Override
                public void onAnimationRepeat(Animator2 animator2) {

                }

                @Override
                public void onAnimationEnd(Animator2 animator2) {
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator2 animator2) {
                    dismiss();
                }
            });
            anim.start();
        } else {
            dismiss();
        }
    }

    /**
     * Fades the root layout back to full opacity, undoing goAway's fade when the same dialog is
     * shown again. Before Honeycomb nothing is animated.
     */
    private void goIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PropertyAnimator.ofFloat((RelativeLayout) findViewById(R.id.parentLayout), "alpha", 1).setDuration(333).start();
        }
    }

    @Override
    protected void onStart() {
        // Each time the dialog starts, the "all players" option begins unchecked.
        buyGiftForAllPlayersCheckBox.setChecked(false);

        if(CommonApplication.areBackgroundSoundsEnabled()) {
            // MediaPlayer.create returns null when the player cannot be created, which is why the
            // result is checked before it is looped and registered.
            mpBackSound = MediaPlayer.create(getContext(), R.raw.virtual_bar_intro);
            if (mpBackSound != null) {
                mpBackSound.setLooping(true);
                mpBackSound.start();
                CommonApplication.registerPlayer(mpBackSound);
            }
        }
        if (CommonApplication.areSoundsEnabled()) {
            // Creates a pool of up to 10 streams; SoundPool.load returns at once, and the sound is
            // ready only once loading finishes.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(context, R.raw.virtual_bar_preview_gift, 1);
        }
    }

    @Override
    protected void onStop() {
        // The looping background player is unregistered from the application and then released.
        if (mpBackSound != null) {
            CommonApplication.releasePlayer(mpBackSound, false);
            mpBackSound.release();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool.unload(soundId);
            // Clearing the field makes playGiftSound skip playback until onStart creates a new
            // pool.
            soundPool = null;
        }
    }
}
