/*
 * Collects a user's personal registration details (first and last name, mobile, email, password)
 * and hands them on to the truck step. onCreate fills hints and labels through OPLanguageHandler
 * and prefills the fields from an incoming OPDriverRegistrationInfo parcel, or starts a fresh one.
 * It then wires each field to a CustomTextWatcher and to this activity's focus and click
 * listeners. The small icon beside each field is shown or hidden both by the watcher, based on
 * text length, and by onFocusChange, based on focus plus text. For the two password fields that
 * icon toggles masking instead of clearing. Tapping continue runs an ordered chain of checks in
 * onClick, and only when all of them pass is the shared registrationInfo filled and sent to
 * UserRegistrationTruckActivity; a ModelChangeReceiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen when its broadcast arrives.
 */
package com.zalritra.register;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zalritra.bean.OPDriverRegistrationInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;

/**
 * The activity is its own click and focus listener, so onClick and onFocusChange each dispatch on
 * the view id in a single switch.
 */
public class UserRegistrationPersonalActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    private Button continueButton;
    /**
     * These six inputs are prefilled in onCreate from registrationInfo and read by the validation
     * chain in onClick.
     */
    private EditText firstNameField, lastNameField, mobileField, emailField, passwordField, confirmPasswordField;
    /**
     * Icon views placed beside each field. The first four clear their field when tapped, while the
     * password and confirm-password icons toggle masking instead.
     */
    private TextView fnameClearText;
    private TextView lnameClearText;
    private TextView mobileCLearText;
    private TextView emailClearText;
    private TextView passwordClearText;
    private TextView confirmPasswordClearText, infoLabel;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 69;
    private static final String TAG = "RegPersonalActivity";
    /**
     * Only broadcasts with this action reach ModelChangeReceiver; the filter is used when the
     * receiver is registered in onCreate.
     */
    private IntentFilter intentFilter = new IntentFilter("com.zalritra.delivery.REGISTRATION_MODEL_CHANGED");
    private ModelChangeReceiver receiver;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    /**
     * Model shared across registration screens. It is read from the launching intent or created
     * empty, filled only after every check in onClick passes, and then passed on as a parcelable
     * extra.
     */
    private OPDriverRegistrationInfo registrationInfo = null;
    /**
     * Masking flags for the two password fields. They flip on each tap of their icons in onClick
     * and are reset to false when the field loses focus.
     */
    private boolean showPassword = false, showConfirmPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since window features
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration_personal_layout);

        // Registers this activity with the application object through addActivity.
        MainApplication.getInstance().addActivity(this);

        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // From Lollipop on, the layout is drawn under the status bar with stable insets and the
        // bar is recoloured by changeStatusBarColor. Older versions hide the status bar with the
        // fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        // Prefill data comes from the "registration_info" extra when present; otherwise an empty
        // model is created so the setters in onClick have a target.
        if (getIntent().hasExtra("registration_info")) {
            registrationInfo = getIntent().getParcelableExtra("registration_info");
        } else {
            registrationInfo = new OPDriverRegistrationInfo();
        }

        receiver = new ModelChangeReceiver();
        // Stays registered for the life of the activity; the matching unregisterReceiver call is
        // in onDestroy.
        registerReceiver(receiver, intentFilter);

        TextView label = findViewById(R.id.registration_label);
        TextView subLabel = findViewById(R.id.registration_subtitle_label);
        TextInputLayout firstNameInputLayout = findViewById(R.id.first_name_input_layout);
        TextInputLayout lastNameInputLayout = findViewById(R.id.last_name_input_layout);
        TextInputLayout mobileInputLayout = findViewById(R.id.mobile_input_layout);
        TextInputLayout emailInputLayout = findViewById(R.id.email_input_layout);
        TextInputLayout passwordInputLayout = findViewById(R.id.password_input_layout);
        TextInputLayout confirmPasswordInputLayout = findViewById(R.id.confirm_password_input_layout);

        // Every hint and label text is looked up by key through OPLanguageHandler, not taken from
        // the layout's own strings.
        firstNameInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("first_name_text_hint"));

        lastNameInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("last_name_text_hint"));

        mobileInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("mobile_text_hint"));

        emailInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("email_text_hint"));

        passwordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("password_text_hint"));

        confirmPasswordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("confirm_password_text_hint"));

        label.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("registration_title_label"));

        subLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("registration_subtitle_personal_label"));

        label.setTypeface(fontAwesomeFont);

        fnameClearText = findViewById(R.id.fname_clear_icon);
        lnameClearText = findViewById(R.id.lname_clear_icon);
        mobileCLearText = findViewById(R.id.mobile_clear_icon);
        emailClearText = findViewById(R.id.email_clear_icon);
        passwordClearText = findViewById(R.id.password_clear_icon);
        confirmPasswordClearText = findViewById(R.id.confirm_password_clear_icon);

        infoLabel = findViewById(R.id.info_label);
        // Hidden until the mobile field gains focus; onFocusChange then slides it in and out.
        infoLabel.setVisibility(View.GONE);
        infoLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("registration_info_text"));

        fnameClearText.setOnClickListener(this);
        lnameClearText.setOnClickListener(this);
        mobileCLearText.setOnClickListener(this);
        emailClearText.setOnClickListener(this);
        passwordClearText.setOnClickListener(this);
        confirmPasswordClearText.setOnClickListener(this);

        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        mobileField = findViewById(R.id.mobile_field);
        emailField = findViewById(R.id.email_field);
        passwordField = findViewById(R.id.password_field);
        confirmPasswordField = findViewById(R.id.confirm_password_field);

        // Caps both password fields at 15 typed characters. So although the pattern in onClick
        // allows up to 20, the passwords accepted here are 6 to 15 characters long.
        InputFilter filter = new InputFilter.LengthFilter(15);
        InputFilter[] FilterArray = new InputFilter[]{filter};
        passwordField.setFilters(FilterArray);
        confirmPasswordField.setFilters(FilterArray);

        // Each watcher keeps its field's id so afterTextChanged knows which icon to toggle. They
        // are added before the prefill below, so the setText calls there already fire them.
        firstNameField.addTextChangedListener(new CustomTextWatcher(R.id.first_name_field));
        lastNameField.addTextChangedListener(new CustomTextWatcher(R.id.last_name_field));
        mobileField.addTextChangedListener(new CustomTextWatcher(R.id.mobile_field));
        emailField.addTextChangedListener(new CustomTextWatcher(R.id.email_field));
        passwordField.addTextChangedListener(new CustomTextWatcher(R.id.password_field));
        confirmPasswordField.addTextChangedListener(new CustomTextWatcher(R.id.confirm_password_field));

        // Confirm-password gets the same stored password, so a prefilled form passes the match
        // check without retyping.
        if(registrationInfo != null) {
            firstNameField.setText(registrationInfo.getFirstName());
            lastNameField.setText(registrationInfo.getLastName());
            mobileField.setText(registrationInfo.getMobileNumber());
            emailField.setText(registrationInfo.getEmail());
            passwordField.setText(registrationInfo.getPassword());
            confirmPasswordField.setText(registrationInfo.getPassword());


        }

        firstNameField.setOnFocusChangeListener(this);
        lastNameField.setOnFocusChangeListener(this);
        mobileField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);

        // Runs after the prefill, so icons the watchers just showed for prefilled fields start
        // hidden until a field gains focus or is edited.
        fnameClearText.setVisibility(View.GONE);
        lnameClearText.setVisibility(View.GONE);
        mobileCLearText.setVisibility(View.GONE);
        emailClearText.setVisibility(View.GONE);
        passwordClearText.setVisibility(View.GONE);
        confirmPasswordClearText.setVisibility(View.GONE);

        continueButton = findViewById(R.id.continue_button);
        continueButton.setTypeface(fontAwesomeFont);
        continueButton.setOnClickListener(this);
        continueButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("continue_button"));

        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        // The slide-up animation plays once on the continue button when the screen opens.
        continueButton.startAnimation(slide_up);

    }

    /**
     * Does nothing below Lollipop, where onCreate hides the status bar instead of colouring it.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.registrationTaskBar));
        }
    }

    /**
     * Checks both SEND_SMS and RECEIVE_SMS but asks only for SEND_SMS, under
     * MY_PERMISSIONS_REQUEST_SEND_SMS. When a rationale is due it shows a toast pointing to
     * settings instead of asking again.
     */
    private void requestPermission() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.SEND_SMS);

        int permissionCheck2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECEIVE_SMS);

        // Both permissions must be granted to skip the request; with only one of them granted the
        // else branch still runs.
        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED &&
                permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission granted");
        } else {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted");

            // This is true when the user has already denied SEND_SMS once, so in that case no
            // request dialog is shown here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                // Tell the user to grant the permission from the settings.
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted rationale");
                Toast.makeText(this, "Send SMS permission is not granted. Please grant from Setting", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted, requesting..");
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);

                // The callback method gets the result of the request.
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the SMS request code is handled; any other code goes to the superclass.
        switch (requestCode) {
            // Only the first result is read, matching the single SEND_SMS permission requested in
            // requestPermission.
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "onRequestPermissionsResult: Send and Receive SMS permission GRANTED. GREAT!");

                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Nah! Send and Receive SMS permission NOT GRANTED. BAD!");
                    Toast.makeText(this, "Not granted. App won't be able to send SMS", Toast.LENGTH_LONG).show();
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records a screen view each time the activity resumes, including returns from other
        // screens, with a fixed screen name and this class's simple name.
        Utils.recordScreenViewForFirebaseAnalytics(this, "App Registration - Personal",
                this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without calling super. overridePendingTransition comes after finish so
        // that the rotate animations apply to this exit.
        finish();
        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skips unregistering when receiver was never assigned.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        // The clear icons and the continue button share this handler. Setting a field to "" fires
        // its watcher, which then hides that field's icon because the length is zero.
        switch (v.getId()) {

            case R.id.fname_clear_icon:
                firstNameField.setText("");
                break;

            case R.id.lname_clear_icon:
                lastNameField.setText("");
                break;

            case R.id.mobile_clear_icon:
                mobileField.setText("");
                break;

            case R.id.email_clear_icon:
                emailField.setText("");
                break;

            // Checks run top to bottom and stop at the first failure. Each failure shows a
            // localized toast and calls Utils.goyangTextField on that field's layout, so the user
            // sees one problem at a time, in form order.
            case R.id.continue_button:
                if (TextUtils.isEmpty(firstNameField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_fname_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.first_name_layout));
                } else if (firstNameField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_fname_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.first_name_layout));
                    firstNameField.setText("");
                } else if (TextUtils.isEmpty(lastNameField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_lname_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.last_name_layout));
                } else if (lastNameField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_lname_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.last_name_layout));
                    lastNameField.setText("");
                } else if (TextUtils.isEmpty(mobileField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_mobile_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.mobile_layout));
                } else if (TextUtils.isEmpty(emailField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_email_address_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.email_layout));
                } else if (!Utils.isValidEmail(emailField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_valid_email_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.email_layout));
                } else if (TextUtils.isEmpty(passwordField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_password_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.password_1_layout));
                } else if (passwordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("enter_password_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.password_1_layout));
                    passwordField.setText("");
                } else if (!passwordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("password_6_to_20"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.password_1_layout));
                    passwordField.setText("");
                } else if (TextUtils.isEmpty(confirmPasswordField.getText())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("reenter_password_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.confirm_password_layout));
                } else if (confirmPasswordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("reenter_password_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.confirm_password_layout));
                    confirmPasswordField.setText("");
                } else if (!confirmPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("password_6_to_20"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.confirm_password_layout));
                    confirmPasswordField.setText("");
                } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).
                            getStringValue("password_not_match_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(findViewById(R.id.password_layout));
                } else {
                    // Values are stored exactly as typed, without trimming, in the shared model.
                    registrationInfo.setFirstName(firstNameField.getText().toString());
                    registrationInfo.setLastName(lastNameField.getText().toString());
                    registrationInfo.setMobileNumber(mobileField.getText().toString());
                    registrationInfo.setEmail(emailField.getText().toString());
                    registrationInfo.setPassword(passwordField.getText().toString());

                    // The filled model goes to the truck step under the same "registration_info"
                    // key that onCreate reads. Finishing afterwards removes this screen from the
                    // back stack.
                    Intent truckIntent = new Intent(this, UserRegistrationTruckActivity.class);
                    truckIntent.putExtra("registration_info", registrationInfo);
                    startActivity(truckIntent);

                    this.finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            case R.id.confirm_password_clear_icon:
                // Each tap flips the flag. When it was true, the field shows plain text with the
                // off icon; otherwise it is masked with the on icon. Starting from false, the
                // first tap therefore masks the field and the second one reveals it.
                if (showConfirmPassword) {
                    confirmPasswordClearText.setBackgroundResource(R.drawable.ic_visibility_off);
                    showConfirmPassword = false;
                    confirmPasswordField.setTransformationMethod(null);
                } else {
                    confirmPasswordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    showConfirmPassword = true;
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }

                break;

            // Same toggle as for the confirmation field, driven by showPassword.
            case R.id.password_clear_icon:
                if (showPassword) {
                    passwordClearText.setBackgroundResource(R.drawable.ic_visibility_off);
                    showPassword = false;
                    passwordField.setTransformationMethod(null);
                } else {
                    passwordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    showPassword = true;
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // For plain fields the icon shows only while the field has focus and holds text; losing
        // focus hides it.
        switch (v.getId()) {
            case R.id.first_name_field:
                if (hasFocus && !TextUtils.isEmpty(firstNameField.getText())) {
                    fnameClearText.setVisibility(View.VISIBLE);
                } else {
                    fnameClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.last_name_field:
                if (hasFocus && !TextUtils.isEmpty(lastNameField.getText())) {
                    lnameClearText.setVisibility(View.VISIBLE);
                } else {
                    lnameClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.mobile_field:
                if (hasFocus && !TextUtils.isEmpty(mobileField.getText())) {
                    mobileCLearText.setVisibility(View.VISIBLE);
                } else {
                    mobileCLearText.setVisibility(View.GONE);
                }

                // Shows the info label with slide_up_faster while the mobile field has focus.
                if (hasFocus) {
                    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_up_faster);
                    infoLabel.setVisibility(View.VISIBLE);
                    infoLabel.startAnimation(slideDown);
                } else {
                    // On focus loss the label is set to GONE only in onAnimationEnd, so it stays
                    // visible while slide_down_faster runs.
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_down_faster);

                    slideUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            infoLabel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    infoLabel.startAnimation(slideUp);
                }
                break;

            // On focus with text, the icon image follows the current flag. Otherwise (focus lost,
            // or focused while empty) the text is masked again, the flag is reset to false and the
            // icon is hidden.
            case R.id.password_field:
                if (hasFocus && !TextUtils.isEmpty(passwordField.getText())) {
                    passwordClearText.setVisibility(View.VISIBLE);

                    if (showPassword) {
                        passwordClearText.setBackgroundResource(R.drawable.ic_visibility_off);
                    } else {
                        passwordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    }

                } else {
                    passwordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    showPassword = false;
                    passwordClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.email_field:
                if (hasFocus && !TextUtils.isEmpty(emailField.getText())) {
                    emailClearText.setVisibility(View.VISIBLE);
                } else {
                    emailClearText.setVisibility(View.GONE);
                }
                break;

            // Same handling as for the password field, using showConfirmPassword.
            case R.id.confirm_password_field:
                if (hasFocus && !TextUtils.isEmpty(confirmPasswordField.getText())) {
                    confirmPasswordClearText.setVisibility(View.VISIBLE);
                    if (showConfirmPassword) {
                        confirmPasswordClearText.setBackgroundResource(R.drawable.ic_visibility_off);
                    } else {
                        confirmPasswordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    }
                } else {
                    confirmPasswordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    showConfirmPassword = false;
                    confirmPasswordClearText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Any broadcast matching intentFilter finishes this activity, whatever extras it carries.
     */
    private class ModelChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserRegistrationPersonalActivity.this.finish();
        }
    }

    /**
     * Only afterTextChanged does any work. It shows the field's icon whenever the text is
     * non-empty, even without focus, and hides it when the text becomes empty, for example after a
     * clear-icon tap.
     */
    private class CustomTextWatcher implements TextWatcher {

        /**
         * Layout id of the watched field, set in onCreate and used as the switch key.
         */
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
            // Cases not listed leave every icon unchanged.
            switch (resourceId) {
                case R.id.first_name_field:
                    if (s.length() > 0) {
                        fnameClearText.setVisibility(View.VISIBLE);
                    } else {
                        fnameClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.last_name_field:
                    if (s.length() > 0) {
                        lnameClearText.setVisibility(View.VISIBLE);
                    } else {
                        lnameClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.mobile_field:
                    if (s.length() > 0) {
                        mobileCLearText.setVisibility(View.VISIBLE);
                    } else {
                        mobileCLearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.email_field:
                    if (s.length() > 0) {
                        emailClearText.setVisibility(View.VISIBLE);
                    } else {
                        emailClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.password_field:
                    if (s.length() > 0) {
                        passwordClearText.setVisibility(View.VISIBLE);
                    } else {
                        passwordClearText.setVisibility(View.GONE);
                    }
                    break;

                case R.id.confirm_password_field:
                    if (s.length() > 0) {
                        confirmPasswordClearText.setVisibility(View.VISIBLE);
                    } else {
                        confirmPasswordClearText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
