/*
 * Runs an avatar editor screen: a background task loads accessory types, purchased ids and saved
 * selections from the server, then the user picks a sex, race, accessory type, single accessories
 * or whole sets, and the result is shown on an AvatarBuilderSurfaceView. The selection lives in
 * selectedAccessories, with at most one accessory per type id. Single-accessory changes go through
 * UndoableAction objects held by an UndoManager, and each change ends in recalculateTotals. That
 * method rebuilds the basket of unpaid priced items, its diamond total and the z-ordered
 * drawnAccessories list handed to the surface view. PictureLoader tasks fill the shared
 * pictureCache and accessoryLoadStates maps, backed by private files and version numbers in shared
 * preferences, and notify the observers set so adapters and the progress bar refresh. Buying and
 * saving run as BuyAccessoriesTask, which posts its outcome back to the UI thread.
 */
package com.brisaro.common.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.enumerations.AvatarLoadingState;
import com.brisaro.common.platform.FacebookStories;
import com.brisaro.common.platform.requests.BuyAndSaveAccessoriesRequest;
import com.brisaro.common.platform.requests.GetAccessoriesListRequest;
import com.brisaro.common.platform.requests.GetAccessoryImageRequest;
import com.brisaro.common.platform.requests.GetPurchasedAccessoriesRequest;
import com.brisaro.common.platform.requests.GetSavedAccessoriesListRequest;
import com.brisaro.common.platform.responses.AccessoriesPurchasedResponse;
import com.brisaro.common.platform.responses.AccessoriesSavedResponse;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.platform.responses.AccessorySetResponse;
import com.brisaro.common.platform.responses.AccessoryTypeResponse;
import com.brisaro.common.platform.responses.AccessoryTypesResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.enumerations.AccessorySex;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.views.AvatarBuilderSurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import unnamed.AccessoryListAdapter;
import unnamed.AccessoryListAdapter2;
import unnamed.AccessorySetListAdapter;
import unnamed.AccessoryTypeListAdapter;
import com.brisaro.tango.slots.R;
import unnamed.AnimatorSet2;
import unnamed.CachedPicture;
import unnamed.ConfirmListener;
import unnamed.AccessoryListener;
import unnamed.NumberFormatter;
import unnamed.PropertyAnimator;
import unnamed.UndoChangeListener;
import unnamed.UndoManager;
import unnamed.UndoableAction;
import unnamed.YesNoDialog;

public class AvatarBuilderActivity extends BaseActivity {

    /**
     * Registered on the surface view through setZoomStateListener; onCreate's implementation uses
     * the reported state to enable or disable the two zoom buttons.
     */
    public interface ZoomStateListener {
        enum ZoomState {
            NORMAL, MAXIMUM_REACHED, MINIMUM_REACHED
        }

        void onZoomStateChanged(ZoomState zoomState);
    }

    private FrameLayout rootLayout;
    private AvatarBuilderSurfaceView avatarSurfaceView;

    private FrameLayout progressBarLayout;
    private ProgressBar progressBar;

    private Button showHideAccessoriesButton;
    private ListView accessoriesListView;
    private View emptyListView;

    private Button showHideSexButton;
    private LinearLayout sexLayout;
    private TextView maleModeLabel;
    private TextView femaleModeLabel;

    private Button showHideAccessoryTypesButton;
    private ListView accessoryTypesListView;
    private View accessoryTypesSpacerView;

    private LinearLayout sumValueLayout;

    private Button basketButton;
    private ListView purchaseListView;
    private Button sumLabelButton;
    private TextView sumValueText;
    private Button purchaseButton;
    private View emptyPurchaseView;
    private View useAvatarView;

    private Button showHideSetsButton;
    private ListView accessorySetsListView;

    private Button undoButton;
    private Button redoButton;

    private Button zoomInButton;
    private Button zoomOutButton;

    /**
     * Static, so it outlives this activity instance; onCreate seeds it from the stored race
     * preference, and the race buttons of the sex/race dialog overwrite it.
     */
    public static Race currentRace;
    private Dialog sexRaceDialog;

    private LinearLayout shareOnFbLayout;
    private CheckBox shareOnFbCheckBox;

    private AnimatorSet2 newBadgeAnimation;
    /**
     * Shared with both list adapters, the surface view and every PictureLoader, and keyed by
     * AccessoryResponse, so lookups depend on that class's equals and hashCode. A
     * ConcurrentHashMap is used because loaders write into it from executor threads while the UI
     * thread reads it.
     */
    private Map<AccessoryResponse, Pair<Picture, Rectangle>> pictureCache;
    /**
     * Each new PictureLoader copies this set as its observers when it is constructed, so an entry
     * added later only reaches loaders created after that.
     */
    private Set<Observer> observers;
    /**
     * Per-accessory load progress written by PictureLoader on executor threads and read on the UI
     * thread by the progress observer and the adapters; an accessory with no entry counts as not
     * started.
     */
    private Map<AccessoryResponse, AvatarLoadingState> accessoryLoadStates;

    /**
     * The same list instance the surface view was built with, so recalculateTotals clears and
     * refills it in place instead of assigning a new list.
     */
    private List<AccessoryResponse> drawnAccessories;
    private List<AccessorySetResponse> currentSets;

    /**
     * The avatar being edited, keyed by accessory_type_id, so putting an accessory replaces
     * whatever was selected for that type.
     */
    private Map<Long, AccessoryResponse> selectedAccessories;
    /**
     * Derived, never edited directly: recalculateTotals rebuilds it from selectedAccessories minus
     * purchasedIds minus free items.
     */
    private List<AccessoryResponse> basketItems;
    /**
     * Ids the server reports as already bought; updatePurchasedIds replaces the whole set and
     * recalculates the basket.
     */
    private Set<Long> purchasedIds;

    private AccessoryTypeListAdapter accessoryTypeAdapter;
    private AccessorySetListAdapter accessorySetAdapter;
    private AccessoryListAdapter selectedAccessoryAdapter;
    private AccessoryListAdapter2 purchaseListAdapter;

    /**
     * Holds the accessory change actions; selectSex, selectAccessoriesByIds and selectAccessorySet
     * clear it, so undo never crosses a sex change or a full reload of the selection.
     */
    private UndoManager undoRedoManager;

    /**
     * Balance read once from mainResponse in onCreate and lowered locally after a successful
     * purchase; both buy buttons compare basketTotal against it before any request is sent.
     */
    private long userDiamonds;
    /**
     * Sum of prices in basketItems, recomputed from zero by every recalculateTotals call.
     */
    private long basketTotal;

    private YesNoDialog purchaseConfirmDialog;
    private YesNoDialog notEnoughDiamondsDialog;

    /**
     * Null until selectSex first runs, which happens only after loadDataRunnable has data;
     * isNonRemovable returns false while it is null.
     */
    private Sex currentSex;
    /**
     * Ids of accessories flagged is_default == 1 per sex, filled by loadDataRunnable and used by
     * selectSex and the no-saved-avatar path to build a starting selection.
     */
    private List<Long> maleDefaultIds;
    private List<Long> femaleDefaultIds;

    /**
     * Created on the UI thread in onCreate, so the zoom runnables it posts run on the UI thread.
     */
    private Handler handler;
    /**
     * Delay before the next repeated zoom step. Only lifting a finger sets it to defaultZoomDelay;
     * before the first release it still holds the int default of 0.
     */
    private int zoomRepeatDelay;
    private final int defaultZoomDelay = 250;

    // Keeps zooming out while the button is held, shortening the delay between steps
    private Runnable zoomOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeats only while zoom returns true. The delay shrinks by 10 ms until that would
            // leave less than 10, then by 1 ms down to a floor of 2 ms. Starting from 250: 240,
            // 230, ..., 20, 10, then 9, 8, ..., 2, and 2 from then on.
            if (avatarSurfaceView.zoom(0.95f)) {
                if (zoomRepeatDelay - 10 < 10) {
                    zoomRepeatDelay = Math.max(zoomRepeatDelay - 1, 2);
                } else {
                    zoomRepeatDelay = Math.max(zoomRepeatDelay - 10, 10);
                }
                handler.postDelayed(this, zoomRepeatDelay);
            }
        }
    };

    // Keeps zooming in while the button is held, shortening the delay between steps
    private Runnable zoomInRunnable = new Runnable() {
        @Override
        public void run() {
            // Mirror of zoomOutRunnable with a 1.05 step factor; both share zoomRepeatDelay, so
            // the ramp applies to whichever button is held.
            if (avatarSurfaceView.zoom(1.05f)) {
                if (zoomRepeatDelay - 10 < 10) {
                    zoomRepeatDelay = Math.max(zoomRepeatDelay - 1, 2);
                } else {
                    zoomRepeatDelay = Math.max(zoomRepeatDelay - 10, 10);
                }
                handler.postDelayed(this, zoomRepeatDelay);
            }
        }
    };

    /**
     * Builds the screen and wires every listener, then submits loadDataRunnable. When
     * CommonApplication reports no usable connection it finishes at once and skips all setup,
     * which is why onDestroy and onStop null-check the fields they touch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fades the screen in; onPause applies the same animation pair again when the screen is
        // left.
        overridePendingTransition(R.anim.dialog_fadein,
                R.anim.dialog_fadeout);

        setContentView(R.layout.activity_avatar_builder_layout);

        if (!CommonApplication.isOnlineWithData()) {
            finish();
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            observers = new HashSet<>();

            handler = new Handler();

            maleDefaultIds = new ArrayList<>();
            femaleDefaultIds = new ArrayList<>();

            purchaseConfirmDialog = new YesNoDialog(this, R.string.empty_string,
                    R.string.empty_string);
            notEnoughDiamondsDialog = new YesNoDialog(this,
                    R.string.not_enough_diamonds,
                    R.string.buy_more_diamonds);

            // Race codes stored under this preference: 0 white, 1 black, 2 asian, 3 latin, the
            // same codes listenerForRace in showSexRaceDialog writes. An absent value (-1) or any
            // other number falls back to white.
            int choosedRace = CommonApplication.getInstance().preferences.getInt(
                    getString(R.string.choose_avatar_selected_race), -1);

            if (choosedRace == -1)
                currentRace = Race.white;
            else if (choosedRace == 0)
                currentRace = Race.white;
            else if (choosedRace == 1)
                currentRace = Race.black;
            else if (choosedRace == 2)
                currentRace = Race.asian;
            else if (choosedRace == 3)
                currentRace = Race.latin;
            else
                currentRace = Race.white;

            // Confirming closes this screen with result code 5 for the caller; cancelling leaves
            // everything as it is.
            notEnoughDiamondsDialog.addListener(new ConfirmListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    setResult(5);
                    finish();
                }
            });
            userDiamonds = CommonApplication.getInstance().mainResponse.diamonds;

            undoRedoManager = new UndoManager();

            progressBarLayout = (FrameLayout) findViewById(R.id.progressBarFrameLayout);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            showHideAccessoriesButton = (Button) findViewById(R.id.showHideAccessoriesButton);
            accessoriesListView = (ListView) findViewById(R.id.accessoriesListView);
            accessoryTypesSpacerView = findViewById(R.id.empty1);

            showHideSexButton = (Button) findViewById(R.id.showHideSexButton);
            sexLayout = (LinearLayout) findViewById(R.id.sexLayout);
            maleModeLabel = (TextView) findViewById(R.id.maleMode);
            femaleModeLabel = (TextView) findViewById(R.id.femaleMode);

            showHideAccessoryTypesButton = (Button) findViewById(R.id.showHideAccessoryTypesButton);
            accessoryTypesListView = (ListView) findViewById(R.id.accessoryTypesListView);
            emptyListView = findViewById(R.id.empty2);

            basketButton = (Button) findViewById(R.id.showHidePurchaseListButton);
            purchaseListView = (ListView) findViewById(R.id.purchaseListView);
            sumLabelButton = (Button) findViewById(R.id.sumLabel);

            sumValueLayout = (LinearLayout) findViewById(R.id.sumValueLayout);

            sumValueText = (TextView) findViewById(R.id.sumValue);

            purchaseButton = (Button) findViewById(R.id.purchaseButton);
            emptyPurchaseView = findViewById(R.id.empty3);
            useAvatarView = findViewById(R.id.use_avatar);

            showHideSetsButton = (Button) findViewById(R.id.showHideSetsButton);

            accessorySetsListView = (ListView) findViewById(R.id.accessorySetsListView);

            undoButton = (Button) findViewById(R.id.undo);
            redoButton = (Button) findViewById(R.id.redo);

            zoomInButton = (Button) findViewById(R.id.zoomInButton);
            zoomOutButton = (Button) findViewById(R.id.zoomOutButton);

            shareOnFbLayout = (LinearLayout) findViewById(R.id.shareOnFBlv);
            shareOnFbCheckBox = (CheckBox) findViewById(R.id.shareOnFBChk);

            // The share row starts hidden and unchecked and is shown only for users the
            // application marks as having the CUSTOMIZE_AVATAR story; BuyAccessoriesTask reads the
            // checkbox after a save.
            shareOnFbLayout.setVisibility(View.GONE);
            shareOnFbCheckBox.setChecked(false);

            // Tapping anywhere on the row flips the checkbox, so the whole row acts as its touch
            // target.
            shareOnFbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareOnFbCheckBox.isChecked())
                        shareOnFbCheckBox.setChecked(false);
                    else
                        shareOnFbCheckBox.setChecked(true);
                }
            });

            if (CommonApplication.getInstance().isFacebookUserWithStory(FacebookStories.CUSTOMIZE_AVATAR))
                shareOnFbLayout.setVisibility(View.VISIBLE);

            // Badge
            TextView newBadge = (TextView) findViewById(R.id.txtviewnew);

            newBadgeAnimation = new AnimatorSet2();

            // A zero-length animation sets the badge straight to 45 degrees. The scale animators
            // pulse from 1 to 1.2 over 500 ms and the alpha one goes 1, 0.65, 1 over 1000 ms, all
            // reversing and repeating forever until onStop stops the set.
            PropertyAnimator.ofFloat(newBadge, "rotation", new float[]
                    { 45 }).setDuration(0).start();
            PropertyAnimator scaleXAnimator = PropertyAnimator.ofFloat(newBadge, "scaleX", new float[]
                    { 1, 1.2f }).setDuration(500);
            scaleXAnimator.setRepeatMode(Animation.REVERSE);
            scaleXAnimator.setRepeatCount(Animation.INFINITE);
            PropertyAnimator scaleYAnimator = PropertyAnimator.ofFloat(newBadge, "scaleY", new float[]
                    { 1, 1.2f }).setDuration(500);
            scaleYAnimator.setRepeatMode(Animation.REVERSE);
            scaleYAnimator.setRepeatCount(Animation.INFINITE);
            PropertyAnimator alphaAnimator = PropertyAnimator.ofFloat(newBadge, "alpha", new float[]
                    { 1, 0.65f, 1 }).setDuration(1000);
            alphaAnimator.setRepeatMode(Animation.REVERSE);
            alphaAnimator.setRepeatCount(Animation.INFINITE);

            newBadgeAnimation.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            newBadgeAnimation.setDuration(2000);
            newBadgeAnimation.start();
            // END Badge

            zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Holding the button starts repeated zooming after 500 ms. Lifting it cancels
                    // any pending step, restores the 250 ms delay and makes one larger 0.9 step,
                    // so a quick tap zooms once by 0.9 and a long press zooms continuously and
                    // then once more on release. Returning true consumes every touch on the
                    // button.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.postDelayed(zoomOutRunnable, 500);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeCallbacks(zoomOutRunnable);
                        zoomRepeatDelay = defaultZoomDelay;
                        avatarSurfaceView.zoom(0.9f);
                    }
                    return true;
                }
            });

            zoomInButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same press-and-hold scheme as the zoom-out button, with repeated 1.05 steps
                    // and one final 1.1 step on release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.postDelayed(zoomInRunnable, 500);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeCallbacks(zoomInRunnable);
                        zoomRepeatDelay = defaultZoomDelay;
                        avatarSurfaceView.zoom(1.1f);
                    }
                    return true;
                }
            });

            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoRedoManager.undo();
                }
            });

            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoRedoManager.redo();
                }
            });

            // The manager reports each change of its stacks here, keeping the undo and redo
            // buttons enabled only when there is something to undo or redo.
            undoRedoManager.setListener(new UndoChangeListener() {
                @Override
                public void onUndoStateChanged() {
                    updateUndoRedoButtons();
                }
            });

            // Sets the buttons from the still-empty manager, so both start in the state canUndo
            // and canRedo report for no actions.
            updateUndoRedoButtons();

            showHideAccessoryTypesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleVisibility(accessoryTypesListView);
                    toggleVisibility(accessoryTypesSpacerView);
                }
            });

            showHideSexButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleVisibility(sexLayout);
                }
            });

            // Both sex labels call selectSex directly, which clears the undo history and replaces
            // the selection with that sex's defaults.
            maleModeLabel.setText(getString(R.string.male));
            maleModeLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectSex(Sex.MALE);
                }
            });

            femaleModeLabel.setText(getString(R.string.female));
            femaleModeLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectSex(Sex.FEMALE);
                }
            });

            basketButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Toggles the three basket views independently, so each ends in the opposite
                    // of whatever visibility it had; updateBasketButtons forces them into the
                    // empty-basket layout when the basket has no items.
                    toggleVisibility(purchaseListView);
                    toggleVisibility(purchaseButton);
                    toggleVisibility(emptyPurchaseView);
                }
            });

            sumLabelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleVisibility(sumValueLayout);
                }
            });

            showHideSetsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleVisibility(accessorySetsListView);
                    // The spacer emptyListView becomes visible only when both the sets list and
                    // the accessories list are hidden.
                    if (accessorySetsListView.getVisibility() == View.GONE && accessoriesListView.getVisibility() == View.GONE)
                        emptyListView.setVisibility(View.VISIBLE);
                    else
                        emptyListView.setVisibility(View.GONE);
                }
            });

            showHideAccessoriesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleVisibility(accessoriesListView);
                    if (accessorySetsListView.getVisibility() == View.GONE && accessoriesListView.getVisibility() == View.GONE)
                        emptyListView.setVisibility(View.VISIBLE);
                    else
                        emptyListView.setVisibility(View.GONE);
                }
            });

            purchaseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With enough diamonds the confirm dialog is refilled, otherwise the buy-more
                    // dialog appears. Listeners are cleared first because the same dialog object
                    // serves both buy buttons, so only the listener added here answers the
                    // confirmation.
                    if (basketTotal <= userDiamonds) {
                        purchaseConfirmDialog.clearListeners();
                        purchaseConfirmDialog.addListener(new ConfirmListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                executor.submit(new BuyAccessoriesTask(false));
                            }
                        });

                        // $1 becomes the diamond total and $2 the item count; a basket of two
                        // items costing 30 in total puts 30 and 2 into the text.
                        purchaseConfirmDialog.setTexts(
                                getString(R.string.buy_avatar_accessories),
                                getString(R.string.you_are_about_to_pay___diamonds_for___accessories_for_your_avatar)
                                        .replace("$1", String.valueOf(basketTotal))
                                        .replace("$2", String.valueOf(basketItems.size())));
                    } else
                        notEnoughDiamondsDialog.show();
                }
            });

            useAvatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saving also checks the balance. With items in the basket it asks for
                    // confirmation of the payment; with an empty basket nothing is charged, so the
                    // save task is submitted directly. The true flag makes BuyAccessoriesTask send
                    // the full selection and close the screen on success.
                    if (basketTotal <= userDiamonds) {
                        if (basketItems.size() > 0) {
                            purchaseConfirmDialog.clearListeners();
                            purchaseConfirmDialog.addListener(new ConfirmListener() {

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    executor.submit(new BuyAccessoriesTask(true));
                                }
                            });

                            purchaseConfirmDialog.setTexts(
                                    getString(R.string.buy_avatar_accessories),
                                    getString(R.string.you_are_about_to_pay___diamonds_for___accessories_for_your_avatar)
                                            .replace("$1", String.valueOf(basketTotal))
                                            .replace("$2", String.valueOf(basketItems.size())));
                        } else {
                            executor.submit(new BuyAccessoriesTask(true));
                        }
                    } else
                        notEnoughDiamondsDialog.show();

                }
            });

            // Created before the adapters below because both of them receive this map in their
            // constructors.
            accessoryLoadStates = new ConcurrentHashMap<>();

            accessoriesListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked accessory is compared with what is selected for its type, so one
                    // tap either changes that type's choice or acts on the current choice.
                    AccessoryResponse accessory = selectedAccessoryAdapter.getAccessory(position);
                    AccessoryResponse oldAccessory =
                            selectedAccessories.get(accessory.accessory_type_id);
                    // An empty slot or a different accessory becomes a swap that remembers the
                    // previous accessory for undo.
                    if (oldAccessory == null || !accessory.equals(oldAccessory)) {
                        undoRedoManager.add(new SwapAccessoryAction(accessory, oldAccessory));
                    } else {
                        // Tapping the accessory already worn: a default in a non-removable type
                        // stays put; a non-default in such a type is swapped back to the type's
                        // default; anything else becomes a SelectAccessoryAction, whose redo
                        // removes the type's entry and whose undo puts it back.
                        boolean nonRemovable = isNonRemovable(accessory, currentSex);
                        if (nonRemovable && accessory.is_default == 1)
                            return;
                        if (nonRemovable) {
                            Set<AccessoryResponse> typeAccessories;
                            if (currentSex == Sex.MALE)
                                typeAccessories = CommonApplication.getInstance().getMaleAccessories()
                                        .get(accessory.accessory_type_id);
                            else
                                typeAccessories = CommonApplication.getInstance().getFemaleAccessories()
                                        .get(accessory.accessory_type_id);
                            // Takes the first default found in the type's set; if the type has
                            // none, the loop ends and the SelectAccessoryAction below runs
                            // instead.
                            for (AccessoryResponse typeAccessory : typeAccessories) {
                                if (typeAccessory.is_default == 1) {
                                    undoRedoManager.add(new SwapAccessoryAction(typeAccessory, oldAccessory));
                                    return;
                                }
                            }
                        }
                        undoRedoManager.add(new SelectAccessoryAction(accessory));
                    }
                }
            });

            accessoryTypesListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switches the accessories list to the tapped type without touching the
                    // selection or the undo history.
                    selectAccessoryType(position);

                }
            });

            accessorySetsListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Replaces the whole selection with the tapped set; see selectAccessorySet.
                    selectAccessorySet(position);
                }
            });

            // The listeners registered above read these collections only when events arrive, by
            // which time onCreate has created them here.
            pictureCache = new ConcurrentHashMap<>();
            selectedAccessories = new HashMap<Long, AccessoryResponse>();
            basketItems = new ArrayList<>();
            purchasedIds = new HashSet<Long>();

            accessoryTypeAdapter = new AccessoryTypeListAdapter(this);
            accessorySetAdapter = new AccessorySetListAdapter(this);

            // Both adapters receive the shared load-state and picture maps plus the observers set,
            // and the first one also the selection and purchased ids, so refreshes triggered by
            // loaders or recalculateTotals show current data.
            selectedAccessoryAdapter =
                    new AccessoryListAdapter(this, accessoryLoadStates, pictureCache,
                            selectedAccessories, purchasedIds, observers);
            purchaseListAdapter =
                    new AccessoryListAdapter2(this, accessoryLoadStates, pictureCache, basketItems,
                            observers);

            // Handed to the purchase list adapter and called with one of its accessories. For a
            // non-removable type it swaps in the type's default unless the accessory already is
            // that default; otherwise it adds a SelectAccessoryAction, whose redo drops the type
            // from the selection and so from the next basket.
            purchaseListAdapter.setListener(new AccessoryListener() {

                @Override
                public void onAccessoryLoaded(AccessoryResponse accessory) {
                    Set<AccessoryResponse> typeAccessories;
                    if (currentSex == Sex.MALE)
                        typeAccessories = CommonApplication.getInstance().getMaleAccessories()
                                .get(accessory.accessory_type_id);
                    else
                        typeAccessories = CommonApplication.getInstance().getFemaleAccessories()
                                .get(accessory.accessory_type_id);
                    if (isNonRemovable(accessory, currentSex)) {
                        for (AccessoryResponse typeAccessory : typeAccessories) {
                            if (typeAccessory.is_default == 1) {
                                if (typeAccessory.id != accessory.id)
                                    undoRedoManager.add(new SwapAccessoryAction(typeAccessory, accessory));
                                return;
                            }
                        }
                    } else
                        undoRedoManager.add(new SelectAccessoryAction(accessory));
                }
            });

            // Both adapters are observers, so each picture load started afterwards refreshes both
            // lists.
            observers.add(selectedAccessoryAdapter);
            observers.add(purchaseListAdapter);
            // Counts selected accessories whose state is FINISHED. With 5 selected and 3 finished
            // the bar shows 3 of 5; once all 5 finish, or when nothing is selected (0 of 0), the
            // bar layout is hidden.
            observers.add(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    int total = selectedAccessories.size();
                    int progress = 0;
                    for (AccessoryResponse accessory : selectedAccessories.values()) {
                        AvatarLoadingState state = accessoryLoadStates.get(accessory);
                        if (state != null && state == AvatarLoadingState.FINISHED)
                            progress++;
                    }
                    // progress counts a subset of the selection, so it cannot exceed total; the
                    // last branch hides the bar just like the equal case.
                    if (progress < total) {
                        progressBarLayout.setVisibility(View.VISIBLE);
                        progressBar.setMax(total);
                        progressBar.setProgress(progress);
                    } else if (progress == total) {
                        progressBarLayout.setVisibility(View.GONE);
                    } else {
                        progressBarLayout.setVisibility(View.GONE);
                    }
                }
            });

            accessoriesListView.setAdapter(selectedAccessoryAdapter);
            accessoryTypesListView.setAdapter(accessoryTypeAdapter);
            accessorySetsListView.setAdapter(accessorySetAdapter);
            purchaseListView.setAdapter(purchaseListAdapter);

            // Created before the surface view so the view can be built around this exact list
            // instance.
            drawnAccessories = new ArrayList<AccessoryResponse>();
            currentSets = new ArrayList<>();

            rootLayout = (FrameLayout) findViewById(R.id.root);
            avatarSurfaceView = new AvatarBuilderSurfaceView(this, drawnAccessories, pictureCache);
            // Index 0 makes the surface view the first child of the FrameLayout, so all the
            // buttons and lists laid out in XML draw on top of it.
            rootLayout.addView(avatarSurfaceView, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Each zoom limit disables only the button that would push further past it; NORMAL
            // re-enables both.
            avatarSurfaceView.setZoomStateListener(new ZoomStateListener() {

                @Override
                public void onZoomStateChanged(ZoomStateListener.ZoomState zoomState) {
                    switch (zoomState) {
                        case MAXIMUM_REACHED:
                            zoomInButton.setEnabled(false);
                            zoomOutButton.setEnabled(true);
                            break;
                        case MINIMUM_REACHED:
                            zoomInButton.setEnabled(true);
                            zoomOutButton.setEnabled(false);
                            break;
                        default:
                            zoomInButton.setEnabled(true);
                            zoomOutButton.setEnabled(true);
                            break;
                    }
                }
            });

            // The basket label starts at zero items; recalculateTotals rewrites it with the real
            // count.
            basketButton.setText(getString(R.string.basket).replace("$1", String.valueOf(0)));

            // Loading runs on executor, the same service getExecutor returns, so network calls
            // stay off the UI thread.
            executor.submit(loadDataRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.dialog_fadein,
                R.anim.dialog_fadeout);
    }

    /**
     * Shows a cancelable dialog for choosing sex and race. Sex buttons call selectSex at once and
     * repaint the race buttons with sex-specific images; race buttons store the race code and dim
     * the other three. Dismissing by Proceed or by cancel applies the chosen race accessory.
     */
    private void showSexRaceDialog() {
        sexRaceDialog = new Dialog(AvatarBuilderActivity.this);
        sexRaceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sexRaceDialog.setCancelable(true);
        sexRaceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sexRaceDialog.setContentView(R.layout.choose_avatar_sex_race_dialog);

        final Button maleButton = (Button) sexRaceDialog
                .findViewById(R.id.btnSexMale);
        final Button femaleButton = (Button) sexRaceDialog
                .findViewById(R.id.btnSexFemale);

        final Button whiteButton = (Button) sexRaceDialog.findViewById(R.id.t1);
        final Button blackButton = (Button) sexRaceDialog.findViewById(R.id.t2);
        final Button asianButton = (Button) sexRaceDialog.findViewById(R.id.t3);
        final Button latinButton = (Button) sexRaceDialog.findViewById(R.id.t4);

        final Button proceedButton = (Button) sexRaceDialog
                .findViewById(R.id.btnProceed);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexRaceDialog.dismiss();
            }
        });

        View.OnClickListener listenerForSex = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.getId() == maleButton.getId()) {
                    selectSex(Sex.MALE);
                } else if (view.getId() == femaleButton.getId()) {
                    selectSex(Sex.FEMALE);
                }

                // Only the sex that is not currently chosen stays enabled, so the active sex
                // cannot be pressed again.
                femaleButton.setEnabled(currentSex == Sex.MALE);
                maleButton.setEnabled(!(currentSex == Sex.MALE));

                whiteButton.setBackgroundDrawable(getResources().getDrawable(
                        (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_white
                                : R.drawable.choose_avatar_first_dialog_select_race_female_white)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(
                        (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_black
                                : R.drawable.choose_avatar_first_dialog_select_race_female_black)));
                asianButton.setBackgroundDrawable(getResources().getDrawable(
                        (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_asian
                                : R.drawable.choose_avatar_first_dialog_select_race_female_asian)));
                latinButton.setBackgroundDrawable(getResources().getDrawable(
                        (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_latin
                                : R.drawable.choose_avatar_first_dialog_select_race_female_latin)));

                // Raises the current race button to full alpha after the backgrounds change; the
                // other race buttons keep the alpha they already had.
                if (currentRace == Race.white)
                    setRaceButtonSelected(whiteButton, true);
                else if (currentRace == Race.black)
                    setRaceButtonSelected(blackButton, true);
                else if (currentRace == Race.asian)
                    setRaceButtonSelected(asianButton, true);
                else if (currentRace == Race.latin)
                    setRaceButtonSelected(latinButton, true);

            }

        };

        View.OnClickListener listenerForRace = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each race button stores the same code that onCreate decodes (0 white, 1 black, 2
                // asian, 3 latin), then shows itself at full alpha and the others dimmed.
                if (view.getId() == whiteButton.getId()) {
                    currentRace = Race.white;
                    CommonApplication.getInstance().saveInt(
                            getString(R.string.choose_avatar_selected_race), 0);
                    setRaceButtonSelected(whiteButton, true);
                    setRaceButtonSelected(blackButton, false);
                    setRaceButtonSelected(asianButton, false);
                    setRaceButtonSelected(latinButton, false);

                } else if (view.getId() == blackButton.getId()) {
                    currentRace = Race.black;
                    CommonApplication.getInstance().saveInt(
                            getString(R.string.choose_avatar_selected_race), 1);
                    setRaceButtonSelected(whiteButton, false);
                    setRaceButtonSelected(blackButton, true);
                    setRaceButtonSelected(asianButton, false);
                    setRaceButtonSelected(latinButton, false);
                } else if (view.getId() == asianButton.getId()) {
                    currentRace = Race.asian;
                    CommonApplication.getInstance().saveInt(
                            getString(R.string.choose_avatar_selected_race), 2);
                    setRaceButtonSelected(whiteButton, false);
                    setRaceButtonSelected(blackButton, false);
                    setRaceButtonSelected(asianButton, true);
                    setRaceButtonSelected(latinButton, false);
                } else if (view.getId() == latinButton.getId()) {
                    currentRace = Race.latin;
                    CommonApplication.getInstance().saveInt(
                            getString(R.string.choose_avatar_selected_race), 3);
                    setRaceButtonSelected(whiteButton, false);
                    setRaceButtonSelected(blackButton, false);
                    setRaceButtonSelected(asianButton, false);
                    setRaceButtonSelected(latinButton, true);
                }

            }

        };

        maleButton.setOnClickListener(listenerForSex);
        femaleButton.setOnClickListener(listenerForSex);
        whiteButton.setOnClickListener(listenerForRace);
        blackButton.setOnClickListener(listenerForRace);
        asianButton.setOnClickListener(listenerForRace);
        latinButton.setOnClickListener(listenerForRace);

        // All four are dimmed first, then the stored race is raised to full alpha below, so one
        // button stands out.
        setRaceButtonSelected(whiteButton, false);
        setRaceButtonSelected(blackButton, false);
        setRaceButtonSelected(asianButton, false);
        setRaceButtonSelected(latinButton, false);

        // Same enable and background rules as listenerForSex, applied once for the sex current
        // when the dialog opens.
        femaleButton.setEnabled(currentSex == Sex.MALE);
        maleButton.setEnabled(!(currentSex == Sex.MALE));

        whiteButton
                .setBackgroundDrawable(getResources()
                        .getDrawable(
                                (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_white
                                        : R.drawable.choose_avatar_first_dialog_select_race_female_white)));
        blackButton
                .setBackgroundDrawable(getResources()
                        .getDrawable(
                                (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_black
                                        : R.drawable.choose_avatar_first_dialog_select_race_female_black)));
        asianButton
                .setBackgroundDrawable(getResources()
                        .getDrawable(
                                (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_asian
                                        : R.drawable.choose_avatar_first_dialog_select_race_female_asian)));
        latinButton
                .setBackgroundDrawable(getResources()
                        .getDrawable(
                                (currentSex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_latin
                                        : R.drawable.choose_avatar_first_dialog_select_race_female_latin)));

        if (currentRace == Race.white)
            setRaceButtonSelected(whiteButton, true);
        else if (currentRace == Race.black)
            setRaceButtonSelected(blackButton, true);
        else if (currentRace == Race.asian)
            setRaceButtonSelected(asianButton, true);
        else if (currentRace == Race.latin)
            setRaceButtonSelected(latinButton, true);

        sexRaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Storing white when no race was saved makes loadDataRunnable, which shows this
                // dialog only while the preference is -1, skip it next time.
                if (CommonApplication
                        .getInstance()
                        .preferences
                        .getInt(getString(R.string.choose_avatar_selected_race),
                                -1) == -1) {
                    CommonApplication.getInstance().saveInt(
                            getString(R.string.choose_avatar_selected_race), 0);
                }
                // Reloading the current sex clears undo history and resets the selection to that
                // sex's defaults before the race accessory is applied.
                selectSex(currentSex);
                // Race accessories are searched only in the first accessory type of the sex's
                // list. A match with getRaceAccessoryId is added as a swap with itself as the old
                // accessory, so undoing it leaves that accessory selected.
                List<AccessoryResponse> sexAccessories = (currentSex == Sex.MALE ? CommonApplication
                        .getInstance().getAccessoryTypes().maleAccessoryTypesResponse
                        .get(0).accessoriesResponse : CommonApplication
                        .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse
                        .get(0).accessoriesResponse);
                for (AccessoryResponse accessory : sexAccessories) {
                    if (accessory.id == getRaceAccessoryId(accessory.accessory_sex, currentRace))
                        undoRedoManager.add(new SwapAccessoryAction(accessory,
                                accessory));
                }
            }
        });

        sexRaceDialog.show();
    }

    /**
     * The alpha animation runs from 0.5 to 1 when selected and from 1 to 0.5 otherwise; with a
     * zero duration the view jumps to the end value, so selected buttons end fully opaque and
     * others at half alpha. A repeat count of 0 makes the repeat mode irrelevant.
     */
    private void setRaceButtonSelected(View view, boolean selected) {
        PropertyAnimator animator = PropertyAnimator
                .ofFloat(view, "alpha", new float[]
                        {
                                (selected ? 0.5f : 1),
                                (!selected ? 0.5f : 1)
                        }).setDuration(0);

        animator.setRepeatMode(Animation.REVERSE);
        animator.setRepeatCount(0);
        animator.start();
    }

    // Id of the default skin accessory for the given sex and race
    private static int getRaceAccessoryId(AccessorySex sex, Race race) {
        // result stays 0 when sex is neither MALE nor FEMALE. Traced through the switches: FEMALE
        // with latin gives 46, MALE with white reaches default and gives 1.
        int result = 0;
        if (sex == AccessorySex.MALE) {
            switch (race) {
                case black:
                    result = 45;
                    break;
                case asian:
                    result = 49;
                    break;
                case latin:
                    result = 44;
                    break;
                default:
                    result = 1;
                    break;
            }
        } else if (sex == AccessorySex.FEMALE) {
            switch (race) {
                case black:
                    result = 47;
                    break;
                case asian:
                    result = 48;
                    break;
                case latin:
                    result = 46;
                    break;
                default:
                    result = 9;
                    break;
            }
        }
        return result;
    }

    /**
     * Reads the non-removable flag for the accessory's type from the map of the given sex; the
     * flag counts only when it equals 1, and a null sex gives false.
     */
    private boolean isNonRemovable(AccessoryResponse accessory, Sex sex) {
        if (sex == Sex.MALE) {
            AccessoryTypeResponse accessoryType = CommonApplication
                    .getInstance().getMaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
            return accessoryType.non_removable_male == 1;
        } else if (sex == Sex.FEMALE) {
            AccessoryTypeResponse accessoryType = CommonApplication
                    .getInstance().getFemaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
            return accessoryType.non_removable_female == 1;
        }
        return false;
    }

    /**
     * Clears undo history and selection, then, if accessory data is loaded, shows that sex's
     * types, selects the first one, selects every default accessory of the sex and starts a
     * PictureLoader for each. Sets are filtered to the same sex.
     */
    private void selectSex(Sex sex) {
        currentSex = sex;
        undoRedoManager.clear();
        selectedAccessories.clear();

        switch (sex) {
            case MALE:
                setSexLabelSelected(maleModeLabel, true);
                setSexLabelSelected(femaleModeLabel, false);
                if (CommonApplication
                        .getInstance().getAccessoryTypes() != null
                        && CommonApplication
                        .getInstance().getAccessoryTypes().maleAccessoryTypesResponse != null) {
                    accessoryTypeAdapter.setAccessoryTypes(CommonApplication
                            .getInstance().getAccessoryTypes().maleAccessoryTypesResponse);
                    // The male branch first hands the set adapter every set, then replaces them
                    // with the male-only currentSets further down.
                    accessorySetAdapter.setAccessorySets(CommonApplication.getInstance().getAccessoryTypes().accessorySetsResponse);
                    selectAccessoryType(0);
                    accessoryTypesListView.setSelection(0);
                    // Default ids come from maleDefaultIds, so before loadDataRunnable fills it
                    // this loop selects nothing.
                    for (AccessoryTypeResponse accessoryType : CommonApplication
                            .getInstance().getAccessoryTypes().maleAccessoryTypesResponse)
                        for (AccessoryResponse accessory : accessoryType.accessoriesResponse)
                            if (maleDefaultIds.contains(accessory.id)) {
                                selectedAccessories.put(accessory.accessory_type_id, accessory);
                                executor.submit(new PictureLoader(accessory, this, pictureCache,
                                        accessoryLoadStates, observers));
                            }
                    // currentSets gets a fresh list instead of being cleared.
                    currentSets = new ArrayList<>();
                    for (AccessorySetResponse set : CommonApplication.getInstance()
                            .getAccessoryTypes().accessorySetsResponse)
                        if (set.accessory_sex == AccessorySex.MALE)
                            currentSets.add(set);
                    accessorySetAdapter.setAccessorySets(currentSets);

                }
                break;
            case FEMALE:
                setSexLabelSelected(femaleModeLabel, true);
                setSexLabelSelected(maleModeLabel, false);
                if (CommonApplication
                        .getInstance().getAccessoryTypes() != null
                        && CommonApplication
                        .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse != null) {
                    accessoryTypeAdapter.setAccessoryTypes(CommonApplication
                            .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse);
                    selectAccessoryType(0);
                    accessoryTypesListView.setSelection(0);
                    for (AccessoryTypeResponse accessoryType : CommonApplication
                            .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse)
                        for (AccessoryResponse accessory : accessoryType.accessoriesResponse)
                            if (femaleDefaultIds.contains(accessory.id)) {
                                selectedAccessories.put(accessory.accessory_type_id, accessory);
                                executor.submit(new PictureLoader(accessory, this, pictureCache,
                                        accessoryLoadStates, observers));
                            }
                    currentSets = new ArrayList<>();
                    for (AccessorySetResponse set : CommonApplication.getInstance()
                            .getAccessoryTypes().accessorySetsResponse)
                        if (set.accessory_sex == AccessorySex.FEMALE)
                            currentSets.add(set);
                    accessorySetAdapter.setAccessorySets(currentSets);
                }
                break;
        }
        // Runs even when data is missing, so the basket label and the drawn list reflect the
        // emptied selection.
        recalculateTotals();
        accessoriesListView.setSelection(0);
    }

    /**
     * Selected and unselected sex labels use the same background selectors and text colors as the
     * accessory type list items.
     */
    private void setSexLabelSelected(TextView label, boolean selected) {
        if (selected) {
            label.setBackgroundResource(R.drawable.accessory_type_item_selected_background_selector);

            label.setTextColor(getResources().getColor(
                    R.color.avatar_builder_accessory_type_list_item_text_color_selected));
        } else {
            label.setBackgroundResource(R.drawable.accessory_type_item_background_selector);

            label.setTextColor(getResources().getColor(
                    R.color.avatar_builder_accessory_type_list_item_text_color));
        }
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
     */
    private void toggleVisibility(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void updateUndoRedoButtons() {
        undoButton.setEnabled(undoRedoManager.canUndo());
        redoButton.setEnabled(undoRedoManager.canRedo());
    }

    /**
     * An empty basket disables its button and forces the list and purchase button hidden with the
     * empty view shown; a non-empty basket only re-enables the button and leaves the user's chosen
     * visibility alone.
     */
    private void updateBasketButtons() {
        if (basketItems.size() == 0) {
            basketButton.setEnabled(false);
            purchaseListView.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
            emptyPurchaseView.setVisibility(View.VISIBLE);
        } else {
            basketButton.setEnabled(true);
        }
    }

    /**
     * Recomputes everything derived from selectedAccessories. Example: selected prices 0, 20
     * (already purchased), 15 and 10 give a basket of two items totalling 25 and a label count of
     * 2.
     */
    private void recalculateTotals() {
        // Any selection change deselects the highlighted set; selectAccessorySet sets its index
        // again after calling this.
        accessorySetAdapter.setSelectedIndex(-1);
        basketTotal = 0;
        basketItems.clear();

        int count = 0;
        Iterator<AccessoryResponse> iterator = selectedAccessories.values().iterator();
        while (iterator.hasNext()) {
            AccessoryResponse accessory = iterator.next();
            // Free items and already-purchased ids never enter the basket or the total.
            if (!purchasedIds.contains(accessory.id) && accessory.price > 0) {
                basketItems.add(accessory);
                basketTotal += accessory.price;
                count++;
            }
        }

        basketButton.setText(getString(R.string.basket).replace("$1", String.valueOf(count)));

        sumValueText.setText(NumberFormatter.format(basketTotal));

        updateBasketButtons();

        purchaseListAdapter.notifyDataSetChanged();

        selectedAccessoryAdapter.notifyDataSetChanged();

        // drawnAccessories is refilled in ascending z_order; Collections.sort is stable, so equal
        // z_order values keep the map's iteration order.
        drawnAccessories.clear();
        drawnAccessories.addAll(selectedAccessories.values());
        Collections.sort(drawnAccessories, new Comparator<AccessoryResponse>() {
            @Override
            public int compare(AccessoryResponse first, AccessoryResponse second) {
                return compareZOrder(first, second);
            }

            public int compareZOrder(AccessoryResponse first, AccessoryResponse second) {
                return Integer.valueOf(first.z_order).compareTo(second.z_order);
            }
        });
    }

    /**
     * Built with no old accessory and no replacedAccessories, so redo (revert) only removes the
     * accessory's type entry and undo (apply) puts the accessory back and drops its excluded
     * types.
     */
    class SelectAccessoryAction extends AccessoryChangeAction {

        public SelectAccessoryAction(AccessoryResponse accessory) {
            super(accessory, null);
        }

        @Override
        public void undo() {
            apply();
        }

        @Override
        public void redo() {
            revert();
        }
    }

    /**
     * Replaces the accessory of one type, with redo applying the new one and undo restoring the
     * old one and anything the new one pushed out.
     */
    class SwapAccessoryAction extends AccessoryChangeAction {

        public SwapAccessoryAction(AccessoryResponse newAccessory, AccessoryResponse oldAccessory) {
            super(newAccessory, oldAccessory);
            // Taken at construction, before the new accessory is put, so it records the
            // accessories in excluded types that apply will remove.
            replacedAccessories = collectExcludedAccessories(newAccessory, selectedAccessories);
        }

        @Override
        public void undo() {
            revert();
        }

        @Override
        public void redo() {
            apply();
        }
    }

    /**
     * Shared apply and revert logic over the activity's selectedAccessories; subclasses choose
     * which of the two undo and redo call.
     */
    abstract class AccessoryChangeAction implements UndoableAction {

        private final AccessoryResponse newAccessory;
        private final AccessoryResponse oldAccessory;
        protected Set<AccessoryResponse> replacedAccessories;

        public AccessoryChangeAction(AccessoryResponse newAccessory, AccessoryResponse oldAccessory) {
            this.newAccessory = newAccessory;
            this.oldAccessory = oldAccessory;
        }

        /**
         * Putting the accessory first and then removing its excluded types keeps the selection
         * free of type combinations the accessory's type forbids.
         */
        public void apply() {
            selectedAccessories.put(newAccessory.accessory_type_id, newAccessory);
            removeExcludedAccessories(newAccessory, selectedAccessories);
            recalculateTotals();
        }

        /**
         * Order matters: the new accessory goes, the pushed-out accessories return, then the old
         * accessory returns and its own exclusions are enforced last, so a restored accessory that
         * conflicts with the old one is removed again.
         */
        public void revert() {
            selectedAccessories.remove(newAccessory.accessory_type_id);
            if (replacedAccessories != null)
                for (AccessoryResponse accessory : replacedAccessories)
                    selectedAccessories.put(accessory.accessory_type_id, accessory);
            if (oldAccessory != null) {
                selectedAccessories.put(oldAccessory.accessory_type_id, oldAccessory);
                removeExcludedAccessories(oldAccessory, selectedAccessories);
            }
            recalculateTotals();
        }

        /**
         * The exclusion list comes from the accessory's type in the map for its sex; any sex other
         * than MALE uses the female map and list. Each listed type id is removed from the given
         * map.
         */
        private void removeExcludedAccessories(AccessoryResponse accessory,
                Map<Long, AccessoryResponse> selectedAccessories) {
            Set<Long> excludedIds = null;
            if (accessory.accessory_sex == AccessorySex.MALE) {
                AccessoryTypeResponse type = CommonApplication
                        .getInstance().getMaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
                excludedIds = type.client_exclude_male_accessory_type_ids;
            } else {
                AccessoryTypeResponse type = CommonApplication
                        .getInstance().getFemaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
                excludedIds = type.client_exclude_female_accessory_type_ids;
            }
            for (Long id : excludedIds) {
                selectedAccessories.remove(id);
            }
        }

        /**
         * Same type and sex lookup as removeExcludedAccessories, but instead of removing it
         * collects the accessories currently held under the excluded type ids, skipping empty
         * slots.
         */
        protected Set<AccessoryResponse> collectExcludedAccessories(AccessoryResponse accessory,
                Map<Long, AccessoryResponse> selectedAccessories) {
            Set<AccessoryResponse> excluded = new HashSet<AccessoryResponse>();
            Set<Long> excludedIds = null;
            if (accessory.accessory_sex == AccessorySex.MALE) {
                AccessoryTypeResponse type = CommonApplication
                        .getInstance().getMaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
                excludedIds = type.client_exclude_male_accessory_type_ids;
            } else {
                AccessoryTypeResponse type = CommonApplication
                        .getInstance().getFemaleAccessoryTypes().get(Long.valueOf(accessory.accessory_type_id));
                excludedIds = type.client_exclude_female_accessory_type_ids;
            }
            for (Long id : excludedIds) {
                AccessoryResponse old = selectedAccessories.get(id);
                if (old != null)
                    excluded.add(old);
            }
            return excluded;
        }
    }

    /**
     * Clears undo history and selection, then selects each accessory of the current sex whose id
     * is in ids and starts its image load; ids belonging to the other sex find no match and are
     * ignored.
     */
    private void selectAccessoriesByIds(Set<Long> ids) {
        undoRedoManager.clear();
        selectedAccessories.clear();

        List<AccessoryTypeResponse> accessoryTypes;
        if (currentSex == Sex.MALE)
            accessoryTypes = CommonApplication
                    .getInstance().getAccessoryTypes().maleAccessoryTypesResponse;
        else
            accessoryTypes = CommonApplication
                    .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse;

        for (AccessoryTypeResponse accessoryType : accessoryTypes)
            for (AccessoryResponse accessory : accessoryType.accessoriesResponse)
                if (ids.contains(accessory.id)) {
                    selectedAccessories.put(accessory.accessory_type_id, accessory);
                    executor.submit(new PictureLoader(accessory, this, pictureCache,
                            accessoryLoadStates, observers));
                }

        recalculateTotals();
    }

    /**
     * Highlights the type, points the accessories list at its accessories and scrolls that list
     * back to the top.
     */
    private void selectAccessoryType(int position) {
        accessoryTypeAdapter.setSelectedIndex(position);
        selectedAccessoryAdapter.setAccessoryType(accessoryTypeAdapter.getAccessoryType(position));
        accessoriesListView.setSelection(0);
    }

    /**
     * Replaces the selection with every accessory whose accessory_set_ids contain the set's id,
     * taking accessories from the set's own sex; accessories with null set ids are skipped.
     */
    private void selectAccessorySet(int position) {
        AccessorySetResponse set = accessorySetAdapter.getAccessorySet(position);
        undoRedoManager.clear();
        selectedAccessories.clear();

        List<AccessoryTypeResponse> accessoryTypes;
        if (set.accessory_sex == AccessorySex.MALE)
            accessoryTypes = CommonApplication
                    .getInstance().getAccessoryTypes().maleAccessoryTypesResponse;
        else
            accessoryTypes = CommonApplication
                    .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse;

        for (AccessoryTypeResponse accessoryType : accessoryTypes)
            for (AccessoryResponse accessory : accessoryType.accessoriesResponse)
                if (accessory.accessory_set_ids != null && accessory.accessory_set_ids.contains(set.id)) {
                    selectedAccessories.put(accessory.accessory_type_id, accessory);
                    executor.submit(new PictureLoader(accessory, this, pictureCache,
                            accessoryLoadStates, observers));
                    // Each set member is already in the map when its SwapAccessoryAction is built,
                    // so collectExcludedAccessories sees the members placed so far.
                    undoRedoManager.add(new SwapAccessoryAction(accessory, accessory));
                }

        recalculateTotals();

        // Must follow recalculateTotals, which resets the set index to -1.
        accessorySetAdapter.setSelectedIndex(position);
    }

    /**
     * A null response, or one with a null list, leaves purchasedIds empty, so every priced
     * selected accessory counts toward the basket.
     */
    private void updatePurchasedIds(AccessoriesPurchasedResponse response) {
        purchasedIds.clear();
        if (response != null && response.accessoriesPurchasedResponse != null) {
            purchasedIds.addAll(response.accessoriesPurchasedResponse);
        }
        recalculateTotals();
    }

    /**
     * toString gives the lower-case name. The declaration order (white, asian, latin, black)
     * differs from the stored preference codes, so ordinals cannot be used in place of those
     * codes.
     */
    public enum Race {
        white("white"),
        asian("asian"),
        latin("latin"),
        black("black");

        private final String type;

        Race(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * The two editing modes; each selects its own type list, default ids, sets and accessory maps.
     */
    enum Sex {
        MALE,
        FEMALE
    }

    /**
     * Runs on the executor. It fetches accessory types if the application has none cached,
     * collects default ids, then fetches purchased ids and saved accessories, and finally builds
     * the starting avatar on the UI thread. Any failed request stores itself as retryRunnable and
     * shows the network error dialog.
     */
    private Runnable loadDataRunnable = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(showProgressBarRunnable);

            // Accessory types are cached on CommonApplication, so a later visit skips this
            // request.
            if (CommonApplication.getInstance().getAccessoryTypes() == null) {
                final GetAccessoriesListRequest getAccessoriesListRequest =
                        new GetAccessoriesListRequest(
                                CommonApplication.getInstance().mainResponse.access_code);

                final Pair accessoriesResponse = getAccessoriesListRequest.call();

                if (accessoriesResponse.first == null
                        || AccessoryTypesResponse.AccessoryTypesResponseCode
                                .valueOf(((AccessoryTypesResponse) accessoriesResponse.first).code)
                                != AccessoryTypesResponse.AccessoryTypesResponseCode.SUCCESS) {
                    // Stops here without hiding the progress bar; the error dialog is posted
                    // instead.
                    retryRunnable = this;
                    runOnUiThread(showNetworkErrorDialogRunnable);
                    return;
                } else
                    CommonApplication.setAccessoryTypes((AccessoryTypesResponse) accessoriesResponse.first);
            }

            runOnUiThread(hideProgressBarRunnable);

            if (CommonApplication.getInstance().getAccessoryTypes() != null) {

                // The lists are appended to, not cleared; a repeated run adds ids again, which
                // selectSex and selectAccessoriesByIds tolerate because they only test membership.
                collectDefaultAccessoryIds(CommonApplication
                        .getInstance().getAccessoryTypes().maleAccessoryTypesResponse, maleDefaultIds);
                collectDefaultAccessoryIds(CommonApplication
                        .getInstance().getAccessoryTypes().femaleAccessoryTypesResponse, femaleDefaultIds);

                // The saved selection is requested only after purchased ids succeed, and a failure
                // of either leads to the same error dialog.
                final Pair purchasedResponse =
                        new GetPurchasedAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code).call();

                boolean success =
                        purchasedResponse.first != null
                                && AccessoriesPurchasedResponse.AccessoriesPurchasedResponseCode.valueOf(
                                        ((AccessoriesPurchasedResponse) purchasedResponse.first).code).equals(
                                        AccessoriesPurchasedResponse.AccessoriesPurchasedResponseCode.SUCCESS);

                if (success) {
                    final Pair savedResponse =
                            new GetSavedAccessoriesListRequest(CommonApplication.getInstance().mainResponse.access_code).call();

                    success =
                            savedResponse.first != null
                                    && AccessoriesSavedResponse.AccessoriesSavedResponseCode.valueOf(
                                            ((AccessoriesSavedResponse) savedResponse.first).code)
                                            .equals(AccessoriesSavedResponse.AccessoriesSavedResponseCode.SUCCESS);

                    if (success) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The sex follows the saved data: male when a male selection
                                // exists, female when only a female one does, and male when
                                // nothing is saved.
                                AccessoriesSavedResponse saved = (AccessoriesSavedResponse) savedResponse.first;
                                Sex sex = null;
                                if (saved.maleAccessoriesSavedResponse != null || saved.femaleAccessoriesSavedResponse != null) {
                                    if (saved.maleAccessoriesSavedResponse == null) {
                                        sex = Sex.FEMALE;
                                    } else {
                                        sex = Sex.MALE;
                                    }
                                }
                                selectSex(sex == null ? Sex.MALE : sex);

                                updatePurchasedIds((AccessoriesPurchasedResponse) purchasedResponse.first);

                                // Without a saved avatar the current sex's defaults are selected
                                // again through selectAccessoriesByIds, which also recalculates
                                // the basket with the purchased ids loaded just before.
                                if (saved.maleAccessoriesSavedResponse == null
                                        && saved.femaleAccessoriesSavedResponse == null)
                                    selectAccessoriesByIds(new HashSet<Long>(currentSex == Sex.MALE ? maleDefaultIds
                                            : femaleDefaultIds));
                                else if (saved.maleAccessoriesSavedResponse != null)
                                    selectAccessoriesByIds(new HashSet<Long>(saved.maleAccessoriesSavedResponse));
                                else if (saved.femaleAccessoriesSavedResponse != null)
                                    selectAccessoriesByIds(new HashSet<Long>(saved.femaleAccessoriesSavedResponse));

                                // The first-time sex/race dialog appears only while no race is
                                // stored and the activity is not finishing.
                                if (!isFinishing()) {
                                    int choosedRace = CommonApplication
                                            .getInstance()
                                            .preferences
                                            .getInt(getString(R.string.choose_avatar_selected_race),
                                                    -1);
                                    if (choosedRace == -1)
                                        showSexRaceDialog();
                                }
                            }
                        });
                    } else {
                        retryRunnable = this;
                        runOnUiThread(showNetworkErrorDialogRunnable);
                    }

                } else {
                    retryRunnable = this;
                    runOnUiThread(showNetworkErrorDialogRunnable);
                }
            }
        }
    };

    /**
     * Appends the id of every accessory with is_default == 1 across all given types.
     */
    private void collectDefaultAccessoryIds(List<AccessoryTypeResponse> accessoryTypes, List<Long> ids) {
        for (AccessoryTypeResponse accessoryType : accessoryTypes)
            for (AccessoryResponse accessory : accessoryType.accessoriesResponse) {
                if (accessory.is_default == 1)
                    ids.add(accessory.id);
            }
    }

    /**
     * Returns the cached picture and bounds for an accessory id, or null when nothing usable is
     * stored. Each id has two private files, the picture under the id and the bounds under the id
     * plus "_rect", and a stored version in preferences.
     */
    public static Pair<Picture, Rectangle> loadCachedPicture(Context context, long id, int version) {
        int cachedVersion = getCachedVersion(id);
        // A newer server version invalidates the cache: stored 3 and requested 4 deletes both
        // files, so the existence check below fails and null is returned, which makes
        // PictureLoader download again. An unknown stored version (-1) never deletes.
        if (cachedVersion != -1 && version > cachedVersion) {
            context.deleteFile(String.valueOf(id));
            context.deleteFile(String.valueOf(id) + "_rect");
        }
        // Presence is checked only for the picture file; any read or deserialization error is
        // printed and ends in null.
        if (Arrays.asList(context.fileList()).contains(String.valueOf(id))) {
            try {
                ObjectInputStream inputStream =
                        new ObjectInputStream(context.openFileInput(String.valueOf(id) + "_rect"));
                Rectangle bounds = (Rectangle) inputStream.readObject();
                inputStream.close();
                return new Pair<Picture, Rectangle>(Picture.createFromStream(context
                        .openFileInput(String.valueOf(id))), bounds);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Records the version in preferences, then writes the picture file and the serialized bounds
     * file that loadCachedPicture reads; I/O errors are printed and swallowed.
     */
    public static void saveCachedPicture(Context context, long id,
            Pair<Picture, Rectangle> picture, int version) {
        try {
            setCachedVersion(id, version);
            FileOutputStream outputStream =
                    context.openFileOutput(String.valueOf(id), Context.MODE_PRIVATE);
            picture.first.writeToStream(outputStream);
            outputStream.close();
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(context.openFileOutput(String.valueOf(id) + "_rect",
                            Context.MODE_PRIVATE));
            objectOutputStream.writeObject(picture.second);
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the activity's executor to other classes.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Draws a recorded Picture shifted so that its stored bounds start at the drawable's origin;
     * alpha and color filters are ignored.
     */
    public static class PictureDrawable extends Drawable {

        private final Picture picture;
        private final RectF bounds;

        public PictureDrawable(Picture picture, Rectangle bounds) {
            this.picture = picture;
            this.bounds = toRectF(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) {
                canvas.save();
                // Translating by minus left and top maps the bounds' corner to 0,0; bounds
                // starting at 10,20 shift the drawing 10 left and 20 up.
                if (bounds != null) {
                    canvas.translate(-bounds.left, -bounds.top);
                }
                canvas.drawPicture(picture);
                canvas.restore();
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public int getIntrinsicWidth() {
            // Size comes from the bounds when present, otherwise from the picture, and is -1 when
            // neither exists.
            return (int) (bounds == null ? (picture != null ? picture.getWidth() : -1) : bounds
                    .width());
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (bounds == null ? (picture != null ? picture.getHeight() : -1) : bounds
                    .height());
        }
    }

    /**
     * Executor task that loads one accessory's picture, from the file cache or the network, into
     * the shared maps and notifies its observers on the UI thread.
     */
    public static class PictureLoader extends Observable implements Runnable {

        private final AccessoryResponse accessory;
        private final Map<AccessoryResponse, AvatarLoadingState> loadingStates;
        private final Map<AccessoryResponse, Pair<Picture, Rectangle>> pictures;
        private final AvatarBuilderActivity activity;

        public PictureLoader(AccessoryResponse accessory, AvatarBuilderActivity activity,
                Map<AccessoryResponse, Pair<Picture, Rectangle>> pictures,
                Map<AccessoryResponse, AvatarLoadingState> loadingStates, Set<Observer> observers) {
            this.accessory = accessory;
            this.activity = activity;
            this.pictures = pictures;
            this.loadingStates = loadingStates;

            // Observers are copied now, so the set can change afterwards without affecting this
            // loader.
            Iterator<Observer> iterator = observers.iterator();
            while (iterator.hasNext())
                addObserver(iterator.next());
        }

        @Override
        public void run() {
            // An early notification lets observers refresh before loading starts.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setChanged();
                    notifyObservers();
                }
            });

            AvatarLoadingState state = loadingStates.get(accessory);

            boolean loaded = false;

            // Only an accessory with no state or NOT_STARTED is loaded, so a loader for an
            // accessory already STARTED or FINISHED does nothing but drop its observers.
            if (state == null || state == AvatarLoadingState.NOT_STARTED) {
                loadingStates.put(accessory, AvatarLoadingState.STARTED);

                Pair<Picture, Rectangle> p =
                        loadCachedPicture(activity, accessory.id, accessory.version);

                // The network is used only on a cache miss, and a downloaded picture is written to
                // the cache with the accessory's version.
                if (p == null) {
                    GetAccessoryImageRequest getAccessoryImageRequest =
                            new GetAccessoryImageRequest(accessory.id);
                    p = toPictureWithBounds((CachedPicture) getAccessoryImageRequest.call().first);
                    // A failed download resets the state to NOT_STARTED, so a later loader for the
                    // same accessory tries again.
                    if (p == null)
                        loadingStates.put(accessory, AvatarLoadingState.NOT_STARTED);
                    else
                        saveCachedPicture(activity, accessory.id, p, accessory.version);
                }

                // The picture is stored before the state becomes FINISHED, so an observer counting
                // FINISHED entries can find its picture in the map.
                if (p != null) {
                    pictures.put(accessory, p);
                    loadingStates.put(accessory, AvatarLoadingState.FINISHED);
                    loaded = true;

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setChanged();
                            notifyObservers();
                            // Observers are removed only after this final notification, which runs
                            // on the UI thread.
                            deleteObservers();
                        }
                    });
                }
            }

            if (!loaded) {
                deleteObservers();
            }
        }
    }

    /**
     * Converts a downloaded CachedPicture into the pair form used by the caches; null stays null.
     */
    public static Pair<Picture, Rectangle> toPictureWithBounds(CachedPicture picture) {
        return picture == null ? null
                : new Pair<Picture, Rectangle>(picture.getPicture(), toRectangle(picture.getBounds()));
    }

    private static Rectangle toRectangle(RectF rect) {
        return rect == null ? null : new Rectangle(rect);
    }

    /**
     * Converts width and height back into right and bottom: x 10, y 20, width 100, height 50 gives
     * RectF(10, 20, 110, 70).
     */
    private static RectF toRectF(Rectangle rect) {
        return rect == null ? null : new RectF(rect.x, rect.y, rect.x + rect.width, rect.y
                + rect.height);
    }

    /**
     * Serializable bounds stored in the "_rect" cache files; the fixed serialVersionUID lets
     * existing files keep deserializing as long as the fields stay compatible.
     */
    public static class Rectangle implements Serializable {
        private static final long serialVersionUID = 1L;

        public float x, y, width, height;

        public Rectangle(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Stores the corner plus size, so RectF(10, 20, 110, 70) becomes x 10, y 20, width 100,
         * height 50.
         */
        public Rectangle(RectF rect) {
            this.x = rect.left;
            this.y = rect.top;
            this.width = rect.right - rect.left;
            this.height = rect.bottom - rect.top;
        }
    }

    /**
     * Stored versions live in the "AvatarBuilderFile" preferences keyed by the id as a string; -1
     * means nothing is recorded.
     */
    private static int getCachedVersion(long id) {
        SharedPreferences settings =
                CommonApplication.getInstance().getSharedPreferences("AvatarBuilderFile",
                        Context.MODE_PRIVATE);
        return settings.getInt(String.valueOf(id), -1);
    }

    private static void setCachedVersion(long id, int version) {
        SharedPreferences settings =
                CommonApplication.getInstance().getSharedPreferences("AvatarBuilderFile",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(String.valueOf(id), version);
        // commit writes synchronously, so the version is stored before the cache files are
        // written.
        edit.commit();
    }

    /**
     * Each dialog is hidden, cancelled and dropped; the null checks cover the early finish in
     * onCreate where they were never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseConfirmDialog != null) {
            purchaseConfirmDialog.hide();
            purchaseConfirmDialog.cancel();
            purchaseConfirmDialog = null;
        }

        if (notEnoughDiamondsDialog != null) {
            notEnoughDiamondsDialog.hide();
            notEnoughDiamondsDialog.cancel();
            notEnoughDiamondsDialog = null;
        }

        if (sexRaceDialog != null) {
            sexRaceDialog.hide();
            sexRaceDialog.cancel();
            sexRaceDialog = null;
        }
    }

    /**
     * Stops the endless badge pulse while the screen is not visible; the null check covers the
     * early finish in onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (newBadgeAnimation != null)
            newBadgeAnimation.stop();
    }

    /**
     * Result code 12 is set only when the intent extra byUserProfile is true; otherwise the caller
     * gets the default result.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("byUserProfile", false))
            setResult(12);
        finish();
    }

    /**
     * Runnable that buys the basket and, when saveAsAvatar is true, also saves the selection, then
     * refreshes purchased ids and updates the screen.
     */
    class BuyAccessoriesTask implements Runnable {

        private Set<Long> basketIds;
        private Set<Long> selectedIds;
        private final boolean saveAsAvatar;

        /**
         * Runs on the UI thread when a buy button is confirmed, so the ids are snapshotted before
         * the background run while the selection may still change. selectedIds stays null when
         * only buying.
         */
        public BuyAccessoriesTask(boolean saveAsAvatar) {
            this.saveAsAvatar = saveAsAvatar;
            basketIds = new HashSet<Long>();
            for (AccessoryResponse accessory : basketItems)
                basketIds.add(accessory.id);
            if (saveAsAvatar) {
                selectedIds = new HashSet<Long>();
                for (AccessoryResponse accessory : selectedAccessories.values())
                    selectedIds.add(accessory.id);
            }
        }

        @Override
        public void run() {
            // Storing itself as retryRunnable lets the network error dialog repeat this same
            // purchase.
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);
            final Pair buyResponse =
                    new BuyAndSaveAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code,
                            basketIds, selectedIds).call();
            // Purchased ids are fetched after the buy request whatever its outcome.
            final Pair purchasedResponse =
                    new GetPurchasedAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code)
                            .call();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is updated once the activity is finishing.
                    if (!isFinishing()) {
                        if (buyResponse.first != null
                                && GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) buyResponse.first).code).equals(
                                        GeneralResponse.GeneralResponseCode.SUCCESS)) {
                            // The local balance drops by the current basket total; the server
                            // answer carries no new balance here.
                            if (basketTotal > 0)
                                userDiamonds -= basketTotal;
                            // Refreshing purchased ids recalculates the basket, so the bought
                            // items leave it; a null purchased response clears purchasedIds.
                            updatePurchasedIds((AccessoriesPurchasedResponse) purchasedResponse.first);
                            hideProgressBarRunnable.run();
                            if (saveAsAvatar) {
                                CommonApplication.cachedBitmap = null;
                                // The flag is 1 only when the share box is checked and the user
                                // type is IS_FACEBOOK; every other save stores 0, so a previous 1
                                // is overwritten.
                                if (shareOnFbCheckBox.isChecked()
                                        && UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int)
                                                == UserType.IS_FACEBOOK) {
                                    CommonApplication
                                            .getInstance()
                                            .saveInt(getString(R.string.facebook_share_avatar_change),
                                                    1);
                                } else {
                                    CommonApplication
                                            .getInstance()
                                            .saveInt(getString(R.string.facebook_share_avatar_change),
                                                    0);
                                }
                                finish();
                            }

                        } else {
                            hideProgressBarRunnable.run();
                            // A null response means no usable answer and shows the network error
                            // dialog; among server codes only NOT_ENOUGH_DIAMONDS gets a message,
                            // other codes just hide the progress bar.
                            if (buyResponse.first == null) {
                                showNetworkErrorDialogRunnable.run();
                            } else {
                                switch (GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) buyResponse.first).code)) {
                                    case NOT_ENOUGH_DIAMONDS:
                                        CommonApplication
                                                .getInstance()
                                                .showToast(getString(R.string.not_enough_diamonds),
                                                        false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
