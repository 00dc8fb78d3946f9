/*
 * Modal spinner in which two images rotate in opposite directions, each doing a full turn per
 * 1500-long cycle. Both rotations are grouped in one AnimatorSet2 that starts in onCreate, is
 * cancelled on dismiss and is restarted by later show calls.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class CustomProgressDialog extends Dialog {

    private ImageView progressCursor, progressIcon;
    private AnimatorSet2 spinAnimator;

    public CustomProgressDialog(Context context) {

        super(context, R.style.CustomProgressDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_progress_dialog);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        progressIcon = (ImageView) findViewById(R.id.progress_icon);
        progressCursor = (ImageView) findViewById(R.id.progress_cursor);

        // The cursor turns from 0 to -360, against the icon's 0 to 360. The linear interpolator
        // keeps the speed constant, so each repeated cycle joins the next without easing.
        PropertyAnimator progressCursorSpinAnimation = PropertyAnimator.ofFloat(progressCursor
                , "rotation", new float[]{0f, -360f}).setDuration(1500);
        progressCursorSpinAnimation.setRepeatCount(-1);
        progressCursorSpinAnimation.setInterpolator(new LinearInterpolator());

        PropertyAnimator progressCirclesSpinAnimation = PropertyAnimator.ofFloat(progressIcon,
                "rotation", new float[]{0f, 360f}).setDuration(1500);
        progressCirclesSpinAnimation.setRepeatCount(-1);
        progressCirclesSpinAnimation.setInterpolator(new LinearInterpolator());

        spinAnimator = new AnimatorSet2();
        spinAnimator.playTogether(progressCursorSpinAnimation, progressCirclesSpinAnimation);
        if (!spinAnimator.isRunning()) {
            spinAnimator.start();
        }
    }

    @Override
    public void dismiss() {
        // Still null when dismiss is called before the first show, because the animator is created
        // in onCreate.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // On the first show the animator is still null, and onCreate, run by super.show(), starts
        // it. On later shows this restarts the animator that dismiss cancelled.
        if (spinAnimator != null && !spinAnimator.isRunning()) {
            spinAnimator.start();
        }
        super.show();
    }

}
