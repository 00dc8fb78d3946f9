/*
 * Runs a lucky wheel popup. onCreate builds the sound table, the not-enough-diamonds dialog and a
 * LuckyWheelView, or it finishes at once when offline or when no winning points are loaded. When
 * the view reports that a spin began, the activity starts the view's spin and submits spinRunnable
 * to the executor, which makes the spin request off the UI thread and posts the outcome back. A
 * successful result updates the shared MainResponse balances and tells the view its next spin cost
 * and where to stop. A failed one refunds and resets the wheel. onDestroy cancels the dialog and
 * releases the sound player.
 */
package com.brisaro.common.luckywheel;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.PopUpActivity;
import com.brisaro.common.platform.requests.GetLuckyWheelSpinRequest;
import com.brisaro.common.platform.responses.BulkLuckyWheelResultResponse;
import com.brisaro.common.platform.responses.LuckyWheelResultResponse;
import com.brisaro.common.platform.responses.LuckyWheelResultResponse.LuckyVerticalWheelSpinResponseCode;
import com.brisaro.common.platform.responses.LuckyWheelWinningPointResponse.LuckyWheelWinningPointResponseType;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.sounds.CommonSoundResource;

import java.util.HashMap;

import com.brisaro.tango.slots.R;
import unnamed.ConfirmListener;
import unnamed.SoundPoolPlayer;
import unnamed.WheelStateListener;
import unnamed.YesNoDialog;

/**
 * Lucky wheel popup. It shows LuckyWheelView over the winning points that the main menu loaded
 * into CommonApplication.luckyWheelWinningPoints, asks the server for each spin and hands the
 * winning point to the view. Result 5 asks the menu to open the diamonds purchase.
 */
public class LuckyWheelActivity extends PopUpActivity {

    private LuckyWheelView luckyWheelView;
    private SoundPoolPlayer soundManager;
    private YesNoDialog notEnoughDiamondsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wheel has nothing to show without the loaded winning points, so both checks must
        // pass.
        if (CommonApplication.isOnlineWithData()
                && CommonApplication.getInstance().luckyWheelWinningPoints != null) {

            overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);

            // Keys are the ids LuckyWheelView, WinTextOverlay and WinAnimation play: 1 no win,
            // 2 next sector, 3 star burst, 4 star flight, 5 win, 7 spin start, 8 win text.
            HashMap<Integer, CommonSoundResource> resMap = new HashMap<Integer, CommonSoundResource>();
            resMap.put(1, new CommonSoundResource(R.raw.scratch_lose));
            resMap.put(2, new CommonSoundResource(R.raw.slot_a_lot_wheel_stops));
            resMap.put(3, new CommonSoundResource(R.raw.coins_animation));
            resMap.put(4, new CommonSoundResource(R.raw.megabonus_motionup));
            resMap.put(5, new CommonSoundResource(R.raw.scratch_win));
            resMap.put(7, new CommonSoundResource(R.raw.pull_lever));
            resMap.put(8, new CommonSoundResource(R.raw.money_sound));
            // progressDialog, like executor below, is inherited from PopUpActivity.
            soundManager = new SoundPoolPlayer(progressDialog, resMap, 0.7f);
            // The hardware volume keys then adjust the music stream while this popup is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            notEnoughDiamondsDialog = new YesNoDialog(this, R.string.not_enough_diamonds,
                    R.string.buy_more_diamonds);
            notEnoughDiamondsDialog.addListener(new ConfirmListener() {

                @Override
                public void onConfirm() {
                    setResult(5);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });

            // The view needs its sounds before loadResources, and its renderer and resources
            // before its first layout.
            luckyWheelView = new LuckyWheelView(this, null);
            luckyWheelView.setSoundManager(soundManager, null);
            luckyWheelView.setListener(new WheelStateListener() {

                @Override
                public void onSpinningChanged(boolean spinning) {
                    // Any report of not spinning is answered with the not-enough-diamonds dialog.
                    if (spinning) {
                        luckyWheelView.spin();
                        // The request's call() returns its result directly, so it is run on the
                        // executor while the wheel already turns.
                        executor.submit(spinRunnable);
                    } else {
                        notEnoughDiamondsDialog.show();
                    }
                }

                @Override
                public void onFinished() {
                    finish();
                }
            });
            luckyWheelView.loadResources();
            luckyWheelView.startRendering();

            setContentView(luckyWheelView);
        } else {
            finish();
        }
    }

    /**
     * Asks the server for one spin while the wheel turns. On success the balances are updated
     * and the view is told where to stop; otherwise the cost is refunded and the wheel reset.
     */
    private Runnable spinRunnable = new Runnable() {

        @Override
        public void run() {
            // result.first is the parsed response, or null when the call failed; the second part
            // is not read.
            final Pair<BulkLuckyWheelResultResponse, ?> result = new GetLuckyWheelSpinRequest(
                    CommonApplication.getInstance().mainResponse.access_code).call();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A result that arrives after the popup began closing is dropped, balance
                    // update included.
                    if (isFinishing()) {
                        return;
                    }

                    if (result.first != null
                            && LuckyVerticalWheelSpinResponseCode.valueOf(result.first.code) == LuckyVerticalWheelSpinResponseCode.SUCCESS) {
                        // Only the first result of the bulk response is used.
                        LuckyWheelResultResponse spin = result.first.luckyWheelResultsResponse.get(0);
                        MainResponse mainResponse = CommonApplication.getInstance().mainResponse;

                        // The spin is charged first, and then the prize is added to the matching
                        // balance; other prize types change no balance here. A cost of 10 diamonds
                        // with a prize of 50 diamonds gives a net gain of 40.
                        mainResponse.diamonds -= spin.charged_amount;
                        if (LuckyWheelWinningPointResponseType.fromId(spin.luckyWheelWinningPointResponse.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.CHIPS) {
                            mainResponse.chips += spin.luckyWheelWinningPointResponse.amount;
                        } else if (LuckyWheelWinningPointResponseType.fromId(spin.luckyWheelWinningPointResponse.lucky_wheel_winning_point_type) == LuckyWheelWinningPointResponseType.DIAMONDS) {
                            mainResponse.diamonds += spin.luckyWheelWinningPointResponse.amount;
                        }
                        // has_free_spins is cast to int for the stored balance but passed
                        // unchanged to the view.
                        mainResponse.lucky_wheel_balance = (int) spin.has_free_spins;
                        mainResponse.lucky_wheel_cost_for_spinning = spin.cost_for_spinning;

                        luckyWheelView.setNextSpin(spin.has_free_spins, spin.cost_for_spinning);
                        luckyWheelView.setWinningId(spin.luckyWheelWinningPointResponse.id);
                    } else {
                        // On any failure, the view's spin is undone before any error is shown.
                        luckyWheelView.refundSpinCost();
                        luckyWheelView.resetWheel();

                        if (result.first == null) {
                            showNetworkErrorDialogRunnable.run();
                        } else {
                            // Failed authentication closes the popup; codes with no case leave the
                            // reset wheel as it is.
                            switch (LuckyVerticalWheelSpinResponseCode.valueOf(result.first.code)) {
                            case AUTHENTICATION_FAILED:
                                finish();
                                break;

                            case NOT_ENOUGH_DIAMONDS_FOR_PAID_SPIN:
                                notEnoughDiamondsDialog.show();
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the path where onCreate finished at once and built nothing.
        if (notEnoughDiamondsDialog != null) {
            Dialog dialog = notEnoughDiamondsDialog;
            notEnoughDiamondsDialog = null;
            dialog.hide();
            dialog.cancel();
        }

        if (soundManager != null) {
            // Releases the sound player built in onCreate and drops the reference.
            soundManager.release();
            soundManager = null;
        }
    }
}
