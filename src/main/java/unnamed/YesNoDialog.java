/*
 * Shows a confirmation dialog with a title, a message and Yes and No buttons, and reports the
 * choice to registered ConfirmListener objects. Constructors resolve resource ids to strings and
 * use an empty title when only content is given. onCreate fills the text views, hides any with
 * empty text, inflates the two buttons and wires them. Each button hides the dialog before
 * notifying: Yes calls onConfirm and No calls onCancel. The back key is ignored.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import java.util.HashSet;
import java.util.Set;

public class YesNoDialog extends GeneralNotClosableDialog {

	/**
	 * Listeners persist across shows until clearListeners is called, and a listener added twice is
	 * notified once.
	 */
	private Set<ConfirmListener> listeners = new HashSet<ConfirmListener>();

	private MyTextView titleView;
	private MyTextView contentView;
	private MyButton yesButton;
	private MyButton noButton;

	private String title;
	private String content;
	/**
	 * When true, Yes takes the black button layout and No the green one, and Yes is placed first.
	 */
	private boolean useInvertedButtons;

	public YesNoDialog(final Context context, final int contentResId) {
		this(context, "", context.getString(contentResId));
	}

	public YesNoDialog(final Context context, final String content) {
		this(context, "", content);
	}

	public YesNoDialog(final Context context, final int titleResId,
			final int contentResId) {
		this(context, context.getString(titleResId),
				context.getString(contentResId));
	}

	public YesNoDialog(final Context context, final String title,
			final String content) {
		super(context, R.layout.yes_no_dialog_layout);

		this.title = title;
		this.content = content;
		useInvertedButtons = false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView = (MyTextView) findViewById(R.id.yesNoDialogTitleTextView);
		contentView = (MyTextView) findViewById(R.id.yesNoDialogContentTextView);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.YesNoButtonsLayout);

		// A null title or content throws NullPointerException at the equals checks below. The int
		// and title-less constructors never pass null.
		titleView.setText(title);
		contentView.setText(content);

		// if title or content is an empty String, hide the view
		if (title.equals("")) {
			titleView.setVisibility(View.GONE);
		}

		if (content.equals("")) {
			contentView.setVisibility(View.GONE);
		}

		final LayoutInflater lInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		yesButton = (MyButton) lInflater
				.inflate(
						useInvertedButtons ? R.layout.general_dialog_black_button
								: R.layout.general_dialog_green_button,
						null);

		yesButton.setText(R.string.yes);

		noButton = (MyButton) lInflater
				.inflate(
						useInvertedButtons ? R.layout.general_dialog_green_button
								: R.layout.general_dialog_black_button,
						null);

		noButton.setText(R.string.no);

		final LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		yesButtonParams
				.setMargins(
						0,
						0,
						getContext()
								.getResources()
								.getDimensionPixelSize(
										R.dimen.general_space_between_dialog_buttons),
						0);
		final LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The params with a right margin go to whichever button is added first, putting the gap
		// between the two buttons. By default that button is No.
		layout.addView(useInvertedButtons ? yesButton : noButton,
				yesButtonParams);
		layout.addView(useInvertedButtons ? noButton : yesButton,
				noButtonParams);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Yes is disabled for 1000 ms after a tap, so a repeated tap within that second
				// cannot call onConfirm again.
				YesNoDialog.this.hide();
				yesButton.setEnabled(false);
				notifyYes();
				yesButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						yesButton.setEnabled(true);
					}
				}, 1000);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				YesNoDialog.this.hide();
				notifyNo();
			}
		});
	}

	public void addListener(final ConfirmListener listener) {
		listeners.add(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	private void notifyYes() {
		for (final ConfirmListener l : listeners) {
			l.onConfirm();
		}
	}

	private void notifyNo() {
		for (final ConfirmListener l : listeners) {
			l.onCancel();
		}
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Stores the texts first so that a later onCreate reads them. Once the views exist, they are
	 * updated in place, including visibility, before showing. Otherwise the first show() runs
	 * onCreate, which applies the stored texts and hides empty ones, and the texts are then set
	 * again.
	 */
	public void setTexts(final String aTitle, final String aContent) {
		title = aTitle;
		content = aContent;
		if (titleView != null && contentView != null) {
			titleView.setText(aTitle);
			contentView.setText(aContent);
			titleView.setVisibility(aTitle.equals("") ? View.GONE : View.VISIBLE);
			contentView.setVisibility(aContent.equals("") ? View.GONE : View.VISIBLE);
			this.show();
		} else {
			this.show();
			titleView.setText(aTitle);
			contentView.setText(aContent);
		}
	}

	@Override
	public void show() {
		// Only delegates to the superclass, so showing the dialog adds no behavior of its own.
		super.show();
	}
}
