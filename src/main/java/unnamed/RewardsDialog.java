/*
 * Dialog that animates chips earned from accepted invitations. setInvitations must be called
 * before the dialog is shown, because onStart reads the list to pick a singular or plural title
 * and to build one sequential animation. The sequence first disables OK and shows the from labels.
 * It then plays one step per invitation that counts up the running total, the per-friend value and
 * the progress bar, and finally hides the labels and enables OK. The private setters are the
 * properties that AnimatorFactory drives by name.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.InvitationAcceptedResponse;
import com.brisaro.common.views.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class RewardsDialog extends GeneralNotClosableDialog {

    private MyTextView titleText;
    private MyTextView totalText;
    private MyTextView fromLabel;
    private MyTextView fromValueText;
    private ProgressBar progressBar;
    private Button okButton;
    private List<InvitationAcceptedResponse> invitations;

    public RewardsDialog(Context context) {
        super(context, R.layout.earned_chips_from_friends_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = (MyTextView) findViewById(R.id.title);
        totalText = (MyTextView) findViewById(R.id.totalValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        fromLabel = (MyTextView) findViewById(R.id.from);
        fromValueText = (MyTextView) findViewById(R.id.fromValue);
        okButton = (Button) findViewById(R.id.ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {

        // The singular title is used for exactly one invitation and the plural one otherwise,
        // including zero. "$1" is replaced by the count, so three invitations turn "$1" into "3".
        titleText.setText(getContext().getResources().getString(
                (invitations.size() == 1 ? R.string.earned_chips_from_friends_dialog_title_singular
                        : R.string.earned_chips_from_friends_dialog_title_plural
                )).replace("$1", String.valueOf(invitations
                .size())));

        // animations
        long start = 0;

        AnimationGroup group = new AnimationGroup();
        List<ListenableItem> waitingList = new ArrayList<ListenableItem>();
        // Zero-duration steps act as instant property sets at fixed points in the sequence.
        waitingList
                .add(AnimatorFactory.ofObject(this, "okEnabled", Evaluators.booleanEvaluator, new Object[]{false}).setDuration(0));
        waitingList.add(AnimatorFactory.ofObject(this, "fromVisible", Evaluators.booleanEvaluator, new Object[]{true}).setDuration(
                0));

        // count total chips to set max of progressBar
        int total = 0;
        // Sums the rewards for the bar maximum; rewards of 100 and 250 give 350.
        for (InvitationAcceptedResponse response : invitations) {
            total += response.chips_amount_reward;
        }
        progressBar.setMax(total);
        progressBar.setProgress(0);

        for (InvitationAcceptedResponse response : invitations) {

            AnimationGroup group2 = new AnimationGroup();
            // Each step animates four properties together over 1340. The total runs from start to
            // start plus the reward, and the per-friend value from 0 to the reward. The bar covers
            // the same range as the total, and the name label is set instantly. With rewards of
            // 100 and 250, the first step runs 0 to 100 and the second runs 100 to 350 while the
            // per-friend value goes 0 to 250.
            group2.playTogether(
                    AnimatorFactory.ofObject(this, "totalValue", Evaluators.interpolatingLongEvaluator,
                            new Object[]{start, start + response.chips_amount_reward}).setDuration(1340),
                    AnimatorFactory.ofInt(this, "fromValue", new int[]{0, response.chips_amount_reward}).setDuration(1340),
                    AnimatorFactory.ofInt(progressBar, "progress", new int[]{(int) start,
                            (int) start + response.chips_amount_reward}).setDuration(1340),
                    AnimatorFactory.ofObject(this, "fromText", Evaluators.stringEvaluator,
                            new Object[]{getContext().getResources().getString(
                                    R.string.earned_chips_from_friends_dialog_from).replace("$1",
                                    response.to_name)}).setDuration(0));
            group2.addListener(new ListenableItem.ItemListener() {
                @Override
                public void onStart(ListenableItem item) {
                }

                // Sound 0 plays when each invitation's step finishes.
                @Override
                public void onEnd(ListenableItem item) {
                    // One sound for each friend whose step starts.
                    CommonApplication.getSoundPlayer().play(0);
                }

                @Override
                public void onCancel(ListenableItem item) {
                }

                @Override
                public void onRepeat(ListenableItem item) {
                }
            });

            waitingList.add(group2);

            // Advances the running total so the next step continues from where this one ended.
            start += response.chips_amount_reward;
        }

        waitingList.add(AnimatorFactory.ofObject(this, "fromVisible", Evaluators.booleanEvaluator, new Object[]{false})
                .setDuration(0));
        waitingList.add(AnimatorFactory.ofObject(this, "okEnabled", Evaluators.booleanEvaluator, new Object[]{true})
                .setDuration(0));

        // Plays the list in order, so OK stays disabled until every invitation step has finished.
        group.playSequentially(waitingList);
        group.start();
    }

    public void setInvitations(List<InvitationAcceptedResponse> invitations) {
        this.invitations = invitations;
    }

    // Properties animated by name in onStart.
    private void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    private void setFromVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the labels' space, so the layout does not shift when
        // they are hidden.
        fromLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        fromValueText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setTotalValue(long value) {
        totalText.setText(NumberFormatter.format(value));
    }

    private void setFromValue(int value) {
        fromValueText.setText(NumberFormatter.format(value));
    }

    private void setFromText(String text) {
        fromLabel.setText(text);
    }

}
