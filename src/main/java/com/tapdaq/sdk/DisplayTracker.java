/*
 * Counts how many times an ad has been shown within a capping window and decides whether it may be
 * shown again. A window starts on the first counted display and lasts the set number of days; once
 * it has passed, isAllowedToDisplay resets the count to zero. Changing the ad's cap or duration
 * restarts the count. The second constructor rebuilds a tracker from saved values and drops the
 * count when the saved expiry is already past.
 */
package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.helpers.TLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DisplayTracker
{
    private int displayCount;
    private int displayCap;
    private int durationInDays;
    private Date expirationOfCapping;

    /**
     * Fresh tracker with no displays and no expiry; the window starts at the first
     * addDisplayAndUpdate.
     */
    public DisplayTracker(int cap, int duration)
    {
        this.displayCount = 0;
        this.displayCap = cap;
        this.durationInDays = duration;
    }

    public DisplayTracker(int cap, int duration, int count, Date expiration)
    {

        displayCap = cap;
        durationInDays = duration;
        Date now = new Date();

        if(now.after(expiration))
        {
            this.displayCount = 0;
            //Reset expiration so
            //if this tracker needs to be updated during this session
            //it will recalculate the expiration
        }
        else
        {
            this.displayCount = count;
            this.expirationOfCapping = expiration;
        }
    }

    private long daysToMillis(int days)
    {
        // For example, 7 days converts to 604,800,000 ms.
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    private boolean hasExpiration()
    {
        return expirationOfCapping != null;
    }

    private boolean isExpired()
    {
        return expirationOfCapping.before(new Date());
    }

    private long currentTimeMillis()
    {
        return new Date().getTime();
    }

    /**
     * Call once per display; the ad's cap and duration are compared first, so a changed setting
     * discards earlier displays before this one is counted.
     */
    public void addDisplayAndUpdate(Ad ad)
    {
        //If new cap or duration, reset display counter to 0
        if(ad.getFrequencyCap() != this.displayCap
                || ad.getFrequencyCapDurationInDays() != this.durationInDays)
        {
            this.displayCap = ad.getFrequencyCap();
            this.durationInDays = ad.getFrequencyCapDurationInDays();
            this.displayCount = 0;
        }

        //First show, start cap expiry
        if(this.displayCount == 0)
        {
            // The window starts now: a 1-day duration, for instance, sets the expiry 86,400,000 ms
            // after the current time.
            this.expirationOfCapping = new Date(currentTimeMillis() + daysToMillis(this.durationInDays));
        }

        this.displayCount++;
    }

    public int getDisplayCap()
    {
        return displayCap;
    }

    public int getDisplayCount()
    {
        return displayCount;
    }

    public int getDurationInDays()
    {
        return durationInDays;
    }

    public Date getExpirationOfCapping()
    {
        return expirationOfCapping;
    }

    /**
     * With a cap of 3 and a count of 3 this returns false until the expiry passes and the count is
     * cleared.
     */
    public boolean isAllowedToDisplay()
    {
        //Check if expired and reset
        if(hasExpiration() && isExpired())
        {
            TLog.info("Cap has expired.");
            displayCount = 0;
        }

        return displayCount < displayCap;
    }

    @Override
    public String toString()
    {
        return "DisplayTracker{" +
                "displayCount=" + displayCount +
                ", displayCap=" + displayCap +
                ", durationInDays=" + durationInDays +
                ", expirationOfCapping=" + expirationOfCapping.toGMTString() +
                '}';
    }
}
