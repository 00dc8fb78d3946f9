/*
 * Runs a screen where the user picks an avatar set for a chosen sex and race, pays in diamonds for
 * any items not yet owned, and saves the choice. onCreate builds the views and submits
 * getAccessoriesRunnable to the executor. That runnable loads accessory types, purchased ids and
 * saved accessories, then on the UI thread builds the adapter and calls selectSex, which fills the
 * gallery with sets of that sex. Pressing select maps the chosen set to one accessory per type
 * through selectAccessorySetItem and prices the items the user lacks. It then submits a
 * BuyAndSaveTask, which calls the server and finishes the activity on success. The static race
 * field, read from preferences or set in the options dialog, decides which body accessory every
 * set receives.
 */
package com.brisaro.common.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.FacebookStories;
import com.brisaro.common.platform.requests.BuyAndSaveAccessoriesRequest;
import com.brisaro.common.platform.requests.GetAccessoriesListRequest;
import com.brisaro.common.platform.requests.GetProfileRequest;
import com.brisaro.common.platform.requests.GetPurchasedAccessoriesRequest;
import com.brisaro.common.platform.requests.GetSavedAccessoriesListRequest;
import com.brisaro.common.platform.responses.AccessoriesPurchasedResponse;
import com.brisaro.common.platform.responses.AccessoriesSavedResponse;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.platform.responses.AccessorySetResponse;
import com.brisaro.common.platform.responses.AccessoryTypeResponse;
import com.brisaro.common.platform.responses.AccessoryTypesResponse;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.ResponseError;
import com.brisaro.common.platform.responses.enumerations.AccessorySex;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.views.AvatarChooser;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.WrapperForTheMYTextViewAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import com.brisaro.tango.slots.R;
import unnamed.AvatarSetListAdapter;
import unnamed.AnimatorFactory;
import unnamed.YesNoDialog;
import unnamed.Evaluators;
import unnamed.ConfirmListener;
import unnamed.Logger;
import unnamed.PropertyAnimator;

public class AvatarSetsChooserActivity extends BaseActivity
{
	protected static final String TAG = "AvatarSetsChooserActivity";
	
	private YesNoDialog bonusOfferDialog;
	private Dialog optionsDialog;
	private Button btnExit, btnBody, btnSexMale, btnSexFemale;
	private AvatarChooser ecoGallery;

    /**
     * Ids of items to preselect when a sex is chosen; selectSex matches them against the accessory
     * ids of that sex.
     */
    private List<Long> defaultMaleAccessories,defaultFemaleAccessories;
    /**
     * Priced items of the current selection that the user does not own yet; rebuilt on each select
     * press and copied into a BuyAndSaveTask.
     */
    private List<AccessoryResponse> notMineAccessories;
    /**
     * Current selection keyed by accessory_type_id, so it holds at most one accessory per type; a
     * later put for the same type replaces the earlier one.
     */
    private Map<Long, AccessoryResponse> selectedAccessories; 
    
    /**
     * Ids of purchased accessories. updateMineAccessories replaces it with a new set on each call
     * instead of changing the old one.
     */
    private Set<Long> mineAccessories;
    private RelativeLayout lvMiddle;
    private MyButton btnSelect;
    
    private AvatarSetsChooserActivity avatarSetsChooserActivity;
    
    private YesNoDialog yesNoDialog;
    
    private List<AccessorySetResponse> setsList;
    
    /**
     * Sex currently shown; it stays null until selectSex first runs, and optionsDialog treats null
     * like FEMALE when it enables buttons and picks drawables.
     */
    private Sex sex;
    private AvatarSetListAdapter avatarSetsChooserAdapter;
    private LruCache<Long, Bitmap> lruCache;
    private PopupWindow popUpwindow;

    private Context context;
    /**
     * Total diamond price of the unowned items in the last selection; BuyAndSaveTask reads it
     * after a successful purchase to lower diamonds_wallet.
     */
    private long sum;
    private ImageView flashBehind;

    private LinearLayout shareOnFBlv;
    private CheckBox shareOnFBChk;
    
    /**
     * Static, so every instance shares it and the static selectAccessorySetItem can read it to
     * choose the body accessory.
     */
    public static Race race;
    
    /**
     * Balance the select button uses to decide whether the user can afford the selection; lowered
     * after a purchase and refreshed after a diamond purchase.
     */
    private long diamonds_wallet;
    
    private MyTextView txtUserDiamonds;

    private WrapperForTheMYTextViewAnimation wrapperForTheDiamondsAnimation;

    /**
     * Each constant carries a lowercase string, and toString returns that string rather than the
     * constant name.
     */
    public enum Race
    {
    	white("white"),
    	asian("asian"),
    	latin("latin"),
    	black("black");


    	private final String type;
    	private Race(String s) {
    		type = s;
    	}
    	public String toString(){
    		return type;
    	}
    };
    
    enum Sex
    { 
  	  MALE, FEMALE
    }

	@Override
	public boolean isPaymentActivity() {
		return true;
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// display API version check
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);

		setContentView(R.layout.activity_avatar_sets_layout);
		
		// Exit the activity if there is no logged in app user
		if(!CommonApplication.hasMainResponse()){
			finish();
			return;
		}
		
	    context = getApplicationContext();
		selectedAccessories = new HashMap<Long, AccessoryResponse>();
		defaultMaleAccessories = new ArrayList<Long>();
        defaultFemaleAccessories = new ArrayList<Long>();
	    notMineAccessories = new ArrayList<AccessoryResponse>();
	    mineAccessories = new HashSet<Long>();
	    
        avatarSetsChooserActivity = new AvatarSetsChooserActivity();   
        
        // The cache budget is one eighth of the app's memory class, in bytes; with a memory class
        // of 64 that gives 64*1024*1024/8 = 8,388,608 bytes.
        int maxMemory = (((android.app.ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()*1024*1024)/8;
                
    
        // Entries are measured in bytes, so eviction begins once the total bitmap size passes the
        // byte budget above.
        lruCache = new LruCache<Long, Bitmap>(maxMemory) {

			@Override
			protected int sizeOf(Long key, Bitmap value) {
		        return bitmapSize(key,value);
			}

			// Bytes per row times rows; for example 1600 row bytes and 300 rows count as 480,000
			// bytes.
			protected int bitmapSize(Long key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		//Default setting
		int selectedRaceIndex = CommonApplication.getInstance().preferences.getInt(getString(R.string.choose_avatar_selected_race), -1);
		// The stored index follows the values the race dialog saves: 0 white, 1 black, 2 asian, 3
		// latin. Both -1, meaning nothing stored, and any unknown value fall back to white.
		if(selectedRaceIndex == -1){
			race = Race.white;
		}else if(selectedRaceIndex == 0){
			race = Race.white;
		}else if(selectedRaceIndex == 1){
			race = Race.black;
		}else if(selectedRaceIndex == 2){
			race = Race.asian;
		}else if(selectedRaceIndex == 3){
			race = Race.latin;
		}else{
			race = Race.white;
		}
		
		flashBehind = (ImageView)findViewById(R.id.flashBehind);

		txtUserDiamonds = (MyTextView) findViewById(R.id.txtUserDiamonds);
		shareOnFBlv = (LinearLayout) findViewById(R.id.shareOnFBlv);
		shareOnFBlv.setVisibility(View.GONE);
		shareOnFBChk = (CheckBox) findViewById(R.id.shareOnFBChk);
		shareOnFBChk.setChecked(false);

        // The whole row toggles the checkbox, so a tap anywhere on it flips the share choice.
        shareOnFBlv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareOnFBChk.isChecked()) {
					shareOnFBChk.setChecked(false);
				} else {
					shareOnFBChk.setChecked(true);
				}
			}
		});
		
		// The share option is visible only for Facebook users who have the avatar story;
		// BuyAndSaveTask still reads the checkbox, which stays unchecked while the row is hidden.
		if(CommonApplication.getInstance().isFacebookUserWithStory(FacebookStories.CUSTOMIZE_AVATAR)){
			shareOnFBlv.setVisibility(View.VISIBLE);
		}
		
		diamonds_wallet = CommonApplication.getInstance().mainResponse.diamonds;

        wrapperForTheDiamondsAnimation = new WrapperForTheMYTextViewAnimation(txtUserDiamonds);

        // Counts the shown balance up from the value the text view currently holds to the wallet
        // over 2 seconds, after a 200 ms delay.
        AnimatorFactory diamondsCountUp = AnimatorFactory
                .ofObject(wrapperForTheDiamondsAnimation,
                        wrapperForTheDiamondsAnimation.getPropertyName1(),
                        Evaluators.interpolatingLongEvaluator,
                        wrapperForTheDiamondsAnimation.getTv1Value(), diamonds_wallet)
                .setDuration(2000L);

		diamondsCountUp.setStartDelay(200L);
		diamondsCountUp.start();

		btnSelect = (MyButton) findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Long.MIN_VALUE is treated as no selection, so the press does nothing. The
				// selected id is used as the position in the adapter's set list.
				if(ecoGallery.getSelectedItemId()
						!= Long.MIN_VALUE)
				{
					final AccessorySetResponse accessorySet = avatarSetsChooserAdapter
							.getAvatarSet((int)ecoGallery.getSelectedItemId());
					
					// select the items of the chosen set
					selectedAccessories.clear();
					// The map is replaced rather than filled, so the clear above affects only the
					// old map.
					selectedAccessories = selectAccessorySetItem(accessorySet);
					
					// check if is bought
					notMineAccessories.clear();
					
					// Example: a set holds items priced 0, 50 and 120, and the user already owns
					// the 120 item. Only the 50 item is unowned and priced, so sum becomes 50 and
					// notMineAccessories holds that one item.
					sum = 0;
					for (final AccessoryResponse aR : selectedAccessories
							.values()) {
						if (!mineAccessories.contains(aR.id))
							if (aR.price > 0) {
								notMineAccessories.add(aR);
								sum = sum + aR.price;
							}
					}
					
					// A set that costs nothing is saved at once without asking.
					if (sum == 0) {
						executor.submit(new BuyAndSaveTask(true));
					} else {
						// Affordable: the dialog's listeners are cleared before a new one is
						// added, so an earlier press cannot submit a second task. The task runs
						// only on confirm.
						if (sum <= diamonds_wallet) {
							yesNoDialog.clearListeners();
							yesNoDialog.addListener(new ConfirmListener() {
								
								@Override
								public void onConfirm() {
									executor.submit(new BuyAndSaveTask(true));
								}
								
								@Override
								public void onCancel() {
									
								}
							});
							// The message text swaps the "$1" placeholder for the total price.
							if (sum > 0)
								yesNoDialog.setTexts(accessorySet.name
										+ getString(R.string.hero),
										getString(
												R.string.you_are_about_to_use_amount_diamonds_to_be_your_new_hero)
												.replace(
														"$1",
														String.valueOf(sum)));
						} else {
							// The user cannot afford the selection, so the diamond purchase flow
							// runs instead of a save.
							getDiamondsHandler();
						}
					}
				}
			}
		});

		btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        btnBody = (Button) findViewById(R.id.btnBody);
        btnBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDialog();
			}
		});
		
        btnSexMale = (Button) findViewById(R.id.btnSexMale);
        btnSexFemale = (Button) findViewById(R.id.btnSexFemale);
        btnSexMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSex(Sex.MALE); 
			}
		});
        btnSexFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSex(Sex.FEMALE); 
			}
		});
        // Created with empty texts; the select handler fills in the texts before each
        // confirmation.
        yesNoDialog = new YesNoDialog(this, R.string.empty_string,
				R.string.empty_string);

		// Fades the flash image in once, 200 ms after start.
		PropertyAnimator flashFade = PropertyAnimator
				.ofFloat(flashBehind, "alpha", 0f, 1f).setDuration(200L);
		flashFade.setRepeatMode(ValueAnimator.REVERSE);
		flashFade.setRepeatCount(0);
		flashFade.setStartDelay(200L);
		flashFade.start();

		ecoGallery = (AvatarChooser) findViewById(R.id.ecoGallery);
		ecoGallery.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
						
				// On API 11 and later the fade starts from the current alpha, so a tap during a
				// fade continues smoothly. Older levels jump between fixed values in 25 ms.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
						PropertyAnimator flashFade = PropertyAnimator.ofFloat(
								flashBehind, "alpha", flashBehind.getAlpha(),
								0f).setDuration(150L);
						flashFade.setRepeatMode(ValueAnimator.REVERSE);
						flashFade.setRepeatCount(0);
						flashFade.start();
					}
					
					if(event.getAction() == MotionEvent.ACTION_UP){
						PropertyAnimator flashFade = PropertyAnimator
								.ofFloat(flashBehind, "alpha", flashBehind.getAlpha(), 1f)
								.setDuration(150L);
						flashFade.setRepeatMode(ValueAnimator.REVERSE);
						flashFade.setRepeatCount(0);
						flashFade.setStartDelay(200L);
						flashFade.start();
					}
				}else{
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						PropertyAnimator flashFade = PropertyAnimator.ofFloat(
								flashBehind, "alpha", 1f, 0f).setDuration(25L);
						flashFade.setRepeatMode(ValueAnimator.REVERSE);
						flashFade.setRepeatCount(0);
						flashFade.start();
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						PropertyAnimator flashFade = PropertyAnimator
								.ofFloat(flashBehind, "alpha", 0f, 1f).setDuration(25L);
						flashFade.setRepeatMode(ValueAnimator.REVERSE);
						flashFade.setRepeatCount(0);
						flashFade.start();

					}
				}				
				// Returning false leaves the event unconsumed, so the gallery still handles
				// scrolling and selection.
				return false;
			}
		});
		
		lvMiddle = (RelativeLayout)findViewById(R.id.lvMiddle);
		
		// Builds a vertical gradient over the middle panel. It uses the panel's current height
		// rather than the height passed in, and the seven colors line up with the seven stop
		// positions.
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
        {

            @Override
            public Shader resize(int width, int height)
            {
                LinearGradient lg = new LinearGradient(0, 0, 0, lvMiddle.getHeight(), new int[] {
                        Color.rgb((int) (0f), (int) (14f), (int) (4f)),
                        Color.rgb((int) (0f), (int) (67f), (int) (73f)),
                        Color.rgb((int) (0f), (int) (75f), (int) (83f)),
                        Color.rgb((int) (48f), (int) (178f), (int) (170f)),
                        Color.rgb((int) (48f), (int) (178f), (int) (170f)),
                        Color.rgb((int) (2f), (int) (131f), (int) (142f)),
                        Color.rgb((int) (5f), (int) (45f), (int) (55f))},
                        new float[] { 0,0.15f,0.17f,0.74f,0.77f,0.79f, 1 }, Shader.TileMode.REPEAT);
                return lg;
            }
        };
        
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setDither(true);
        p.setLevel(40);
        p.setShaderFactory(sf);
        lvMiddle.setBackgroundDrawable(p);
		
		// The load runs on the executor; it shows progress and posts its results back to the UI
		// thread.
		executor.submit(getAccessoriesRunnable);
		
	}

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
    }
	
	/**
	 * Each time the window regains focus, the adapter, if already built, is handed the middle
	 * panel again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (lvMiddle != null) {
				if (avatarSetsChooserAdapter != null) {
					avatarSetsChooserAdapter.setContainer(lvMiddle);
				}
			}
		}
	}
	
	/**
	 * Resets the selection for one sex: it keeps the cache and selection from mixing sexes,
	 * preselects the default items and swaps the gallery to that sex's sets. A null argument means
	 * MALE. It returns early after onDestroy, because selectedAccessories is null by then.
	 */
	private void selectSex(Sex sex){
		if(isFinishing() || selectedAccessories==null){
			return;
		}
		
		if(sex == null){
			sex = Sex.MALE;
		}
		
		this.sex = sex;
		
		setsList = new ArrayList<AccessorySetResponse>();
		
		// Cached bitmaps belong to the previous sex's sets, so they are dropped along with the
		// selection.
		lruCache.evictAll();
		selectedAccessories.clear();
		switch (sex) {
		case MALE:
			btnSexFemale.setEnabled(true);
			btnSexMale.setEnabled(false);
			
			//select the default male items
			if(CommonApplication.getInstance().getAccessoryTypes() == null || CommonApplication.getInstance().getAccessoryTypes().maleAccessoryTypesResponse == null) return;
			
		    for(AccessoryTypeResponse maleATR : CommonApplication.getInstance().getAccessoryTypes().maleAccessoryTypesResponse)
		    {
		    	for(AccessoryResponse maleAR : maleATR.accessoriesResponse)
		    	{
		    		if(defaultMaleAccessories.contains(maleAR.id))
		    		{
		    			// Keyed by type, so if two defaults share a type the one met later is
		    			// kept.
		    			selectedAccessories.put(maleAR.accessory_type_id,maleAR);
		    		}
		    	}
		    }
		    
			
			for(AccessorySetResponse accessorySetResponse : CommonApplication.getInstance().getAccessoryTypes().accessorySetsResponse){
				if(accessorySetResponse.accessory_sex == AccessorySex.MALE){
					setsList.add(accessorySetResponse);
				}
			}
			
			// The adapter is null before the load completes; in that case the list is built but
			// not shown, and the load calls this method again once the adapter exists.
			if(setsList != null && avatarSetsChooserAdapter != null){
				avatarSetsChooserAdapter.setAvatarSets(setsList);
				ecoGallery.setAdapter(avatarSetsChooserAdapter);
			}
			break;
		case FEMALE:
			btnSexFemale.setEnabled(false);
			btnSexMale.setEnabled(true);
			
			//select the default female items
			if(CommonApplication.getInstance().getAccessoryTypes() == null || CommonApplication.getInstance().getAccessoryTypes().femaleAccessoryTypesResponse == null) return;
			
		    for(AccessoryTypeResponse femaleATR : CommonApplication.getInstance().getAccessoryTypes().femaleAccessoryTypesResponse)
		    {
		    	for(AccessoryResponse femaleAR : femaleATR.accessoriesResponse)
		    	{
		    		if(defaultFemaleAccessories.contains(femaleAR.id))
		    		{
		    			selectedAccessories.put(femaleAR.accessory_type_id,femaleAR);
		    		}
		    	}
		    }
		    

		    
			for(AccessorySetResponse accessorySetResponse : CommonApplication.getInstance().getAccessoryTypes().accessorySetsResponse){
				if(accessorySetResponse.accessory_sex == AccessorySex.FEMALE){
					setsList.add(accessorySetResponse);
				}
			}
			
			if(setsList != null && avatarSetsChooserAdapter != null){
				avatarSetsChooserAdapter.setAvatarSets(setsList);
				ecoGallery.setAdapter(avatarSetsChooserAdapter);
			}
			break;
		}
		
	}
	
	/**
	 * Fetches the profile with the stored access code. On success it writes the new diamond count
	 * to the shared main response, then on the UI thread updates diamonds_wallet and animates the
	 * shown count from its current value to the new one. Failures are ignored.
	 */
	protected Runnable getMyProfileDetailsRunnable = new Runnable() {
        @Override
        public void run() {
            String access_code = CommonApplication.getInstance().getAppPreferences().getString(AvatarSetsChooserActivity.this.getString(R.string.access_code_preference_key), null);
            final Pair<? extends Pair<MainResponse, ?>, ?> profilePair = new GetProfileRequest(access_code, false, null, false, true).call();
            if (profilePair.first != null && profilePair.first.first != null && MainResponse.MainResponseCode.valueOf(profilePair.first.first.code) == MainResponse.MainResponseCode.SUCCESS) {

                CommonApplication.getInstance().mainResponse.diamonds = profilePair.first.first.diamonds;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        diamonds_wallet = profilePair.first.first.diamonds

                        ;
                        AnimatorFactory.ofObject(wrapperForTheDiamondsAnimation,
                                wrapperForTheDiamondsAnimation.getPropertyName1(),
                                Evaluators.interpolatingLongEvaluator,
                                wrapperForTheDiamondsAnimation.getTv1Value(), diamonds_wallet
                        ).setDuration(2000L).start();
                    }
                });
            }
        }
    };
	
	/**
	 * Loads in order accessory types (only if not already cached), purchased ids, and saved
	 * accessories. Each step runs only if the one before succeeded. On any failure it records
	 * itself as retryRunnable and shows the network error dialog.
	 */
	private Runnable getAccessoriesRunnable = new Runnable() {
		
		@Override
		public void run() {
			runOnUiThread(showProgressBarRunnable);
			// get accessory types
			if(CommonApplication.getInstance().getAccessoryTypes() == null){
				Pair<AccessoryTypesResponse, ResponseError> helperPair = new GetAccessoriesListRequest(CommonApplication.getInstance().mainResponse.access_code).call();
				if(helperPair.first == null || AccessoryTypesResponse.AccessoryTypesResponseCode.valueOf(helperPair.first.code) != AccessoryTypesResponse.AccessoryTypesResponseCode.SUCCESS)
                {
                    retryRunnable = this;
                    runOnUiThread(showNetworkErrorDialogRunnable);
                    return;
                }else{
					// Cached on the application, so later openings of the screen skip this
					// request.
					CommonApplication.setAccessoryTypes(helperPair.first);
				}
			}
			
			
			if(CommonApplication.getInstance().getAccessoryTypes() != null)
			{
				final Pair<AccessoriesPurchasedResponse, ResponseError> purchasedPair = new GetPurchasedAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code).call();
				if(purchasedPair.first != null && AccessoriesPurchasedResponse.AccessoriesPurchasedResponseCode.valueOf(purchasedPair.first.code) == AccessoriesPurchasedResponse.AccessoriesPurchasedResponseCode.SUCCESS)
				{
					//gather user accessories
					final Pair<AccessoriesSavedResponse, ResponseError> savedPair = new GetSavedAccessoriesListRequest(CommonApplication.getInstance().mainResponse.access_code).call();
					if(savedPair.first != null && AccessoriesSavedResponse.AccessoriesSavedResponseCode.valueOf(savedPair.first.code) == AccessoriesSavedResponse.AccessoriesSavedResponseCode.SUCCESS){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMineAccessories(purchasedPair.first);
                                if(mineAccessories!=null){

                                    // The adapter is handed the mineAccessories set present at
                                    // this moment, along with the cache and the middle panel.
                                    avatarSetsChooserAdapter = new AvatarSetListAdapter(AvatarSetsChooserActivity.this,
                                            context,
                                            mineAccessories,
                                            lruCache,
                                            lvMiddle); 

                                    // Opens on male when saved male accessories exist, otherwise
                                    // on female when saved female accessories exist, and on male
                                    // when neither exists.
                                    Sex sexToSelect = null;
                                    if(savedPair.first.maleAccessoriesSavedResponse!=null || savedPair.first.femaleAccessoriesSavedResponse !=null){
                                        if(savedPair.first.maleAccessoriesSavedResponse!=null) sexToSelect = Sex.MALE;
                                        else sexToSelect = Sex.FEMALE;
                                    }
                                    selectSex((sexToSelect ==null)? Sex.MALE: sexToSelect);

                                    // With no race stored yet, the sex and race dialog opens at
                                    // once so the user picks one first.
                                    if(CommonApplication.getInstance().preferences.getInt(getString(R.string.choose_avatar_selected_race),-1) == -1){
                                        optionsDialog();
                                    }

                                }
                            }
                        });

						// Posted after the runnable above, so the progress bar is hidden after the
						// adapter is built.
						runOnUiThread(hideProgressBarRunnable);
					} else {
                        retryRunnable = this;
                        runOnUiThread(showNetworkErrorDialogRunnable);
                    }
				} else {
                    retryRunnable = this;
                    runOnUiThread(showNetworkErrorDialogRunnable);
                }
			}
		}
	};
	
	
	/**
	 * Buys the unowned items and saves the selection in one request, then reloads the purchased
	 * list. On the UI thread it either records the result and finishes, or reports the failure.
	 */
	class BuyAndSaveTask implements Runnable {
		
		private final boolean applySelection;
		
		private Set<Long> notMineIds;
		
		private Set<Long> selectedIds;

		/**
		 * Copies the ids when the task is built, so later changes to the live lists do not alter
		 * the request. With applySelection false, selectedIds stays null and is sent as null.
		 */
		public BuyAndSaveTask(final boolean applySelection) {
			this.applySelection = applySelection;
			this.notMineIds = new HashSet<Long>();
			for (final AccessoryResponse response : notMineAccessories) {
				notMineIds.add(response.id);
			}
            if(applySelection){
                this.selectedIds = new HashSet<Long>();
                for(final AccessoryResponse response : selectedAccessories.values()){
                    selectedIds.add(response.id);
                }
            }

		}

		@Override
		public void run() {

            // Recorded before the request, so a retry from the error dialog repeats this same
            // purchase.
            retryRunnable = this;
            runOnUiThread(showProgressBarRunnable);

            final Pair<GeneralResponse, ResponseError> purchasePair = new BuyAndSaveAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code, notMineIds, selectedIds).call();

            // The purchased list is fetched even if the purchase failed; its result is used only
            // on the success branch.
            final Pair<AccessoriesPurchasedResponse, ResponseError> purchasedPair = new GetPurchasedAccessoriesRequest(CommonApplication.getInstance().mainResponse.access_code).call();
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The screen may have closed while the requests ran, so nothing is updated
					// then.
					if (isFinishing()) {
						return;
					}
                    if(purchasePair.first != null && GeneralResponse.GeneralResponseCode.valueOf(purchasePair.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {

                        // The local balance drops by the price the select handler computed; with
                        // sum 50 and a wallet of 200 it becomes 150.
                        if(sum > 0){
                            diamonds_wallet-= sum;
                        }

                        updateMineAccessories(purchasedPair.first);

                        hideProgressBarRunnable.run();

                        // A new selection drops the cached bitmap and stores 1 or 0 for the
                        // avatar-change share flag: 1 only when the box is checked and the user is
                        // a Facebook user.
                        if (applySelection) {

                            //facebook
                            CommonApplication.cachedBitmap = null;

                            if(shareOnFBChk.isChecked() && UserType.fromId(CommonApplication.getInstance().mainResponse.user_type_int) == UserType.IS_FACEBOOK)
                            {
                                CommonApplication.getInstance().saveInt(getString(R.string.facebook_share_avatar_change),1);
                            }else{
                                CommonApplication.getInstance().saveInt(getString(R.string.facebook_share_avatar_change),0);
                            }
                        }

                        finish();
                    } else {
                        hideProgressBarRunnable.run();
                        // A null response means the request failed, so the network error dialog
                        // shows; of the server codes, only NOT_ENOUGH_DIAMONDS shows a message.
                        if (purchasePair.first == null) {
                            showNetworkErrorDialogRunnable.run();
                        } else {
                            switch (GeneralResponse.GeneralResponseCode.valueOf(purchasePair.first.code)) {
                                case NOT_ENOUGH_DIAMONDS:
                                    CommonApplication.getInstance().showToast(getString(R.string.not_enough_diamonds), false);
                                    break;
                            }
                        }
                    }
				}
			});
		}
	}


	/**
	 * Rebuilds the owned-id set from the purchase response; a null response or a null list leaves
	 * it empty.
	 */
	private void updateMineAccessories(AccessoriesPurchasedResponse purchasedResponse)
	{
		mineAccessories = new HashSet<Long>();
		mineAccessories.clear();
		if(purchasedResponse!=null && purchasedResponse.accessoriesPurchasedResponse!=null)
		{
			mineAccessories.addAll(purchasedResponse.accessoriesPurchasedResponse);
		}
	}

	/**
	 * Builds a new sex and race dialog on each call. Sex buttons call selectSex and disable the
	 * current sex. Race buttons store the race at once and highlight it. Dismissing stores race 0
	 * if none was stored and reloads the current sex.
	 */
	private void optionsDialog(){
		if(isFinishing()) return;
		optionsDialog = new Dialog(this);
		// Following removes the title
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setCancelable(true);
        optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //hides the bg
        optionsDialog.setContentView(R.layout.choose_avatar_sex_race_dialog);

		final Button maleButton = (Button) optionsDialog.findViewById(R.id.btnSexMale);
		final Button femaleButton = (Button) optionsDialog.findViewById(R.id.btnSexFemale);

		final Button whiteButton = (Button) optionsDialog.findViewById(R.id.t1);
		final Button blackButton = (Button) optionsDialog.findViewById(R.id.t2);
		final Button asianButton = (Button) optionsDialog.findViewById(R.id.t3);
		final Button latinButton = (Button) optionsDialog.findViewById(R.id.t4);
		
		MyButton btnProceed = (MyButton)optionsDialog.findViewById(R.id.btnProceed);

		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
			}
		});
		
		// After selectSex, the buttons and race drawables follow the new sex, and the current race
		// button is shown at full alpha.
		View.OnClickListener sexClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	    		if(v.getId() == maleButton.getId()){
	    			selectSex(Sex.MALE);
	    		}else if(v.getId() == femaleButton.getId()){
	    			selectSex(Sex.FEMALE);
	    		}

	    		femaleButton.setEnabled(sex == Sex.MALE);
	    		maleButton.setEnabled(sex == Sex.MALE ? false : true);
	    		
	    		whiteButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_white : R.drawable.choose_avatar_first_dialog_select_race_female_white));
	    		blackButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_black: R.drawable.choose_avatar_first_dialog_select_race_female_black));
	    		asianButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_asian: R.drawable.choose_avatar_first_dialog_select_race_female_asian));
	    		latinButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_latin: R.drawable.choose_avatar_first_dialog_select_race_female_latin));
	    		
	    		if(race == Race.white ){
	    			SetAlphaWithAnim(whiteButton,true);
	    		}else if(race == Race.black){
	    			SetAlphaWithAnim(blackButton,true);
	    		}else if(race == Race.asian){
	    			SetAlphaWithAnim(asianButton,true);
	    		}else if(race == Race.latin){
	    			SetAlphaWithAnim(latinButton,true);
	    		}
	        }
	    };
	    
	    // Each race button saves the same index the onCreate mapping reads back, then highlights
	    // itself and dims the other three.
	    View.OnClickListener raceClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		if(v.getId() == whiteButton.getId()){
	    			race = Race.white;
	    			CommonApplication.getInstance().saveInt(getString(R.string.choose_avatar_selected_race), 0);

	    			SetAlphaWithAnim(whiteButton,true);
		    		SetAlphaWithAnim(blackButton,false);
		    		SetAlphaWithAnim(asianButton,false);
		    		SetAlphaWithAnim(latinButton,false);
		    		
	    		}else if(v.getId() == blackButton.getId()){
	    			race = Race.black;
	    			CommonApplication.getInstance().saveInt(getString(R.string.choose_avatar_selected_race), 1);

	    			SetAlphaWithAnim(whiteButton,false);
		    		SetAlphaWithAnim(blackButton,true);
		    		SetAlphaWithAnim(asianButton,false);
		    		SetAlphaWithAnim(latinButton,false);
		    		
	    		}else if(v.getId() == asianButton.getId()){
	    			race = Race.asian;
	    			CommonApplication.getInstance().saveInt(getString(R.string.choose_avatar_selected_race), 2);

	    			SetAlphaWithAnim(whiteButton,false);
		    		SetAlphaWithAnim(blackButton,false);
		    		SetAlphaWithAnim(asianButton,true);
		    		SetAlphaWithAnim(latinButton,false);
		    		
	    		}else if(v.getId() == latinButton.getId()){
	    			race = Race.latin;
	    			CommonApplication.getInstance().saveInt(getString(R.string.choose_avatar_selected_race), 3);

	    			SetAlphaWithAnim(whiteButton,false);
		    		SetAlphaWithAnim(blackButton,false);
		    		SetAlphaWithAnim(asianButton,false);
		    		SetAlphaWithAnim(latinButton,true);
	    		} 
	    		

	        }
	    };

		
		maleButton.setOnClickListener(sexClickListener);
		femaleButton.setOnClickListener(sexClickListener);
		
		whiteButton.setOnClickListener(raceClickListener);
		blackButton.setOnClickListener(raceClickListener);
		asianButton.setOnClickListener(raceClickListener);
		latinButton.setOnClickListener(raceClickListener);
		
		// All four race buttons start dimmed; the current race is highlighted further down.
		SetAlphaWithAnim(whiteButton,false);
		SetAlphaWithAnim(blackButton,false);
		SetAlphaWithAnim(asianButton,false);
		SetAlphaWithAnim(latinButton,false);
		

		// The button for the current sex is disabled so only the other sex can be chosen; when sex
		// is still null, the male button stays enabled and the female one disabled.
		femaleButton.setEnabled(sex == Sex.MALE);
		maleButton.setEnabled(sex == Sex.MALE ? false : true);
		
		
		whiteButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_white : R.drawable.choose_avatar_first_dialog_select_race_female_white));
		blackButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_black: R.drawable.choose_avatar_first_dialog_select_race_female_black));
		asianButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_asian: R.drawable.choose_avatar_first_dialog_select_race_female_asian));
		latinButton.setBackgroundDrawable(getResources().getDrawable(sex == Sex.MALE ? R.drawable.choose_avatar_first_dialog_select_race_male_latin: R.drawable.choose_avatar_first_dialog_select_race_female_latin));
		
		
		if(race == Race.white ){
			SetAlphaWithAnim(whiteButton,true);
		}else if(race == Race.black){
			SetAlphaWithAnim(blackButton,true);
		}else if(race == Race.asian){
			SetAlphaWithAnim(asianButton,true);
		}else if(race == Race.latin){
			SetAlphaWithAnim(latinButton,true);
		}

		// Dismissing always calls selectSex, so defaults and the set list reload even if the user
		// changed nothing.
		optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(CommonApplication.getInstance().preferences.getInt(getString(R.string.choose_avatar_selected_race),-1) == -1){
					CommonApplication.getInstance().saveInt(getString(R.string.choose_avatar_selected_race), 0);//0 is default
				}
				selectSex(sex);
			}
		});
		
		optionsDialog.show();
	}
	
	/**
	 * Selected views go from 0.5 to 1.0 alpha and others from 1.0 to 0.5. With zero duration the
	 * view jumps straight to the final value.
	 */
	private void SetAlphaWithAnim(View view, boolean selected){
		PropertyAnimator selectionFade;
		selectionFade = PropertyAnimator
				.ofFloat(view, "alpha", selected ? 0.5f :1.0f ,!selected ? 0.5f :1.0f)
				.setDuration(0L);
		selectionFade.setRepeatMode(ValueAnimator.REVERSE);
		selectionFade.setRepeatCount(0);
		selectionFade.start();
	}
	
    /**
     * Returns the id of the body accessory for a sex and race. For male the id stays at its
     * initial value when no case matches; for female the default case sets it. Any other sex
     * returns 0.
     */
    private static int gimmeBodyType(AccessorySex accessorySex, Race mainResponseRaceString)
    {
        int accessoryId = 1;
        
        if(accessorySex == AccessorySex.MALE){
	        switch (mainResponseRaceString) 
	        {
				case white:
					accessoryId = 1;
					break;
				case black:
					accessoryId = 45;
					break;
				case asian:
					accessoryId = 49;
					break;
				case latin:
					accessoryId = 44;
					break;
	            default:
	                break;
            }
        }else if(accessorySex == AccessorySex.FEMALE){
	        switch (mainResponseRaceString) 
	        {
				case white:
					accessoryId = 9;
					break;
				case black:
					accessoryId = 47;
					break;
				case asian:
					accessoryId = 48;
					break;
				case latin:
					accessoryId = 46;
					break;
	            default:
	        		accessoryId = 9;
	                break;
            }
        }else{
        	return 0;
        }
        
        return accessoryId;
    }
    
    /**
     * Collects every accessory of the set's sex whose set ids include the set's id, keeping one
     * per type, then adds the body accessory that matches the current race. The accessory types
     * must already be cached, and the first type list of that sex must not be empty.
     */
    public static Map<Long, AccessoryResponse> selectAccessorySetItem(AccessorySetResponse accessorySet)
    {
    	final Map<Long, AccessoryResponse> resultMap = new HashMap<Long, AccessoryResponse>();
    	
    	final List<AccessoryTypeResponse> accessoryTypes = accessorySet.accessory_sex == AccessorySex.MALE ? 
				CommonApplication.getInstance().getAccessoryTypes().maleAccessoryTypesResponse :
					CommonApplication.getInstance().getAccessoryTypes().femaleAccessoryTypesResponse;
		
		for(AccessoryTypeResponse accessoryType : accessoryTypes)
		{
			for(AccessoryResponse aR : accessoryType.accessoriesResponse)
			{
				if(aR.accessory_set_ids != null)
				{
					// Example: for a set with id 7, an accessory with set ids [3, 7] is included,
					// and it replaces any earlier accessory of the same type.
					if(aR.accessory_set_ids.contains(accessorySet.id))
					{
						resultMap.put(aR.accessory_type_id, aR);
					}
				}
				
			}
		}
		
		// Only the first type list of that sex is searched for the body accessory.
		final AccessoryTypeResponse bodyTypeResponse = accessorySet.accessory_sex == AccessorySex.MALE ? 
				CommonApplication.getInstance().getAccessoryTypes().maleAccessoryTypesResponse.get(0) :
					CommonApplication.getInstance().getAccessoryTypes().femaleAccessoryTypesResponse.get(0);
					
		for(AccessoryResponse aR : bodyTypeResponse.accessoriesResponse)
		{
			// Any id matching the body id for this sex and race overwrites the entry for its type,
			// so the race choice wins over the set's own item of that type.
			if(aR.id == gimmeBodyType(accessorySet.accessory_sex,race)){
				resultMap.put(aR.accessory_type_id, aR);
			}
		}
		
		return resultMap;
    }
	
	/**
	 * Gives other classes the same executor this screen submits its network tasks to.
	 */
	public ExecutorService getExecutor() {
		return executor;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each dialog is hidden, cancelled and dropped so none outlives the activity.
		if(yesNoDialog!=null){
			yesNoDialog.hide();
			yesNoDialog.cancel();
			yesNoDialog=null;
		}
		
		if(optionsDialog!=null){
			optionsDialog.hide();
			optionsDialog.cancel();
			optionsDialog=null;
		}
		
		if(bonusOfferDialog!=null){
			bonusOfferDialog.hide();
			bonusOfferDialog.cancel();
			bonusOfferDialog=null;
		}
		
		setsList=null;
        defaultMaleAccessories=null;
        defaultFemaleAccessories=null;
        notMineAccessories=null;
        retryRunnable=null;
		// A null selection makes selectSex return at once if a posted callback runs after
		// destruction.
		selectedAccessories=null; 
		
		avatarSetsChooserAdapter=null;
	    
	    mineAccessories=null;
	    ecoGallery=null;
	    flashBehind=null;
	}
	
	@Override
	public void onBackPressed() {
		if(popUpwindow!=null){
			popUpwindow.dismiss();
		}
		
	    // Returns result code 12 to a caller that opened this screen with the byUserProfile extra.
	    if(getIntent().getBooleanExtra("byUserProfile",false)){
	    	setResult(12);
	    }
	    setToBeDestroyedCompletely();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Forwards to the instance stored in avatarSetsChooserActivity. That instance's own field is
	 * only set in onCreate, so the forwarding stops there when onCreate has not run on it.
	 */
	private void setToBeDestroyedCompletely(){
		if(avatarSetsChooserActivity!=null){
			avatarSetsChooserActivity.setToBeDestroyedCompletely();
		}
	}
	
	/**
	 * After a diamond purchase the profile is reloaded so the wallet and the shown count reflect
	 * the new balance.
	 */
	@Override
    protected void OnPurchaseSuccess(CheckoutPricePointResponse pricePointResponse) {
	    super.OnPurchaseSuccess(pricePointResponse);
	    Logger.debug(TAG, "AvatarSetsChooserActivity.OnPurchaseSuccess() is called!");
        executor.submit(getMyProfileDetailsRunnable);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "AvatarSetsChooserActivity.onActivityResult " + requestCode + ", " + resultCode + ", " + data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
