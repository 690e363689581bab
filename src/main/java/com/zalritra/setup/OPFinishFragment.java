/*
 * Shows the last setup screen, with the completion text passed in as the message argument.
 * Pressing Done marks setup as finished, launches the next screen and finishes the host activity.
 * In the edit-phone-number flow it also shows a merge-or-clean shipment choice, and the shared
 * clickListener keeps the two radios exclusive and mirrors the choice in cleanShipment. With clean
 * chosen, Done first stops the location and sensor services and resets the queue and shipment
 * tables. The isBackground argument picks GpsOnlyActivity over MainTabActivity.
 */
package com.zalritra.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalritra.blue.OPSensorService;
import com.zalritra.delivery.GpsOnlyActivity;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.TimerService;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

public class OPFinishFragment extends Fragment {

    private TextView welcomeLabel, stepLabel, congratLabel, statusLabel, loadingLabel;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private Button continueButton;

    private TextView existingShipmentLabel, mergeShipmentLabel, cleanShipmentLabel;
    private LinearLayout existingShipmentLayout, mergeShipmentLayout, cleanShipmentLayout;
    private RadioButton mergerShipmentRadio, cleanShipmentRadio;

    /**
     * Defaults to true to match the clean radio checked below; it is read only in the
     * edit-phone-number flow.
     */
    private boolean cleanShipment = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_finish_setup, container, false);

        welcomeLabel = v.findViewById(R.id.welcome_label);
        welcomeLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("welcome_to_op_label"));

        stepLabel = v.findViewById(R.id.step_label);
        stepLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("acc_setup_completed_label"));

        congratLabel = v.findViewById(R.id.congratulation_label);
        congratLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("congrat_label"));

        statusLabel = v.findViewById(R.id.setup_status_label);
        statusLabel.setText(getArguments().getString("message"));

        progressBar = v.findViewById(R.id.lang_progress_bar);
        progressBar.setVisibility(View.GONE);

        loadingLabel = v.findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);

        progressLayout = v.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        existingShipmentLayout = v.findViewById(R.id.existing_shipment_layout);
        existingShipmentLabel = v.findViewById(R.id.existing_shipment_label);

        mergeShipmentLayout = v.findViewById(R.id.merge_shipment_layout);
        mergeShipmentLabel = v.findViewById(R.id.merge_shipment_label);
        mergerShipmentRadio = v.findViewById(R.id.merge_shipment_radio);
        // The row layout, label and radio all share one listener, so tapping any part of a row
        // selects that option.
        mergeShipmentLayout.setOnClickListener(clickListener);
        mergeShipmentLabel.setOnClickListener(clickListener);
        mergerShipmentRadio.setOnClickListener(clickListener);

        cleanShipmentLayout = v.findViewById(R.id.clean_shipment_layout);
        cleanShipmentLabel = v.findViewById(R.id.clean_shipment_label);
        cleanShipmentRadio = v.findViewById(R.id.clean_shipment_radio);
        cleanShipmentLayout.setOnClickListener(clickListener);
        cleanShipmentLabel.setOnClickListener(clickListener);
        cleanShipmentRadio.setOnClickListener(clickListener);

        existingShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("existing_shipment_label"));
        mergeShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("merge_shipment_label"));
        cleanShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("clean_shipment_label"));

        // Clean is preselected to agree with cleanShipment's initial value.
        cleanShipmentRadio.setChecked(true);

        // if there is an argument with the key 'editPhoneNumber'
        if(getArguments() != null && getArguments().containsKey("editPhoneNumber")){
            //edit_mode_enabled
            existingShipmentLayout.setVisibility(View.VISIBLE);
        }
        else {
            //edit_mode_disabled
            existingShipmentLayout.setVisibility(View.GONE);
        }

        continueButton = v.findViewById(R.id.continue_button);
        continueButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("done_button"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set true for accountSetupDone
                ShareDataUtils.setSharedBooleanData(getContext(), "InsightSCSSP", "account_setup_done", true);

                // if there is an argument with the key 'editPhoneNumber'
                if(getArguments() != null && getArguments().containsKey("editPhoneNumber")){

                    //if clean_shipment is checked
                    if (cleanShipment){

                        // - stop location service
                        // - stop sensor service
                        // - clean up user db when user selects "Clean Shipment" RadioButton
                        cleanUpUserStorage();

                    }

                    // check if have isBackground argument
                    Intent intent;
                    // getBoolean returns false for an absent key, so a missing isBackground leads
                    // to MainTabActivity.
                    if (getArguments().getBoolean("isBackground")){
                        intent = new Intent(getContext(), GpsOnlyActivity.class);
                    }
                    else {
                        intent = new Intent(getContext(), MainTabActivity.class);
                    }

                    getActivity().startActivity(intent);
                    // Finishing the host activity drops all setup fragments, so Back cannot return
                    // to setup.
                    getActivity().finish();
                }
                else {
                    // check if have isBackground argument
                    Intent intent;
                    if (getArguments().getBoolean("isBackground")){
                        intent = new Intent(getContext(), GpsOnlyActivity.class);
                    }
                    else {
                        intent = new Intent(getContext(), MainTabActivity.class);
                    }

                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

            }
        });

        return v;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only ids from the two rows change state; any other view id falls through and does
            // nothing.
            switch (view.getId()){
                case R.id.clean_shipment_label:
                case R.id.clean_shipment_layout:
                case R.id.clean_shipment_radio:
                    // Both radios are set explicitly, so exactly one stays checked whichever part
                    // of the row was tapped.
                    mergerShipmentRadio.setChecked(false);
                    cleanShipmentRadio.setChecked(true);
                    cleanShipment = true;
                    break;

                case R.id.merge_shipment_label:
                case R.id.merge_shipment_layout:
                case R.id.merge_shipment_radio:
                    mergerShipmentRadio.setChecked(true);
                    cleanShipmentRadio.setChecked(false);
                    cleanShipment = false;
                    break;
            }
        }
    };


    /**
     * Both service steps are skipped when their singleton instance is null, but the queue and
     * shipment table reset runs every time after them.
     */
    private void cleanUpUserStorage(){

        //here call the method to
        // - stop gps service
        // - stop sensor service
        // - clean up user db when user selects "Clean Shipment" RadioButton

        //stop location service
        if (TimerService.getInstance()!=null){
            // The location updates are stopped first, then the service itself is stopped.
            TimerService.getInstance().stopLocationService();
            TimerService.getInstance().stopSelf();
        }

        //stop sensor service
        if (OPSensorService.getInstance()!=null){
            OPSensorService.getInstance().stopSensorService();
        }

        //clean user storage (case: when user selects "Clean Shipment" RadioButton)
        OPDatabaseHandler.getInstance(getContext()).resetQueueAndShipmentTable();
    }


}
