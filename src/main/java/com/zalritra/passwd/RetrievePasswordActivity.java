/*
 * Lets the user ask for password retrieval by e-mail for the phone number passed in the
 * "phoneNumber" intent extra. onCreate shows that number in a read-only TextView, wires the back
 * and save buttons to one shared click listener and fills the labels from OPLanguageHandler. Save
 * checks that the e-mail field is non-empty and passes isEmail before loadData sends both values
 * through MainTask as a "retrievePassword" call. The task's listener shows any server announcement
 * in a dialog and reacts to the string "status" code, closing the screen only on "200".
 */
package com.zalritra.passwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.delivery.ClearEditText;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity {
    private ClearEditText edtemail;
    private Button backBtn, saveBtn;

    private String selectedLang;

    private TextView titleLabel;
    private TextView phoneNumberLabel;
    private TextView phoneNumber;
    private TextView emailLabel;
    /**
     * Holds the most recent announcement dialog so its OK button listener can dismiss it through
     * this field.
     */
    AlertDialog dialog;

    /**
     * Single listener for the back and save buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retrievepw_backbtn:
                    // The back button calls resetHandler before finishing, as the "200" success
                    // path in loadData does too.
                    OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                    break;
                case R.id.btn_save:
                    // An empty field is reported and the method returns at once, so isEmail is
                    // never run on an empty string.
                    if ("".equals(edtemail.getText().toString())) {
                        Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_enter_email"), Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // Format failures show a toast and stop; only text that passes isEmail reaches
                    // loadData.
                    if (!isEmail(edtemail.getText().toString())) {
                        Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("emailaddress_not_exist"), Toast.LENGTH_SHORT).show();

                    } else if ("".equals(edtemail.getText().toString())) {
                        Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_enter_email"), Toast.LENGTH_SHORT).show();

                    } else {
                        loadData();
                    }

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_retrievepassword_layout);
        MainApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        // The number comes only from the intent and is sent later from the TextView, not typed by
        // the user on this screen.
        String phoneNumberExtra =  intent.getStringExtra("phoneNumber");

        edtemail = (ClearEditText) findViewById(R.id.edt_email);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        phoneNumber.setText(phoneNumberExtra);
        backBtn = (Button) findViewById(R.id.retrievepw_backbtn);
        saveBtn = (Button) findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        // A missing extra, a null value or an empty string all end up as "en"; for example an
        // intent with language="" still yields "en".
        if (getIntent().hasExtra("language")) {
            selectedLang = getIntent().getStringExtra("language");
        } else {
            selectedLang = "en";
        }
        if (selectedLang == null || selectedLang.equals("")) {
            selectedLang = "en";
        }

        saveBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_retrieve"));
        titleLabel = (TextView) findViewById(R.id.tv_retrievepw_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_retrieve"));
        phoneNumberLabel = (TextView) findViewById(R.id.phoneNumber_textView);
        phoneNumberLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_phone_number"));
        emailLabel = (TextView) findViewById(R.id.email_address_label);
        emailLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_enter_email"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(RetrievePasswordActivity.this, "Change Password", this.getClass().getSimpleName());
    }

    //Handle back press
    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    // Checks whether the given string has an e-mail address format
    public boolean isEmail(String email) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    private void loadData() {
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                // A null result skips all handling below, so no toast or dialog appears in that
                // case.
                System.out.println("IKT-reset-passwd-result: " + result);

                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // optString returns an empty string for a missing key, so a response
                        // without "status" matches none of the branches and shows nothing beyond a
                        // possible announcement.
                        final String status = object.optString("status");
                        String announcement = object.optString("announcement");

                        System.out.println("announcement==" + announcement);
                        // The announcement is shown independently of the status, so a "200"
                        // response can show both the dialog and the success toast.
                        if (announcement != null && !"".equals(announcement)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RetrievePasswordActivity.this);
                            builder.setMessage(announcement);
                            // The dialog cannot be dismissed by back or an outside tap; only its
                            // OK button closes it.
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            dialog = alert;
                            dialog.show();
                        }

                        // Status is compared as a string, so a numeric 200 in the JSON only
                        // matches if optString renders it as "200".
                        if ("200".equals(status)) {


                            // The success toast appends the e-mail address stored under
                            // "emailAddress" in the "InsightSCSSP" shared data, not the text typed
                            // into the field.
                            Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sentto_your_registeredemail") + ShareDataUtils.getSharedStringData(RetrievePasswordActivity.this, "InsightSCSSP", "emailAddress"), Toast.LENGTH_SHORT).show();
                            OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
                            finish();
                        } else if ("400".equals(status)) {

                            Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_unable_reset_passwd") + ShareDataUtils.getSharedStringData(RetrievePasswordActivity.this, "InsightSCSSP", "phoneNumber") + "/" + edtemail.getText().toString() + " combination", Toast.LENGTH_SHORT).show();
                        } else if ("401".equals(status)) {
                            // For "401" the server's own "message" field is shown as is.
                            Toast.makeText(RetrievePasswordActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();

                        } else if ("403".equals(status)) {

                            Toast.makeText(RetrievePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_unable_reset_passwd") + ShareDataUtils.getSharedStringData(RetrievePasswordActivity.this, "InsightSCSSP", "phoneNumber") + "/" + edtemail.getText().toString() + " combination", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Arguments go in the order action name, typed e-mail, displayed phone number, then the
        // literal "true".
        task.execute("retrievePassword", edtemail.getText().toString(), phoneNumber.getText().toString(), "true");
    }


}
