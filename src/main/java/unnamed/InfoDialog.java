/*
 * Shows an about/info dialog, built on GeneralClosableDialog with a fixed layout, that fills in
 * the player's id and version text in onCreate and wires its buttons. The terms, privacy and
 * feedback buttons each build an Intent from fields of SlotsApplication's mainResponse and start
 * it from the dialog's context; if no activity can handle it, nothing happens. The credits and
 * go-back buttons run the same toggle: they flip a ViewAnimator between its first two children and
 * swap the title and credits-button labels to match.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewAnimator;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.tango.slots.R;

public class InfoDialog extends GeneralClosableDialog
{
	private MyButton creditsButton;
	private MyButton goBackButton;
	private MyTextView titleText;
	private ViewAnimator viewAnimator;
	private MyTextView customerValueText;
	
	public InfoDialog(Context context)
	{
		super(context, R.layout.info_dialog_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		titleText = (MyTextView)findViewById(R.id.title);
		creditsButton = (MyButton)findViewById(R.id.creditsButton);
		goBackButton = ((MyButton)findViewById(R.id.goBackButton));
		viewAnimator = ((ViewAnimator)findViewById(R.id.viewAnimator));
		customerValueText = ((MyTextView)findViewById(R.id.customerValue));
		// general_uid is read once, when the views are created, so a later change to mainResponse
		// does not show in an already built dialog.
		customerValueText.setText(String.valueOf(SlotsApplication.getInstance().mainResponse.general_uid));
		
		View termsButton = findViewById(R.id.termsAndConditions);
		termsButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				try
				{
			        // The URL is read from mainResponse at click time; if no app can view it, the
			        // ActivityNotFoundException is caught and the click does nothing.
			        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SlotsApplication.getInstance().mainResponse.terms_url)));
			    }
			    catch (ActivityNotFoundException e)
				{
			    }
			}
		});
		
		View privacyButton = findViewById(R.id.privacyPolicy);
		privacyButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				try
				{
			        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SlotsApplication.getInstance().mainResponse.privacy_url)));
			    }
			    catch (ActivityNotFoundException e)
				{
			    }	
			}
		});
		
		MyTextView versionValueText = (MyTextView)findViewById(R.id.versionValue);
		// Swaps the literal "$1" token in the resource string for the version name; this is a
		// plain text replace, not format-style substitution, so every "$1" occurrence is replaced.
		versionValueText.setText(getContext().getString(R.string.about_dialog_version_value).replace("$1", Constants.GAME_VERSION_NAME));
		
		findViewById(R.id.sendFeedback).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				emailIntent.setType("text/html");
				// The subject packs the app name, player id, version name and number, game, sub
				// and platform ids, OS version and device model into one line joined by " - ".
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name) + " - " + "Id: " + SlotsApplication.getInstance().mainResponse.general_uid + " - Version Name: "+ Constants.GAME_VERSION_NAME+ " - Version Number: "+ Constants.GAME_VERSION_NUMBER + " - Game Id: " + Constants.GAME_ID.getId() + " - Game Sub Id: " + Constants.GAME_SUB_ID.getId() + " - Platform Id: " + Constants.PLATFORM.getId() 
						+ " - Android Ver: " + Constants.OS_VERSION + " - Device: " + Constants.DEVICE_MODEL);
				// EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{SlotsApplication.getInstance().mainResponse.feedback_email});
				
				try
				{
					getContext().startActivity(emailIntent);
				} 
				catch (ActivityNotFoundException e)
				{
				}
			}
		});
		
		creditsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// From child 0 this shows child 1, titles it credits and relabels the button
				// "about"; from any other child it returns to child 0 and reverses both labels.
				int displayedChild = viewAnimator.getDisplayedChild();
				if(displayedChild == 0)
				{
					creditsButton.setText(R.string.about_dialog_about);
					titleText.setText(R.string.about_dialog_credits);
				}
				else
				{
					creditsButton.setText(R.string.about_dialog_credits);
					titleText.setText(R.string.about_dialog_about);
				}
				
				viewAnimator.setDisplayedChild(displayedChild == 0 ? 1 : 0);
			}
		});
		
		// Runs the same toggle as creditsButton, so from the credits page it goes back to child 0
		// and restores the labels.
		goBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int displayedChild = viewAnimator.getDisplayedChild();
				if(displayedChild == 0)
				{
					creditsButton.setText(R.string.about_dialog_about);
					titleText.setText(R.string.about_dialog_credits);
				}
				else
				{
					creditsButton.setText(R.string.about_dialog_credits);
					titleText.setText(R.string.about_dialog_about);
				}
				
				viewAnimator.setDisplayedChild(displayedChild == 0 ? 1 : 0);
			}
		});
	}
}
