/*
 * Builds and shows a developer dialog whose buttons change app-wide state. Three buttons set the
 * home activity's phase, two turn the premium override on or off, two turn tracking on or off, and
 * one resets both flags. The flags are static fields in CarbonSettings, so their values outlast
 * the dialog. The inner listeners are non-static so that they can call the panel's setters.
 */
package com.briritro.carbon.android.ui.views;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.briritro.carbon.R;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.activities.HomeActivity;

public class DeveloperPanel {

    /**
     * Puts back the premium override and tracking as CarbonSettings starts them; the phase stays.
     */
    final void reset() {
        // Leaves premiumOverride false and, through the inverted setter, trackingEnabled false.
        setPremiumOverride(false);
        setTrackingDisabled(true);
    }

    /**
     * Builds a fresh dialog on every call and keeps no reference to it, so calling twice shows two
     * panels.
     */
    public void showDeveloperPanel(HomeActivity a) {

        // Create a new Dialog component
        final Dialog developerPanel = new Dialog(a);

        // Assign a layout to the dialog
        developerPanel.setContentView(R.layout.developer_panel);

        // Set the title
        developerPanel.setTitle("Developer Panel");

        // Get a reference to the various buttons
        final Button      devPanelProdButton = (Button)developerPanel.findViewById(R.id.button_devPanel_prod);
        // Each id must exist in the developer_panel layout; otherwise findViewById returns null
        // and the setOnClickListener call below throws NullPointerException.
        final Button      devPanelBetaButton = (Button)developerPanel.findViewById(R.id.button_devPanel_beta);
        final Button       devPanelDevButton = (Button)developerPanel.findViewById(R.id.button_devPanel_dev);
        final Button enableDataCollectionButton = (Button)developerPanel.findViewById(R.id.button_devPanel_activatePremiumAcecss);
        final Button disableDataCollectionButton = (Button)developerPanel.findViewById(R.id.button_devPanel_deactivatePremiumAccess);
        final Button showTIDButton = (Button)developerPanel.findViewById(R.id.button_devPanel_activateTracking);
        final Button hideTIDButton = (Button)developerPanel.findViewById(R.id.button_devPanel_deactivateTracking);
        final Button toggleButton = (Button)developerPanel.findViewById(R.id.button_devPanel_utility);

        // Assign OnClickListeners to the buttons
        devPanelProdButton.setOnClickListener(new DevPanelProdListener(a));
        devPanelBetaButton.setOnClickListener(new DevPanelBetaListener(a));
        devPanelDevButton.setOnClickListener(new DevPanelDevListener(a));
        // These two are bound to the premium access ids: the first grants the premium override,
        // the second removes it.
        enableDataCollectionButton.setOnClickListener(new EnableClickListener());
        disableDataCollectionButton.setOnClickListener(new DisableClickListener());
        // These two are bound to the tracking ids: activate sets trackingEnabled true, deactivate
        // sets it false.
        showTIDButton.setOnClickListener(new ShowClickListener());
        hideTIDButton.setOnClickListener(new HideClickListener());
        // The utility button runs reset, which leaves the phase unchanged.
        toggleButton.setOnClickListener(new ToggleClickListener());

        developerPanel.show();
    }

    final void setPremiumOverride(boolean accessGranted) {
        CarbonSettings.premiumOverride = accessGranted;
    }

    /**
     * Stores the opposite of its argument: true stores trackingEnabled false, and false stores it
     * true.
     */
    private void setTrackingDisabled(boolean b) {
        CarbonSettings.trackingEnabled = !b;
    }

    class EnableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setPremiumOverride(true);
        }
    }

    class DisableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setPremiumOverride(false);
        }
    }

    class ShowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setTrackingDisabled(false);;
        }
    }

    class HideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setTrackingDisabled(true);
        }
    }

    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reset();
        }
    }
}
