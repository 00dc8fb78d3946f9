/*
 * Shows a closable dialog with an optional title and message. Text given to the constructor is
 * applied in onCreate, where an empty string hides its view. The show methods call show() first,
 * so onCreate has bound the views, then set visibility and text themselves, overriding what
 * onCreate applied. onStart is overridden with an empty body, so the superclass onStart does not
 * run.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brisaro.common.views.MyTextView;

public class MessageDialog extends GeneralClosableDialog {
	
	private MyTextView titleView;
	private MyTextView messageTextView;
	private String title;
	private String content;
	private Context context;

	public MessageDialog(Context context) {
		// With an empty title and content, onCreate hides both views until a show method sets
		// them.
		this(context, "", "");
	}
	
	public MessageDialog(Context context, String title, String content) {
		super(context, R.layout.message_dialog_layout);
		this.context = context;
		this.title = title;
		this.content = content;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleView = (MyTextView) findViewById(R.id.messageDialogTitleTextView);
		messageTextView = (MyTextView) findViewById(R.id.messageContentTextView);
		
		// Only the empty string hides the view; a null title compares unequal and leaves the view
		// visible.
		if ("".equals(this.title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		
		if ("".equals(this.content)) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setVisibility(View.VISIBLE);
		}
		
		
		titleView.setText(title);
		messageTextView.setText(content);
	}

	@Override
	protected void onStart() {
		// nothing to be done here
	}

	public void showTitleAndContent(String title, String content) {
		// show() comes first so that, on the first display, onCreate binds titleView and
		// messageTextView before they are used here.
		show();
		titleView.setVisibility(View.VISIBLE);
		messageTextView.setVisibility(View.VISIBLE);
		
		titleView.setText(title);
		messageTextView.setText(content);
	}
	
	public void showTitleAndContentResources(int titleResId, int contentResId) {
		show();
		titleView.setVisibility(View.VISIBLE);
		messageTextView.setVisibility(View.VISIBLE);
		
		
		// Resource ids are resolved through the Context passed to the constructor.
		titleView.setText(context.getString(titleResId));
		messageTextView.setText(context.getString(contentResId));
	}

	public void showContentResource(int content) {
		show();
		// The content-only variants hide the title whatever text it holds.
		titleView.setVisibility(View.GONE);
		messageTextView.setVisibility(View.VISIBLE);
		
		messageTextView.setText(context.getString(content));
	}
	
	public void showContent(String content) {
		show();
		titleView.setVisibility(View.GONE);
		messageTextView.setVisibility(View.VISIBLE);
		
		messageTextView.setText(content);
	}

}
