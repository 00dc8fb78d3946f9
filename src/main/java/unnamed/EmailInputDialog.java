/*
 * Dialog with a title, optional content text and one edit field, shown inside
 * GeneralClosableDialog's closable frame. Callers open it with showWithTitleAndText or
 * showWithText and may check isValidEmail. When save is pressed, every registered
 * EmailInputListener receives the field's text through onTextSaved.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;

import com.brisaro.common.views.DialogEditText;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;

public class EmailInputDialog extends GeneralClosableDialog {

    private DialogEditText editField;
    private MyTextView titleView, contentView;
    private MyButton saveButton;

    private Set<EmailInputListener> listeners;

    public EmailInputDialog(Context context) {
        super(context, R.layout.edit_text_dialog);

        listeners = new HashSet<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because it inflates edit_text_dialog into the frame so that the lookups
        // below can find the fields.
        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        editField = (DialogEditText) findViewById(R.id.editTextField);
        titleView = (MyTextView) findViewById(R.id.titleTextField);
        contentView = (MyTextView) findViewById(R.id.contentTextField);
        // not shown until content is set
        contentView.setVisibility(View.GONE);
        saveButton = (MyButton) findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifySave();
            }
        });
    }

    public void showWithTitleAndText(String title, String content, String initialEditText) {
        // Called before setting text because the views are bound in onCreate, which first runs
        // during show; on a first call they would otherwise be null.
        show();
        titleView.setText(title);
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
        editField.setText(initialEditText);
    }

    public void showWithText(String mainText, String initialEditText) {
        show();
        titleView.setText(mainText);
        // no content for now
        contentView.setVisibility(View.GONE);
        editField.setText(initialEditText);
    }

    /**
     * Sets the width in pixels on the field's existing layout params, so onCreate must already
     * have run.
     */
    public void setFieldWidth(int pixels) {
        editField.getLayoutParams().width = pixels;
    }

    public void setHint(String hint, int hintId) {
        editField.setHint(hint, hintId);
    }

    public boolean isValidEmail() {
        return !TextUtils.isEmpty(editField.getText()) && Patterns.EMAIL_ADDRESS.matcher(editField.getText()).matches();
    }

    public void addListener(EmailInputListener emailInputListener) {
        listeners.add(emailInputListener);
    }

    /**
     * Passes the raw field text to each listener without checking isValidEmail.
     */
    private void notifySave() {
        for (EmailInputListener l : listeners) {
            l.onTextSaved(editField.getText().toString());
        }
    }

}
