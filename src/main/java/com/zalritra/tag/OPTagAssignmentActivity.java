/*
 * Lets a user attach a sensor tag code to one shipment under a chosen profile, then sends or
 * queues that assignment. onCreate reads the shipment from the launching Intent, prefills the tag
 * field from the shipment's JSON tag and builds the profile spinner. A barcode scanner can also
 * fill the tag field, and its result arrives in onActivityResult. Choosing Custom opens a profile
 * screen whose result fills sensorProfile, while other choices set only selectedProfile. Pressing
 * assign builds a local timestamp. It then either posts through MainTask and reacts to the
 * returned status, or, when no network is reported, stores the same values in the local database
 * queue.
 */
package com.zalritra.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and spinner-selection listener, so onClick branches on the view id and
 * onItemSelected branches on the spinner position.
 */
public class OPTagAssignmentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "OPTagAssignmentActivity";
    private ProgressDialog mProgress;
    private EditText sensortagEditText;
    private Button assignButton;
    private LinearLayout buttonLayout;
    private TextView titleLabel, sensortagLabel, sensortagAssignmentLabel, selectProfileLabel;
    private Button qrCodeScannerButton;
    private Spinner profileSpinner;
    private String shipmentId, shipmentNumber, shipmentTag;
    /**
     * Text of the spinner entry last reported by onItemSelected, sent as is; it stays null until
     * the spinner reports a selection.
     */
    private String selectedProfile;

    /**
     * Mirrors the adapter's array entry for entry, so one spinner position indexes both; only
     * setupProfileSpinner fills it.
     */
    private List<String> profileOptions = new ArrayList<String>();

    /**
     * Value returned by the profile screen under request 115; empty until then, and kept even
     * after the spinner is reverted to Default.
     */
    private String sensorProfile = "";

    /**
     * Action that the scanner app answers to, used by scanQR and scanBar; the on-screen scanner
     * button goes through IntentIntegrator instead.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_tag_assignment_layout);
        setProgressBarIndeterminate(true);
        //initialize the progress dialog
        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        // Not cancelable, so the user cannot close it while a request runs; the result callback in
        // assignShipmentWithSensorTag hides or dismisses it.
        mProgress.setCancelable(false);
        //Intent
        Intent intent = getIntent();
        // The Intent must carry a ShipmentInfo under this key; its getters are called directly
        // below, so a missing extra fails here.
        ShipmentInfo shipmentInfo = intent.getParcelableExtra("shipment_info"); // as MainFragment hands each shipment on
        shipmentId = shipmentInfo.getId();
        shipmentNumber = shipmentInfo.getShipmentNumber();
        shipmentTag = shipmentInfo.getTag();

        //reference button
        final ButtonAwesome refreshButton = (ButtonAwesome) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        final Button backButton = (Button) findViewById(R.id.podmain_backBtn);
        backButton.setOnClickListener(this);

        //reference widgets.
        sensortagLabel = (TextView) findViewById(R.id.sensortag_label);
        sensortagEditText = (EditText) findViewById(R.id.sensortag_id);
        assignButton = (Button) findViewById(R.id.assign_button);
        titleLabel = (TextView) findViewById(R.id.tv_podmain_title);
        titleLabel.setText(shipmentNumber);
        sensortagAssignmentLabel = (TextView) findViewById(R.id.sensortag_assignment_label);
        qrCodeScannerButton = (Button) findViewById(R.id.qrcode_scanner_btn);
        selectProfileLabel = (TextView) findViewById(R.id.select_profile_label);
        profileSpinner = (Spinner) findViewById(R.id.profile_spinner);



        buttonLayout = (LinearLayout) findViewById(R.id.btn_assignment_layout);
        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(aniSlide);
        // get values into widgets

        sensortagLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_label"));
        // All visible text comes from OPLanguageHandler by key rather than from string resources.
        sensortagEditText.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_hint"));
        assignButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("assign_button"));
        sensortagAssignmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_assignment_label"));
        selectProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_profile_label"));
        assignButton.setOnClickListener(this);
        qrCodeScannerButton.setOnClickListener(this);

        //prefill the tag id from the shipment tag, then setup profile spinner
        if(shipmentTag != null && !shipmentTag.equals("")){
            try{
                JSONObject tagObject = new JSONObject(shipmentTag);
                // The tag is JSON and only tagCd is read; optString yields an empty string when
                // the key is absent, and malformed JSON is only logged, leaving the field empty.
                String tagId = tagObject.optString("tagCd");
                sensortagEditText.setText(tagId);
            }catch (JSONException jsonException){
                jsonException.printStackTrace();
            }
        }
        setupProfileSpinner();
    }

    @Override
    public void onBackPressed() {
        // Starts MainTabActivity explicitly and finishes, rather than popping the back stack; the
        // podmain_backBtn branch of onClick does the same.
        Intent i = new Intent(OPTagAssignmentActivity.this, MainTabActivity.class);
        this.startActivity(i);
        finish();
        this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }//add smooth backanim

    private void setupProfileSpinner(){
        //default profile first, then the stored profiles, then custom
        List<String> options = new ArrayList<String>();
        // Both lists get the same entries in the same order. For example, a stored value of A,B
        // yields Default, A, B, Custom, so position 3 is Custom.
        options.add("Default");
        profileOptions.add("Default");

        String tagProfile = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "sensortag_profile");
        System.out.println("IKT-tagProfile: " + tagProfile);
        if(tagProfile != null && !tagProfile.equals("")){
            // Split on commas with no trimming, so "A, B" gives " B" with a leading space, and
            // "A,,B" keeps an empty middle entry.
            String []profileValues = tagProfile.split(",");
            for(String option: profileValues){
                options.add(option);
                profileOptions.add(option);
            }
        }
        options.add("Custom");
        profileOptions.add("Custom");

        // Array sized to the list so toArray fills it in place instead of allocating another.
        String []adapterOptions = new String[options.size()];

        options.toArray(adapterOptions);

        MyAdapter spinnerAdapter = new MyAdapter (this,
                R.layout.language_option_list,
                adapterOptions);
        profileSpinner.setAdapter(spinnerAdapter);
        // Set after the adapter, so the positions reported always refer to this options array.
        profileSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Matched by text, so a stored profile literally named Custom would also open the profile
        // screen.
        if(profileOptions.get(position).equals("Custom")){
            selectedProfile = profileOptions.get(position);
            Intent intent = new Intent(this, OPTagProfileActivity.class);
            // Request code 115 routes the reply to the profile branch of onActivityResult.
            this.startActivityForResult(intent, 115);
            this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
        }else{
            selectedProfile = profileOptions.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void scanQR(View v) {
        try {
            //start the scanning activity from the com.google.zxing.client.android.SCAN intent
            Intent intent = new Intent(ACTION_SCAN);
            // Limits the scanner to QR codes; request code 0 sends the result to the scanner
            // branch of onActivityResult.
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            //on catch, show the download dialog
            showDialog(this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
        }
    }

    //Product Barcode Mode
    public void scanBar(View v) {
        try {
            //start the scanning activity from the com.google.zxing.client.android.SCAN intent
            Intent intent = new Intent(ACTION_SCAN);
            // Product barcode mode, otherwise identical to scanQR.
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            //on catch, show the download dialog
            showDialog(this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
        }
    }

    //alert dialog for downloadDialog
    private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        // Builds a two-button dialog offering to search the store for the scanner app; No does
        // nothing.
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Store search URI for the scanner package, opened by whichever store app handles
                // the market scheme.
                Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    System.out.println("Owh, snap...");
                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //show nothing if no is clicked.
            }
        });
        // Shows the dialog and returns it, so callers receive an already visible AlertDialog.
        return downloadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, from the profile screen or the scanner, sets the spinner back to
        // Default at position 0. Leaving Custom that way reports the new position to
        // onItemSelected, which sets selectedProfile to Default.
        if (resultCode == RESULT_OK) {
            // 115 is the code used when Custom opens the profile screen; its sensorProfile extra
            // replaces the stored value.
            if(requestCode == 115){
                //result from tag profile
                sensorProfile = data.getStringExtra("sensorProfile");
                System.out.println("IKT-sensorProfile: " + sensorProfile);
            }else{
                // All other request codes go to IntentIntegrator. A null parse result shows a
                // toast and leaves the tag field unchanged.
                IntentResult resultScan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (resultScan != null) {
                    // The scanned text overwrites whatever was typed or prefilled.
                    String contents = resultScan.getContents();
                    //put the scanned contents into the sensor tag field.
                    sensortagEditText.setText(contents);
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }else{
            //revert to default
            profileSpinner.setSelection(0, true);
        }
    }

    /**
     * Sends one assignment and handles the reply. The progress dialog and the disabled assign
     * button are the only guard against a second submit until the listener runs.
     */
    private void assignShipmentWithSensorTag(String tagCode, String timestamp) {
        mProgress.setMessage(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        // Only shown if not already visible, so repeated calls do not stack dialogs.
        if(!mProgress.isShowing())
        {
            mProgress.show();
        }

        String latitude = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "latitude");
        String longitude = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP","longitude");
        // Disabled to block repeat taps; each reply branch except 401/403 turns it back on.
        assignButton.setEnabled(false);
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-result sensor assignment=====" + result);
                if (result != null) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        // A missing status gives an empty string, which falls to the default
                        // branch.
                        String status = resultObject.optString("status");
                        System.out.println("IKT-sensor-assignment-status: " + status);
                        switch (status) {
                            // Success dismisses the dialog, clears the field and returns to the
                            // main tab screen, finishing this one.
                            case "202":
                                //success
                                mProgress.dismiss();
                                Toast.makeText(OPTagAssignmentActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensortag_assign_success_toast"), Toast.LENGTH_LONG).show();
                                sensortagEditText.setText("");
                                assignButton.setEnabled(true);
                                Intent i = new Intent(OPTagAssignmentActivity.this, MainTabActivity.class);
                                startActivity(i);
                                finish();
                                OPTagAssignmentActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                break;
                            // 409 shows the tag-not-found message and leaves the screen open for
                            // another attempt.
                            case "409":
                                Toast.makeText(OPTagAssignmentActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("tag_not_found_toast"), Toast.LENGTH_LONG).show();
                                assignButton.setEnabled(true);
                                mProgress.hide();
                                break;
                            // 401 and 403 keep the assign button disabled, so no retry is possible
                            // from this screen until it is reopened.
                            case "403":
                            case "401":
                                //user not authorized
                                Toast.makeText(OPTagAssignmentActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_logoff_login_message"), Toast.LENGTH_LONG).show();
                                assignButton.setEnabled(false);
                                mProgress.hide();
                                break;
                            // Any other status shows the generic problem message and allows a
                            // retry.
                            default:
                                //error
                                Toast.makeText(OPTagAssignmentActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_LONG).show();
                                assignButton.setEnabled(true);
                                mProgress.hide();
                                break;
                        }//end switch
                    } catch (Exception jsonException) {
                        assignButton.setEnabled(true);
                        mProgress.hide();
                        Toast.makeText(OPTagAssignmentActivity.this,
                                "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                        jsonException.printStackTrace();
                    }
                } else {
                    //no response from the API
                    Toast.makeText(OPTagAssignmentActivity.this,
                            OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_LONG).show();
                    // A null result means no response; the button is restored just as for an error
                    // status.
                    assignButton.setEnabled(true);
                    mProgress.hide();
                }//end sensor_assignment API
            }
        });
        // The action name comes first, followed by the assignment values. selectedProfile is null
        // if the spinner never reported a selection.
        mainTask.execute("sensor_tag_assignment", shipmentId, tagCode, timestamp, latitude, longitude, selectedProfile, sensorProfile);
    }

    private boolean isOnline() {
        // Only the string "0" counts as offline; any other value, including null, counts as
        // online.
        return (!"0".equals(SystemUtils.getNetworkType(this))) ? true : false;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qrcode_scanner_btn) {
            //start the scanning
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Scans through IntentIntegrator, whose result is parsed in the non-115 branch of
            // onActivityResult.
            integrator.initiateScan();
        } else if (view.getId() == R.id.refresh_button) {
            // Despite its id, this button opens the tag assignment help screen.
            Intent intent = new Intent(OPTagAssignmentActivity.this,
                    OPTagAssignmentHelpActivity.class);
            startActivity(intent);
            this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
        } else if (view.getId() == R.id.podmain_backBtn) {
            Intent i = new Intent(OPTagAssignmentActivity.this, MainTabActivity.class);
            this.startActivity(i);
            finish();
            this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
        } else if (view.getId() == R.id.assign_button) {
            String tagId = sensortagEditText.getText().toString();
            // Rejects only empty strings, so a tag made only of spaces is still sent.
            if (tagId.equals("") || shipmentId.equals("")) {
                Toast.makeText(OPTagAssignmentActivity.this,
                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("assign_sensortag_toast"), Toast.LENGTH_LONG).show();
            } else {
                //timestamp with a 'T' separator and the current UTC offset
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formats local time in the device's default zone, swaps the space for T and
                // appends the offset from Utils, giving the shape yyyy-MM-ddTHH:mm:ss followed by
                // the offset.
                String timestamp = timeFormat.format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString();
                // The same tag, timestamp and profiles go either to the server now or into the
                // local queue.
                if (isOnline()) {
                    assignShipmentWithSensorTag(tagId, timestamp);
                } else {
                    // Offline, the assignment is stored with location first; the database method
                    // takes its arguments in a different order from MainTask.
                    String latitude = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "latitude");
                    String longitude = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "longitude");
                    //add sensortag assignment to queue.
                    OPDatabaseHandler.getInstance(getApplicationContext()).createTagAssignmentQueue(latitude, longitude, shipmentId, tagId, timestamp, selectedProfile, sensorProfile);
                }
            }
        }
    }

    /**
     * Spinner adapter that draws both the closed spinner and its drop-down rows from the
     * language_option_list layout.
     */
    public class MyAdapter extends ArrayAdapter{

        private String[] options;

        public MyAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            options = objects;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, using the enclosing
         * activity's inflater since this is an inner class.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.language_option_list, parent, false);
            TextView languageTextView = (TextView) layout.findViewById(R.id.languageTextView);
            languageTextView.setText(options[position]);
            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows use the same layout as the closed view.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the selected option through the same row layout.
            return getCustomView(position, convertView, parent);
        }
    }
}
