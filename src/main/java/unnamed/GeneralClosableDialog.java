/*
 * Base for full-screen dialogs with a close button. onCreate sets a shared frame holding the
 * button and a root LinearLayout, then inflates the subclass's layout into that root. Subclasses
 * call super.onCreate before looking up their own views, and each start plays sound 1.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;

public abstract class GeneralClosableDialog extends Dialog {

    /**
     * The subclass content layout is given to the constructor but inflated only in onCreate.
     */
    private final int layoutResId;

    private Button closeButton;

    private LinearLayout rootLayout;

    private View contentView;

    public GeneralClosableDialog(Context context, int layoutResId) {
        super(context, R.style.FullScreenDialogTheme);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        this.setContentView(R.layout.general_closable_dialog_layout);

        closeButton = (Button) findViewById(R.id.closeButton);

        // Close uses dismiss rather than cancel, so an OnCancelListener set on the dialog is not
        // invoked.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralClosableDialog.this.dismiss();
            }
        });

        this.rootLayout = (LinearLayout) findViewById(R.id.layout_root);

        // With a non-null root, inflate attaches the layout to rootLayout and returns rootLayout
        // itself, so contentView holds the root rather than the subclass's top view.
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, rootLayout);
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
