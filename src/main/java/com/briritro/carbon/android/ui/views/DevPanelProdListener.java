/*
 * Click handler that switches the home activity it was built with to the PROD phase by calling
 * setPhase.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

import com.briritro.carbon.android.ui.activities.HomeActivity;

class DevPanelProdListener implements View.OnClickListener {

    private final HomeActivity activity;

    DevPanelProdListener(HomeActivity a) {
        activity = a;}

    @Override
    public void onClick(View v) {
        activity.setPhase(com.briritro.carbon.model.Environment2.PROD);
    }
}
