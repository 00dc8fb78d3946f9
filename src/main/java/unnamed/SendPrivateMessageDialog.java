/*
 * Closable dialog for writing a private message to one recipient. showForRecipient stores the
 * recipient id, shows the dialog, puts the name in the title and clears the field. The send button
 * passes that id and the field's text to every registered listener and leaves the dialog open.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.brisaro.common.views.DialogEditText;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;

public class SendPrivateMessageDialog extends GeneralClosableDialog {
	private MyTextView titleView;
	private DialogEditText messageField;
	private MyButton sendButton;

	/**
	 * Set by showForRecipient; it stays 0 if send is pressed before that method is ever called.
	 */
	private long recipientId;

	private Set<IdNameListener> listeners = new HashSet<IdNameListener>();
	
	public SendPrivateMessageDialog(Context context) {
		super(context, R.layout.send_private_message_dialog_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		titleView = (MyTextView) findViewById(R.id.title);
		messageField = (DialogEditText) findViewById(R.id.editTextField);
		sendButton = (MyButton) findViewById(R.id.sendButton);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifySend();
			}
		});
	}
	
	public void showForRecipient(long recipientId, String name) {
		this.recipientId = recipientId;
		show();

		// The title is the localized prefix, a single space, then the name.
		titleView.setText(getContext().getString(R.string.send_message_to_col) + " " + name);
		messageField.setText("");
	}
	
	public void addListener(IdNameListener listener) {
		listeners.add(listener);
	}
	
	private void notifySend() {
		for (IdNameListener l : listeners) {
			// The text is read at click time and sent as typed, even when empty.
			l.onIdNameResult(recipientId, messageField.getText().toString());
		}
	}
}
