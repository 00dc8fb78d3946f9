/*
 * Base for full-screen dialogs with no close button. Because cancelable is off, back presses and
 * outside touches do not dismiss the dialog. onCreate sets a shared frame and inflates the
 * subclass layout into its FrameLayout root. Each start plays sound 1 unless a subclass overrides
 * onStart.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brisaro.common.CommonApplication;

public abstract class GeneralNotClosableDialog extends Dialog {

    private final int layoutResId;

    /**
     * Package-private, so subclasses in the same package can reach it directly.
     */
    FrameLayout rootLayout;

    private View contentView;

    public GeneralNotClosableDialog(Context context, int layoutResId) {
        super(context, R.style.FullScreenDialogTheme);
        this.layoutResId = layoutResId;

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        this.setContentView(R.layout.general_not_closable_dialog_layout);

        this.rootLayout = (FrameLayout) findViewById(R.id.layout_root);

        // With a non-null root, inflate returns rootLayout itself, so contentView holds the root.
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResId, rootLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonApplication.getSoundPlayer().play(1);
    }

    @Override
    public void show() {
        super.show();
    }

}
