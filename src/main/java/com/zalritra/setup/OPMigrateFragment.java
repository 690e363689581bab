/*
 * Drives the account-migration screen of setup: it first downloads the UI labels for the stored
 * language, then sends the device and user details to the server to migrate the account, and
 * finally lets the user continue into the app. Control runs as a chain of callbacks. onCreateView
 * builds loginInfo through initData and calls getLabelList. Its reply goes to parseLabelResult,
 * which stores the labels on a background task whose onPostExecute relabels the views and calls
 * migrateUserAccount, whose reply goes to parseResultData. Each network step shows the progress
 * layout while it waits, and on error shows the failed layout with a retry button.
 */
package com.zalritra.setup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalritra.bean.LoginInfo;
import com.zalritra.delivery.GpsOnlyActivity;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreateView and then toggled by every step. The loading, failed and
 * success states share the same widgets, so each branch below hides the ones it does not use
 * before showing its own.
 */
public class OPMigrateFragment extends Fragment {

    private TextView welcomeLabel;
    private TextView stepLabel;

    private TextView failedLabel;
    private TextView loadingLabel;
    private TextView statusLabel;
    private TextView congratLabel;

    private Button continueButton;

    private Button redoButton;

    private RelativeLayout progressLayout;
    private RelativeLayout failedLayout;
    private ProgressBar progressBar;

    /**
     * Request body for the migration call. initData fills it, and the permission callback may fill
     * it later. migrateUserAccount reads it, so the identify key it carries is whatever had been
     * set by the time migration starts.
     */
    private LoginInfo loginInfo;

    /**
     * Ties the READ_PHONE_STATE request made in initData to its answer in
     * onRequestPermissionsResult; any other request code is passed on to the superclass.
     */
    static private final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;

    /**
     * Set only from user.isBackground in a 202 migration reply. It picks GpsOnlyActivity over
     * MainTabActivity when Continue is tapped, and Continue is only enabled on that same success
     * path.
     */
    private boolean isBackground=false;

    /**
     * Captured once in onCreateView; parseResultData and its toasts use this field, while the
     * other methods call getContext() each time.
     */
    private Context context;
    private String currentAppLangVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_migrate_setup, container, false);

        loginInfo=new LoginInfo();

        context=getContext();

        currentAppLangVersion=ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "current_lang_version");

        // When no language version has been stored yet (null or empty), the fixed default is used
        // and also saved, so later reads of current_lang_version find a value.
        if (currentAppLangVersion == null || currentAppLangVersion.equals("")){
            currentAppLangVersion="569";
            ShareDataUtils.setSharedStringData(getContext(), "InsightSCSSP", "current_lang_version", "569");
        }

        welcomeLabel=view.findViewById(R.id.welcome_label);
        stepLabel=view.findViewById(R.id.step_label);

        failedLayout=view.findViewById(R.id.failed_layout);
        // Failure, progress, success and status widgets all start hidden; getLabelList shows the
        // progress layout right after, so the first state the user sees is loading.
        failedLayout.setVisibility(View.GONE);
        failedLabel=view.findViewById(R.id.failed_label);

        progressBar=view.findViewById(R.id.lang_progress_bar);
        progressBar.setVisibility(View.GONE);

        loadingLabel =view.findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);
        progressLayout=view.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        congratLabel =(TextView)view.findViewById(R.id.congratulation_label);
        // The congratulation text is taken from the language handler as it is now, before the
        // label download finishes, and it is not refreshed after the labels are stored.
        congratLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("congrat_label"));
        congratLabel.setVisibility(View.GONE);
        statusLabel=(TextView)view.findViewById(R.id.setup_status_label);
        statusLabel.setVisibility(View.GONE);

        continueButton=(Button)view.findViewById(R.id.continue_button);
        // Continue starts disabled and blank. Only the 202 branch of parseResultData enables it
        // and gives it a label, so the user cannot leave this screen before the account is
        // migrated.
        continueButton.setBackgroundResource(R.drawable.button_disabled_rounded);
        continueButton.setText("");
        continueButton.setEnabled(false);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setup-done flag is stored before the next activity starts, because this host
                // activity is finished right after.
                ShareDataUtils.setSharedBooleanData(getContext(), "InsightSCSSP", "account_setup_done", true);

                Intent intent;

                // Example: a reply with user.isBackground true sends the user to GpsOnlyActivity;
                // false or a missing key sends them to MainTabActivity.
                if(isBackground) {
                    intent = new Intent(getContext(), GpsOnlyActivity.class);
                }else{
                    intent = new Intent(getContext(), MainTabActivity.class);
                }

                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        redoButton=(Button)view.findViewById(R.id.reload_button);

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the whole chain from the label download, not just the step that
                // failed, so a failed migration also fetches the labels again before retrying.
                getLabelList(ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language"));
            }
        });

        // initData must run before the chain starts, since migrateUserAccount sends loginInfo; a
        // permission answer that arrives later can still change the identify key.
        initData();

        getLabelList(ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language"));

        return view;

    }

    private void initData() {

        // The user id is the phone number saved earlier in setup, and app-from is sent as an empty
        // string.
        loginInfo.setUserId(ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "phoneNumber"));
        loginInfo.setAppFrom("");
        loginInfo.setAppId(getContext().getPackageName());

        loginInfo.setAppVersion(SystemUtils.getVersion(getContext()));
        loginInfo.setDeviceName(Build.MODEL);
        loginInfo.setDeviceType("Android");
        // A network type of "0" is treated as no network. The user only gets a toast, and network
        // type, OS version, language and identify key are left unset on loginInfo.
        if ("0".equals(SystemUtils.getNetworkType(getContext()))) {
            Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
        } else {
            loginInfo.setNetworkType(SystemUtils.getNetworkType(getContext()));
            loginInfo.setVersion(Build.VERSION.RELEASE);
            String lang=ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language");
            loginInfo.setLanguage(lang);

            // With the permission already granted, the identify key is read at once. Otherwise it
            // stays unset when a rationale toast is shown, or is set later by
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("IKT-access phone state: granted");
                loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));

            } else {
                System.out.println("IKT-access phone state: not granted");
                // When Android says a rationale should be shown, only a toast appears and no
                // request is made in this pass, so the identify key stays unset.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_PHONE_STATE)) {

                    System.out.println("IKT-access phone state: not granted rationale");
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_needed_toast"), Toast.LENGTH_SHORT).show();

                } else {

                    // Calling the fragment's own requestPermissions delivers the answer to this
                    // fragment's onRequestPermissionsResult with the request code above.
                    System.out.println("IKT-access phone state: not granted, requesting");

                    // We can request the permission.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_PHONE_STATE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:

                // An empty grantResults array counts as a refusal. A refusal stores the marker
                // "NOT_GRANTED" as the identify key, so a later migration request carries that
                // marker rather than no key.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("IKT-access phone state: granted by user");
                    loginInfo.setIdentifyKey(SystemUtils.getIdentify_key(getContext()));

                } else {
                    System.out.println("IKT-access phone state: not granted by user");
                    Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("phone_state_not_granted_toast"), Toast.LENGTH_LONG).show();
                    loginInfo.setIdentifyKey("NOT_GRANTED");
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sends loginInfo as the user_migrate request. The listener separates three outcomes: the
     * string "timeout" shows the connection-problem message, null shows the generic problem
     * message, and any other text goes to parseResultData. Both failures leave Continue disabled
     * and show the failed layout, whose retry restarts from getLabelList.
     */
    private void migrateUserAccount() {

        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("migration_loading_label"));
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask=new MainTask(getActivity());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (!isAdded()) { // the driver has left the screen
                    return;
                }
                // the response carries the access token, so only its presence is logged
                System.out.println("IKT-result-register received: " + (result != null));
                if(result!=null){
                    if(result.equals("timeout")){
                        continueButton.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                        failedLayout.setVisibility(View.VISIBLE);
                    }else{
                        parseResultData(result);
                    }

                }else{
                    //no response from server
                    continueButton.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"));
                    failedLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mainTask.execute("user_migrate", loginInfo);

    }


    /**
     * Reads the reply's status string; optString gives "" when status is missing, which falls to
     * the last else branch. Only "202" counts as success. That branch copies ping settings, the
     * access token, refresh seconds and user fields into shared storage, then swaps the progress
     * view for the success labels and enables Continue. "401", "403" and any other status show a
     * toast and open the language fragment instead.
     */
    private void parseResultData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            if ("202".equals(status)) {

                //save "ping" variables
                JSONObject ping = jsonObject.optJSONObject("ping");
                // optString turns numbers into strings and a missing key into "", so every stored
                // ping value is a string and absent fields are saved as empty.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "distance", ping.optString("distance"));

                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "movingTimeInterval", ping.optString("movingTimeInterval"));

                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "stuckTimeInterval", ping.optString("stuckTimeInterval"));

                // save user token
                JSONObject token = jsonObject.optJSONObject("token");
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "token", token.optString("accessToken"));

                // save refresh seconds
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "refreshSeconds", jsonObject.optString("refreshSeconds"));

                // save user info
                JSONObject user = jsonObject.optJSONObject("user");
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "userName", user.optString("userName"));

                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "role", user.optString("role"));

                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "emailAddress", user.optString("emailAddress"));

                // isLogin is written as "false" here, while account_setup_done is only written
                // when Continue is tapped.
                ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "isLogin", "false");

                //check if is DC user
                if(user.has("isDcUser")) {
                    ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "isDcUser", user.optBoolean("isDcUser", false));
                }

                //check sensortag profile if exist
                if(jsonObject.has("tagProfile")){
                    JSONArray tags=jsonObject.optJSONArray("tagProfile");
                    String _tagProfiles="";

                    for(int i=0; i<tags.length();i++){
                        String tag=tags.getString(i);
                        _tagProfiles+=tag;
                        if(i!=tags.length()-1){
                            _tagProfiles+=",";
                        }
                    }

                    ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                            "sensortag_profile",_tagProfiles);

                }

                // Kept only in a field, not in storage; it is read only by this instance's
                // Continue handler.
                isBackground=user.optBoolean("isBackground", false);

                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(com.tortatia.whatsnew.R.drawable.button_blue_enabled_rounded);
                congratLabel.setVisibility(View.VISIBLE);
                statusLabel.setVisibility(View.VISIBLE);
                System.out.println("IKT-Success-label: " + OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                statusLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("migration_success_label"));

                // Continue gets its text only now, because it stayed blank while disabled.
                continueButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("done_button"));

            } else if ("401".equals(status)) {

                // 401 shows the server's own message, while 403 shows a localized text instead.
                // All three failure branches hide the progress views and push the language
                // fragment.
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                goToSetupProcess();

            } else if("403".equals(status)) {
                Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_cell_phone_incorrect"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                goToSetupProcess();

            }else{

                // Any other status, including the empty one from a missing key, shows the server
                // message, which is "" if the reply has none.
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                continueButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                goToSetupProcess();
            }

        } catch (JSONException jsone) {
            // An unparsable reply, or a failure while reading tagProfile, shows the failed layout
            // with retry instead of navigating away.
            continueButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"));
            failedLayout.setVisibility(View.VISIBLE);

            jsone.printStackTrace();
        }
    }

    /**
     * Adds a new OPLanguageFragment to the setup_fragment container, rather than replacing what is
     * there, and records it on the back stack, so Back removes it again. Its arguments bundle is
     * empty.
     */
    private void goToSetupProcess() {

        Fragment fragment = new OPLanguageFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        FragmentManager fm = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.setup_fragment, fragment, "Account Setup");

        ft.addToBackStack("Account Setup").commit();

    }

    /**
     * Sends a language_update request with langVer, the stored language, the app version and the
     * package name. Replies follow the same timeout/null/parse split as the other requests, and
     * parsing goes to parseLanguageDataResult.
     */
    private void requestLanguageUpdate(String langVer) {
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setText("");
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask=new MainTask(getContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (!isAdded()) { // the driver has left the screen
                    return;
                }
                System.out.println("result===="+result);
                if(result!=null){
                    if(result.equals("timeout")){
                        continueButton.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                        failedLayout.setVisibility(View.VISIBLE);
                    }else{
                        parseLanguageDataResult(result);
                    }

                }else{
                    //no response from server
                    continueButton.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                    failedLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        mainTask.execute("language_update",
                langVer,
                ShareDataUtils.getSharedStringData(getContext(), "InsightSCSSP", "language"),
                SystemUtils.getVersion(getContext()),
                getContext().getPackageName());
    }

    /**
     * Status "200" hands the whole reply to UpdateLanguageBackground, which writes it on a worker
     * thread and then goes on to migration. Any other status, or unparsable JSON, shows a fixed
     * English failure text rather than a localized one.
     */
    private void parseLanguageDataResult(String result) {
        try {

            JSONObject jsonObject = new JSONObject(result);

            String status = jsonObject.optString("status");

            if (status.equals("200")) {

                // save language data
                new UpdateLanguageBackground(jsonObject).execute();

            } else{

                continueButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                failedLabel.setText("Failed to fetch language data");
                failedLayout.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            continueButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failedLabel.setText("Failed to fetch language data");
            failedLayout.setVisibility(View.VISIBLE);

            e.printStackTrace();
        }
    }

    /**
     * First step of the chain: requests the label list for langCode. It always sends the fixed
     * version "569", not the stored current_lang_version, plus the app version and package name. A
     * reply that is neither null nor "timeout" goes to parseLabelResult with the same langCode, so
     * the labels are stored under the language that was asked for.
     */
    private void getLabelList(String langCode) {
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setText("");
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask=new MainTask(getContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (!isAdded()) { // the driver has left the screen
                    return;
                }
                System.out.println("result===="+result);
                if(result!=null){
                    if(result.equals("timeout")){
                        continueButton.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                        failedLayout.setVisibility(View.VISIBLE);
                    }else{
                        parseLabelResult(result,langCode);
                    }
                }else{
                    //no response from server
                    continueButton.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    failedLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"));
                    failedLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        mainTask.execute("req_label_list",
                "569",
                langCode,
                SystemUtils.getVersion(getContext()),
                getContext().getPackageName());
    }

    /**
     * On status "200" it saves langVer as the current language version before the labels are
     * written, then starts UpdateLanguageLabelBackground; a missing labels key passes null to it.
     * Other statuses and bad JSON stop the chain at the failed layout, so migration does not start
     * until the labels load.
     */
    private void parseLabelResult(String result,String langCode) {
        try {

            JSONObject jsonObject = new JSONObject(result);

            String status = jsonObject.optString("status");

            if (status.equals("200")) {

                String langVersion=jsonObject.optString("langVer");
                ShareDataUtils.setSharedStringData(getContext(), "InsightSCSSP", "current_lang_version", langVersion);

                // save language labels
                new UpdateLanguageLabelBackground(jsonObject.optJSONArray("labels"), langCode).execute();

            } else{

                continueButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                failedLabel.setText("Failed to fetch language data");
                failedLayout.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            continueButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failedLabel.setText("Failed to fetch language data");
            failedLayout.setVisibility(View.VISIBLE);

            e.printStackTrace();
        }
    }

    /**
     * Writes the updateLanguage object to the database off the main thread, then on the main
     * thread reloads the language handler, retitles the screen and starts migration. If the reply
     * has no updateLanguage key, nothing is written but the main-thread step still runs.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {

        private JSONObject jsonObject;
        public UpdateLanguageBackground(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Object... voids) {
            // save updated language data here
            if (jsonObject.has("updateLanguage")) {

                JSONObject languageList = jsonObject.optJSONObject("updateLanguage");

                OPDatabaseHandler.getInstance(getContext()).updateLanguage(languageList, getContext());
            }
            return null;
        }


        /**
         * onPostExecute runs on the main thread, so views may be changed here. The handler is
         * reset first, so the lookups below run against it after the new data was written.
         */
        @Override
        protected void onPostExecute(String param) {
            // reset language handler
            OPLanguageHandler.getInstance(getContext()).resetHandler();

            //update view
            welcomeLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("welcome_to_op_label"));
            stepLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("migrating_account_label"));

            redoButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("redo_button"));

            // Migration starts only after the language data has been written and the handler
            // reset.
            migrateUserAccount();

        }
    }

    /**
     * Same shape as UpdateLanguageBackground, but it stores the labels array under langCode; this
     * is the path the startup chain takes through parseLabelResult.
     */
    private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String> {

        private JSONArray languages;
        private String langCode;
        public UpdateLanguageLabelBackground(JSONArray languages,String langCode) {

            this.languages=languages;
            this.langCode=langCode;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Object... voids) {

            // Runs on the AsyncTask worker thread, which keeps the database write off the main
            // thread.
            OPDatabaseHandler.getInstance(getContext()).storeLabels(getContext(),langCode,languages);

            return null;
        }


        @Override
        protected void onPostExecute(String param) {
            // reset language handler
            OPLanguageHandler.getInstance(getContext()).resetHandler();

            //update view
            welcomeLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("welcome_to_op_label"));
            stepLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("migrating_account_label"));

            redoButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("redo_button"));

            // Reached after every successful label fetch, including each retry, so every retry
            // sends one more migration request.
            migrateUserAccount();

        }
    }
}
