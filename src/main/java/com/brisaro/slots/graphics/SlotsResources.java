/*
 * Loads fixed game labels and bitmaps from app resources into static fields, scaling each image
 * against the screen size held in AllPrecomputations. It does this as its override of
 * ResourceLoader's specificLoad step.
 */
package com.brisaro.slots.graphics;

import android.graphics.Bitmap;

import com.brisaro.slots.SlotsApplication;
import com.brisaro.tango.slots.R;

import unnamed.DrawUtils;
import unnamed.ResourceLoader;

public class SlotsResources extends ResourceLoader{

	/**
	 * Every field here is static and written only by specificLoad, so each stays null until that
	 * method has run.
	 */
	public static String WIN_LABEL;
	public static String BET_LABEL;
	public static Bitmap[] bankNotesImages;
	public static Bitmap stopReelBitmap;
	public static Bitmap freeSpinsBitmap;
	public static Bitmap amazingBitmap;
	public static Bitmap youWinBitmap;
	public static Bitmap megaWinBitmap;
	public static Bitmap pougkiBitmap;
	
	@Override
	public void specificLoad() {
		WIN_LABEL = SlotsApplication.getInstance().getString(R.string.win_label) + " ";
		BET_LABEL = SlotsApplication.getInstance().getString(R.string.bet_label) + " ";
		bankNotesImages = new Bitmap[6];
		// Each bill is scaled against AllPrecomputations.HEIGHT with the ratio 36/128, about 0.28.
		bankNotesImages[0] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_1, (float)36/(float)128);
		bankNotesImages[1] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_2, (float)36/(float)128);
		bankNotesImages[2] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_3, (float)36/(float)128);
		bankNotesImages[3] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_4, (float)36/(float)128);
		bankNotesImages[4] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_5, (float)36/(float)128);
		bankNotesImages[5] = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.bill_6, (float)36/(float)128);
		
		stopReelBitmap = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.stop_reel_label, 0.06F);
		
		freeSpinsBitmap = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.free_spins_banner, (float)100/(float)1280);
		
		// These three labels are scaled against screen width rather than height, each with the
		// ratio 0.8.
		amazingBitmap = DrawUtils.loadScaledBitmapByWidth(AllPrecomputations.WIDTH, SlotsApplication.getInstance(), R.drawable.amazing_win_label, 0.8F);
		youWinBitmap = DrawUtils.loadScaledBitmapByWidth(AllPrecomputations.WIDTH, SlotsApplication.getInstance(), R.drawable.you_win_label, 0.8F);
		megaWinBitmap = DrawUtils.loadScaledBitmapByWidth(AllPrecomputations.WIDTH, SlotsApplication.getInstance(), R.drawable.mega_win_label, 0.8F);
		
		pougkiBitmap = DrawUtils.loadScaledBitmapByHeight(AllPrecomputations.HEIGHT, SlotsApplication.getInstance(), R.drawable.pougki, (float)240/(float)1280);
		// After loading, 100 steps of 25 ms each add about 2.5 seconds; each step raises the
		// inherited progress counter by one and publishes the new value. An interrupt is
		// swallowed, and the loop goes on.
		for (int i = 0; i < 100; i++) {
			try {
				Thread.sleep(25L);
			} catch (InterruptedException e) {}
			publishProgress(++progress);
		}
	}
	
	
}
