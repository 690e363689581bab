/*
 * Shows the result of a fiat transfer after the confirmation screen has submitted it. onCreate
 * reads two parcels from the launching intent, the reward summary and the transfer info, and
 * prefers the transfer info's currency, amount and claim reference, falling back to the summary's
 * values and an "N/A" reference when the transfer info is null. The request date shown is the
 * device's time at creation, formatted as "yyyy-MM-dd HH:mm:ss" and then passed through
 * Utils.getHumanReadableDateTimeFormat. The back button, done button and system back all finish
 * the screen with the same right-push animation, and the progress overlay is set up but kept
 * hidden.
 */
package com.zalritra.fiat;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tortatia.litterahud.LitteraHud;
import com.google.android.material.appbar.AppBarLayout;
import com.zalritra.bean.OPFiatTransferInfo;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OPFiatTransferCompletedActivity extends AppCompatActivity {
    public static final String TAG = "RewardDetails";
    private TextView titleLabel;
    private TextView creditLabel;
    private TextView fiatValueLabel;
    private TextView reqDateTitleLabel;
    private TextView reqDateValueLabel;
    private TextView reqNumTitleLabel;
    private TextView reqNumValueLabel;
    private TextView accountTitleLabel;
    private TextView accountValueLabel;
    private TextView confirmationLabel;

    private RelativeLayout progressLayout;
    private LitteraHud litteraHud;
    private ImageView noRewardImageView;
    private TextView noRewardLabel;

    /**
     * Supplies the account name and the fallback amount, and is also the argument of the localized
     * success sentence.
     */
    private OPRewardSummaryInfo rewardSummaryInfo;
    /**
     * Carries the server's reply as parsed by the confirmation screen; when present, its amount
     * and reference number take precedence over the summary.
     */
    private OPFiatTransferInfo transferInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fiat_transfer_complete_layout);
        AppCompatActivity thisActivity = this;
        MainApplication.getInstance().addActivity(thisActivity);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("");

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        // API 21 and later draw the layout under a transparent status bar; older versions hide the
        // status bar with FLAG_FULLSCREEN.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        creditLabel = (TextView) findViewById(R.id.credits_label);
        fiatValueLabel = (TextView) findViewById(R.id.reward_value_label);
        confirmationLabel = (TextView) findViewById(R.id.confirmation_label);
        titleLabel = (TextView) findViewById(R.id.title_label);
        reqDateTitleLabel = findViewById(R.id.req_date_title_label);
        reqDateValueLabel = findViewById(R.id.req_date_value_label);
        reqNumTitleLabel = findViewById(R.id.ref_num_title_label);
        reqNumValueLabel = findViewById(R.id.ref_num_value_label);
        accountTitleLabel = findViewById(R.id.account_title_label);
        accountValueLabel = findViewById(R.id.account_value_label);

        confirmationLabel = findViewById(R.id.confirmation_label);

        // The request date is the moment this screen is created, not a time taken from the server
        // reply.
        Date current = new Date();
        // SimpleDateFormat uses the default locale and time zone, and the resulting string goes to
        // the Utils helper along with a single-space argument.
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stringDate = originalDateFormat.format(current);
        String dateVal = Utils.getHumanReadableDateTimeFormat(stringDate, getApplicationContext(), " ");
        reqDateValueLabel.setText(dateVal);

        // Both extras are required; if either is missing, the amount, reference and account labels
        // keep their layout text and both fields stay null.
        if(getIntent().hasExtra("extra_reward_summary_info") && getIntent().hasExtra("extra_fiat_transfer_info")){
            rewardSummaryInfo = getIntent().getParcelableExtra("extra_reward_summary_info");
            transferInfo = getIntent().getParcelableExtra("extra_fiat_transfer_info");
            if(transferInfo != null){
                // Same formatting as the confirmation screen: the currency symbol followed
                // directly by the formatted amount, taken here from the transfer reply.
                fiatValueLabel.setText(Utils.getFiatCurrencySymbol(transferInfo.getCurrency())
                        + Utils.getFiatRewardValueFormatted(transferInfo.getAmount()));
                reqNumValueLabel.setText(transferInfo.getClaimRefNum());
            }
            else{
                // With no transfer info, the amount shown is the one from the summary, and the
                // reference number is unknown.
                fiatValueLabel.setText(Utils.getFiatCurrencySymbol(rewardSummaryInfo.getCurrency())
                        + Utils.getFiatRewardValueFormatted(rewardSummaryInfo.getPayappValue()));
                reqNumValueLabel.setText("N/A");
            }
            accountValueLabel.setText(rewardSummaryInfo.getName());
        }
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("completed_text").toUpperCase());
        // The localized "transfer_success" string is used as a format pattern with the account
        // name as its argument, and upper-casing runs after formatting, so the name is upper-cased
        // too.
        creditLabel.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("transfer_success"), rewardSummaryInfo.getName()).toUpperCase());
        reqDateTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("request_date").toUpperCase());
        reqNumTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("claim_re_num").toUpperCase());
        accountTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("to_account").toUpperCase());

        titleLabel.setTypeface(typeface);
        // The pattern is upper-cased before formatting, so a "%s" specifier becomes "%S", which
        // Formatter also accepts and which upper-cases its argument; the hour text is upper-cased
        // separately as well.
        confirmationLabel.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("xxx_hour_to_finish").toUpperCase(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_hour").toUpperCase()));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // As on the confirmation screen, the drag callback returns false so the user cannot
            // drag the app bar; the cast requires a CoordinatorLayout parent.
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

        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        litteraHud = (LitteraHud)findViewById(R.id.litterahud);
        noRewardImageView = findViewById(R.id.no_reward_imageview);
        noRewardLabel = findViewById(R.id.no_reward_label);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("getting_data_label"));
        noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));

        // No request is made on this screen, so the overlay and no-reward views remain hidden for
        // its whole lifetime.
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        litteraHud.setVisibility(View.GONE);

        Button doneButtonView = (Button)findViewById(R.id.done_button);
        doneButtonView.setTypeface(typeface);
        Button backButtonView = (Button)findViewById(R.id.back_button);

        // Unlike the other labels, the done text is used as returned by the language handler,
        // without upper-casing.
        doneButtonView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("done_button"));

        backButtonView.setOnClickListener(clickListener);
        doneButtonView.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // overridePendingTransition directly after finish replaces the default exit animation with
        // the right-push pair.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // Back and done behave identically, and both simply finish this screen; ids not listed
            // here are ignored.
            switch (id) {
                case R.id.back_button: {
                    finish();
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                }
                break;

                case R.id.done_button: {
                    finish();
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                }
                break;
            }
        }
    };
}
