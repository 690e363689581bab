/*
 * Collects the truck details of a driver registration (plate number, truck type, carrier code and
 * license number) and carries them forward in the registration model received from the previous
 * screen. Four text fields share one click handler, one focus handler and one watcher class, each
 * switching on the view id to pick the matching clear icon. Typing any non-empty text sets a
 * shared dirty flag that the back button reads. Continue validates the fields, copies them into
 * the model with setupModel and opens the terms screen, while Back returns to the personal-details
 * screen with the same model.
 */
package com.zalritra.register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zalritra.bean.OPDriverRegistrationInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Acts as the listener for all four clear icons, the continue button and the focus changes of all
 * four fields, so each callback routes by view id rather than by separate listener objects.
 */
public class UserRegistrationTruckActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final int SELECT_COUNTRY_REQUEST_CODE = 12;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final String TAG = "RegTruckActivity";
    private EditText plateNbrField;
    private EditText truckTypeField;
    private EditText carrierCodeField;
    private EditText licenseNumberField;
    private TextView plateClearText;
    private TextView truckTypeClearText;
    private TextView carrierCodeClearText;
    private TextView licenseNumberClearText;

    private RelativeLayout progressLayout;

    /**
     * Becomes true once any field holds non-empty text after a watcher fires; nothing in this
     * class sets it back to false, so it only grows from false to true.
     */
    private boolean isModelUpdated = false;
    /**
     * Model passed between registration screens in the "registration_info" extra; setupModel
     * writes into this same object before it is put into the next intent.
     */
    private OPDriverRegistrationInfo registrationInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration_truck_layout);

        MainApplication.getInstance().addActivity(this);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        // The extra is optional; without it the model stays null, and the prefill and name label
        // below are skipped.
        if (getIntent().hasExtra("registration_info")) {
            registrationInfo = getIntent().getParcelableExtra("registration_info");
        }

        // On API 21 and above the layout is drawn behind the status bar, which
        // changeStatusBarColor then tints; older versions hide the status bar with the fullscreen
        // flag instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                    .LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView label = findViewById(R.id.registration_label);
        TextView subtitleLabel = findViewById(R.id.registration_subtitle_label);

        TextInputLayout plateHint = findViewById(R.id.plate_number_input_layout);
        TextInputLayout truckTypeHint = findViewById(R.id.truck_type_input_layout);
        TextInputLayout carrierCodeHint = findViewById(R.id.carrier_code_input_layout);
        TextInputLayout licenseNbrHint = findViewById(R.id.license_input_layout);

        label.setTypeface(typeface);
        label.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_title_label"));
        subtitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_subtitle_truck_label"));

        plateHint.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("plate_number_hint"));
        truckTypeHint.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("truck_type_hint"));
        carrierCodeHint.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("carrier_code_hint"));
        licenseNbrHint.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("license_hint"));

        plateClearText = findViewById(R.id.plate_number_clear_icon);
        truckTypeClearText = findViewById(R.id.truck_type_clear_icon);
        carrierCodeClearText = findViewById(R.id.carrier_code_clear_icon);
        licenseNumberClearText = findViewById(R.id.license_clear_icon);

        plateClearText.setOnClickListener(this);
        truckTypeClearText.setOnClickListener(this);
        carrierCodeClearText.setOnClickListener(this);
        licenseNumberClearText.setOnClickListener(this);

        plateNbrField = findViewById(R.id.plate_number_field);
        truckTypeField = findViewById(R.id.truck_type_field);
        carrierCodeField = findViewById(R.id.carrier_code_field);
        licenseNumberField = findViewById(R.id.license_field);

        // Watchers are attached before the prefill below, so each setText there runs
        // afterTextChanged, showing the clear icon and setting isModelUpdated whenever the
        // prefilled value is non-empty.
        plateNbrField.addTextChangedListener(new CustomTextWatcher(R.id.plate_number_field));
        truckTypeField.addTextChangedListener(new CustomTextWatcher(R.id.truck_type_field));
        carrierCodeField.addTextChangedListener(new CustomTextWatcher(R.id.carrier_code_field));
        licenseNumberField.addTextChangedListener(new CustomTextWatcher(R.id.license_field));

        plateNbrField.setOnFocusChangeListener(this);
        truckTypeField.setOnFocusChangeListener(this);
        carrierCodeField.setOnFocusChangeListener(this);
        licenseNumberField.setOnFocusChangeListener(this);

        if (registrationInfo != null) {
            plateNbrField.setText(registrationInfo.getTruckPlate());
            truckTypeField.setText(registrationInfo.getTruckType());
            carrierCodeField.setText(registrationInfo.getCarrierCode());
            licenseNumberField.setText(registrationInfo.getLicenseNumber());

            // Undoes the icon visibility the watchers just switched on during prefill, so no clear
            // icon shows until a field gains focus or is edited.
            plateClearText.setVisibility(View.GONE);
            truckTypeClearText.setVisibility(View.GONE);
            carrierCodeClearText.setVisibility(View.GONE);
            licenseNumberClearText.setVisibility(View.GONE);
        }

        TextView nameLabel = findViewById(R.id.name_label);
        if (registrationInfo != null) {
            // Joins first and last name with one space, for example "Ana" and "Reyes" give "Ana
            // Reyes".
            nameLabel.setText(registrationInfo.getFirstName() + " " + registrationInfo.getLastName());
        }

        Button btnContinue = findViewById(R.id.register_button);
        btnContinue.setOnClickListener(this);

        btnContinue.setTypeface(typeface);
        btnContinue.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"));

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        btnContinue.startAnimation(slideUpAnimation);
    }

    /**
     * Does nothing below API 21; from 21 on it asks the window to draw the system bar background
     * and colors it with the registration task bar color.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.registrationTaskBar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen from another app records the view
        // again.
        Utils.recordScreenViewForFirebaseAnalytics(this, "App Registration - Truck", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Only when a field was filled does the model get the current field text and the broadcast
        // go out; with untouched fields the model is passed back as received.
        if (isModelUpdated) {
            setupModel();

            Intent intent = new Intent("com.zalritra.delivery.REGISTRATION_MODEL_CHANGED");
            sendBroadcast(intent);
        }
        
        // Back always leads to a new personal-details screen carrying the model, and this screen
        // is finished instead of being left on the stack.
        Intent intent = new Intent(this, UserRegistrationPersonalActivity.class);
        intent.putExtra("registration_info", registrationInfo);
        startActivity(intent);
        finish();

        // Uses the push-right pair, the mirror of the push-left pair used when moving forward, so
        // the screens appear to slide back.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_button:
                // Fields are checked in the order plate, truck type, license, carrier code; the
                // first failing field shows its toast, calls Utils.goyangTextField on its layout,
                // and the rest are not checked.
                if (TextUtils.isEmpty(plateNbrField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_plate_number_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.plate_number_layout));
                } else if (plateNbrField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_plate_number_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.plate_number_layout));
                    // Wiping the spaces makes the watcher see length 0 and hide the clear icon.
                    plateNbrField.setText("");
                } else if (TextUtils.isEmpty(truckTypeField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_truck_type_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.truck_type_layout));
                } else if (truckTypeField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_truck_type_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.truck_type_layout));
                    truckTypeField.setText("");
                } else if (TextUtils.isEmpty(licenseNumberField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_license_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.license_layout));
                } else if (licenseNumberField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_license_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.license_layout));
                    licenseNumberField.setText("");
                } else if (TextUtils.isEmpty(carrierCodeField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_carrier_code_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.carrier_code_layout));
                } else if (carrierCodeField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_carrier_code_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.carrier_code_layout));
                    carrierCodeField.setText("");
                } else {
                    // Reached only when all four fields hold a non-blank value; the untrimmed text
                    // is stored and the model travels to the terms screen.
                    setupModel();

                    Intent intent = new Intent(this, com.zalritra.register.UserRegistrationTermActivity.class);
                    intent.putExtra("registration_info", registrationInfo);
                    startActivity(intent);
                    finish();

                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            // Setting empty text triggers the field's watcher, which hides this icon;
            // isModelUpdated keeps whatever value it already had.
            case R.id.plate_number_clear_icon:
                plateNbrField.setText("");
                break;

            case R.id.truck_type_clear_icon:
                truckTypeField.setText("");
                break;

            case R.id.carrier_code_clear_icon:
                carrierCodeField.setText("");
                break;

            case R.id.license_clear_icon:
                licenseNumberField.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Shows the progress overlay, then starts a registration request through OPMainNetworkHandler
     * with an empty string argument.
     */
    private void register() {
        progressLayout.setVisibility(View.VISIBLE);

        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                // Only logs the raw response and hides the overlay; the response body is not
                // parsed here.
                Log.d(TAG, "onResponse: IKT-register-response: " + response);

                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {

            }

            @Override
            public void onFailure(String errorString) {
                // Hides the overlay on failure without showing a message; the error code callback
                // above leaves the overlay as it is.
                progressLayout.setVisibility(View.GONE);
            }
        });
        mainNetworkHandler.registerUser("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Copies the raw text of all four fields into the model without trimming, so a plate typed as
     * " AB12 " is stored with its spaces.
     */
    private void setupModel() {
        registrationInfo.setTruckPlate(plateNbrField.getText().toString());
        registrationInfo.setTruckType(truckTypeField.getText().toString());
        registrationInfo.setCarrierCode(carrierCodeField.getText().toString());
        registrationInfo.setLicenseNumber(licenseNumberField.getText().toString());

        Log.d(TAG, "onClick: IKT-registrationInfo: " + registrationInfo.toString());

        // Serializes the updated model to JSON with Gson; the string stays local to this method
        // and only a log line notes it.
        String jsonEntity = new Gson().toJson(registrationInfo);

        Log.d(TAG, "onClick: IKT-jsonEntity prepared");
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.plate_number_field:
                if (b) {
                    // Example: tapping into a plate field holding "AB12" shows its icon, while
                    // tapping into an empty one keeps it hidden.
                    if (!TextUtils.isEmpty(plateNbrField.getText())) {
                        plateClearText.setVisibility(View.VISIBLE);
                    } else {
                        plateClearText.setVisibility(View.GONE);
                    }
                } else {
                    plateClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.truck_type_field:
                if (b) {
                    if (!TextUtils.isEmpty(truckTypeField.getText())) {
                        truckTypeClearText.setVisibility(View.VISIBLE);
                    } else {
                        truckTypeClearText.setVisibility(View.GONE);
                    }
                } else {
                    truckTypeClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.carrier_code_field:
                if (b) {
                    if (!TextUtils.isEmpty(carrierCodeField.getText())) {
                        carrierCodeClearText.setVisibility(View.VISIBLE);
                    } else {
                        carrierCodeClearText.setVisibility(View.GONE);
                    }
                } else {
                    carrierCodeClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.license_field:
                if (b) {
                    if (!TextUtils.isEmpty(licenseNumberField.getText())) {
                        licenseNumberClearText.setVisibility(View.VISIBLE);
                    } else {
                        licenseNumberClearText.setVisibility(View.GONE);
                    }
                } else {
                    licenseNumberClearText.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * One instance is created per field, keyed by that field's view id, so the single
     * afterTextChanged can tell which icon to toggle; the other two callbacks do nothing.
     */
    private class CustomTextWatcher implements TextWatcher {
        private int resourceId;

        CustomTextWatcher(int id) {
            resourceId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including programmatic setText; a length above zero shows the
            // icon and marks the model updated, while zero only hides the icon.
            switch (resourceId) {
                case R.id.plate_number_field:
                    // Example: typing "T" into an empty plate field makes the length 1, so the
                    // icon appears and isModelUpdated turns true; deleting it back to 0 hides the
                    // icon but leaves the flag true.
                    if (s.length() > 0) {
                        plateClearText.setVisibility(View.VISIBLE);
                        isModelUpdated = true;
                    } else {
                        plateClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.truck_type_field:
                    if (s.length() > 0) {
                        truckTypeClearText.setVisibility(View.VISIBLE);
                        isModelUpdated = true;
                    } else {
                        truckTypeClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.carrier_code_field:
                    if (s.length() > 0) {
                        carrierCodeClearText.setVisibility(View.VISIBLE);
                        isModelUpdated = true;
                    } else {
                        carrierCodeClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.license_field:
                    if (s.length() > 0) {
                        licenseNumberClearText.setVisibility(View.VISIBLE);
                        isModelUpdated = true;
                    } else {
                        licenseNumberClearText.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
