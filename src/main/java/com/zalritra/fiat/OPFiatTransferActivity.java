/*
 * Shows a confirmation screen for moving a fiat reward to an account, then submits the claim and
 * hands the reply to a completion screen. onCreate reads the reward summary parcel from the
 * launching intent, fills localized labels, and wires both buttons to one shared click listener.
 * Pressing transfer runs claimReward, which shows the progress overlay, posts the request through
 * OPMainNetworkHandler and branches on the "status" field of the JSON reply. On "200" it
 * broadcasts a cash-out success intent and calls startTransferCompleteActivity, which parses the
 * same reply with Gson and passes it, with the stored rewardSummaryInfo, to
 * OPFiatTransferCompletedActivity.
 */
package com.zalritra.fiat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tortatia.litterahud.LitteraHud;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.zalritra.bean.OPFiatTransferInfo;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OPFiatTransferActivity extends AppCompatActivity {
    public static final String TAG = "RewardDetails";
    private TextView titleLabel;
    private TextView creditLabel;
    private TextView fiatValueLabel;
    private TextView fromTitleLabel;
    private TextView fromValueLabel;
    private TextView toTitleLabel;
    private TextView toValueLabel;
    private TextView confirmationLabel;

    private RelativeLayout progressLayout;
    private LitteraHud litteraHud;
    private ImageView noRewardImageView;
    private TextView noRewardLabel;

    /**
     * Set once in onCreate from the "extra_reward_summary_info" extra and forwarded unchanged to
     * the completion screen; it stays null when the extra is absent or holds null.
     */
    private OPRewardSummaryInfo rewardSummaryInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call has to come
        // ahead of setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fiat_transfer_layout);
        AppCompatActivity thisActivity = this;
        MainApplication.getInstance().addActivity(thisActivity);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("");

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        // On API 21 and later the layout extends under the status bar, which changeStatusBarColor
        // then makes transparent; older versions hide the status bar entirely instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appBarLayout.getLayoutParams() != null) {
            // The cast requires the app bar's direct parent to be a CoordinatorLayout; any other
            // parent type makes this line throw ClassCastException.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            // Keep the app bar from being dragged by the user
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }

        titleLabel = findViewById(R.id.title_label);
        creditLabel = (TextView) findViewById(R.id.credits_label);
        fiatValueLabel = (TextView) findViewById(R.id.reward_value_label);
        fromTitleLabel = findViewById(R.id.from_title_label);
        fromValueLabel = findViewById(R.id.from_value_label);
        toTitleLabel = findViewById(R.id.to_title_label);
        toValueLabel = findViewById(R.id.to_value_label);
        confirmationLabel = findViewById(R.id.confirmation_label);

        titleLabel.setTypeface(typeface);

        // Every title comes from OPLanguageHandler by key and is upper-cased with the device's
        // default locale, so the shown text follows the loaded language strings rather than the
        // layout.
        creditLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("amount_to_be_transf").toUpperCase());
        fromTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_name").toUpperCase());
        toTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("to_account").toUpperCase());
        confirmationLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirmation_text").toUpperCase());
        // When the extra is absent, neither the amount nor the account label is set, so both keep
        // whatever text the layout defines.
        if(getIntent().hasExtra("extra_reward_summary_info")){
            rewardSummaryInfo = getIntent().getParcelableExtra("extra_reward_summary_info");
            if(rewardSummaryInfo != null){
                // The amount is the currency symbol from Utils followed directly by the formatted
                // payapp value, with no space between them.
                fiatValueLabel.setText(Utils.getFiatCurrencySymbol(rewardSummaryInfo.getCurrency())
                        + Utils.getFiatRewardValueFormatted(rewardSummaryInfo.getPayappValue()));
                toValueLabel.setText(rewardSummaryInfo.getName());
            }
            else{
                // The extra exists but unparcels to null, so both values fall back to a literal
                // "N/A".
                fiatValueLabel.setText("N/A");
                toValueLabel.setText("N/A");
            }
        }
        // The sender line is the stored user's name, read independently of the intent extras.
        fromValueLabel.setText(OPUserInfo.getUserName(getApplicationContext()));
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cash_out_confirm").toUpperCase());

        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        litteraHud = (LitteraHud)findViewById(R.id.litterahud);
        noRewardImageView = findViewById(R.id.no_reward_imageview);
        noRewardLabel = findViewById(R.id.no_reward_label);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("getting_data_label"));
        noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));

        // The no-reward views and the progress overlay start hidden; only claimReward makes the
        // overlay visible.
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        litteraHud.setVisibility(View.GONE);

        Button transferButtonView = (Button)findViewById(R.id.transfer_button);
        transferButtonView.setTypeface(typeface);
        Button backButtonView = (Button)findViewById(R.id.back_button);

        transferButtonView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("transfer_now").toUpperCase());

        // Both buttons share one listener, which tells them apart by view id.
        backButtonView.setOnClickListener(clickListener);
        transferButtonView.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen records another screen view.
        Utils.recordScreenViewForFirebaseAnalytics(this, "FIAT Wallet", getClass().getSimpleName());
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition has to follow finish directly so the closing uses the
        // right-push animation instead of the default one.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // Views whose id matches neither case fall through the switch and do nothing.
            switch (id) {
                case R.id.back_button: {
                    finish();
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                }
                break;

                case R.id.transfer_button: {
                    claimReward();
                }
                break;
            }
        }
    };

    private void claimReward(){
        // Each outcome below hides the overlay again except the 401/403 case, which leaves it
        // showing behind the session-expired dialog.
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        litteraHud.setVisibility(View.VISIBLE);

        // A new handler and listener are created on each tap; the listener is attached before
        // claimReward starts the request.
        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject tempObj = new JSONObject(response);
                    // optString returns an empty string when "status" is missing, which falls to
                    // the default case; for example a reply of {"status":"500"} produces the sorry
                    // text followed by ": 500".
                    String httpStatus = tempObj.optString("status");
                    switch (httpStatus) {
                        case "200": {
                            noRewardLabel.setVisibility(View.GONE);
                            noRewardImageView.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            litteraHud.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);

                            // The success broadcast goes out before this screen finishes, so
                            // listeners elsewhere in the app can react to the cash-out.
                            Intent cashOutSuccessIntent = new Intent("com.zalritra.delivery.CASH_OUT_SUCCESS_INTENT_FILTER");
                            sendBroadcast(cashOutSuccessIntent);
                            startTransferCompleteActivity(response);
                        }
                        break;

                        // Both codes are handled the same way, by Utils.showSessionExpiredDialog
                        // with this activity as its host.
                        case "401":
                        case "403": {
                            Utils.showSessionExpiredDialog(OPFiatTransferActivity.this);
                        }
                        break;

                        default: {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + httpStatus, Toast.LENGTH_SHORT).show();
                            noRewardLabel.setVisibility(View.GONE);
                            noRewardImageView.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            litteraHud.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.GONE);
                    noRewardImageView.setVisibility(View.GONE);
                    litteraHud.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {

            }

            @Override
            public void onFailure(String errorMessage) {
                // Only the progress layout and HUD are hidden here, since the no-reward views were
                // already hidden at the start of claimReward.
                progressLayout.setVisibility(View.GONE);
                litteraHud.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            }
        });
        mainNetworkHandler.claimReward();
    }

    private void startTransferCompleteActivity(String responseStr){
        // Gson maps the whole raw reply onto OPFiatTransferInfo; any field absent from the reply
        // keeps its default value.
        OPFiatTransferInfo transferInfo = new Gson().fromJson(responseStr, OPFiatTransferInfo.class);
        Intent fiatTransferSuccessIntent = new Intent(OPFiatTransferActivity.this, OPFiatTransferCompletedActivity.class);
        // Forwarded even when null, so the completion screen receives the same summary this screen
        // displayed.
        fiatTransferSuccessIntent.putExtra("extra_reward_summary_info", rewardSummaryInfo);
        fiatTransferSuccessIntent.putExtra("extra_fiat_transfer_info", transferInfo);
        startActivity(fiatTransferSuccessIntent);
        // Finishing removes the confirmation from the back stack, so backing out of the completion
        // screen does not return here.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
