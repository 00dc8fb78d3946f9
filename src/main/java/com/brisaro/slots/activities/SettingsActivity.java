/*
 * Extends the common settings screen so that showing info also opens an InfoDialog. The dialog is
 * created in onCreate, then hidden, cancelled and dropped in onDestroy.
 */
package com.brisaro.slots.activities;

import android.os.Bundle;

import unnamed.InfoDialog;

public class SettingsActivity extends com.brisaro.common.activities.SettingsActivity {

    private InfoDialog settingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsDialog = new InfoDialog(this);
    }

    @Override
    public void showInfo() {
        super.showInfo();
        settingsDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingsDialog != null) {
            settingsDialog.hide();
            settingsDialog.cancel();
            settingsDialog = null;
        }
    }
}
