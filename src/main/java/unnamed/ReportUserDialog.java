/*
 * Closable dialog for reporting a user by picking a category from a spinner. Position 0 never
 * allows submitting. The last position stands for a free text reason: it shows a text field and
 * its label, and needs non-blank text. Submitting dismisses the dialog and sends every listener
 * either the typed text or the chosen category item, along with the stored user id. showForUser
 * sets the id, shows the dialog, and resets both the spinner and the text.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.brisaro.common.views.MyButton;

import java.util.HashSet;
import java.util.Set;

public class ReportUserDialog extends GeneralClosableDialog {
	private Spinner categorySpinner;
	private MyButton submitButton;
	private EditText reportEditText;
	private View reportDetailsLabel;
	
	/** the id of the user which we wish to report */
	private long reportedUserId;

	/**
	 * A HashSet keeps one entry per listener instance.
	 */
	private Set<ItemSelectionListener> listeners = new HashSet<ItemSelectionListener>();
	
	public ReportUserDialog(Context context){
		super(context, R.layout.report_user_dialog_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		categorySpinner = (Spinner) findViewById(R.id.reportUserSpinnerCategory);
		submitButton = (MyButton) findViewById(R.id.submitReportButton);
		reportEditText = (EditText) findViewById(R.id.reportUserEditText);
		reportDetailsLabel = findViewById(R.id.content);

		
		// Re-checks on every edit, so with the last category selected the button turns on once the
		// text has a non-blank character.
		reportEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The last position sends the typed text; any other position sends the adapter
				// item. That item is cast to String, so the adapter must hold strings.
				if (categorySpinner.getSelectedItemPosition() == categorySpinner.getAdapter().getCount() - 1) {
					notifyReport(reportEditText.getText().toString(), reportedUserId);
				} else {
					notifyReport((String) categorySpinner.getAdapter().getItem(categorySpinner.getSelectedItemPosition()), reportedUserId);
				}
			}
		});
		
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateSubmitState();
			}

			@Override
            public void onNothingSelected(AdapterView<?> parent) {
				updateSubmitState();
			}
		});
		// Selecting position 0 keeps submit disabled until the player picks another entry.
		categorySpinner.setSelection(0);
	}

	public void addListener(ItemSelectionListener listener) {
		this.listeners.add(listener);
	}
	
	private void notifyReport(String message, long userId) {
		for (ItemSelectionListener lis : listeners) {
			lis.onItemSelected(message, userId);
		}
	}

	private void updateSubmitState() {
		// Example with five entries: no selection or position 0 disables submit, positions 1 to 3
		// enable it, and position 4 enables it only when the trimmed text is non-empty.
		switch (categorySpinner.getSelectedItemPosition()) {
		case AdapterView.INVALID_POSITION:
		case 0:
			submitButton.setEnabled(false);
			break;
			
		default:
			if (categorySpinner.getSelectedItemPosition() != categorySpinner.getAdapter().getCount() - 1) {
				submitButton.setEnabled(true);
			} else {
				if (reportEditText.getText().toString().trim().length() == 0) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}
		break;
		}
		
		// The text field and its label show only for the last entry.
		if (categorySpinner.getSelectedItemPosition() == categorySpinner.getAdapter().getCount() - 1) {
			reportEditText.setVisibility(View.VISIBLE);
			reportDetailsLabel.setVisibility(View.VISIBLE);
		} else {
			reportEditText.setVisibility(View.GONE);
			reportDetailsLabel.setVisibility(View.GONE);

		}
	}

	public void showForUser(long userId) {
		this.reportedUserId = userId;
		
		show();
		// Called after show() so the views exist, which clears the previous report's choice and
		// text.
		categorySpinner.setSelection(0);
		reportEditText.setText("");
	}
}
