/*
 * Final step of the driver registration flow. It shows localized terms text with tappable Terms of
 * Service and Privacy Policy links and the applicant's name. When the register button is tapped,
 * it turns the registration info from the launching intent into JSON and sends it through the
 * network handler. The registrationInfo field is read once in onCreate, then used by the click
 * handler, by back navigation and by every server-reply branch. Each reply shows a dialog that
 * ignores the back key: confirming it either moves on to activation (status 1) or closes this
 * screen.
 */
package com.zalritra.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.paptoslic.ACPapTos;
import com.google.gson.Gson;
import com.zalritra.bean.OPDriverRegistrationInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the register button's taps arrive in onClick below, which filters
 * by view id.
 */
public class UserRegistrationTermActivity extends AppCompatActivity implements  View.OnClickListener {
    /**
     * Tag for the debug logs here and in the dialog subclass.
     */
    private static final String TAG = "RegTermActivity";
    private Button registerButton;
    private TextView nameLabel;
    private TextView termLabel;
    /**
     * Loading overlay. onCreate hides it, register() shows it, and onResponse or onFailure hides
     * it again.
     */
    private RelativeLayout progressLayout;

    /**
     * Stays null unless the launching intent carries "registration_info". When it is null, a tap
     * on register shows a warning instead of sending anything.
     */
    private OPDriverRegistrationInfo registrationInfo = null;

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration_term_layout);
        MainApplication.getInstance().addActivity(this);

        // Loaded once and reused for both the title label and the register button.
        Typeface tf = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // Without this extra the field keeps its null default, so the name label keeps its layout
        // text and onClick takes the warning path.
        if(getIntent().hasExtra("registration_info")) {
            registrationInfo = getIntent().getParcelableExtra("registration_info");
        }



        // From Lollipop on, the layout extends under the status bar while the bar stays visible
        // and is colored by changeStatusBarColor. Older versions hide the status bar entirely with
        // FLAG_FULLSCREEN.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        changeStatusBarColor();

        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView registrationLabel = (TextView) findViewById(R.id.registration_label);
        TextView registrationSubtitleLabel = (TextView) findViewById(R.id.registration_subtitle_label);
        registrationLabel.setTypeface(tf);
        registrationLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_title_label"));
        registrationSubtitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("term_and_privacy_label"));

        termLabel = (TextView) findViewById(R.id.terms_label);
        // makeLinks sets this again; a LinkMovementMethod is what lets taps reach the
        // ClickableSpans.
        termLabel.setMovementMethod(LinkMovementMethod.getInstance());

        String term_and_condition = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("agree_term_policy_label");
        String privacy_policy = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("op_privacy_policy_text");
        String terms = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("op_tos_label");
        String register = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("register_button_text");

        // The three labels fill the template's placeholders in this order: terms, privacy policy,
        // register label. If the template refers to a fourth argument, String.format throws a
        // MissingFormatArgumentException.
        String link = String.format(term_and_condition, terms, privacy_policy, register);

        // The flag-taking fromHtml exists only from API 24 (N); older devices use the
        // single-argument form. Either way the HTML in the formatted string becomes styled Spanned
        // text.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termLabel.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_LEGACY));
        } else {
            termLabel.setText(Html.fromHtml(link));

        }

        // Opens ACPapTos with the terms string resource as content. The window and content titles
        // are fixed English text rather than localized values.
        ClickableSpan tosSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserRegistrationTermActivity.this, ACPapTos.class);
                intent.putExtra("app_name", getResources().getString(cn.pedant.SweetAlert.R.string.app_name));
                intent.putExtra("window_title", "Terms of Service");
                intent.putExtra("content_title", "Terms of Service");
                intent.putExtra("back_as_close", true);
                intent.putExtra("content", getResources().getString(com.tortatia.paptoslic.R.string.tos));
                startActivity(intent);
                // Must follow startActivity to set the enter and exit animations for that
                // transition.
                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }
        };

        // Same as the terms span, but passes the privacy policy resource and titles.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserRegistrationTermActivity.this, ACPapTos.class);
                intent.putExtra("app_name", getResources().getString(cn.pedant.SweetAlert.R.string.app_name));
                intent.putExtra("window_title", "Privacy Policy");
                intent.putExtra("content_title", "Privacy Policy");
                intent.putExtra("back_as_close", true);
                intent.putExtra("content", getResources().getString(com.tortatia.paptoslic.R.string.privacy_policy));
                startActivity(intent);
                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }
        };
        // Must run after termLabel.setText, because makeLinks searches the label's current text
        // for the two link labels. The link strings here must be the same labels passed into the
        // format call, or they will not be found.
        makeLinks(termLabel, new String[] {terms, privacy_policy}, new ClickableSpan[] { tosSpan, privacySpan });

        nameLabel = findViewById(R.id.name_label);
        if(registrationInfo != null) {
            // First and last names are joined with one space; a null part would show as the text
            // "null".
            nameLabel.setText(registrationInfo.getFirstName() + " " + registrationInfo.getLastName());
        }


        registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);
        registerButton.setTypeface(tf);
        registerButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("register_button"));

        // The slide-up animation is played once, when the screen is created.
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        registerButton.startAnimation(slide_up);
    }

    /**
     * For each index i, makes the first occurrence of links[i] in the label tappable with
     * clickableSpans[i], so clickableSpans needs at least links.length entries. Copying the
     * current text into a SpannableString keeps the styling from Html.fromHtml. Example: for the
     * text "Agree to Terms and Privacy" and the link "Terms", indexOf gives 9, so the span covers
     * characters 9 to 14. A link missing from the text gives -1, and setSpan rejects that start.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // BufferType.SPANNABLE keeps the spans attached, and the movement method delivers taps to
        // them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);

    }

    /**
     * Only from Lollipop on. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor
     * to take effect.
     */
    private void changeStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.registrationTaskBar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the terms viewer logs this screen again.
        Utils.recordScreenViewForFirebaseAnalytics(this, "App Registration - Term", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserRegistrationTruckActivity.class);
        intent.putExtra("registration_info", registrationInfo);
        startActivity(intent);
        finish();
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        // Only the register button is routed here.
        if(v.getId() == R.id.register_button) {
            if (registrationInfo != null) {
                register();
            } else {
                // With no registration data, confirming the warning opens the personal-details
                // screen with no extras and finishes this one, so the user enters the data again.
                new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("miss_something"))
                        .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("looks_like_miss_things"))
                        .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                Intent intent = new Intent(UserRegistrationTermActivity.this, UserRegistrationPersonalActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Serializes registrationInfo with Gson, shows the overlay, attaches the reply listener, and
     * only then sends the request. Every handled outcome ends in a non-cancelable dialog whose
     * confirm button decides where the user goes next.
     */
    private void register() {
        Gson gson = new Gson();
        // registrationInfo is non-null here, since onClick only calls register() after checking
        // it.
        String jsonEntity = gson.toJson(registrationInfo);
        Log.d(TAG, "onClick: IKT-jsonEntity prepared");

        progressLayout.setVisibility(View.VISIBLE);
        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String message) {
                progressLayout.setVisibility(View.GONE);
                if(message != null) {
                    try {
                        JSONObject response = new JSONObject(message);

                        // optInt returns 0 when "status" is missing or not a number. For example,
                        // a reply of {"ok":true} gives 0 and lands in the account-exists branch
                        // below.
                        int status = response.optInt("status");
                        if(status == 1) {
                            // Success, the account was created
                            OPSettingInfo.setRegistrationMobileNumber(UserRegistrationTermActivity.this, registrationInfo.getMobileNumber());
                            new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_success"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("account_activation_needed"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // The activation screen gets the same registration
                                            // info, and this screen finishes so back cannot return
                                            // to the submitted form.
                                            Intent intent = new Intent(UserRegistrationTermActivity.this, UserRegistrationActivationActivity.class);
                                            intent.putExtra("registration_info", registrationInfo);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        }
                                    })
                                    .show();

                        } else if(status == 0) {
                            // Failure, the account already exists
                            new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_failed"))
                                    .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("account_exist"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // Closes this screen without opening another, using
                                            // the backward slide animations.
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                        } else {
                            // Failure, unknown status
                            new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_failed"))
                                    .setContentText("Snap! " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("issue_creating_account"))
                                    .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        // Failure, reply is not valid JSON
                        progressLayout.setVisibility(View.GONE);
                        new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_failed"))
                                .setContentText("Woof! " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("issue_creating_account"))
                                .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        finish();
                                        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                    }
                                })
                                .show();
                        // The stack trace is printed after the dialog is shown; the dialog text
                        // itself does not include the parse error.
                        e.printStackTrace();
                    }
                } else {
                    // Failure, reply is null
                    progressLayout.setVisibility(View.GONE);
                    new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_failed"))
                            .setContentText("Naah! " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("issue_creating_account"))
                            .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.d(TAG, "onFailure: IKT-registration-message");
                progressLayout.setVisibility(View.GONE);
                new CustomSweetAlertDialog(UserRegistrationTermActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("registration_failed"))
                        .setContentText("Woof..woof! " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("issue_creating_account"))
                        .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                finish();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                            }
                        })
                        .show();
            }

            @Override
            public void onResponseWithErrorCode(String message) {

            }
        });

        // Sent only after the listener is set, so the handler has callbacks to deliver the reply
        // to.
        mainNetworkHandler.registerUser(jsonEntity);
    }

    /**
     * Every dialog on this screen uses this subclass. Because onBackPressed only logs, the back
     * key cannot close the dialog, and the user must press confirm, whose listener does the
     * navigation. As a non-static inner class it holds a reference to the activity.
     */
    private class CustomSweetAlertDialog extends SweetAlertDialog {
        CustomSweetAlertDialog(Context context, int alertType) {
            super(context, alertType);
        }

        @Override
        public void onBackPressed() {
            // Back cannot be pressed while this dialog is shown
            Log.d(TAG, "onBackPressed: IKT-no, back cannot be pressed here");
        }
    }
}
