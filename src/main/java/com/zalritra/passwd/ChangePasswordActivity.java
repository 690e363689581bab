/*
 * Lets the user change their password. The old password typed must match the copy stored in shared
 * data under "InsightSCSSP"/"password", and the new one must be non-empty and typed twice
 * identically; only then does loadData send a changePassword request through MainTask. The reply
 * is parsed as JSON: any announcement is shown in a dialog, status 200 stores the new password
 * locally, 401 and 403 show the server message and keep the screen open, and any other parsed
 * reply closes the activity. Visible labels come from OPLanguageHandler lookups by key instead of
 * string resources.
 */
package com.zalritra.passwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

    private ClearEditText newPassword;

    private ClearEditText confirmPassword;

    private ClearEditText oldPassword; // 原密码

    private Button backBtn;

    private Button changeBtn;

    private TextView titleLabel;

    private TextView oldPasswordLabel;

    private TextView newPasswordLabel;

    private TextView retypePasswordLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changepassword_layout);
        // Registers the activity with MainApplication's activity list.
        MainApplication.getInstance().addActivity(this);

        newPassword = (ClearEditText) findViewById(R.id.edt_newpassword);
        confirmPassword = (ClearEditText) findViewById(R.id.edt_surepassword);
        oldPassword = (ClearEditText) findViewById(R.id.edt_oldpassword);

        backBtn = (Button) findViewById(R.id.changepassword_backbtn);
        backBtn.setOnClickListener(clickListener);
        changeBtn = (Button) findViewById(R.id.btn_change_save);
        changeBtn.setOnClickListener(clickListener);
        titleLabel = (TextView) findViewById(R.id.tv_changepassword_title);
        // Each label and the save button text are fetched by key from OPLanguageHandler, so their
        // wording follows its current language.
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_modify_password"));
        oldPasswordLabel = (TextView) findViewById(R.id.ol_password_text);
        oldPasswordLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_old_password"));
        newPasswordLabel = (TextView) findViewById(R.id.new_password_text);
        newPasswordLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_new_password"));
        retypePasswordLabel = (TextView) findViewById(R.id.retype_password_text);
        retypePasswordLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_retype_password"));
        changeBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_save"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a "Change Password" screen view each time the activity comes to the foreground.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Change Password", getClass().getSimpleName());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.changepassword_backbtn:
                    ChangePasswordActivity.this.finish();
                    // The back button and the system back key both close the screen with the same
                    // push_right animation pair.
                    ChangePasswordActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                    break;
                case R.id.btn_change_save:
                    // Checks run in this order and stop at the first failure with a toast: old
                    // password mismatch, empty new password, empty confirmation, confirmation
                    // differs. The old password is compared with the locally stored value before
                    // any request is sent.
                    if (!oldPassword.getText().toString().equals(ShareDataUtils.getSharedStringData(ChangePasswordActivity.this, "InsightSCSSP", "password"))) {
                        Toast.makeText(ChangePasswordActivity.this,OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_old_passwd_incorrect"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the empty string is rejected; a password made of spaces passes this
                    // check.
                    if ("".equals(newPassword.getText().toString())) {
                        Toast.makeText(ChangePasswordActivity.this,OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_new_password"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("".equals(confirmPassword.getText().toString())) {
                        Toast.makeText(ChangePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_confirm_password"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                        Toast.makeText(ChangePasswordActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_not_match"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loadData();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    private void loadData() {
        // The button stays disabled while the request is outstanding, which blocks repeat
        // submissions; it is re-enabled on a null result or on status 200, 401 or 403.
        changeBtn.setEnabled(false);
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("result====" + result);
                // A null result keeps the screen open with the button re-enabled so the user can
                // try again.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string for a missing key, so a reply without
                        // status matches no branch below and the activity is closed.
                        String resultCode = jsonObject.optString("status");
                        String announcement = jsonObject.optString("announcement");
                        System.out.println("announcement=="+announcement);
                        // The announcement dialog cannot be cancelled and is dismissed through the
                        // dialog field; it is shown even when the activity finishes right after.
                        if(announcement != null && !"".equals(announcement)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                            builder.setMessage(announcement);
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            });
                            dialog = builder.create();
                            dialog.show();
                        }
                        // Storing the new password keeps later old-password checks on this screen
                        // in step with the server.
                        if("200".equals(resultCode)){
                            changeBtn.setEnabled(true);
                            ShareDataUtils.setSharedStringData(ChangePasswordActivity.this, "InsightSCSSP", "password", newPassword.getText().toString());
                        }else if("401".equals(resultCode)){
                            changeBtn.setEnabled(true);
                            Toast.makeText(ChangePasswordActivity.this,jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }else if("403".equals(resultCode)){
                            changeBtn.setEnabled(true);
                            Toast.makeText(ChangePasswordActivity.this,jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ChangePasswordActivity.this.finish();
                } else {
                    changeBtn.setEnabled(true);
                }

            }
        });
        // Arguments are passed in the order action name, new password, old password, then the
        // literal "true".
        task.execute("changePassword", newPassword.getText().toString(), oldPassword.getText().toString(), "true");
    }

    /**
     * Holds the announcement dialog so that the OK listener, created before the dialog exists, can
     * dismiss it.
     */
    AlertDialog dialog;
}
