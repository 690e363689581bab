/*
 * Runs the driver login screen. On creation it either forwards the user straight to another
 * screen, sends them to country or language setup, or builds the login form, refreshes the stored
 * language data and asks for location, phone-state and storage permissions. A login tap checks the
 * phone number and password, then registers the device with Pushy in a background task. It then
 * sends the LoginInfo built in initData through MainTask, stores the token, user profile and
 * settings from a status 200 reply, and routes to a password change, GPS-only mode, a fingerprint
 * offer or the main tabs. Language changes come from the spinner or an option dialog; labels are
 * fetched from the server when needed, stored in the database on AsyncTask threads and repainted
 * through setUiText. The progress overlay and setInterfaceEnabled are switched on and off around
 * each request, and loginInfo must exist before a login or language selection uses it.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zalritra.bean.LoginInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.fingerp.FingerprintAuthenticationDialogFragment;
import com.zalritra.fingerp.OPFingerPrintHandler;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.passwd.OPChangePasswordActivity;
import com.zalritra.passwd.OPResetPasswordActivity;
import com.zalritra.register.UserRegistrationPersonalActivity;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.utils.HelpDocUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main login activity for Driver app
 */
public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener{
    private static final String TAG = "LoginActivity";
    /**
     * Request codes for the single-permission cases of onRequestPermissionsResult; initData
     * instead asks for all missing permissions together under MY_PERMISSIONS_REQUEST_CODE.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    /**
     * Request code under which initData asks for every missing permission in one call;
     * onRequestPermissionsResult walks its results pair by pair.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 69;

    // for fetching language and country
    private static final int SELECT_LANGUAGE_REQUEST_CODE = 11;
    /**
     * Activity-result code read in onActivityResult, where a "langCode" extra is stored as the
     * language. It shares the value 1 with MY_PERMISSIONS_REQUEST_LOCATION, which does not clash
     * because activity results and permission results arrive in separate callbacks.
     */
    private static final int LANGUAGE_SELECTION_REQUEST_CODE = 1;
    /**
     * Codes for the two OPOptionDialogActivity launches from the click listener; onActivityResult
     * tells the language reply (11) from the country reply (12) by them.
     */
    private static final int SELECT_COUNTRY_REQUEST_CODE = 12;

    private TextView usernameClearText;
    private TextView passwordClearText;
    private EditText phoneNumber;
    private EditText password;
    private Button loginBtn;
    private TextView versionTextView;
    private RelativeLayout progressLayout;
    /**
     * Tap counter and start time of the current tap run on the version label; a run restarts when
     * a tap comes more than three seconds after startMillis.
     */
    private int count = 0;
    private long startMillis=0;
    /**
     * Request body for the login call. It is created only in initData, so the click handler, the
     * permission callbacks and language selection all rely on initData having run first.
     */
    private LoginInfo loginInfo;
    private Spinner languageSpinner;
    private TextView countryIcon;
    private TextView selectedLangLabel;
    /**
     * Language code chosen by the user; both selection paths fall back to "en" when the chosen
     * code is empty.
     */
    private String selectedLanguage = "en";
    /**
     * Language codes in the same order as the spinner entries, with an empty code at index 0 for
     * the "Select language" placeholder, so a spinner position indexes this list directly.
     */
    private List<String> codeOptionList = new ArrayList<>();
    /**
     * Set by the reload button and by a language pick in the option dialog. It makes the next
     * proceedLangSelection fetch labels from the server even when the database already holds them,
     * and it is cleared once that fetch starts.
     */
    private boolean labelsNeedToBeRefreshed = false;
    private Button reloadButton;
    // label views
    private ProgressBar reloadLangProgressBar;
    private TextView noAccountLabel;
    private TextView changeLangLabel;
    private TextInputLayout usernameInputLayout;
    private TextInputLayout passwordInputLayout;
    private Button registerButton;
    private TextView forgetPassword;
    private TextView loadingLabel;
    /**
     * Flipped by each tap on the password icon; true means the PasswordTransformationMethod has
     * just been applied.
     */
    private boolean showPassword = false;
    /**
     * Set when onCreate hands off to another screen; onResume checks it so that the fingerprint
     * prompt is not shown in that case.
     */
    private boolean isLogin = false;
    AlertDialog dialog;

    /**
     * Method executed when the activity is firstly created
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise the framework throws
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_hero);
        MainApplication.getInstance().addActivity(this);

        // The bold font loaded from assets is reused for the title label, the toolbar title and
        // the register and login buttons.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"HurmeGeometricSans-Bold.ttf");
        TextView title = (TextView) findViewById(R.id.login_label);
        title.setTypeface(typeFace);

        // Only when SystemUtils.isUAT is true does tapping the title reset the stored custom API
        // end point.
        if(SystemUtils.isUAT(getApplicationContext())){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OPSettingInfo.setCustomEndPoint(getApplicationContext(),"");
                    Toast.makeText(LoginActivity.this, "API End Point Reset!!!",Toast.LENGTH_SHORT).show();
                }
            });
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is set before the loop below so that the toolbar has already created its title
        // TextView when the loop looks for it.
        setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("login"));

        // Applies the typeface to the first TextView child, which is the title view, and stops
        // there so that any later text children keep their own style.
        for(int i = 0; i < toolbar.getChildCount(); i++)
        {
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView) {
                ((TextView) view).setTypeface(typeFace);
                break;
            }
        }

        // From API 21 the layout extends under the status bar, which changeStatusBarColor then
        // makes transparent; older versions hide the status bar with FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        ImageView headerImage = (ImageView)findViewById(R.id.bg_header);
        // fit() makes Picasso scale the logo to the ImageView's measured size, waiting for layout
        // before decoding.
        Picasso.with(getApplicationContext()).load(R.drawable.ic_insight_logo_reverse).fit().into(headerImage);

        // Stored login flag kept as a string. A successful login in parseResultData writes
        // "false", and the branch below shows the form only for "true", an empty value or a 403
        // redirect.
        String isLogin = OPSettingInfo.getIsLogin(getApplicationContext());

        // A pending password change wins over every other route: the user goes straight to
        // OPChangePasswordActivity, the extra tells it that this screen sent them, and this
        // activity closes.
        if(OPSettingInfo.isChangePasswordRequired(getApplicationContext())) {
            this.isLogin = true;
            Intent intent = new Intent(this,OPChangePasswordActivity.class);
            intent.putExtra("callerActivity","LoginActivity");
            startActivity(intent);
            finish();
            return;
        }

        // Any other stored value, when there is no "status_403" extra, counts as an active session
        // and skips to MainTabActivity in the else branch below.
        if(getIntent().hasExtra("status_403") || "true".equals(isLogin) || "".equals(isLogin)){
            versionTextView = (TextView)findViewById(R.id.version_number);
            noAccountLabel = (TextView)findViewById(R.id.no_account_label);
            changeLangLabel = (TextView)findViewById(R.id.language_val_label);
            selectedLangLabel = (TextView)findViewById(R.id.language_label);

            // Every tappable view in the form shares clickListener, which dispatches on the view
            // id.
            changeLangLabel.setOnClickListener(clickListener);

            selectedLangLabel.setText(Utils.getLanguageName(this,OPSettingInfo.getLanguage(this)));

            usernameInputLayout = (TextInputLayout)findViewById(R.id.input_layout_username);
            passwordInputLayout = (TextInputLayout)findViewById(R.id.input_layout_password);

            usernameClearText = (TextView)findViewById(R.id.user_clear_icon);
            passwordClearText = (TextView)findViewById(R.id.passwd_clear_icon);

            usernameClearText.setOnClickListener(clickListener);
            passwordClearText.setOnClickListener(clickListener);

            registerButton = (Button)findViewById(R.id.register_btn);
            registerButton.setOnClickListener(clickListener);
            registerButton.setTypeface(typeFace);

            reloadLangProgressBar = (ProgressBar)findViewById(R.id.reload_lang_progressbar);
            reloadLangProgressBar.setVisibility(View.GONE);

            loadingLabel = (TextView)findViewById(R.id.loading_label);
            loadingLabel.setVisibility(View.GONE);

            progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
            progressLayout.setVisibility(View.GONE);

            reloadButton = (Button)findViewById(R.id.reload_lang_button);
            reloadButton.setOnClickListener(clickListener);

            phoneNumber = (EditText)findViewById(R.id.edt_phone_number);
            password = (EditText)findViewById(R.id.edt_login_password);

            loginBtn = (Button) findViewById(R.id.btn_login);
            loginBtn.setTypeface(typeFace); // for bold text

            forgetPassword = (TextView)findViewById(R.id.forgetPassword_TextView);

            phoneNumber.setOnFocusChangeListener(this);
            password.setOnFocusChangeListener(this);
            // Each watcher carries its field id, so one class can toggle the matching clear or
            // visibility icon.
            phoneNumber.addTextChangedListener(new CustomTextWatcher(R.id.edt_phone_number));
            password.addTextChangedListener(new CustomTextWatcher(R.id.edt_login_password));

            languageSpinner = (Spinner)findViewById(R.id.language_spinner);
            loginBtn.setOnClickListener(clickListener);
            forgetPassword.setOnClickListener(clickListener);

            countryIcon = (TextView)findViewById(R.id.country_icon);
            countryIcon.setOnClickListener(clickListener);

            TextView helpLabel = (TextView)findViewById(R.id.help_login_label);
            helpLabel.setText(OPLanguageHandler.getStringValue(R.string.help_login_label));
            helpLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(HelpDocUtil.createDocIntent());
                }
            });

            // five taps within three seconds on the version label show the slogan
            versionTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Example: taps at 0 s, 0.5 s, 1 s, 2 s and 2.8 s reach count 5 and show the
                    // toast. A tap 3.2 s after the first restarts the run at count 1 instead,
                    // because the window is measured from startMillis and not from the previous
                    // tap.
                    int action = motionEvent.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            final long mills = System.currentTimeMillis();
                            if (startMillis ==0 || (mills - startMillis > 3*1000)){
                                startMillis = mills;
                                count = 1;
                            }else {
                                count ++;
                            }
                            if (count==5){
                                Toast.makeText(LoginActivity.this, "ZalriTra: Mobile Logistics Solutions for the World's Supply Chains", Toast.LENGTH_SHORT).show();
                            }
                            // ACTION_DOWN has to be consumed for the view to keep receiving the
                            // rest of the gesture; other actions return false.
                            return true;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });


            // Three outcomes: with a stored language the form stays and the language data is
            // refreshed; with only a country stored the user goes to language setup; with neither,
            // the user goes to country setup.
            if(OPSettingInfo.isLanguageStored(getApplicationContext())) {
                String langVer = OPSettingInfo.getCurrentLangVersion(getApplicationContext());
                // When no language version has been saved yet, a fixed default version string is
                // stored and sent instead.
                if(langVer == null || langVer.equals("")){
                    OPSettingInfo.setCurrentLangVersion(getApplicationContext(), "569");
                    langVer = "569";
                }
                // The language refresh runs asynchronously, so initData below builds loginInfo and
                // asks for permissions before the refresh answers.
                requestLanguageUpdate(langVer);

                initData();
            } else if(OPSettingInfo.isCountryStored(getApplicationContext()) && OPSettingInfo.getCountry(getApplicationContext()) != null
                        && !OPSettingInfo.getCountry(getApplicationContext()).equals("")){
                // go to language selection intent
                startActivity(new Intent(this,LanguageSetupActivity.class));
                finish();
            } else {
                startActivity(new Intent(this,CountrySetupActivity.class));
                finish();
            }
        } else {
            this.isLogin = true;
            Intent intent = new Intent(this,MainTabActivity.class);

            // Extras put on this intent by a notification are carried over to MainTabActivity so
            // that it can act on them after the skip.
            if(getIntent().hasExtra("extra_pending_intent_action_queue")) {
                Log.d(TAG, "onCreate: extra_pending_intent_action: "+getIntent().getStringExtra("extra_pending_intent_action_queue"));
                intent.putExtra("extra_pending_intent_action_queue", getIntent().getStringExtra("extra_pending_intent_action_queue"));
            }

            if(getIntent().hasExtra("new_chat_message")){
                intent.putExtra("new_chat_message","new_chat_message");
                // The cast selects the Parcelable overload of putExtra for the shipment info.
                intent.putExtra("shipment_info",(Parcelable) getIntent().getParcelableExtra("shipment_info"));
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Method to set interface string according to language code
     */
    private void setUiText() {
        // Reads every label through OPLanguageHandler, so it must run again whenever the language
        // or its stored labels change. It also hides the small progress bar, which is why the
        // language callbacks end with it.
        setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("login"));
        passwordInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_hint_text"));
        usernameInputLayout.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("username_hint_text"));
        noAccountLabel.setText(OPLanguageHandler.getInstance(this).getStringValue("no_account_label"));
        changeLangLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_lang_label"));
        registerButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("register_button_text"));
        loginBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("login"));
        forgetPassword.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("forgetPassword_text"));
        // Example: a version_label of "Version" and an app version string of 2.1 show "Version
        // 2.1".
        versionTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label") + " " + SystemUtils.getVersion(this));

        reloadLangProgressBar.setVisibility(View.GONE);

    }

    /**
     * Method listener to handle click of View
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped view; ids without a case are ignored.
            switch (v.getId()) {
                case R.id.btn_login:
                    // Empty fields are rejected first, and Utils.goyangTextField shakes the
                    // matching layout so the user sees which field is missing.
                    if ("".equals(phoneNumber.getText().toString())) {
                        Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("enter_phone_number_toast"), Toast.LENGTH_SHORT).show();
                        View view = findViewById(R.id.user_name_layout);
                        Utils.goyangTextField(view);
                        return;
                    } else if ("".equals(password.getText().toString())) {
                        Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("enter_password_toast"), Toast.LENGTH_SHORT).show();
                        View view = findViewById(R.id.password_layout);
                        Utils.goyangTextField(view);
                        return;
                    }

                    if (phoneNumber.getText().toString() != null && !"".equals(phoneNumber.getText().toString())) {

                        if (password.getText().toString() != null && !"".equals(password.getText().toString())) {
                            // Backslashes and double quotes in either field are rejected before
                            // the values go into loginInfo.
                            if(phoneNumber.getText().toString().contains("\\") || phoneNumber.getText().toString().contains("\"")){
                                Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("enter_valid_phone_number_toast"), Toast.LENGTH_SHORT).show();
                                View view = findViewById(R.id.user_name_layout);
                                Utils.goyangTextField(view);
                                return;
                            }
                            if(password.getText().toString().contains("\\") || password.getText().toString().contains("\"")){
                                Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("enter_valid_password_toast"), Toast.LENGTH_SHORT).show();
                                View view = findViewById(R.id.password_layout);
                                Utils.goyangTextField(view);
                                return;
                            }

                            // The trimmed login id must be 4 to 15 characters long. "123" is
                            // refused and " 1234 " passes with a trimmed length of 4, but the
                            // untrimmed text is what gets stored.
                            if(phoneNumber.getText().toString().trim().length() >= 4 && phoneNumber.getText().toString().trim().length() <= 15){
                                // Each double quote becomes backslash-quote;
                                // Matcher.quoteReplacement keeps replaceAll from reading the
                                // backslash as an escape in the replacement.
                                loginInfo.setUserId(phoneNumber.getText().toString().replaceAll("\"",Matcher.quoteReplacement("\\\"")));
                                loginInfo.setPassword(password.getText().toString().replaceAll("\"",Matcher.quoteReplacement("\\\"")));
                                // The raw id is saved so that onResume can prefill the field next
                                // time.
                                OPUserInfo.setUserId(getApplicationContext(),phoneNumber.getText().toString());

                                // A network type of "0" is treated as no connection, so the
                                // request is not started.
                                if("0".equals(SystemUtils.getNetworkType(LoginActivity.this))){
                                    Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                loginInfo.setNetworkType(SystemUtils.getNetworkType(LoginActivity.this));
                                loginBtn.setEnabled(false); // enabled again once the login request returns
                                // The login continues in RegisterForPushNotificationsAsync, whose
                                // onPostExecute adds the Pushy token and calls loadData.
                                new RegisterForPushNotificationsAsync().execute();

                            } else {
                                Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("login_id_too_short_toast"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                    break;

                case R.id.language_val_label:
                    // The language choice opens OPOptionDialogActivity; its pipe-separated reply
                    // is handled in onActivityResult under SELECT_LANGUAGE_REQUEST_CODE.
                    Intent intent = new Intent(LoginActivity.this, OPOptionDialogActivity.class);
                    intent.putExtra("extra_option_dialog","option_select_lang");
                    startActivityForResult(intent,SELECT_LANGUAGE_REQUEST_CODE);
                    overridePendingTransition(R.anim.bottomin,R.anim.normal);
                    break;
                case R.id.country_icon:
                    Intent selectCountryRequest = new Intent(LoginActivity.this, OPOptionDialogActivity.class);
                    selectCountryRequest.putExtra("extra_option_dialog","option_select_country");
                    startActivityForResult(selectCountryRequest,SELECT_COUNTRY_REQUEST_CODE);
                    overridePendingTransition(R.anim.bottomin,R.anim.normal);
                    break;
                case R.id.forgetPassword_TextView:
                    Intent forgetIntent = new Intent(LoginActivity.this,OPResetPasswordActivity.class);
                    startActivity(forgetIntent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    break;
                case R.id.passwd_clear_icon:
                    // Each tap flips showPassword and swaps the icon. A null transformation shows
                    // the password as plain text, and PasswordTransformationMethod masks it again.
                    if(showPassword){
                        passwordClearText.setBackgroundResource(R.drawable.ic_visibility_off);
                        showPassword = false;
                        password.setTransformationMethod(null);
                    } else {
                        passwordClearText.setBackgroundResource(R.drawable.ic_visibility_on);
                        showPassword = true;
                        password.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    break;
                case R.id.register_btn:
                    Intent registerIntent = new Intent(LoginActivity.this,UserRegistrationPersonalActivity.class);
                    startActivity(registerIntent);
                    overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
                    break;
                case R.id.reload_lang_button:
                    // The flag forces the next language selection to fetch labels; getLanguageList
                    // itself only refreshes the list of language codes.
                    labelsNeedToBeRefreshed = true;
                    getLanguageList();
                    break;

                case R.id.user_clear_icon:
                    // Clearing the text also hides the clear icon through CustomTextWatcher.
                    phoneNumber.setText("");
                    break;
            }
        }
    };


    /**
     * Method that changes status bar color
     */
    private void changeStatusBarColor() {
        // The status bar colour can be set only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Method executed when the activity resumes
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Prefills the id field: the last login id wins, and the registration number is used only
        // when no id is stored.
        String userId = OPUserInfo.getUserId(getApplicationContext());
        String registrationNo = OPSettingInfo.getRegistrationMobileNumber(getApplicationContext());
        if(userId == null || "".equals(userId)){
            if(registrationNo != null && !registrationNo.equals(""))
                phoneNumber.setText(registrationNo);
        } else {
            phoneNumber.setText(OPUserInfo.getUserId(getApplicationContext()));
        }

        Utils.recordScreenViewForFirebaseAnalytics(this,"App Login",getClass().getSimpleName());
        // Labels are reapplied on every resume so that changes made while another screen was on
        // top show up.
        setUiText();

        // The fingerprint prompt appears only when SystemUtils.isUAT is true, this screen is not
        // handing off, and fingerprint login was enabled earlier through
        // showEnableFingerPrintAlert.
        if(SystemUtils.isUAT(this) && !isLogin){
            // A "just_logout" extra suppresses the prompt once; removing it lets the next resume
            // show the prompt again.
            if(!getIntent().hasExtra("just_logout")){
                if(OPUserInfo.isLoginFingerPrintEnabled(this)){
                    FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
                    fragment.setStage(
                            FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                    fragment.show(getFragmentManager(), "MyFragment");
                }
            } else {
                getIntent().removeExtra("just_logout");
            }
        }

    }

    /**
     * Disables or re-enables the inputs together while a login request runs, so the user cannot
     * edit or resubmit in the middle of a request.
     */
    private void setInterfaceEnabled(boolean enabled){
        reloadButton.setEnabled(enabled);
        loginBtn.setEnabled(enabled);
        countryIcon.setEnabled(enabled);
        languageSpinner.setEnabled(enabled);
        phoneNumber.setEnabled(enabled);
        password.setEnabled(enabled);
    }

    /**
     * Method to get data from activity result
     * @param requestCode Integer
     * @param resultCode Integer
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled; a cancelled dialog leaves the settings unchanged.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE) {
                selectedLanguage = data.getStringExtra("langCode");


                OPSettingInfo.setLanguage(getApplicationContext(), selectedLanguage);
                setUiText();
            } else if (requestCode == SELECT_LANGUAGE_REQUEST_CODE) {
                String langRequest = data.getStringExtra("opt_intent_result");
                System.out.println("IKT-langRequest-result: " + langRequest);
                if (langRequest != null && !langRequest.equals("")) {
                    // Pattern.quote makes the pipe a literal separator, because a bare "|" regex
                    // matches the empty string and would split every character. Example:
                    // "fr|French" gives code "fr" and label "French", while a reply without a pipe
                    // gives one element and the error toast.
                    final String[] options = langRequest.split(Pattern.quote("|"));
                    if (options.length > 1) {
                        selectedLangLabel.setText(options[1]);
                        selectedLanguage = options[0];
                        if (selectedLanguage.equals("") || selectedLanguage == null)
                            selectedLanguage = "en";
                        // A choice made in the dialog always refetches the labels for the new
                        // language.
                        labelsNeedToBeRefreshed = true;
                        OPSettingInfo.setLanguageName(this, options[1]);
                        proceedLangSelection();
                    } else {
                        Toast.makeText(this, "Oops, something was broken...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Oops, something went wrong...", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SELECT_COUNTRY_REQUEST_CODE) {
                String countryRequest = data.getStringExtra("opt_intent_result");
                System.out.println("IKT-select-country-result: " + countryRequest);
                if (countryRequest != null && !countryRequest.equals("")) {
                    // The country is stored as returned and marked as stored, the same flag
                    // onCreate checks when it decides on country setup.
                    OPSettingInfo.setCountry(this,countryRequest);
                    OPSettingInfo.setCountryStored(this,true);
                } else {
                    Toast.makeText(this, "Oops, something was broken...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Method to check if permission has already granted
     * @param permissionsList List<String></>
     * @param permission String
     * @return Boolean
     */
    private boolean addPermissionCheck(List<String> permissionsList, String permission) {

        // Missing permissions go into the list for one combined request. The return value is false
        // only when the permission is missing and no rationale should be shown; in every other
        // case it is true.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
                return ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
            } else {
                return true;
            }
        } else {
            // handle cached granted permissions
            if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(this));
            }

            if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Pushy.listen(this);
            }
            return true;
        }
    }

    /**
     * Method that prepares the login info and requests the needed permissions
     */
    private void initData() {
        // Fills the device and app fields of loginInfo once; the id, password, network type and
        // push token are filled in later, at login.
        loginInfo = new LoginInfo();
        loginInfo.setAppFrom("Android Driver App");
        loginInfo.setAppId(getApplicationContext().getPackageName());
        loginInfo.setAppVersion(SystemUtils.getVersion(this));
        loginInfo.setDeviceName(Build.MODEL);
        loginInfo.setDeviceType("Android");
        loginInfo.setLanguage(OPSettingInfo.getLanguage(getApplicationContext()));
        // Only warns when offline; the network type is still recorded, and it is checked again
        // when login is pressed.
        if("0".equals(SystemUtils.getNetworkType(LoginActivity.this))){
            Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
        }
        loginInfo.setNetworkType(SystemUtils.getNetworkType(LoginActivity.this));
        loginInfo.setVersion(Build.VERSION.RELEASE);

        // Check for permissions
        final List<String> permissionsList = new ArrayList<>();

        // All three checks run so that every missing permission lands in one request; the results
        // come back under MY_PERMISSIONS_REQUEST_CODE.
        addPermissionCheck(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermissionCheck(permissionsList, Manifest.permission.READ_PHONE_STATE);
        addPermissionCheck(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionsList.size() > 0) {
            // Permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    MY_PERMISSIONS_REQUEST_CODE);
        }

        setUiText();
    }

    /**
     * Method to handle request permission result
     * @param requestCode Integer
     * @param permissions Array of String
     * @param grantResults Array of Integer
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The three single-permission cases read only the first result; the combined case below
        // looks at each permission by name.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: access location service granted");
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access phone state: granted by user");
                    loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(this));
                } else {
                    System.out.println("IKT-access phone state: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();
                    // A denial leaves a marker in the identify key so the login request still
                    // carries a value. This case uses "ID_NOT_GRANTED", while the combined case
                    // uses "NOT GRANTED".
                    loginInfo.setIdentifyKey("ID_NOT_GRANTED");
                }
                return;

            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access storage: granted by user");
                } else {
                    System.out.println("IKT-access storage: not granted by user");

                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                return;

            case MY_PERMISSIONS_REQUEST_CODE: {
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its result; location needs no extra handling here.
                for (int i = 0; i < permissions.length; i++) {

                    final int result = grantResults[i];
                    Log.d(TAG, "onRequestPermissionsResult: permission " + permissions[i] + " is " + grantResults[i]);

                    if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(this));
                        } else {
                            loginInfo.setIdentifyKey("NOT GRANTED");
                        }
                    }

                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            // Pushy starts listening only once storage access is granted.
                            Pushy.listen(this);
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-cannot start Pushy service: access storage not granted");
                        }
                    }
                }
            }
            break;

            default:
                // Unknown codes go to the superclass so that fragments' permission requests still
                // get their results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Method that send http request for fetching language code
     * @param version String
     */
    private void requestLanguageUpdate(String version) {
        // MainTask reports "timeout", null or the response body. Only the body goes on to parsing,
        // and every path ends in setUiText, either directly or after the database update.
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        MainTask mt = new MainTask(LoginActivity.this);
        mt.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String s) {
                System.out.println("IKT-lang-update-result: " + s);
                if(s != null) {
                    if(s.equals("timeout")){
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        setUiText();
                    } else {
                        parseLanguageDataResult(s);
                    }
                } else {
                    setUiText();
                    Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // The stored language code is sent when it is present and non-empty; otherwise "en" is
        // sent.
        String code = "en";
        if(OPSettingInfo.isLanguageStored(getApplicationContext())){
            String temp = OPSettingInfo.getLanguage(getApplicationContext());
            if(!"".equals(temp))
                code = temp;
        }

        // Arguments after the action name: language version, language code, app version and
        // package name.
        mt.execute("language_update",version,code,SystemUtils.getVersion(getApplicationContext()),getApplicationContext().getPackageName());

    }

    /**
     * Method that parse the RESULT and updating the language
     * @param langResult String
     */
    private void parseLanguageDataResult(String langResult) {
        // A status of "200" starts UpdateLanguageBackground, which applies the update off the UI
        // thread; any other status, or JSON that cannot be parsed, only repaints the current
        // labels.
        try {
            JSONObject response = new JSONObject(langResult);

            String status = response.optString("status");

            if(status.equals("200")){
                Log.d(TAG, "IKT-Language update success");

                new UpdateLanguageBackground(response).execute();
            } else {
                Toast.makeText(getApplicationContext(),"Failed to fetch language data", Toast.LENGTH_SHORT).show();
                setUiText();
            }

        } catch (JSONException e) {
            setUiText();
            Toast.makeText(getApplicationContext(),"Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Method to populate spinner with language codes
     */
    private void setupLanguageSpinnerSelection() {
        // Rebuilds both lists in step: index 0 holds the placeholder and an empty code, and each
        // map entry adds its code and its display name at the same index.
        codeOptionList.clear();
        List<String> options = new ArrayList<>();
        options.add("Select language");
        codeOptionList.add("");
        Map<String, String> langCodes = OPDatabaseHandler.getInstance(getApplicationContext()).getLangCodes();
        for (Map.Entry<String, String> entry : langCodes.entrySet()) {
            String key = entry.getKey();
            codeOptionList.add(key);
            options.add(entry.getValue());
        }

        String[] optionArr = new String[options.size()];
        options.toArray(optionArr);
        // Example: codes iterated as en: English, then fr: French give spinner entries [Select
        // language, English, French] and codes ["", en, fr], so a stored "fr" selects position 2.
        MyAdapter adapter = new MyAdapter(this, R.layout.language_option_list, optionArr);

        // attaching data adapter to spinner
        languageSpinner.setAdapter(adapter);
        languageSpinner.setOnItemSelectedListener(this);

        String languageCode = OPSettingInfo.getLanguage(getApplicationContext());
        languageSpinner.setSelection(codeOptionList.indexOf(languageCode));

        reloadLangProgressBar.setVisibility(View.GONE);
    }

    /**
     * Callback method to be invoked when an item in this view has been selected.
     * @param parent AdapterView<?>
     * @param view View
     * @param position Integer
     * @param id Long
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, the placeholder, maps to an empty code and so falls back to "en".
        selectedLanguage = codeOptionList.get(position);
        if(selectedLanguage.equals("") || selectedLanguage == null)
            selectedLanguage = "en";

        proceedLangSelection();



    }

    /**
     * Method to handle task after user select the language
     */
    private void proceedLangSelection() {
        // Resets OPLanguageHandler and records the language in loginInfo and in the settings. It
        // then fetches labels when forced or when the database has none for this language;
        // otherwise it repaints the labels at once.
        OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
        loginInfo.setLanguage(selectedLanguage);
        OPSettingInfo.setLanguage(getApplicationContext(), selectedLanguage);

        // labelsNeedToBeRefreshed works only once: it is cleared right after the forced fetch
        // starts.
        if(labelsNeedToBeRefreshed){
            getLabelList(selectedLanguage);
            labelsNeedToBeRefreshed = false;
        }
        else if(!OPDatabaseHandler.getInstance(getApplicationContext()).isLabelsForLangStored(selectedLanguage)){
            getLabelList(selectedLanguage);
        } else
            setUiText();

    }

    /**
     * Method to validate mobile format input
     * @param mobiles String
     * @return Boolean
     */
    public static boolean isMobileNO(String mobiles) {
        // Example: "13812345678" matches (1, then 3, then nine digits). "12812345678" fails on the
        // second digit, and a ten-digit number fails on length, because matches needs the whole
        // string to fit.
        if (TextUtils.isEmpty(mobiles)) return false;

        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return mobiles.matches(telRegex);

    }

    /**
     * Method that send http request to login server
     */
    public void loadData(String loginInfoString, final boolean isUsingFingerPrint) {
        // show progressbar
        loginBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        // Shows the overlay and locks the inputs. Every failure path below undoes both, and a
        // successful reply hands the body to parseResultData.
        loadingLabel.setVisibility(View.GONE);
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        setInterfaceEnabled(false);
        MainTask mt = new MainTask(LoginActivity.this);
        mt.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String s) {
                // the response carries the access token, so it is not printed
                System.out.println("IKT-result received: " + (s != null));
                if(s != null) {
                    if(s.equals("timeout")){
                        loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                        loginBtn.setEnabled(true);
                        setInterfaceEnabled(true);
                        // The error dialog is shown only while the activity is not finishing,
                        // since a dialog needs a live window; the overlay is hidden inside the
                        // same guard.
                        if(!LoginActivity.this.isFinishing()){
                            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_connection_problem_title"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_connection_problem_message"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                            reloadLangProgressBar.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // isUsingFingerPrint is passed on so that parseResultData does not offer
                        // fingerprint setup after a fingerprint login.
                        parseResultData(s, isUsingFingerPrint);
                    }
                } else {
                    loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                    loginBtn.setEnabled(true);
                    Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
                    reloadLangProgressBar.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    setInterfaceEnabled(true);
                }
            }
        });
        // The login request body is the JSON string built from loginInfo.
        mt.execute("login", loginInfoString);
    }

    /**
     * Method to handle result from server after the user log in, get sensor tag profile, language selection and user data
     * @param loginResult String
     */
    private void parseResultData(String loginResult, boolean isFingerPrintLogin) {
        try {
            JSONObject response = new JSONObject(loginResult);

            String status = response.optString("status");
            // The status string decides the route. "200" stores the session, "401" shows the
            // server's own message, "403" shows a phone-number toast, and anything else shows a
            // generic toast; all non-200 paths and parse errors restore the button and the inputs.
            if("200".equals(status)) {


                // Ping distance and the moving and stuck intervals are saved as the strings the
                // server sent.
                JSONObject ping = response.optJSONObject("ping");
                OPSettingInfo.setPingDistance(getApplicationContext(),ping.optString("distance"));
                OPSettingInfo.setPingMovingTimeInterval(getApplicationContext(),ping.optString("movingTimeInterval"));
                OPSettingInfo.setPingStuckTimeInterval(getApplicationContext(),ping.optString("stuckTimeInterval"));

                JSONObject token = response.optJSONObject("token");

                String refreshSeconds = response.optString("refreshSeconds");

                // A missing refreshSeconds falls back to 300, stored as the string "300".
                if(refreshSeconds == null || refreshSeconds.equals("")){
                    refreshSeconds = String.valueOf(300);
                }

                OPSettingInfo.setRefreshSeconds(getApplicationContext(),refreshSeconds);
                OPUserInfo.setToken(getApplicationContext(),token.optString("accessToken"));
                OPUserInfo.setSessionExpiredDate(getApplicationContext(),token.optString("expires"));

                JSONObject user = response.optJSONObject("user");
                OPUserInfo.setUserName(getApplicationContext(),user.optString("userName"));
                OPUserInfo.setRole(getApplicationContext(),user.optString("role"));
                OPUserInfo.setPhoneNumber(getApplicationContext(),user.optString("phoneNumber"));
                OPUserInfo.setEmailAddress(getApplicationContext(),user.optString("emailAddress"));
                // set login password
                OPUserInfo.setPassword(getApplicationContext(), password.getText().toString());
                // set is login to false
                OPSettingInfo.setIsLogin(getApplicationContext(),"false");
                // isDcUser is written only when present, so an older stored value stays if the
                // reply leaves it out.
                if(user.has("isDcUser")){
                    OPUserInfo.setDcUser(getApplicationContext(),user.optBoolean("isDcUser",false));
                }
                if(response.has("tagProfile")){
                    JSONArray profilePermissions = response.optJSONArray("tagProfile");
                    String tagProfile = "";
                    // Joins the tagProfile array with commas and no trailing comma: ["A", "B",
                    // "C"] becomes "A,B,C", and an empty array becomes an empty string.
                    for (int i = 0; i < profilePermissions.length(); i++) {
                        tagProfile += profilePermissions.getString(i);
                        if(i != profilePermissions.length() - 1)
                            tagProfile += ",";
                    }
                    OPUserInfo.setSensorTagProfile(getApplicationContext(),tagProfile);
                }

                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                boolean isBackground = user.optBoolean("isBackground",false);

                // Unlike isDcUser, the wallet flag is reset to false when the reply leaves it out.
                if(user.has("withWallet")){
                    OPUserInfo.setWalletDisplayed(getApplicationContext(), user.optBoolean("withWallet",false));
                } else {
                    OPUserInfo.setWalletDisplayed(getApplicationContext(), false);
                }

                String isChangePasswordReq = user.optString("isChangePassReq");

                boolean isChangePwdReq = false;

                // Only "Y", in either case, sets the change flag; "N" or a missing field
                // (optString gives "") clears it.
                if(isChangePasswordReq != null && isChangePasswordReq.equalsIgnoreCase("Y")){
                    isChangePwdReq = true;
                }

                // store password change flag
                OPSettingInfo.setChangePasswordRequired(getApplicationContext(), isChangePwdReq);

                Bundle data = new Bundle();
                data.putString("item_id", user.optString("phoneNumber"));
                data.putString("item_name", user.optString("userName"));
                data.putString("item_variant", "LOGIN");

                // Records a Firebase Analytics "login" event with the phone number and user name
                // as item fields.
                MainApplication.getFirebaseAnalyticsInstance().logEvent("login", data);

                // activate GPS Only mode when it is Background user
                if(isChangePwdReq) {
                    Intent intent = new Intent(this, OPChangePasswordActivity.class);
                    intent.putExtra("callerActivity","LoginActivity");
                    startActivity(intent);
                } else if(isBackground){
                    startActivity(new Intent(this, GpsOnlyActivity.class));
                }  else if(SystemUtils.isUAT(this)){

                    // Fingerprint setup is offered only after a password login, not right after a
                    // password change, only from API 23 where the fingerprint API exists, and only
                    // when OPFingerPrintHandler reports 0.
                    if(!isFingerPrintLogin && (!OPUserInfo.isPasswordJustChanged(getApplicationContext()))){
                        Log.d(TAG, "parseResultData: IKT-checking for FP availability...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            OPFingerPrintHandler fpHandler = new OPFingerPrintHandler();
                            if(fpHandler.checkForFingerPrint(getApplicationContext()) == 0){
                                Log.d(TAG, "parseResultData: IKT-FP status available and ready");
                                showEnableFingerPrintAlert();

                            } else {
                                startMainActivity();
                            }
                        } else
                            startMainActivity();
                    } else {
                        startMainActivity();
                    }
                } else {
                    startMainActivity();

                }


            } else if("401".equals(status)) {
                // A 401 shows the server's message field as it was sent.
                Toast.makeText(this,response.optString("message"),Toast.LENGTH_SHORT).show();
                loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                loginBtn.setEnabled(true);
                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                setInterfaceEnabled(true);

            } else if("403".equals(status)) {
                Toast.makeText(this,OPLanguageHandler.getInstance(getApplication()).getStringValue("toast_cell_phone_incorrect"),Toast.LENGTH_SHORT).show();
                loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                loginBtn.setEnabled(true);
                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                setInterfaceEnabled(true);
            }
            else {
                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_login_toast"), Toast.LENGTH_SHORT).show();
                loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
                loginBtn.setEnabled(true);
                reloadLangProgressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                setInterfaceEnabled(true);
            }


        } catch (JSONException e) {
            // Malformed JSON, or a 200 reply with an unreadable tagProfile element, lands here and
            // restores the form.
            loginBtn.setText(OPLanguageHandler.getInstance(getApplication()).getStringValue("login"));
            loginBtn.setEnabled(true);
            reloadLangProgressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            setInterfaceEnabled(true);
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("login_failed"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Method to go to Main activity
     */
    private void startMainActivity() {
        // Forwards flags from the launching intent as fixed values; "extra_pending_intent_action"
        // is passed on as boolean true.
        Intent i = new Intent(LoginActivity.this, MainTabActivity.class);
        if(getIntent().hasExtra("new_chat_message"))
            i.putExtra("new_chat_message","new_chat_message");
        if(getIntent().hasExtra("pending_intent_new_expense"))
            i.putExtra("pending_intent_new_expense","pending_intent_new_expense");
        if(getIntent().hasExtra("pending_intent_expense_camera"))
            i.putExtra("pending_intent_expense_camera","pending_intent_expense_camera");
        if(getIntent().hasExtra("extra_pending_intent_action"))
            i.putExtra("extra_pending_intent_action",true);

        startActivity(i);
        // finish keeps the login screen off the back stack once the main tabs open.
        finish();
    }

    /**
     * Method to show dialog to enable fingerprint
     */
    private void showEnableFingerPrintAlert() {
        AlertDialog.Builder builder;
        // The Material light dialog theme is only available from API 21; older devices use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(LoginActivity.this);
        }
        builder.setTitle("Finger Print")
                .setMessage("Do you want to enable fingerprint for login?")
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Enabling also saves loginInfo as a JSON string through
                        // OPUserInfo.setUserLoginInfo; either answer ends on the main tabs.
                        OPUserInfo.setLoginFingerPrintEnabled(LoginActivity.this, true);
                        OPUserInfo.setUserLoginInfo(LoginActivity.this,loginInfo.toJsonString());
                        startMainActivity();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OPUserInfo.setLoginFingerPrintEnabled(LoginActivity.this, false);
                        startMainActivity();

                    }
                })
                .setIcon(R.drawable.ic_fp_40px)
                .show();
    }

    /**
     * Method to display custom dialog
     * @param msg String
     */
    public void createCustomDialog(String msg) {
        // Dialogs are shown only while the activity is not finishing; UpdateLanguageBackground
        // calls this with the server message after a language update.
        if(!isFinishing()) {
            SweetAlertDialog dc = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Driver App")
                    .setContentText(msg)
                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
            dc.show();
        }
    }

    /**
     * Method to handle button back
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Text watcher that shows the clear icon of a field while it has text
     */
    private class CustomTextWatcher implements TextWatcher {
        /**
         * Id of the field this watcher is attached to; it decides which icon afterTextChanged
         * toggles.
         */
        private int resourceId;

        public CustomTextWatcher(int id) {
            resourceId = id;
        }

        /**
         * This method is called to notify to a TextView that the underlying Editable has been changed.
         * @param s Editable
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Shows the icon whenever the field has text, focused or not; onFocusChange also hides
            // it when focus is lost.
            switch (resourceId) {
                case R.id.edt_phone_number:
                    if(s.length() > 0){
                        usernameClearText.setVisibility(View.VISIBLE);
                    } else {
                        usernameClearText.setVisibility(View.GONE);
                    }
                    break;
                case R.id.edt_login_password:

                    if(s.length() > 0){
                        passwordClearText.setVisibility(View.VISIBLE);
                    } else {
                        passwordClearText.setVisibility(View.GONE);
                    }
                    break;
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Method to get language list from server
     */
    private void getLanguageList() {
        // Fetches the list of language codes and stores it in the database. It does not touch the
        // labels, which proceedLangSelection fetches separately.
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mt = new MainTask(LoginActivity.this);
        mt.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String s) {
                System.out.println("result====" + s);
                if(s != null) {
                    if (s.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(s);
                            // optInt gives 0 when status is missing, so only 200 stores the
                            // languages; the overlay is hidden on every path.
                            int status = json.optInt("status");
                            if (status == 200) {

                                // successful
                                JSONArray languages = json.getJSONArray("languages");

                                // store language code into db
                                OPDatabaseHandler.getInstance(getApplicationContext()).storeLangCode(languages);

                                setUiText();
                            } else {
                                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                            }
                            reloadLangProgressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            reloadLangProgressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } else {
                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();

                }
            }
        });
        mt.execute("get_lang_list");
    }

    /**
     * Method to send http request to get label from Server
     * @param langCode String
     */
    private void getLabelList(final String langCode) {
        // Shows the overlay, which stays up until parseLabelResult fails or
        // UpdateLanguageLabelBackground finishes.
        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        reloadLangProgressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);


        MainTask mt = new MainTask(LoginActivity.this);
        mt.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String s) {
                System.out.println("result====" + s);
                if(s != null) {
                    if (s.equals("timeout")) {
                        Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        reloadLangProgressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        parseLabelResult(s, langCode);
                    }
                } else {
                    reloadLangProgressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A fixed version string is sent here rather than the stored one, together with the
        // requested code, the app version and the package name.
        mt.execute("req_label_list","569",langCode,SystemUtils.getVersion(getApplicationContext()),getApplicationContext().getPackageName());
    }

    /**
     * Method to parse data after receiving label from server
     * @param respond String
     * @param langCode String
     */
    private void parseLabelResult(String respond, String langCode) {
        try {
            JSONObject response = new JSONObject(respond);
            String status = response.optString("status");

            // On 200 the new language version is saved before the labels are written, and the
            // overlay stays up until UpdateLanguageLabelBackground finishes.
            if(status.equals("200")){
                String newLangVer = response.optString("langVer");
                OPSettingInfo.setCurrentLangVersion(getApplicationContext(), newLangVer);

                JSONArray labels = response.optJSONArray("labels");

                // update language labels to db
                new UpdateLanguageLabelBackground(labels, langCode).execute();

            } else {
                reloadLangProgressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Failed to fetch language data",Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            reloadLangProgressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Failed to fetch language data",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The clear icon shows only while the field has focus and text; losing focus hides it even
        // when text remains.
        switch (v.getId()){
            case R.id.edt_phone_number:

                if(hasFocus && !TextUtils.isEmpty(phoneNumber.getText())){
                    usernameClearText.setVisibility(View.VISIBLE);
                }
                else {
                    usernameClearText.setVisibility(View.GONE);
                }
                break;

            case R.id.edt_login_password:

                if(hasFocus && !TextUtils.isEmpty(password.getText())) {
                    passwordClearText.setVisibility(View.VISIBLE);
                } else {
                    passwordClearText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Async Task to update Language code
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {
        /**
         * The whole language response: doInBackground reads "updateLanguage" from it and
         * onPostExecute reads "message".
         */
        private JSONObject jsonObject;

        /**
         * Constructor for {@link UpdateLanguageBackground}
         * @param obj JSONObject
         */
        UpdateLanguageBackground(JSONObject obj){
            jsonObject = obj;
        }

        /**
         * <p>Runs on the UI thread before {@link #doInBackground}.</p>
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute: Updating language...");
        }

        /**
         * <p>Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.</p>
         *
         * <p>This method can call {@link #publishProgress} to publish updates
         * on the UI thread.</p>
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(Object... params) {


            // Runs on a worker thread; without an "updateLanguage" object the database is left as
            // it is.
            if(jsonObject.has("updateLanguage")) {
                JSONObject obj = jsonObject.optJSONObject("updateLanguage");
                OPDatabaseHandler.getInstance(getApplicationContext()).updateLanguage(obj, getApplicationContext());
            } else {
                System.out.println("IKT-updateLanguage is empty, nothing to update..");
            }

            // When the launching intent carries "updateLabel" or "loginExpiry", the shipment table
            // is reset along with the language update.
            if(getIntent().hasExtra("updateLabel") || getIntent().hasExtra("loginExpiry")) {
                OPDatabaseHandler.getInstance(getApplicationContext()).resetShipmentTable();
            }

            return null;
        }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     *
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param s The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     *
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(String s) {

            // Back on the UI thread, the labels are repainted and a non-empty server message is
            // shown in a dialog.
            setUiText();
            String msg = jsonObject.optString("message");
            if (msg != null && !"".equals(msg)) {
                createCustomDialog(msg);
            }
        }
    }

    /**
     * Adapter class that holds options for spinner item, custom adapter for spinner
     */
    private class MyAdapter extends ArrayAdapter {
        /**
         * Keeps the option texts by position; the spinner's closed view and its drop-down rows
         * both come from getCustomView.
         */
        private String[] options;
        MyAdapter(Context context, int textViewResourceId,
                  String[] objects) {
            super(context, textViewResourceId, objects);
            options = objects;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated for each call and filled with that position's text.
            View row = inflater.inflate(R.layout.language_option_list, parent, false);
            TextView languageTextView = row.findViewById(R.id.languageTextView);
            languageTextView.setText(options[position]);
            return row;
        }
    }
    /**
     * Async Task for updating labels in SQLite
     */
    private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String> {
        /**
         * Labels array and language code from a successful label reply.
         */
        private JSONArray languages;
        private String langCode;

        UpdateLanguageLabelBackground(JSONArray lang, String lc){
            languages = lang;
            langCode = lc;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the overlay up while the labels are written; onPostExecute hides it.
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            reloadLangProgressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... voids) {

            // Writes the labels on a worker thread, so the database work stays off the UI thread.
            OPDatabaseHandler.getInstance(getApplicationContext()).storeLabels(LoginActivity.this,langCode, languages);

            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param s The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(String s) {
            loadingLabel.setVisibility(View.GONE);
            reloadLangProgressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            // The language is saved only after its labels are stored, so setUiText reads the new
            // labels.
            OPSettingInfo.setLanguage(getApplicationContext(),langCode);
            setUiText();
        }
    }

    /**
     * Async Task for registering pushy for push notification
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, String> {
        /**
         * Cleared in doInBackground when Pushy.register throws; AsyncTask makes that write visible
         * to onPostExecute.
         */
        private boolean isSuccess = true;
        protected void onPreExecute(){
            System.out.println("IKT-start registering pushy");
            // Shows the same loading state that loadData sets, since registration is the first
            // step of the login.
            loginBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
            loadingLabel.setVisibility(View.GONE);
            reloadLangProgressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(Void... params){
            try {
                // Register the device for notifications
                String deviceToken = Pushy.register(getApplicationContext());

                // Return it
                return deviceToken;
            }
            catch (Exception exc) {
                isSuccess = false;
                System.out.println("IKT-failed register pushy...");
                exc.printStackTrace();

                return null;
            }
        }
        protected void onPostExecute(String deviceToken){
            // A failed registration still continues the login with an empty registration ID; only
            // a toast reports the failure.
            if(deviceToken == null)
                deviceToken = "";

            System.out.println("IKT-Pushy Registration ID: " + deviceToken);

            if(!isSuccess){
                Toast.makeText(LoginActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pushy_reg_failed_toast"), Toast.LENGTH_SHORT).show();
            }

            OPSettingInfo.setPushyRegistrationId(getApplicationContext(),deviceToken);
            // send as registration ID with HTTP call
            loginInfo.setRegId(deviceToken);

            // put JSON object into loginInfo string
            loadData(loginInfo.toJsonString(), false);
        }
    }

}
