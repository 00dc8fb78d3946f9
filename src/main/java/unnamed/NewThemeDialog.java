/*
 * Full-screen dialog announcing an unlocked theme, built in code on an AbsoluteLayout instead of
 * an XML layout. onCreate places the unlocked image, the theme name and four transparent buttons
 * at pixel rectangles taken from OptimizedAllPrecomputations, and centres that layout on the
 * screen when the precomputed game size differs from the screen size. showTheme records the theme
 * and shows the dialog; onCreate, which the first show triggers, reads that recorded theme to fill
 * in the name. Tapping the background or continue dismisses the dialog, change-theme opens
 * SelectThemeActivity and finishes the host activity, and the two share buttons pass the recorded
 * theme to each ThemeShareListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.activities.SelectThemeActivity;
import com.brisaro.slots.graphics.OptimizedAllPrecomputations;
import com.brisaro.slots.graphics.SlotCommonGraphics;
import com.brisaro.slots.responses.ThemeResponse;
import com.brisaro.tango.slots.R;

import java.util.HashSet;
import java.util.Set;

public class NewThemeDialog extends Dialog
{
	private AbsoluteLayout rootLayout;
	private Set<ThemeShareListener> listeners;
	/**
	 * Must be an Activity, since the change-theme click casts it to one.
	 */
	private final Context context;
	private final OptimizedAllPrecomputations precomputations;
	private final SlotCommonGraphics graphics;
	private ImageView unlockedImage;
	private AbsoluteLayout.LayoutParams unlockedImageParams;
	private AbsoluteLayout.LayoutParams themeNameParams;
	private Button twitterButton;
	private Button facebookButton;
	private Button continueButton;
	private Button changeThemeButton;
	private AbsoluteLayout.LayoutParams twitterParams;
	private AbsoluteLayout.LayoutParams facebookParams;
	private AbsoluteLayout.LayoutParams continueParams;
	private AbsoluteLayout.LayoutParams changeThemeParams;
	/**
	 * Set at the end of onCreate; until then the views do not exist and showTheme only records the
	 * theme.
	 */
	private boolean initialized;
	private MyTextView themeNameText;
	/**
	 * The theme last passed to showTheme; onCreate reads it for the name, and both share actions
	 * read it too.
	 */
	private ThemeResponse pendingTheme;
	public NewThemeDialog(final Context context, final OptimizedAllPrecomputations precomputations,
			final SlotCommonGraphics graphics, final GraphicsConfig config)
	{
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.precomputations = precomputations;
		this.graphics = graphics;
		listeners = new HashSet<ThemeShareListener>();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		rootLayout  = new AbsoluteLayout(getContext());
		// Taps that land on the root layout outside its child views dismiss the dialog.
		rootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		
		// Each rectangle's float width, height, left and top are cast to int, truncating toward
		// zero, to give absolute pixel placement.
		unlockedImageParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_RECT.top);
		unlockedImage = new ImageView(getContext());
		unlockedImage.setImageDrawable(new BitmapDrawable(graphics.newThemeUnlockedImage));
		
		themeNameParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_THEME_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_THEME_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_THEME_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_THEME_RECT.top);
		
		themeNameText = new MyTextView(getContext());
		themeNameText.setTextColor(graphics.colorOfLevelUpNewThemeText);
		themeNameText.setGravity(Gravity.CENTER);
		themeNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.LEVEL_UP_NEW_THEME_TEXT_SIZE);
		
		twitterParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_TWITTER_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_TWITTER_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_TWITTER_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_TWITTER_RECT.top);
		twitterButton = new Button(getContext());
		// With a transparent background and no text these buttons draw nothing; they act as tap
		// areas over parts of the unlocked image.
		twitterButton.setBackgroundResource(android.R.color.transparent);
		
		facebookParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_FACEBOOK_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_FACEBOOK_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_FACEBOOK_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_FACEBOOK_RECT.top);
		facebookButton = new Button(getContext());
		facebookButton.setBackgroundResource(android.R.color.transparent);
		
		continueParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_CONTINUE_PLAY_RECT.top);
		continueButton = new Button(getContext());
		continueButton.setBackgroundResource(android.R.color.transparent);
		
		changeThemeParams = new AbsoluteLayout.LayoutParams((int)precomputations.NEW_THEME_UNLOCKED_CHANGE_THEME_RECT.width(),
				(int)precomputations.NEW_THEME_UNLOCKED_CHANGE_THEME_RECT.height(),
				(int)precomputations.NEW_THEME_UNLOCKED_CHANGE_THEME_RECT.left,
				(int)precomputations.NEW_THEME_UNLOCKED_CHANGE_THEME_RECT.top);
		changeThemeButton = new Button(getContext());
		changeThemeButton.setBackgroundResource(android.R.color.transparent);
		
		// Added in this order, so later children draw above the image.
		rootLayout.addView(unlockedImage, unlockedImageParams);
		rootLayout.addView(themeNameText, themeNameParams);
		rootLayout.addView(twitterButton, twitterParams);
		rootLayout.addView(facebookButton, facebookParams);
		rootLayout.addView(continueButton, continueParams);
		rootLayout.addView(changeThemeButton, changeThemeParams);
		
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
		
		// Starts SelectThemeActivity and finishes the activity that hosts this dialog.
		changeThemeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				((Activity)context).startActivity(new Intent((Activity)context, SelectThemeActivity.class));
				((Activity)context).finish();
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				shareTwitter();
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				shareFacebook();
			}
		});
		
		// When the precomputed size matches the screen in landscape (width on the long side,
		// height on the short side), the layout fills the window directly.
		if(SlotsApplication.precomputations.WIDTH == ScreenLayout.screenLongSide &&
				SlotsApplication.precomputations.HEIGHT == ScreenLayout.screenShortSide)
		{
			setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			final AbsoluteLayout rootLayoutPadding = new AbsoluteLayout(getContext());
			// Otherwise the layout keeps its precomputed size and is centred: for example, a long
			// side of 1920 and a WIDTH of 1600 give 160 px of padding on each side.
			final float paddingWidth = (ScreenLayout.screenLongSide - SlotsApplication.precomputations.WIDTH) / 2.0f; 
			final float paddingHeight = (ScreenLayout.screenShortSide - SlotsApplication.precomputations.HEIGHT) / 2.0f; 
			
			rootLayoutPadding.addView(rootLayout, new AbsoluteLayout.LayoutParams(SlotsApplication.precomputations.WIDTH,
					SlotsApplication.precomputations.HEIGHT, (int)(paddingWidth), (int)(paddingHeight)));
			setContentView(rootLayoutPadding, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		// Reads pendingTheme, which showTheme sets before calling show().
		setThemeName(pendingTheme);
		
		initialized = true;
	}

	/**
	 * Both branches store the theme because the share actions read pendingTheme; only after
	 * onCreate has run can the name be set directly.
	 */
	public void showTheme(final ThemeResponse theme)
	{
		if(!initialized)
		{
			pendingTheme = theme;
		}
		else
		{
			pendingTheme = theme;
			setThemeName(theme);
		}
		show();
	}

	private void setThemeName(final ThemeResponse theme)
	{
		// theme must be non-null here, because its name field is read directly.
		themeNameText.setText(theme.name);
	}
	
	public void addListener(final ThemeShareListener listener)
	{
		listeners.add(listener);
	}
	
	private void shareFacebook()
	{
		for(final ThemeShareListener listener : listeners)
		{
			// Each listener receives the theme recorded by the latest showTheme call.
			listener.onFacebookShare(pendingTheme);
		}
	}
	
	private void shareTwitter()
	{
		for(final ThemeShareListener listener : listeners)
		{
			listener.onTwitterShare(pendingTheme);
		}
	}

}
