/*
 * Sends the user to the right first step of account setup when the activity opens, showing each
 * step as a fragment in the setup_fragment container. Launch extras come first: editPhoneNumber
 * opens mobile validation, and status_403 opens language setup. Without them, flags stored under
 * InsightSCSSP decide. A finished setup goes straight to the main tabs, and a logged-out user who
 * still has both a token and a phone number goes to migration. Back closes the whole activity in
 * the edit-phone-number flow instead of popping fragments.
 */
package com.zalritra.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;

public class OPAccountSetupActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below; requesting them after
        // content is added makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_account_setup);

        // Because of the nested check, editPhoneNumber wins when both extras are present.
        if (getIntent().hasExtra("status_403") || getIntent().hasExtra("editPhoneNumber")){
            if (getIntent().hasExtra("editPhoneNumber")){
                goToMobileValidation();

            }else {
                goToLanguageSetup();
            }

        }else {

            //check for account_setup_done. if false, continue to account setup
            boolean accountSetupDone = ShareDataUtils.getSharedBooleanData(getApplicationContext(), "InsightSCSSP", "account_setup_done");

            if (accountSetupDone){
                goToMainTabActivity();
            }
            else {

                //check for isLogin status
                String loginStat = ShareDataUtils.getSharedStringData(this, "InsightSCSSP", "isLogin");

                // Only the exact stored string "false" leads to the token check; any other value
                // goes to language setup.
                if(loginStat.equals("false")){
                    //check for token and phone number
                    String token = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "token");
                    String phoneNumber = ShareDataUtils.getSharedStringData(getApplicationContext(), "InsightSCSSP", "phoneNumber");

                    // Migration needs both values non-empty. For example, a stored token with
                    // phoneNumber "" still goes to language setup.
                    if ((token==null || token.equals("")) || (phoneNumber==null || phoneNumber.equals(""))){
                        //continue to account setup
                        goToLanguageSetup();
                    }
                    else {
                        //go to pin confirmation (account migration)
                        goToAccountMigration();
                    }
                }
                else {
                    //continue to account setup
                    goToLanguageSetup();
                }

            }
        }

    }

    private void goToMainTabActivity (){
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // Finishing removes this setup activity, so Back from the main tabs does not return here.
        finish();
    }


    private void goToAccountMigration (){
        Fragment fragment = new OPMigrateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Every step is added, not replaced, under the same tag and back-stack name, so Back pops
        // it and shows whatever lies beneath in the container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.setup_fragment, fragment, "Account Setup")
                .addToBackStack("Account Setup")
                .commit();

    }



    private void goToLanguageSetup (){
        Fragment fragment = new OPLanguageFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.setup_fragment, fragment, "Account Setup")
                .addToBackStack("Account Setup")
                .commit();
    }

    private void goToMobileValidation (){
        Fragment fragment = new OPMobileFragment();
        Bundle args = new Bundle();
        /**
        set editPhoneNumber extra to notify the OPMobileFragment.java
        is the fragment is from Account Setup or from Edit Phone Number
         **/
        args.putString("editPhoneNumber", "besakih");

        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.setup_fragment, fragment, "Account Setup")
                .addToBackStack("Account Setup")
                .commit();
    }

    @Override
    public void onBackPressed() {

        // In the edit flow, Back finishes the activity outright with the given exit animation,
        // rather than popping fragments one at a time.
        if (getIntent().hasExtra("editPhoneNumber")){
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        } else {
            super.onBackPressed();
        }
    }
}
