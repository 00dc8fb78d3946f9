package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brisaro.common.CommonApplication;

/**
 * Base for full-screen dialogs without a close button. The subclass layout is inflated into the
 * shared frame's root.
 */
public abstract class GeneralNotClosableDialog extends Dialog {

    private final int layoutResId;

    FrameLayout rootLayout;

    private View contentView;

    public GeneralNotClosableDialog(Context context, int layoutResId) {
        super(context, AppResources.StyleRes.FullScreenDialogTheme);
        this.layoutResId = layoutResId;

        // The back key and taps outside do not close the dialog; only the subclass's own buttons
        // can.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = AppResources.StyleRes.DialogAnimation;

        this.setContentView(AppResources.LayoutRes.general_not_closable_dialog_layout);

        this.rootLayout = (FrameLayout) findViewById(AppResources.IdRes.layout_root);

        // inflate with a root attaches the layout and returns rootLayout, not the new view.
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResId, rootLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonApplication.getSoundPlayer().playSound(1);
    }

    @Override
    public void show() {
        super.show();
    }

}
