/*
 * Holds the metadata of one native ad (texts about the advertised app, an icon URL and a bitmap
 * supplied later) on top of the base Ad, and reports what the user does with it. The owner wires
 * in a TDStatsManager, AdSettings and CreativeType through the setters before calling
 * triggerDisplay or triggerClick. Both methods read the current creative's id and pass it, with
 * the ids held by Ad, to the stats manager. Without a stats manager a click still opens its intent
 * but nothing is recorded, and a display does nothing at all.
 */
package com.tapdaq.sdk.ads.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

public class NativeAd extends Ad
{

    /**
     * Only the icon URL is final; the bitmap is not downloaded here and stays null until
     * setIconImage is called.
     */
    private final String iconUrl;
    private       Bitmap iconImage;
    private       String buttonText;
    private       String appName;
    private       String description;
    private       String ageRating;
    private       String appSize;
    private       String averageReview;
    private       String totalReviews;
    private       String category;
    private       String appVersion;
    private       String price;
    private       String currency;
    private       String developerName;

    /**
     * These three collaborators start null and are filled only by their setters; triggerDisplay
     * needs statsManager and adSettings, and creativeType is copied into every click and
     * impression record.
     */
    private TDStatsManager statsManager;
    private AdSettings     adSettings;
    private CreativeType   creativeType;

    public NativeAd(final String applicationId,
                    final String targetingId,
                    final String subscriptionId,
                    final String clickUrl,
                    final String directLaunchUrl,
                    final boolean isExternalClick,
                    final Integer width,
                    final Integer height,
                    final String[] displayTrackerUrls,
                    final String iconUrl,
                    final String appName,
                    final String description,
                    final String ageRating,
                    final String appSize,
                    final String averageReview,
                    final String totalReviews,
                    final String category,
                    final String appVersion,
                    final String price,
                    final String currency,
                    final String developerName,
                    final String buttonText)
    {
        // The tracking and click fields go to Ad; the remaining strings are stored as given, with
        // no checks, so any of them may be null.
        super(applicationId,
              targetingId,
              subscriptionId,
              clickUrl,
              directLaunchUrl,
              isExternalClick,
              width,
              height,
              displayTrackerUrls);

        this.iconUrl = iconUrl;
        this.appName = appName;
        this.description = description;
        this.ageRating = ageRating;
        this.appSize = appSize;
        this.averageReview = averageReview;
        this.totalReviews = totalReviews;
        this.category = category;
        this.appVersion = appVersion;
        this.price = price;
        this.currency = currency;
        this.developerName = developerName;
        this.buttonText = buttonText;
    }

    public String getAgeRating()
    {
        return ageRating;
    }

    /**
     * Get the name of the advertised application.
     *
     * @return The name of the application being advertised.
     */
    public String getAppName()
    {
        return appName;
    }

    /**
     * Get the size of the advertised application.
     *
     * @return The size of the advertised application.
     */
    public String getAppSize()
    {
        return appSize;
    }

    /**
     * Returns the version number of the advertised application.
     *
     * @return The version number of the advertised application.
     */
    public String getAppVersion()
    {
        return appVersion;
    }

    public String getAverageReview()
    {
        return averageReview;
    }

    /**
     * Get the button text of this ad.
     *
     * @return The button text.
     */
    public String getButtonText()
    {
        return buttonText;
    }

    /**
     * Returns the category of the advertised application.
     * @return The category of the advertised application.
     */
    public String getCategory()
    {
        return category;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDeveloperName()
    {
        return developerName;
    }

    /**
     * Returns null until setIconImage has supplied a bitmap.
     */
    public Bitmap getIconImage()
    {
        return iconImage;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    /**
     * Get the image of this ad's creative.
     *
     * @return The creative's bitmap, or null when there is no creative.
     */
    public Bitmap getImage()
    {
        // The image comes from Ad's current creative rather than from a field here, so it follows
        // whatever creative Ad holds.
        Creative creative = getCreative();
        if (creative == null)
        {
            return null;
        }

        return creative.getImage();
    }

    public String getPrice()
    {
        return price;
    }

    public String getTotalReviews()
    {
        return totalReviews;
    }

    public void setAdSettings(AdSettings adSettings)
    {
        this.adSettings = adSettings;
    }

    public void setCreativeType(CreativeType creativeType)
    {
        this.creativeType = creativeType;
    }

    public void setIconImage(Bitmap iconImage)
    {
        this.iconImage = iconImage;
    }

    public void setStatsManager(TDStatsManager statsManager)
    {
        this.statsManager = statsManager;
    }

    /**
     * Expects the ad to have a creative by the time a click or display is reported; unlike
     * getImage there is no null check here.
     */
    private String currentCreativeId()
    {
        return getCreative().getCreativeId();
    }

    /**
     * Opens the click destination first, when Ad yields an intent, then builds the click record
     * with the creative id and type; the record is sent only when a stats manager has been set.
     */
    public void triggerClick(final Context context)
    {
        final Intent intent = getClickIntent(context);
        if (intent != null)
        {
            context.startActivity(intent);
        }

        ClickData clickData = new ClickData(applicationId,
                                            targetingId,
                                            subscriptionId,
                                            currentCreativeId(),
                                            creativeType);
        if (statsManager != null)
        {
            statsManager.sendStats(clickData, context);
        }
    }

    /**
     * Counts the display against the creative's frequency cap through updateImpressionCounter,
     * which also uses adSettings, so adSettings must be set beforehand; then queues an impression
     * record with the same ids a click would carry.
     */
    public void triggerDisplay(final Context context)
    {
        if (statsManager != null)
        {
            statsManager.updateImpressionCounter(this, context, adSettings);

            ImpressionData impressionData = new ImpressionData(applicationId,
                                                               targetingId,
                                                               subscriptionId,
                                                               currentCreativeId(),
                                                               creativeType);

            statsManager.sendStats(impressionData, context);
        }
    }
}
