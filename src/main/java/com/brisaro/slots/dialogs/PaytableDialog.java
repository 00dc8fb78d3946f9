/*
 * Builds a full-screen, three-page paytable dialog from the symbol and reel configuration, sizing
 * and placing children with precomputed rectangles. onCreate lays out a page of normal symbols
 * with payouts, a page of special symbols with payouts and a rule text, and a page of paylines
 * with lock overlays. It then stacks the pages in a ViewAnimator indexed by PaytableView ordinals.
 * The arrow buttons move currentPage one step, and updatePageView shows the matching page. Lock
 * overlays are refreshed on reset, on every onStart and after each spin result.
 */
package com.brisaro.slots.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.graphics.OptimizedAllPrecomputations;
import com.brisaro.slots.graphics.SlotCommonGraphics;
import com.brisaro.slots.responses.SpinResultResponse;
import com.brisaro.tango.slots.R;

import unnamed.GraphicsConfig;
import unnamed.ReelSymbol;
import unnamed.ScreenLayout;

public class PaytableDialog extends Dialog{
	
	/**
	 * Only stores the shared graphics, configuration and layout rectangles; no views exist until
	 * onCreate, so every view field stays null until the dialog is first created.
	 */
	public PaytableDialog(Context context, SlotCommonGraphics graphics, GraphicsConfig config, OptimizedAllPrecomputations precomputations) {
		super(context, R.style.FullScreenDialogTheme);
		
		this.graphics = graphics;
		this.config = config;
		this.precomputations = precomputations;
	}
	
	private AbsoluteLayout 		rootLayout;
	private ViewAnimator 		itemSwitcher;
	
	private AbsoluteLayout 		normalItemsLayout;
	private AbsoluteLayout 		specialItemsLayout;
	private AbsoluteLayout 		paylinesLayout;
	
	private View 				exitButton;
	private View 				previousButton;
	private View 				nextButton;
	
	/**
	 * One lock overlay per payline, 5 on three-reel machines and 25 otherwise; null until onCreate
	 * runs, which onSpinResult checks for.
	 */
	private View[] 				paylineLockViews;	
	/**
	 * Indexed by symbol position in the configuration; each slot ends up holding the last payout
	 * label built for that symbol, which is the one for its smallest paying count, or stays null
	 * if no count pays.
	 */
	private MyTextView[] 		symbolCountViews;
	
	private final SlotCommonGraphics 				 	graphics;
	private final GraphicsConfig 						config;
	private final OptimizedAllPrecomputations			precomputations;
	
	/**
	 * The page on show; updatePageView turns it into a ViewAnimator child index through its
	 * ordinal.
	 */
	private PaytableView currentPage;
	
	/**
	 * Declaration order is page order: the ordinals are the child positions used in itemSwitcher,
	 * so reordering the constants changes which layout each value shows.
	 */
	public enum PaytableView {
		
		NORMAL_ITEMS,
		SPECIAL_ITEMS,
		PAYLINES
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		rootLayout = new AbsoluteLayout(getContext());
		itemSwitcher = new ViewAnimator(getContext());
		
		normalItemsLayout = new AbsoluteLayout(getContext());
		specialItemsLayout = new AbsoluteLayout(getContext());
		paylinesLayout = new AbsoluteLayout(getContext());
		
		symbolCountViews = new MyTextView[config.getSymbolCount()];
		// Three-reel machines have 5 paylines and every other reel count 25; the same choice is
		// repeated in the payline loops and in updatePaylineVisibility, so all of them must stay
		// in step.
		paylineLockViews = new View[(config.getReelCount() == 3) ? 5 : 25];
		
		View v;
		ReelSymbol temp;
		// Counts children actually added to the current page, so the position given to addView
		// never jumps past the child count even when some payout labels are skipped.
		int index = 0;
		int i, j;
		MyTextView textView;
		
		// Normal-item page: rect entry i belongs to symbol position i + 3, while the special-item
		// loop below starts at position 0.
		for(i = 0; i < precomputations.PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT.length; i++){
			
			// background
			v = new View(getContext());
			v.setBackgroundDrawable(new BitmapDrawable(graphics.paytableItemBackgroundImage));
			
			normalItemsLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
					(int) precomputations.PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT[i].width(),
					(int) precomputations.PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT[i].height(),
					(int) precomputations.PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT[i].left,
					(int) precomputations.PAYTABLE_NORMAL_ITEM_BACKGROUND_RECT[i].top));
			
			// item image
			v = new View(getContext());
			// The picture and the configuration symbol read on the next lines use the same i + 3
			// position, so image and payouts describe one symbol.
			v.setBackgroundDrawable(new BitmapDrawable(graphics.normalSymbols[i + 3]));
			
			normalItemsLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
					(int) precomputations.PAYTABLE_NORMAL_ITEM_SYMBOL_RECT[i].width(),
					(int) precomputations.PAYTABLE_NORMAL_ITEM_SYMBOL_RECT[i].height(),
					(int) precomputations.PAYTABLE_NORMAL_ITEM_SYMBOL_RECT[i].left,
					(int) precomputations.PAYTABLE_NORMAL_ITEM_SYMBOL_RECT[i].top));
			
			temp = config.getSymbols().getSymbol(i + 3);
			
			// result counts
			for(j = 0; j < 4; j++){
				
				textView = new MyTextView(getContext());
				
				// j runs 0 to 3, so the counts looked up are 5, 4, 3 and 2 in that order; a symbol
				// paying x50 for five fills the first label rect with 5 ⇒ x50. A count with no
				// payout gets no view added and leaves its rect empty.
				if(temp.getPayouts().get(5 - j) != null){
					
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.PAYTABLE_NORMAL_TEXT_SIZE);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(graphics.colorOfNormalSymbolText);
					textView.setText((5 - j) + " \u21D2 x" + temp.getPayouts().get(5 - j));
					
					normalItemsLayout.addView(textView, index++, new AbsoluteLayout.LayoutParams(
							(int) precomputations.PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT[i][j].width(),
							(int) precomputations.PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT[i][j].height(),
							(int) precomputations.PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT[i][j].left,
							(int) precomputations.PAYTABLE_NORMAL_ITEM_TEXTVIEW_RECT[i][j].top));
					
					// Lower counts come later and overwrite this, so the slot keeps the label of
					// the smallest paying count.
					symbolCountViews[i + 3] = textView;
					textView.setVisibility(View.VISIBLE);
				}
				else{
					textView.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// Restarts the child position for the special page, which is a separate layout.
		index = 0;
		
		// Special-item page: rect entry i and symbol position i line up directly, and each item
		// also gets a description label under the same i.
		for(i = 0; i < precomputations.PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT.length; i++){
			
			// background
			v = new View(getContext());
			v.setBackgroundDrawable(new BitmapDrawable(graphics.paytableSpecialItemBackgroundImage));
			
			specialItemsLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT[i].width(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT[i].height(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT[i].left,
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_BACKGROUND_RECT[i].top));
			
			// item image
			v = new View(getContext());
			v.setBackgroundDrawable(new BitmapDrawable(graphics.normalSymbols[i]));
			
			specialItemsLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT[i].width(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT[i].height(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT[i].left,
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_SYMBOL_RECT[i].top));
			
			temp = config.getSymbols().getSymbol(i);
			
			// result counts
			for(j = 0; j < 4; j++){
				
				textView = new MyTextView(getContext());
				
				if(temp.getPayouts().get(5 - j) != null){
					
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.PAYTABLE_SPECIAL_TEXT_SIZE);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(graphics.colorOfSpecialSymbolText);
					textView.setText((5 - j) + " \u21D2 x" + temp.getPayouts().get(5 - j));
					
					specialItemsLayout.addView(textView, index++, new AbsoluteLayout.LayoutParams(
							(int) precomputations.PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT[i][j].width(),
							(int) precomputations.PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT[i][j].height(),
							(int) precomputations.PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT[i][j].left,
							(int) precomputations.PAYTABLE_SPECIAL_ITEM_TEXTVIEW_RECT[i][j].top));
					
					symbolCountViews[i] = textView;
					textView.setVisibility(View.VISIBLE);
				}
				else{
					textView.setVisibility(View.INVISIBLE);
				}
			}
			
			// symbol special information
			textView = new MyTextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.PAYTABLE_SPECIAL_DESCRIPTION_TEXT_SIZE);
			textView.setTextColor(graphics.colorOfSpecialSymbolDescriptionText);
			textView.setGravity(Gravity.CENTER);
			
			// The rule text follows the symbol's type; a NORMAL symbol reaching this loop matches
			// no case and still gets an empty label occupying its description rect.
			switch(temp.getType()){
			case WILD:
				textView.setText("Wild subtitutes all symbols except scatter");
				break;
			case SCATTER:
				// The scatter threshold tracks the reel count: 2 on three-reel machines, 3
				// otherwise.
				textView.setText("Scatter do not need to be in a line to pay. " + 
									((config.getReelCount() == 3) ? 2 : 3) + " or more " + 
										"scatters trigger free spins");
				break;
			case BONUS:
				// The bonus threshold is the smallest count in the symbol's payout map, e.g. keys
				// {3, 4, 5} give 3; an empty map would leave Integer.MAX_VALUE in the text.
				int number = Integer.MAX_VALUE;
				
				for(Integer q: temp.getPayouts().keySet()){
					number = Math.min(number, q);
				}
				textView.setText("Bonus Game starts when " + number + " or more symbols appear in a line");
				break;
			}
			specialItemsLayout.addView(textView, index++, new AbsoluteLayout.LayoutParams(
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT[i].width(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT[i].height(),
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT[i].left,
					(int) precomputations.PAYTABLE_SPECIAL_ITEM_DESCRIPTION_RECT[i].top));
		}
		
		MyTextView payLineTextView;
		index = 0;
		
		// Payline page: each line adds its picture, then its lock overlay, then its number label,
		// and later children draw over earlier ones.
		if(config.getReelCount() == 3){
			
			for(i = 0; i < 5; i++){
				
				// payline image
				v = new View(getContext());
				// Kept in paylineLockViews so updatePaylineVisibility can toggle it after the page
				// is built.
				paylineLockViews[i] = new View(getContext());
				
				(paylineLockViews[i]).setBackgroundResource(R.drawable.payline_locker);
				
				switch(i){
				case 0: v.setBackgroundResource(R.drawable.payline_3_0_small); break;
				case 1: v.setBackgroundResource(R.drawable.payline_3_1_small); break;
				case 2: v.setBackgroundResource(R.drawable.payline_3_2_small); break;
				case 3: v.setBackgroundResource(R.drawable.payline_3_3_small); break;
				case 4: v.setBackgroundResource(R.drawable.payline_3_4_small); break;
				}
				
				// Three-reel lines read rect entries 10 to 14 rather than 0 to 4, while the
				// 25-line branch reads entries 0 to 24 of the same arrays.
				paylinesLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i + 10].width(),
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i + 10].height(),
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i + 10].left,
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i + 10].top));
				
				// payline locker image
				paylinesLayout.addView(paylineLockViews[i], index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i + 10].width(),
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i + 10].height(),
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i + 10].left,
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i + 10].top));
				
				// payline number
				payLineTextView = new MyTextView(getContext());
				
				payLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.PAYTABLE_PAYLINE_NUMBER_TEXT_SIZE);
				// Labels are 1-based: i = 0 shows 1.
				payLineTextView.setText((i + 1) + "");
				payLineTextView.setTextColor(graphics.colorOfPaylineNumberText);
				payLineTextView.setGravity(Gravity.CENTER);
				
				paylinesLayout.addView(payLineTextView, index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i + 10].width(),
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i + 10].height(),
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i + 10].left,
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i + 10].top));
			}
		}
		else{
			
			for(i = 0; i < 25; i++){
				
				// payline image
				v = new View(getContext());
				paylineLockViews[i] = new View(getContext());
				
				(paylineLockViews[i]).setBackgroundResource(R.drawable.payline_locker);

				// Each of the 25 lines maps to its own drawable; a different line count needs
				// matching cases here, matching rect entries and a matching paylineLockViews size.
				switch(i){
				case 0: v.setBackgroundResource(R.drawable.payline_5_0_small); break;
				case 1: v.setBackgroundResource(R.drawable.payline_5_1_small); break;
				case 2: v.setBackgroundResource(R.drawable.payline_5_2_small); break;
				case 3: v.setBackgroundResource(R.drawable.payline_5_3_small); break;
				case 4: v.setBackgroundResource(R.drawable.payline_5_4_small); break;
				case 5: v.setBackgroundResource(R.drawable.payline_5_5_small); break;
				case 6: v.setBackgroundResource(R.drawable.payline_5_6_small); break;
				case 7: v.setBackgroundResource(R.drawable.payline_5_7_small); break;
				case 8: v.setBackgroundResource(R.drawable.payline_5_8_small); break;
				case 9: v.setBackgroundResource(R.drawable.payline_5_9_small); break;
				case 10: v.setBackgroundResource(R.drawable.payline_5_10_small); break;
				case 11: v.setBackgroundResource(R.drawable.payline_5_11_small); break;
				case 12: v.setBackgroundResource(R.drawable.payline_5_12_small); break;
				case 13: v.setBackgroundResource(R.drawable.payline_5_13_small); break;
				case 14: v.setBackgroundResource(R.drawable.payline_5_14_small); break;
				case 15: v.setBackgroundResource(R.drawable.payline_5_15_small); break;
				case 16: v.setBackgroundResource(R.drawable.payline_5_16_small); break;
				case 17: v.setBackgroundResource(R.drawable.payline_5_17_small); break;
				case 18: v.setBackgroundResource(R.drawable.payline_5_18_small); break;
				case 19: v.setBackgroundResource(R.drawable.payline_5_19_small); break;
				case 20: v.setBackgroundResource(R.drawable.payline_5_20_small); break;
				case 21: v.setBackgroundResource(R.drawable.payline_5_21_small); break;
				case 22: v.setBackgroundResource(R.drawable.payline_5_22_small); break;
				case 23: v.setBackgroundResource(R.drawable.payline_5_23_small); break;
				case 24: v.setBackgroundResource(R.drawable.payline_5_24_small); break;
				}
				
				paylinesLayout.addView(v, index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i].width(),
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i].height(),
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i].left,
						(int) precomputations.PAYTABLE_PAYLINE_IMAGE_RECT[i].top));
				
				// payline locker image
				paylinesLayout.addView(paylineLockViews[i], index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i].width(),
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i].height(),
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i].left,
						(int) precomputations.PAYTABLE_PAYLINE_LOCK_RECT[i].top));
				
				// payline number
				payLineTextView = new MyTextView(getContext());
				
				payLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, precomputations.PAYTABLE_PAYLINE_NUMBER_TEXT_SIZE);
				payLineTextView.setText((i + 1) + "");
				payLineTextView.setTextColor(graphics.colorOfPaylineNumberText);
				payLineTextView.setGravity(Gravity.CENTER);
				
				paylinesLayout.addView(payLineTextView, index++, new AbsoluteLayout.LayoutParams(
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i].width(),
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i].height(),
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i].left,
						(int) precomputations.PAYTABLE_PAYLINE_TEXTVIEW_RECT[i].top));
			}
		}
		
		// Each page is inserted at its PaytableView ordinal, so child index and enum value agree
		// when updatePageView calls setDisplayedChild.
		itemSwitcher.addView(normalItemsLayout, PaytableView.NORMAL_ITEMS.ordinal(), 
				new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		
		itemSwitcher.addView(specialItemsLayout, PaytableView.SPECIAL_ITEMS.ordinal(), 
				new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		
		itemSwitcher.addView(paylinesLayout, PaytableView.PAYLINES.ordinal(), 
				new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		
		// exit button
		StateListDrawable d = new StateListDrawable();
		// The pressed entry must come before the empty state set, because StateListDrawable picks
		// the first matching entry and an empty set matches every state.
		d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(graphics.paytableExitButtonPressedImage));
		d.addState(new int[]{}, new BitmapDrawable(graphics.paytableExitButtonImage));
		
		exitButton = new View(getContext());
		exitButton.setBackgroundDrawable(d);
		exitButton.setClickable(true);
		
		// back button
		d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(graphics.paytablePreviousButtonPressedImage));
		d.addState(new int[]{}, new BitmapDrawable(graphics.paytablePreviousButtonImage));
		
		previousButton = new View(getContext());
		previousButton.setBackgroundDrawable(d);
		previousButton.setClickable(true);
		
		// front button
		d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(graphics.paytableNextButtonPressedImage));
		d.addState(new int[]{}, new BitmapDrawable(graphics.paytableNextButtonImage));
		
		nextButton = new View(getContext());
		nextButton.setBackgroundDrawable(d);
		nextButton.setClickable(true);
		
		// add items into root layout
		ImageView backgroundView;
		
		backgroundView = new ImageView(getContext());
		backgroundView.setImageDrawable(new BitmapDrawable(graphics.paytableBackgroundImage));
		
		// Children go in drawing order: background at the bottom, the page switcher above it, and
		// the three buttons last so no page covers them.
		rootLayout.addView(backgroundView, 0, new AbsoluteLayout.LayoutParams(
				(int) precomputations.PAYTABLE_BACKGROUND_RECT.width(),
				(int) precomputations.PAYTABLE_BACKGROUND_RECT.height(),
				(int) precomputations.PAYTABLE_BACKGROUND_RECT.left,
				(int) precomputations.PAYTABLE_BACKGROUND_RECT.top));
		
		rootLayout.addView(itemSwitcher, 1, new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		
		rootLayout.addView(exitButton, 2, new AbsoluteLayout.LayoutParams(
				(int) precomputations.PAYTABLE_EXIT_RECT.width(),
				(int) precomputations.PAYTABLE_EXIT_RECT.height(),
				(int) precomputations.PAYTABLE_EXIT_RECT.left,
				(int) precomputations.PAYTABLE_EXIT_RECT.top));
		
		rootLayout.addView(previousButton, 3, new AbsoluteLayout.LayoutParams(
				(int) precomputations.PAYTABLE_BACK_RECT.width(),
				(int) precomputations.PAYTABLE_BACK_RECT.height(),
				(int) precomputations.PAYTABLE_BACK_RECT.left,
				(int) precomputations.PAYTABLE_BACK_RECT.top));
		
		rootLayout.addView(nextButton, 4, new AbsoluteLayout.LayoutParams(
				(int) precomputations.PAYTABLE_FRONT_RECT.width(),
				(int) precomputations.PAYTABLE_FRONT_RECT.height(),
				(int) precomputations.PAYTABLE_FRONT_RECT.left,
				(int) precomputations.PAYTABLE_FRONT_RECT.top));
		
		previousButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				goBackPage();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				goForwardPage();
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				dismiss();
			}
		});
		
		// Runs before setContentView so the first page, its arrows and the current lock states are
		// already set when the dialog first appears.
		reset();
		
		// If the precomputed layout size equals the screen's long by short side, the root fills
		// the window directly; otherwise it is wrapped and centred, e.g. an 854 by 480 screen with
		// an 800 by 480 layout gives left offset (854 - 800) / 2 = 27 and top offset 0.
		if(SlotsApplication.precomputations.WIDTH == ScreenLayout.screenLongSide && 
				SlotsApplication.precomputations.HEIGHT == ScreenLayout.screenShortSide){
			
			setContentView(rootLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		else{
			// we have free space
			AbsoluteLayout view = new AbsoluteLayout(getContext());
			
			view.addView(rootLayout, new AbsoluteLayout.LayoutParams(
					SlotsApplication.precomputations.WIDTH, SlotsApplication.precomputations.HEIGHT,
						(int)((ScreenLayout.screenLongSide - SlotsApplication.precomputations.WIDTH)/2.0f), 
							(int)((ScreenLayout.screenShortSide - SlotsApplication.precomputations.HEIGHT)/2.0f)));
			
			setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * Returns to the first page and reapplies lock states; onCreate calls it after every view
	 * exists, since both helpers touch the buttons and lock views.
	 */
	private void reset(){
		
		currentPage = PaytableView.NORMAL_ITEMS;
		updatePageView();
		updatePaylineVisibility();
	}
	
	/**
	 * Steps back PAYLINES to SPECIAL_ITEMS to NORMAL_ITEMS; on the first page nothing changes.
	 */
	private void goBackPage(){
		
		if(currentPage != PaytableView.NORMAL_ITEMS){
			
			if(currentPage == PaytableView.SPECIAL_ITEMS){
				currentPage = PaytableView.NORMAL_ITEMS;
			}else{
				currentPage = PaytableView.SPECIAL_ITEMS;
			}
			
			updatePageView();
		}
	}
	
	/**
	 * Steps forward NORMAL_ITEMS to SPECIAL_ITEMS to PAYLINES; the else branch is reached only
	 * from NORMAL_ITEMS, and on the last page nothing changes.
	 */
	private void goForwardPage(){
		
		if(currentPage != PaytableView.PAYLINES){
			
			if(currentPage == PaytableView.SPECIAL_ITEMS){
				currentPage = PaytableView.PAYLINES;
			}else{
				currentPage = PaytableView.SPECIAL_ITEMS;
			}
			
			updatePageView();
		}
	}
	
	/**
	 * Hides the arrow that would lead past either end, so the first page has no previous button
	 * and the last page no next button, then shows the page for currentPage.
	 */
	private void updatePageView(){
		
		switch(currentPage){
		case SPECIAL_ITEMS:
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			break;
		case NORMAL_ITEMS:
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			break;
		case PAYLINES:
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			break;
		}
		
		itemSwitcher.setDisplayedChild(currentPage.ordinal());
	}
	
	public void onSpinStarted(){
	}
	
	/**
	 * paylineLockViews is null until onCreate has run, so a spin result that arrives before the
	 * dialog was first shown is skipped; onStart refreshes the locks when it is shown.
	 */
	public void onSpinResult(SpinResultResponse sprr){
		
		if(paylineLockViews != null)
			updatePaylineVisibility();
	}
	
	@Override
	protected void onStart(){
		
		updatePaylineVisibility(); 
	}
	
	/**
	 * Lines below til are unlocked: with 25 lines and til = 10, locks 0 to 9 are hidden and 10 to
	 * 24 shown. til must not exceed the lock array length, or the first loop indexes past its end.
	 */
	private void updatePaylineVisibility(){
		
		// maxLines holds the three-reel line count at index 0 and the count for other reel sizes
		// at index 1.
		int til = SlotsApplication.initSoundResources().maxLines[(config.getReelCount() == 3) ? 0 : 1];
		
		int i;
		
		for(i = 0; i < til; i++){
			paylineLockViews[i].setVisibility(View.GONE);
		}
		for(i = til; i < ((config.getReelCount() == 3) ? 5 : 25); i++){
			paylineLockViews[i].setVisibility(View.VISIBLE);
		}
	}
}
