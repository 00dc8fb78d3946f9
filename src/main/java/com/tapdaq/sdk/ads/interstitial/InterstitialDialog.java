/*
 * Shows an interstitial creative in a title-less dialog with a transparent background: the
 * creative's bitmap scaled to fit 80 percent of the screen, plus a drawn close button at the top
 * right. The constructor reads the screen size first because the close button size, the margin and
 * the image scaling all depend on it. Tapping the image goes to the click listener, while tapping
 * the button or outside the dialog closes it, and each dismiss reports the close through the
 * shared callbacks.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

class InterstitialDialog extends Dialog
{
    private final FrameLayout layout;
    private final ImageView imageView;
    private final CloseButton closeButton;
    private final Bitmap image;
    private final ImpressionData impressionData;
    /**
     * Four percent of the longer screen side, in pixels.
     */
    private final int closeButtonSize;
    /**
     * Half the close button size, applied on all four sides of the image, so the button, twice as
     * wide as the margin, half overlaps the image's top-right corner.
     */
    private int margin;
    private int screenHeight;
    private int screenWidth;
    InterstitialAd ad;

    public InterstitialDialog(Context context, TDStatsManager s, InterstitialAd ad)
    {
        super(context);

        // Must run before computeCloseButtonSize and setUpDialog, which read the screen fields.
        readScreenMetrics(context);

        this.ad = ad;
        final Creative creative = ad.getCreative();
        image = creative.getImage();
        impressionData = new ImpressionData(ad.getApplicationId(), ad.getTargetingId(), ad.getSubscriptionId(), creative.getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);
        closeButtonSize = computeCloseButtonSize();
        margin = (int)(closeButtonSize * 0.5);
        layout = new FrameLayout(context);
        imageView = new ImageView(context);
        closeButton = new CloseButton(context, closeButtonSize);
        setUpDialog(context, s);
    }

    private void readScreenMetrics(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( displayMetrics );
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;

    }

    /**
     * Both ratios are height over width. A relatively taller image is fitted to 80% of the screen
     * height, a wider one to 80% of the width, and the other side is scaled to keep its shape; on
     * a 1080x1920 screen a 600x1200 image (ratio 2.0 against 1.78) gets height 1536 and width 768.
     */
    private void sizeImage(Context context, FrameLayout.LayoutParams params)
    {
        double screenAspectRatio = getScreenAspectRatio();
        double imageAspectRatio = getImageAspectRatio();


        if(imageAspectRatio > screenAspectRatio)
        {
            int heightForImage = (int) (screenHeight * 0.8);
            double ratio = (double) heightForImage / (double) createImageDrawable(context).getIntrinsicHeight();
            params.height = heightForImage;
            params.width = (int)(createImageDrawable(context).getIntrinsicWidth() * ratio);
        }
        else if(imageAspectRatio < screenAspectRatio)
        {

            int widthForImage = (int)(screenWidth * 0.8);
            double ratio = (double) widthForImage / (double) createImageDrawable(context).getIntrinsicWidth();

            params.width = widthForImage;
            params.height = (int)(createImageDrawable(context).getIntrinsicHeight() * ratio);
        }
        else
        {
            // Equal ratios fill 80% of both sides directly.
            params.height = (int)(screenHeight * 0.8);
            params.width = (int)(screenWidth * 0.8);
        }
    }

    private void setUpDialog(Context context, TDStatsManager s)
    {
        // The title feature must be requested before setContentView at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        configureContainer();
        configureImage(context, s);
        configureCloseButton(context);
        // Added after the image so the close button is drawn on top of it.
        layout.addView(imageView);
        layout.addView(closeButton);

        setContentView(layout);
    }

    private BitmapDrawable createImageDrawable(Context context)
    {
        return new BitmapDrawable(context.getResources(), image);
    }

    private void configureContainer()
    {
        FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(layoutParams);
    }

    private void configureImage(Context context, TDStatsManager s)
    {
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        sizeImage(context, imageParams);
        imageParams.setMargins(margin, margin, margin, margin);

        imageView.setImageBitmap(image);
        imageView.setClickable(true);
        imageView.setLayoutParams(imageParams);
        imageView.setOnClickListener(new AdClickListener(this, context, s));
    }

    private double getImageAspectRatio()
    {
        return (double) image.getHeight() / (double) image.getWidth();
    }

    @SuppressLint("RtlHardcoded")
    private void configureCloseButton(Context context)
    {
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        closeButtonParams.gravity = Gravity.RIGHT;
        // An empty transparent bitmap of the button size gives the view its measured size; the
        // visible circle and X come from CloseButton.onDraw.
        Bitmap closeButtonBitmap = Bitmap.createBitmap(closeButtonSize, closeButtonSize, Bitmap.Config.ARGB_8888);
        BitmapDrawable closeButtonDrawable = new BitmapDrawable(context.getResources(), closeButtonBitmap);

        closeButton.setImageDrawable(closeButtonDrawable);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    //---------
    // Analytics
    //---------

    final void sendClickStats(Context context, TDStatsManager s) {
        // Click statistics use the portrait interstitial type, as the impression data does.
        s.sendStats(new ClickData(ad.getApplicationId(), this.ad.getTargetingId(), this.ad.getSubscriptionId(), this.ad.getCreative().getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT), context);
    }

    //---------
    // Helpers
    //---------

    private double getScreenAspectRatio()
    {
        return (double) screenHeight / (double) screenWidth;
    }

    private int computeCloseButtonSize()
    {
        // On a 1080x1920 screen this is (int)(1920*0.04) = 76 pixels, which makes the margin 38.
        return screenHeight > screenWidth ? (int)(screenHeight * 0.04) : (int) (screenWidth * 0.04);
    }

    //---------
    // Accessors
    //---------

    public ImpressionData getImpressionData()
    {
        return impressionData;
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    public void dismiss()
    {
        Tapdaq.tapdaq().callbacks().didCloseInterstitial();
        super.dismiss();
    }
}
