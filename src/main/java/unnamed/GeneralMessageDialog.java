/*
 * Non-cancelable message dialog showing a title, content text and a row of buttons built at
 * creation from parallel arrays of layout and text resource ids. A click on a button reports that
 * button's index to every DialogButtonListener, so callers map 0, 1 and so on back to the order
 * they passed. Title and content can later be replaced with strings. setContentLater hides the
 * title and defers the content update to the view's message queue.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;

public class GeneralMessageDialog extends GeneralNotClosableDialog {

    private final int titleResId;
    private final int contentResId;

    private MyTextView titleView;
    private MyTextView contentView;

    /**
     * Paired by index with buttonTextIds. It needs at least as many entries, because the loop
     * reads both arrays up to buttonTextIds.length.
     */
    private final int[] buttonLayoutIds;
    private final int[] buttonTextIds;
    private LinearLayout buttonContainer;

    private LinearLayout mainLayout;

    private Set<DialogButtonListener> listeners;

    public GeneralMessageDialog(Context context, int titleResId, int contentResId, int[] buttonLayoutIds, int... buttonTextIds) {
        super(context, R.layout.general_message_dialog_layout);

        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.buttonLayoutIds = buttonLayoutIds;
        this.buttonTextIds = buttonTextIds;
        listeners = new HashSet<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        titleView = (MyTextView) findViewById(R.id.generalMessageDialogTitleTextView);
        contentView = (MyTextView) findViewById(R.id.generalMessageDialogContentTextView);
        buttonContainer = (LinearLayout) findViewById(R.id.generalMessageDialogContainer);

        LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        for (int i = 0; i < buttonTextIds.length; i++) {
            // Inflated with no parent; the dialog's layout params are supplied when the button is
            // added below.
            MyButton button = (MyButton) inflater.inflate(buttonLayoutIds[i], null);
            button.setText(buttonTextIds[i]);

            // A final copy of i captured by the click handler, which reports it as the button
            // index.
            final int listenerId = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyButtonClicked(listenerId);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every button except the last gets a right margin. With three buttons, indexes 0 and
            // 1 get the gap and index 2 gets none, so there is no trailing space.
            if (i != buttonTextIds.length - 1) {
                params.setMargins(0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.general_space_between_dialog_buttons), 0);
            }

            buttonContainer.addView(button, params);
        }

        titleView.setText(titleResId);
        contentView.setText(contentResId);
    }

    /**
     * Overrides without calling super, so this dialog skips the sound 1 that its parent plays on
     * start.
     */
    @Override
    protected void onStart() {
        //do nothing
    }

    public void addListener(DialogButtonListener dialogButtonListener) {
        listeners.add(dialogButtonListener);
    }

    /**
     * After this call, button clicks notify no one until a listener is added again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    private void notifyButtonClicked(int buttonIndex) {
        for (DialogButtonListener l : listeners) {
            l.onButtonClicked(buttonIndex);
        }
    }

    /**
     * Needs onCreate to have run, since titleView is bound there.
     */
    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void setContent(String str) {
        contentView.setText(str);
    }

    public void setContentLater(final String str) {
        titleView.setVisibility(View.GONE);
        // Posted to the content view's queue so that the text is applied after work already
        // pending there, and both the layout and the view are then invalidated so they redraw.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.setText(str);
                mainLayout.postInvalidate();
                contentView.postInvalidate();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
