/*
 * Handles a tap on the interstitial image: it dismisses the dialog, reports the click through the
 * shared callbacks, opens the ad's click intent when the ad supplies one, and sends click
 * statistics.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;

class AdClickListener implements View.OnClickListener
{
    final Context context;
    final InterstitialDialog dialog;
    final TDStatsManager manager;

    AdClickListener(InterstitialDialog dialog, Context context, TDStatsManager s)
    {
        this.dialog = dialog;
        this.context = context;
        this.manager = s;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        Tapdaq.tapdaq().callbacks().didClickInterstitial();
        Intent intent = dialog.ad.getClickIntent(context);

        // A null intent means there is nothing to open; statistics are still sent.
        if(intent != null)
        {
            context.startActivity(intent);
        }

        dialog.sendClickStats(context, manager);
    }
}
