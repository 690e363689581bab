/*
 * Collects a PIN for the mobile number passed in the arguments, gathers app and device details
 * into a LoginInfo, sends them as a "user_register" request through MainTask, and on a 202 reply
 * saves ping settings, the token and the user profile to shared preferences before opening
 * OPFinishFragment. onCreateView builds the screen and calls initData, which fills the device
 * fields and may request READ_PHONE_STATE; onRequestPermissionsResult then sets the identify key.
 * A click on continue stores the PIN and calls validateMobileNumber, whose listener hands the
 * response to parseResultData. The loginInfo field is shared state filled across these steps and
 * sent only on a click.
 */
package com.zalritra.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPCodeFragment extends Fragment {

    private Button continueButton;
    private EditText pinET;
    private TextView loadingLabel;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    /**
     * Cached at view creation; parseResultData uses it for preference writes and toasts.
     */
    private Context context;

    /**
     * Request payload, created anew in each onCreateView, so a recreated view starts from empty
     * fields.
     */
    private LoginInfo loginInfo;

    //request code
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_code_setup, container, false);

        pinET = v.findViewById(R.id.confirmation_code);
        pinET.setHint(OPLanguageHandler.getInstance(getContext()).getStringValue("pin_code_hint"));

        // The arguments are expected to carry mobileNumber, which becomes the user id sent to the
        // server.
        loginInfo = new LoginInfo();
        loginInfo.setUserId(getArguments().getString("mobileNumber"));

        context = getContext();

        TextView welcomeMessage = v.findViewById(R.id.welcome_label);
        welcomeMessage.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("welcome_to_op_label"));

        TextView stepMessage = v.findViewById(R.id.step_label);

        // if there is an argument with the key 'editPhoneNumber'
        if(getArguments() != null && getArguments().containsKey("editPhoneNumber")){
            //edit phone number flow is true
            //here the label will show as step 2 for pin code header
            stepMessage.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("step_two_edit_pnum_label"));
        }
        else {
            stepMessage.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("step_three_pin_code_label"));
        }

        TextView verificationTV = v.findViewById(R.id.verification_label);
        verificationTV.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("enter_pin_code_label"));

        // The loading views stay hidden until validateMobileNumber shows them.
        progressBar = v.findViewById(R.id.lang_progress_bar);
        progressBar.setVisibility(View.GONE);

        loadingLabel = v.findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);

        progressLayout = v.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        continueButton = (Button) v.findViewById(R.id.continue_button);
        continueButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("continue_button"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinStr = pinET.getText().toString();
                // Only an empty field is rejected; spaces or any other text go on as the PIN.
                if (pinStr.equals("")){
                    //enter pin
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("enter_pin_code_toast"), Toast.LENGTH_SHORT).show();
                }
                else {
                    loginInfo.setPassword(pinStr);
                    validateMobileNumber();
                }
            }
        });

        // Runs after the views exist, so a no-network toast or a permission prompt can appear as
        // soon as the screen opens.
        initData();

        return v;
    }


    private void initData (){
        // The appFrom field is always sent as an empty string.
        loginInfo.setAppFrom("");
        loginInfo.setAppId(getContext().getPackageName());
        loginInfo.setAppVersion(SystemUtils.getVersion(getContext()));
        loginInfo.setDeviceName(Build.MODEL);
        loginInfo.setDeviceType("Android");

        String networkType = SystemUtils.getNetworkType(getContext());
        // A network type of "0" ends the method early, so network type, OS version, language and
        // identify key stay unset; a later click still sends the request.
        if("0".equals(networkType)) {
            Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }
        loginInfo.setNetworkType(SystemUtils.getNetworkType(getContext()));
        loginInfo.setVersion(Build.VERSION.RELEASE);

        // The language comes from the same preference file that parseResultData writes to.
        String languageCode = ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language");
        loginInfo.setLanguage(languageCode);

        // With the permission already held, the identify key is read at once and no prompt is
        // shown.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){

            System.out.println("IKT-access phone state: granted");
            loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));

        } else {

            System.out.println("IKT-access phone state: not granted");
            // In the rationale case only a toast is shown and no request is made, so the identify
            // key stays unset.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_PHONE_STATE)) {
                System.out.println("IKT-access phone state: not granted rationale");
                Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_needed_toast"), Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("IKT-access phone state: not granted, requesting");
                // The fragment's own requestPermissions is used, so the answer arrives in this
                // fragment's onRequestPermissionsResult with request code 2.
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission is granted
                    System.out.println("IKT-access phone state: granted by user");
                    loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));

                } else {

                    // permission denied
                    System.out.println("IKT-access phone state: not granted by user");
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();
                    // The server receives this marker in place of a device identify key.
                    loginInfo.setIdentifyKey("NOT_GRANTED");
                }
                break;
            }

            // Codes this fragment did not issue go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Shows the loading views and sends loginInfo; each outcome below hides them again and
     * re-enables the continue button.
     */
    private void validateMobileNumber(){
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        // A new MainTask is built per click, because each task is executed only once.
        MainTask mainTask = new MainTask(getActivity());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                // the response carries the access token, so only its presence is logged
                System.out.println("IKT-result-register: " + (result == null ? "null" : "received"));
                // A reply that arrives after the fragment has left its activity is dropped, since
                // the views and getActivity are no longer usable.
                if (!isAdded()) { // the driver has left the screen
                    return;
                }

                if (result!=null){
                    // MainTask reports a timeout with the literal string "timeout" instead of a
                    // server body.
                    if (result.equals("timeout")){
                        continueButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        }
                    else {
                        parseResultData(result);
                        }
                    }
                else {
                    continueButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
        });
        // The first argument selects the endpoint and the second is the payload built from the
        // arguments, initData, the permission answer and the PIN.
        mainTask.execute("user_register", loginInfo);

    }


    /**
     * Branches on the status field, compared as a string: 202 saves the session and moves on, 401
     * and other statuses show the server message, and 403 shows a local message.
     */
    private void parseResultData(String result){
        try {
            JSONObject resultObject = new JSONObject(result);
            String status = resultObject.optString("status");
            resultObject.optString("message");

            //handle if valid or not
            if ("202".equals(status)){

                //save to shared pref
                JSONObject pingObject = resultObject.optJSONObject("ping");
                // These three ping values are stored as strings exactly as they appear in the
                // reply.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "distance", pingObject.optString("distance"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "movingTimeInterval", pingObject.optString("movingTimeInterval"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "stuckTimeInterval", pingObject.optString("stuckTimeInterval"));

                JSONObject tokenObject = resultObject.optJSONObject("token");
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "refreshSeconds", resultObject.optString("refreshSeconds"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "token", tokenObject.optString("accessToken"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "expires", tokenObject.optString("expires"));

                JSONObject userObject = resultObject.optJSONObject("user");
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "userName", userObject.optString("userName"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "role", userObject.optString("role"));
                // The phone number is taken from the fragment arguments, not from the server
                // reply.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "phoneNumber", getArguments().getString("mobileNumber"));
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "emailAddress", userObject.optString("emailAddress"));
                // The PIN is read again from the field, so it is the text present when the reply
                // arrives.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "password", pinET.getText().toString());
                // Stored as the string "false", not as a boolean preference.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "isLogin", "false");

                //check if dc user
                if (userObject.has("isDcUser")){
                    // isDcUser is always written, so a value left over from an earlier login is
                    // replaced.
                    ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "isDcUser", userObject.optBoolean("isDcUser", false));
                }
                else{
                    // false because its not present
                    ShareDataUtils.setSharedBooleanData(getContext(), "InsightSCSSP", "isDcUser", false);
                }

                //check if has tagProfile
                if (resultObject.has("tagProfile")) {
                    // Joins the tags with commas, for example ["a","b","c"] gives "a,b,c" and an
                    // empty array gives ""; without tagProfile the old value is left in place.
                    JSONArray tagArray = resultObject.optJSONArray("tagProfile");
                    String tagData = "";
                    for (int i=0; i<tagArray.length();i++){
                        // getString can throw JSONException, which falls into the catch block
                        // below.
                        tagData += tagArray.getString(i);
                        if (i!=tagArray.length() -1){
                            tagData += ",";
                        }
                    }
                    ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "sensortag_profile", tagData);

                }

                //dismiss loading view
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                // Defaults to false when the user object has no isBackground field.
                boolean isBackground = userObject.optBoolean("isBackground", false);

                Fragment fragment = new OPFinishFragment();
                Bundle args = new Bundle();
                args.putString("message", OPLanguageHandler.getInstance(getContext()).getStringValue("acc_setup_done_label"));
                args.putBoolean("isBackground", isBackground);

                if(getArguments() != null && getArguments().containsKey("editPhoneNumber")){
                    // Passes the edit-flow marker on under the same key with a fixed value, along
                    // with the entered number as phoneNumber.
                    args.putString("editPhoneNumber", "karangasem");

                    //send the entered mobile number as phoneNumber
                    args.putString("phoneNumber", getArguments().getString("mobileNumber"));

                }

                fragment.setArguments(args);
                // The finish screen is added over the setup container and put on the back stack,
                // so this fragment stays beneath it and Back returns to it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.setup_fragment, fragment, "Account Setup")
                        .addToBackStack("Account Setup")
                        .commit();

            } else if ("401".equals(status)){
                // For 401 the server's own message is shown.
                Toast.makeText(context, resultObject.optString("message"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

            } else if ("403".equals(status)){
                // For 403 a local message about an incorrect phone number is shown instead of the
                // server text.
                Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_cell_phone_incorrect"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

            } else {
                // Any other status shows the server message and lets the user try again.
                Toast.makeText(context, resultObject.optString("message"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // A reply that is not valid JSON, or a bad tagProfile entry, resets the screen so the
            // user can retry.
            continueButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            e.printStackTrace();
        }
    }

}
