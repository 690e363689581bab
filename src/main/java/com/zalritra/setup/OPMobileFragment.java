/*
 * Collects the driver's phone number during setup, registers it with the server, and texts a
 * server-issued PIN to that number before moving on to the code-entry step. onCreateView builds
 * the localized screen and calls initData, which fills one LoginInfo with device details and, once
 * READ_PHONE_STATE is granted, the identify key and a prefilled number. Tapping continue stores
 * the typed number as the user id and sends LoginInfo through MainTask as a new_user request. A
 * status 202 reply supplies the PIN, kept in a field so the SEND_SMS permission callback can still
 * use it. Each branch of the SEND_SMS step ends in goNext, which stacks OPCodeFragment over this
 * one whether or not the SMS went out.
 */
package com.zalritra.setup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zalritra.bean.LoginInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OPMobileFragment extends Fragment{

    private EditText mobileNumberET;

    /**
     * Built once per view in onCreateView and filled step by step: device fields in initData, the
     * identify key after the phone-state check, and the user id on each continue tap, so the
     * request always carries the latest typed number.
     */
    private LoginInfo loginInfo;

    private TextView welcomeLabel;
    private TextView stepLabel;

    private Button continueButton;
    /**
     * Set only from a 202 reply in validateMobileNumber and read when the SMS is sent, possibly
     * later from onRequestPermissionsResult; it must be assigned before requestSendSmsPermission
     * runs.
     */
    private String pin;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; they
     * must stay distinct so each answer reaches its own case.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 3;

    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView loadingLabel;

    public OPMobileFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View viewFragment = inflater.inflate(R.layout.fragment_mobile_setup, container, false);

        mobileNumberET = viewFragment.findViewById(R.id.phone_number);
        mobileNumberET.setHint(OPLanguageHandler.getInstance(getContext()).getStringValue("phone_number_hint"));

        loginInfo = new LoginInfo();

        welcomeLabel = viewFragment.findViewById(R.id.welcome_label);
        welcomeLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("welcome_to_op_label"));

        stepLabel = viewFragment.findViewById(R.id.step_label);
        // The editPhoneNumber key only switches the step caption here and is forwarded to the next
        // fragment by goNext; its value is never read.
        if(getArguments() != null && getArguments().containsKey("editPhoneNumber")) {
            stepLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("step_one_edit_pnum_label"));
        } else {
            stepLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("step_two_phone_num_label"));
        }

        progressBar = viewFragment.findViewById(R.id.lang_progress_bar);
        // The three progress views start hidden and are shown together only while
        // validateMobileNumber waits on the server.
        progressBar.setVisibility(View.GONE);

        loadingLabel = viewFragment.findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);

        progressLayout = viewFragment.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        continueButton = viewFragment.findViewById(R.id.continue_button);
        continueButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("continue_button"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobileNumber = mobileNumberET.getText().toString();

                // Only an empty field is rejected here; any other text, spaces included, goes to
                // the server unchecked.
                if(mobileNumber.equals("")) {
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_number_toast"), Toast.LENGTH_SHORT).show();
                } else {
                    loginInfo.setUserId(mobileNumber);

                    //validate number
                    validateMobileNumber();
                }
            }
        });

        // Runs after the views are bound because setupPhoneNumberEdtText, reached from here,
        // writes into mobileNumberET.
        initData();

        return viewFragment;
    }

    /**
     * Prefers the number the device reports and falls back to the one kept in shared preferences;
     * if both are null or empty the field is left as the user typed it.
     */
    private void setupPhoneNumberEdtText() {
        String phoneNumber = SystemUtils.getMobilePhoneNumber(getContext());
        System.out.println("IKT-phoneNumber1 = "+phoneNumber);
        if(phoneNumber != null && !phoneNumber.equals("")) {
            mobileNumberET.setText(phoneNumber);
        } else {
            //check shared
            phoneNumber = ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "phoneNumber");
            if(phoneNumber != null && !phoneNumber.equals("")) {
                //setup
                mobileNumberET.setText(phoneNumber);
            }
        }

        System.out.println("IKT-phoneNumber = "+phoneNumber);
        System.out.println("IKT-IMSI = "+SystemUtils.getIdentify_key(getContext()));

    }

    /**
     * Three outcomes: already granted sends the PIN and advances at once; a rationale case shows a
     * toast and advances without sending; otherwise the system dialog opens and
     * onRequestPermissionsResult finishes the step.
     */
    private void requestSendSmsPermission() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED){
            System.out.println("IKT-access phone state: granted");
            // The SMS body is the localized pin_code_sms text, a space, then the PIN, sent to the
            // number the user entered.
            sendSMS(loginInfo.getUserId(), OPLanguageHandler.getInstance(getContext()).getStringValue("pin_code_sms") + " " +pin);

            goNext();
        } else {
            System.out.println("IKT-access phone state: not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.SEND_SMS)){
                System.out.println("IKT-access phone state: not granted rationale");
                Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_needed_toast"), Toast.LENGTH_SHORT).show();

                goNext();
            } else {
                System.out.println("IKT-access phone state: not granted, requesting");
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        }
    }

    /**
     * Gathers device details into loginInfo; every field set here is sent with the new_user
     * request.
     */
    private void initData() {

        loginInfo.setAppFrom("");
        loginInfo.setAppId(getContext().getPackageName());
        loginInfo.setAppVersion(SystemUtils.getVersion(getContext()));
        loginInfo.setDeviceName(Build.MODEL);
        loginInfo.setDeviceType("Android");

        // A network type of "0" makes this method return early, so the network type, OS version,
        // language and identify key stay unset and no phone-state permission is requested or
        // number prefilled.
        if("0".equals(SystemUtils.getNetworkType(getContext()))) {
            Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
            return;
        } else {
            loginInfo.setNetworkType(SystemUtils.getNetworkType(getContext()));
        }

        loginInfo.setVersion(Build.VERSION.RELEASE);
        String locale = ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language");
        loginInfo.setLanguage(locale);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED){
            System.out.println("IKT-access phone state: granted");
            loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));
            setupPhoneNumberEdtText();
        } else {
            System.out.println("IKT-access phone state: not granted");
            // In the rationale branch only a toast is shown; no request is made, so the identify
            // key stays unset and the field is not prefilled.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)){
                System.out.println("IKT-access phone state: not granted rationale");
                Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_needed_toast"), Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("IKT-access phone state: not granted, requesting");
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Finishes whichever permission request was made; a cancelled dialog gives empty arrays,
        // which both cases treat as a denial.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    System.out.println("IKT-access phone state: granted by user");
                    loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));

                    setupPhoneNumberEdtText();

                } else {
                    System.out.println("IKT-access phone state: not granted by user");
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();
                    // Marks the denial in loginInfo so the server receives a fixed value instead
                    // of a missing identify key.
                    loginInfo.setIdentifyKey("NOT_GRANTED");
                }
                return;
            }

            // Either answer moves to the code screen; only a grant sends the PIN SMS first.
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    System.out.println("IKT-access phone state: granted by user");

                    sendSMS(loginInfo.getUserId(), OPLanguageHandler.getInstance(getContext()).getStringValue("pin_code_sms") + " " + pin);

                    goNext();

                } else {

                    System.out.println("IKT-access phone state: not granted by user");

                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();

                    goNext();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Any exception from SmsManager is caught and its message shown as a toast, so a failed send
     * never stops the caller from going on to goNext.
     */
    private void sendSMS(String phoneNo, String msg) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("pin_code_sent_toast"),
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getContext(),ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    private void goNext() {
        // The new fragment receives the number the PIN was sent to, so it can show or reuse it.
        Fragment fragment = new OPCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", loginInfo.getUserId());
        if(getArguments() != null && getArguments().containsKey("editPhoneNumber")) {
            bundle.putString("editPhoneNumber", "kunyit");
        }
        fragment.setArguments(bundle);

        // add rather than replace keeps this fragment underneath, and the back stack entry lets
        // back return to number entry.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.setup_fragment, fragment, "Account Setup")
                .addToBackStack("Account Setup")
                .commit();
    }

    /**
     * Shows the progress overlay, then sends the new_user request; the listener hides the overlay
     * on every branch that returns after the screen is still attached.
     */
    private void validateMobileNumber() {
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(getActivity());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {

                // the response carries the PIN, so only its presence is logged
                System.out.println("IKT-result-new: " + (result == null ? "null" : "received"));
                if (!isAdded()) { // the driver has left the screen
                    return;
                }

                if(result != null) {
                    // MainTask reports a timeout as the literal string "timeout", checked before
                    // any JSON parsing.
                    if(result.equals("timeout")) {
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // optInt yields 0 when status is absent, which falls through to the
                            // final branch and shows the server's message, or an empty toast if
                            // there is none.
                            int status = jObject.optInt("status");
                            // A 202 reply carries the PIN; the permission step may call goNext
                            // before the overlay lines below hide the progress views.
                            if(status == 202) {
                                //get pin
                                pin = jObject.optString("pin");

                                //ask permission for sending sms
                                requestSendSmsPermission();

                            } else if(status == 403){
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_not_registered_toast"), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getContext(), jObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                            // Reached for 202, 403 and any other status, so the overlay is cleared
                            // in every parsed case.
                            progressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {

                            // A body that is not valid JSON hides the overlay without showing any
                            // message to the user.
                            progressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);

                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null result, distinct from the timeout string, gets the generic problem
                    // toast.
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);

                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first argument names the request type for MainTask; loginInfo holds the user id set
        // by the continue button just before this call.
        mainTask.execute("new_user", loginInfo);
    }

}
