/*
 * Closes the interstitial when the close button is tapped; the dialog's dismiss also fires the
 * close callback.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final InterstitialDialog dialog;

    CloseClickListener(InterstitialDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
