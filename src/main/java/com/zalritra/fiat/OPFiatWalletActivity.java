/*
 * Displays the user's fiat wallet: the verified and claimable amounts and the point score from a
 * reward summary passed in by the launching intent, plus a list of either reward or withdrawal
 * history loaded from the network. A spinner switches between the two histories, and each load
 * shows a progress overlay until its parse method fills the list or shows the empty state. The
 * cash-out button and the "unavailable" panel are toggled together from the summary's name,
 * minimum withdrawal and claimable value. After a cash-out success broadcast, the screen moves to
 * withdrawal history and fetches a new summary, which redraws the amounts and cash-out state.
 */
package com.zalritra.fiat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.tortatia.litterahud.LitteraHud;
import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPFiatWalletActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener{

    public static final String TAG = "RewardDetails";
    private Button cashOutButton;
    /**
     * Null until set from the launching intent or from a parsed summary response; every reader in
     * this class checks for null before using it.
     */
    private OPRewardSummaryInfo rewardSummaryInfo;

    /**
     * Shown exactly when cashOutButton is hidden; setupCashOutLayout sets the two to opposite
     * visibilities in every branch.
     */
    private RelativeLayout coUnavailLayout;
    private TextView coUnavailTitleLabel;
    private TextView coUnavailDescLabel;

    private TextView titleLabel;
    private TextView creditLabel;
    private TextView fiatValueLabel;
    private TextView claimableLabel;
    private TextView claimableValLabel;
    private TextView currentPointLabel;
    private TextView noRewardLabel;
    private ImageView noRewardImageView;
    /**
     * Overlay that holds the HUD; it is made clickable while a load runs so taps don't reach the
     * content underneath, and non-clickable once a result or failure arrives.
     */
    private RelativeLayout progressLayout;
    private LitteraHud litteraHud;
    private ListView detailListView;
    private Spinner spinner;
    private CashOutSuccessReceiver cashOutSuccessReceiver;
    /**
     * The receiver below is registered with this filter in onCreate and unregistered in onDestroy,
     * so it only hears the cash-out broadcast while this activity exists.
     */
    private IntentFilter intentFilter = new IntentFilter("com.zalritra.delivery.CASH_OUT_SUCCESS_INTENT_FILTER");
    private static final int MINIMUM_CLAIMABLE_FIAT_DEFAULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fiat_wallet_layout);

        MainApplication.getInstance().addActivity(this); // add this activity to the manager
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        Typeface tp = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        // On API 21 and up the content is laid out behind the status bar with stable insets; older
        // versions use the fullscreen flag instead, which hides the status bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        changeStatusBarColor();


        coUnavailLayout = findViewById(R.id.cashout_unavail_layout);
        coUnavailTitleLabel = findViewById(R.id.cash_out_not_avail_label);
        coUnavailDescLabel = findViewById(R.id.cash_out_not_avail_desc_label);
        // Only the title is set here; the description depends on the minimum withdrawal and is
        // filled in by setupFiatDetails.
        coUnavailTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cash_out_unavail"));

        claimableLabel = findViewById(R.id.claimable_label);
        claimableValLabel = findViewById(R.id.claimable_value_label);
        titleLabel = findViewById(R.id.title_label);
        creditLabel = findViewById(R.id.credits_label);
        fiatValueLabel = findViewById(R.id.reward_value_label);
        // The amount views are looked up before the intent is read because setupFiatDetails writes
        // to fiatValueLabel, claimableValLabel and coUnavailDescLabel.
        creditLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("verified_text").toUpperCase());
        claimableLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("credits_text").toUpperCase());
        titleLabel.setTypeface(tp);

        // Without this extra the summary stays null, the score shows "0 PTS", and the cash-out
        // panel is shown as unavailable in onResume.
        if (getIntent().hasExtra("extra_reward_summary_info")) {
            rewardSummaryInfo = getIntent().getParcelableExtra("extra_reward_summary_info");
            setupFiatDetails();
        }

        Button backButton = findViewById(R.id.back_button);

        progressLayout = findViewById(R.id.progress_layout);
        litteraHud = findViewById(R.id.litterahud);
        noRewardImageView = findViewById(R.id.no_reward_imageview);
        noRewardLabel = findViewById(R.id.no_reward_label);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("getting_data_label"));
        progressLayout.setClickable(true);

        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("wallet_title").toUpperCase());

        detailListView = findViewById(R.id.reward_detail_listview);
        noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));

        currentPointLabel = findViewById(R.id.current_point_label);
        if (rewardSummaryInfo != null) {
            // The score is shown with a suffix, so a score of 120 reads "120 PTS".
            currentPointLabel.setText(String.valueOf(rewardSummaryInfo.getScore()) + " PTS");
        } else {
            currentPointLabel.setText("0 PTS");

        }

        // All history views start hidden; getRewardHistory at the end of onCreate turns the
        // progress overlay on.
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        litteraHud.setVisibility(View.GONE);
        detailListView.setVisibility(View.GONE);

        final LinearLayout rewardHistoryLayout = findViewById(R.id.reward_history_layout);


        cashOutButton = findViewById(R.id.cash_out_button);
        cashOutButton.setOnClickListener(clickListener);
        cashOutButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cash_out_text").toUpperCase());
        cashOutButton.setTypeface(tp);
        backButton.setOnClickListener(clickListener);
        rewardHistoryLayout.setOnClickListener(clickListener);



        spinner = (Spinner) findViewById(R.id.spinner);

        // Index 0 is reward history and index 1 is withdrawal history; the selection listener and
        // the cash-out receiver both rely on this order.
        String[] items = new String[]{
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rewards_history").toUpperCase(),
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("withdrawals_history").toUpperCase()
        };

        SpinnerAdapter adapter = new SpinnerAdapter(OPFiatWalletActivity.this, R.layout.language_option_list, items);



        spinner.setAdapter(adapter);
        // The initial selection is set before the listener is attached.
        spinner.setSelection(0, true);

        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        ViewCompat.setNestedScrollingEnabled(detailListView, true);
        // Loads reward history directly so the list matches the spinner's initial entry at index
        // 0.
        getRewardHistory();

        cashOutSuccessReceiver = new CashOutSuccessReceiver();
        // Registered last, after every view the receiver touches has been bound.
        registerReceiver(cashOutSuccessReceiver, intentFilter);
    }

    /**
     * Fills the verified and claimable amounts with the currency symbol prepended, and builds the
     * minimum-withdrawal note. A NaN minimum is treated as 0, and a minimum of 0 leaves the note
     * empty. Otherwise the minimum is formatted to two decimals and put into the localized
     * template, so with symbol S a minimum of 25 becomes "S25.00" inside the text. The "%.2f"
     * format uses the default locale, so some locales show a comma separator. With no summary,
     * both amounts read "N/A".
     */
    private void setupFiatDetails() {
        if (rewardSummaryInfo != null) {
            fiatValueLabel.setText(Utils.getFiatCurrencySymbol(rewardSummaryInfo.getCurrency()) + Utils.getFiatRewardValueFormatted(rewardSummaryInfo.getApvValue()));
            claimableValLabel.setText(Utils.getFiatCurrencySymbol(rewardSummaryInfo.getCurrency()) + Utils.getFiatRewardValueFormatted(rewardSummaryInfo.getPayappValue()));
            double min = 0;
            if (!Double.isNaN(rewardSummaryInfo.getMinWid())) {
                min = rewardSummaryInfo.getMinWid();
            }
            String coUnavailDesc = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cash_out_unavail_desc");
            if (min == 0) {
                coUnavailDescLabel.setText("");
            } else {
                coUnavailDescLabel.setText(String.format(coUnavailDesc,  Utils.getFiatCurrencySymbol(rewardSummaryInfo.getCurrency()) + String.format("%.2f", min)));
            }
        } else {
            fiatValueLabel.setText("N/A");
            claimableValLabel.setText("N/A");
            coUnavailDescLabel.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the cash-out state is re-evaluated when the user comes back,
        // for example from the transfer screen.
        setupCashOutLayout();
        // Reports this screen's name and class name through Utils each time it comes to the front.
        Utils.recordScreenViewForFirebaseAnalytics(OPFiatWalletActivity.this, "FIAT Wallet", OPFiatWalletActivity.this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        if (cashOutSuccessReceiver != null) {
            // Unregistered before super.onDestroy so the receiver does not outlive the activity
            // that registered it.
            unregisterReceiver(cashOutSuccessReceiver);
        }
        super.onDestroy();
    }

    /**
     * Decides whether cash out is offered. A missing, blank or literal "null" name always hides
     * the button and shows the unavailable panel. Otherwise the button appears only when the
     * claimable value is at least the minimum. With a minimum of 10, a claimable 9.99 keeps it
     * hidden and 10 shows it. As in setupFiatDetails, a NaN minimum counts as 0.
     */
    private void setupCashOutLayout() {
        if (rewardSummaryInfo != null) {
            double min = 0;
            if (!Double.isNaN(rewardSummaryInfo.getMinWid())) {
                min = rewardSummaryInfo.getMinWid();
            }

            if (rewardSummaryInfo.getName() == null || rewardSummaryInfo.getName().trim().equalsIgnoreCase("") || rewardSummaryInfo.getName().equalsIgnoreCase("null")) {
                cashOutButton.setVisibility(View.GONE);
                coUnavailLayout.setVisibility(View.VISIBLE);
            } else {
                // Cash out is only offered when a minimum is known and the claimable amount reaches it
                if (min == 0 || rewardSummaryInfo.getPayappValue() < min) {
                    cashOutButton.setVisibility(View.GONE);
                    coUnavailLayout.setVisibility(View.VISIBLE);
                } else  {
                    cashOutButton.setVisibility(View.VISIBLE);
                    coUnavailLayout.setVisibility(View.GONE);
                }
            }

        } else {
            cashOutButton.setVisibility(View.GONE);
            coUnavailLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Raw ArrayAdapter that draws the spinner's closed view and its drop-down rows from the same
     * layout and text color.
     */
    private class SpinnerAdapter extends ArrayAdapter {

        private String[] listData;

        SpinnerAdapter(Context ctx, int textViewResourceId, String[] listData) {
            super(ctx, textViewResourceId, listData);
            this.listData = listData;

        }

        /**
         * Inflates a new row on each call and ignores the passed view, so rows are never reused;
         * with two entries this costs little.
         */
        View getCustomView(int pos, View v, ViewGroup par) {
            LayoutInflater inflater = OPFiatWalletActivity.this.getLayoutInflater();
            v = inflater.inflate(R.layout.language_option_list, par, false);
            TextView lang = (TextView) v.findViewById(R.id.languageTextView);

            // The text color comes from another module's color resource and is resolved against
            // the application context.
            lang.setTextColor(ContextCompat.getColor(OPFiatWalletActivity.this.getApplicationContext(), com.tortatia.whatsnew.R.color.colorPrimary));

            lang.setText(listData[pos]);



            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * setStatusBarColor only takes effect when the window draws system bar backgrounds, so the
     * flag is added first; together with the layout flags in onCreate, content shows through the
     * transparent bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = OPFiatWalletActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Same finish and slide-right transition as the back button in clickListener, so both
        // exits look alike.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    /**
     * Shared by the back button, the cash-out button and the reward history layout; the action is
     * chosen by view ID.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_button:
                    finish();
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);

                    break;

                case R.id.cash_out_button:
                    if (rewardSummaryInfo != null) {
                        Intent intent = new Intent(OPFiatWalletActivity.this, OPFiatTransferActivity.class);
                        // Passes the current summary under the same extra key that onCreate reads,
                        // so the transfer screen gets the same data this one shows.
                        intent.putExtra("extra_reward_summary_info", rewardSummaryInfo);
                        startActivity(intent);
                        OPFiatWalletActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(OPFiatWalletActivity.this, "Transfer cannot be done right now!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the progress overlay, then requests the "point" history through a new network handler
     * each time. A successful response goes to setupRewardHistoryList. A failure string equal to
     * "403" opens the session-expired dialog; any other failure shows a toast and the reward empty
     * state. In both failure cases the overlay stops taking taps.
     */
    private void getRewardHistory() {
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        litteraHud.setVisibility(View.VISIBLE);
        // Makes the overlay take taps so the user can't touch the list while the load runs.
        progressLayout.setClickable(true);

        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String result) {
                setupRewardHistoryList(result);

            }

            @Override
            public void onResponseWithErrorCode(String response) {

            }

            @Override
            public void onFailure(String error) {
                // The handler reports an HTTP status as a string here, so 403 is compared as the
                // text "403".
                if (error.equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
                    Utils.showSessionExpiredDialog(OPFiatWalletActivity.this);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    detailListView.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.VISIBLE);
                    noRewardLabel.setText(OPLanguageHandler.getInstance(OPFiatWalletActivity.this.getApplicationContext()).getStringValue("no_reward_label"));
                    noRewardImageView.setVisibility(View.VISIBLE);
                    // The overlay stays visible with the HUD hidden, so the empty-state image and
                    // label show instead of the spinner, and the overlay no longer takes taps.
                    progressLayout.setVisibility(View.VISIBLE);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                }
            }

        });

        mainNetworkHandler.getRewardHistoryFor("point");

    }

    /**
     * Parses the reward history response. A "200" status turns each entry of userPointsData into a
     * list row and shows the list. "401" and "403" open the session-expired dialog. Any other
     * status, including an empty one when the key is missing, shows a toast with that status and
     * the empty state. A JSON error, such as a missing userPointsData array, which getJSONArray
     * rejects, also leads to the empty state.
     */
    private void setupRewardHistoryList(String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            String statusCode = rootObject.optString("status");
            // One time zone from the response root goes into every row and is used later to turn
            // each date into relative text.
            String timeZone = rootObject.optString("timeZone");

            List<Object> mDataList = new ArrayList<>();

            switch (statusCode) {
                case "200":
                    JSONArray userPointsDataArray = rootObject.getJSONArray("userPointsData");

                    for (int i = 0; i < userPointsDataArray.length(); i++) {
                        JSONObject dataObj = userPointsDataArray.optJSONObject(i);

                        // The ISO "T" separator becomes a space, so "YYYY-MM-DDThh:mm:ss" becomes
                        // "YYYY-MM-DD hh:mm:ss" before it goes to Utils.
                        String date = dataObj.optString("createDt").replace("T"," ");
                        String status = dataObj.optString("statusCd");
                        // Codes not listed below, including a missing code, keep the localized
                        // "pending" text.
                        String statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pending");
                        switch (status) {
                            case "APV" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("approved");
                                break;
                            case "PDAPP" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pending_approval");
                                break;
                            case "PAYAPP" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("payment_approved");
                                break;
                            case "CLM" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("claimed");
                                break;
                            case "DCL" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("declined");
                                break;
                            case "PDPAY" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pending_payment");
                                break;
                            case "PAY" :
                                statusMapped = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("paid");
                                break;
                        }
                        // Points get a suffix with no space, so 50 becomes "50PTS"; the comments
                        // field is the row title.
                        RewardDetailItem rewardDetail = new RewardDetailItem(dataObj.optString("comments"), statusMapped, date, dataObj.optString("points") + "PTS", timeZone);
                        mDataList.add(rewardDetail);
                    }

                    // A new adapter is set on each load, replacing the rows of the previous
                    // selection.
                    RewardDetailListAdapter adapter = new RewardDetailListAdapter(OPFiatWalletActivity.this, mDataList);
                    detailListView.setAdapter(adapter);

                    noRewardLabel.setVisibility(View.GONE);
                    noRewardImageView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    litteraHud.setVisibility(View.GONE);
                    detailListView.setVisibility(View.VISIBLE);
                    ViewCompat.setNestedScrollingEnabled(detailListView, true);
                    progressLayout.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                    break;
                case "401":
                    Utils.showSessionExpiredDialog(this);
                    break;
                case "403":
                    Utils.showSessionExpiredDialog(this);
                    break;
                default:
                    // The status is appended to the message, so a "500" status reads "<message>:
                    // 500".
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + statusCode, Toast.LENGTH_SHORT).show();
                    detailListView.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.VISIBLE);
                    noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));
                    noRewardImageView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                    break;
            }



        } catch (JSONException e) {
            detailListView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            noRewardLabel.setVisibility(View.VISIBLE);
            noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));
            noRewardImageView.setVisibility(View.VISIBLE);
            litteraHud.setVisibility(View.GONE);
            progressLayout.setClickable(false);
            e.printStackTrace();
        }

    }


    /**
     * Same flow as getRewardHistory, but it requests "withdrawal" history, sends responses to
     * setupWithdrawalHistoryList and uses the withdrawal empty-state text.
     */
    private void getWithdrawalHistory() {
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        litteraHud.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);

        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String result) {
                setupWithdrawalHistoryList(result);
            }

            @Override
            public void onResponseWithErrorCode(String response) {

            }

            @Override
            public void onFailure(String error) {
                if (error.equals(String.valueOf(HttpURLConnection.HTTP_FORBIDDEN))) {
                    Utils.showSessionExpiredDialog(OPFiatWalletActivity.this);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    detailListView.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.VISIBLE);
                    noRewardLabel.setText(OPLanguageHandler.getInstance(OPFiatWalletActivity.this.getApplicationContext()).getStringValue("no_withdrawal_label"));
                    noRewardImageView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                }
            }

        });

        mainNetworkHandler.getRewardHistoryFor("withdrawal");
    }

    /**
     * Parses the withdrawal history response with the same status handling as
     * setupRewardHistoryList, but reads rows from the "history" array.
     */
    private void setupWithdrawalHistoryList(String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            String timeZone = rootObject.optString("timeZone");
            String statusCode = rootObject.optString("status");
            List<Object> mDataList = new ArrayList<>();
            switch (statusCode) {
                case "200":
                JSONArray userPointsDataArray = rootObject.getJSONArray("history");

                for (int i = 0; i < userPointsDataArray.length(); i++) {
                    JSONObject dataObj = userPointsDataArray.optJSONObject(i);

                    String date = "";
                    // An entry starts as pending with its creation date; when a paymentDate key is
                    // present, it becomes processed and shows the payment date.
                    String status = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pending");
                    date = dataObj.optString("createdDate").replace("T", " ");
                    if (dataObj.has("paymentDate")) {
                        status = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("processed");
                        date = dataObj.optString("paymentDate").replace("T", " ");
                    }

                    String _amount = dataObj.optString("amount");
                    // The raw amount string is kept unformatted and only gets the currency symbol
                    // in front.
                    String amount = Utils.getFiatCurrencySymbol(dataObj.optString("currency")) + _amount;

                    // No space is placed after the prefix, so reference 123 gives the title "REF
                    // NO123".
                    RewardDetailItem rewardDetail = new RewardDetailItem("REF NO" + dataObj.optString("claimsRefNo"), status, date, amount, timeZone);
                    mDataList.add(rewardDetail);
                }

                RewardDetailListAdapter adapter = new RewardDetailListAdapter(OPFiatWalletActivity.this, mDataList);
                detailListView.setAdapter(adapter);

                noRewardLabel.setVisibility(View.GONE);
                noRewardImageView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                litteraHud.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
                ViewCompat.setNestedScrollingEnabled(detailListView, true);
                progressLayout.setVisibility(View.GONE);
                progressLayout.setClickable(false);
                    break;
                case "401":
                    Utils.showSessionExpiredDialog(this);
                    break;
                case "403":
                    Utils.showSessionExpiredDialog(this);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + statusCode, Toast.LENGTH_SHORT).show();
                    detailListView.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.VISIBLE);
                    noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_withdrawal_label"));
                    noRewardImageView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    litteraHud.setVisibility(View.GONE);
                    progressLayout.setClickable(false);
                    break;
            }


        } catch (JSONException e) {
            detailListView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            noRewardLabel.setVisibility(View.VISIBLE);
            noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_withdrawal_label"));
            noRewardImageView.setVisibility(View.VISIBLE);
            litteraHud.setVisibility(View.GONE);
            progressLayout.setClickable(false);
            e.printStackTrace();
        }


    }

    /**
     * Fetches a new reward summary through MainTask with the "reward_data_summary" request. A null
     * result or the text "timeout" shows the connection-problem toast; anything else goes to
     * parseFiatReward.
     */
    private void getUserRewardSummary() {
        MainTask mainTask = new MainTask(OPFiatWalletActivity.this);

        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-result-summary: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        parseFiatReward(result);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mainTask.execute("reward_data_summary");
    }

    /**
     * An empty object "{}" redraws the amounts and cash-out state from the summary already held. A
     * "403" status opens the session-expired dialog, but only while the activity is not finishing.
     * A body with a currency key is mapped by Gson into a new summary that replaces the old one
     * before the redraw. Other bodies change nothing. Malformed JSON redraws from the old summary
     * and shows the problem toast.
     */
    private void parseFiatReward(String result) {
        if (result.equals("{}")) {
            setupFiatDetails();
            setupCashOutLayout();
        } else {
            try {
                JSONObject resObject = new JSONObject(result);
                if (resObject.has("status") && resObject.optString("status").equals("403")) {
                    if (!isFinishing() && getApplicationContext() != null)
                        Utils.showSessionExpiredDialog(OPFiatWalletActivity.this);
                } else if (resObject.has("currency")) {
                    rewardSummaryInfo = new Gson().fromJson(result, OPRewardSummaryInfo.class);
                    setupFiatDetails();
                    setupCashOutLayout();
                }
            } catch (JSONException e) {
                setupFiatDetails();
                setupCashOutLayout();
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Uses the same index meaning as the spinner: 0 loads reward history, 1 loads withdrawal
        // history, and other indices are ignored.
        if (index == 0) {
            getRewardHistory();
        } else if (index == 1) {
            getWithdrawalHistory();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Each new selection starts a fresh network load for that history. Android calls
     * onItemSelected only when the selection changes, which is why CashOutSuccessReceiver loads
     * directly when index 1 is already selected.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Read when the listener is built, after the adapter and initial selection are set, so it
         * holds the label of entry 0.
         */
        String firstItem = String.valueOf(spinner.getSelectedItem());

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(pos == 0) {
                getRewardHistory();
            } else if (pos == 1) {
                getWithdrawalHistory();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    /**
     * Adapter for both history lists; items are RewardDetailItem objects held as Object, and
     * getView casts them back.
     */
    private class RewardDetailListAdapter extends ArrayAdapter<Object> {
        private Context mContext;
        private List<Object> mObjectList;

        /**
         * The context must be an Activity, because getView casts it to get a layout inflater.
         */
        RewardDetailListAdapter(Context mContext, List<Object> itemList) {
            super(mContext, R.layout.fiat_history_list_item, itemList);
            this.mContext = mContext;
            this.mObjectList = itemList;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (mObjectList != null) {
                return mObjectList.get(i);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder viewHolder;
            RewardDetailItem rewardDetailItem = (RewardDetailItem) mObjectList.get(position);

            // Builds a holder on first use. A reused view whose tag is not a DetailViewHolder is
            // replaced by a newly inflated row, so the holder fields are never read from a foreign
            // view.
            if (convertView == null) {
                LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.fiat_history_list_item, parent, false);
                viewHolder = new DetailViewHolder();
                viewHolder.dateLabel = convertView.findViewById(R.id.date_label);
                viewHolder.titleLabel = convertView.findViewById(R.id.title_label);
                viewHolder.statusLabel = convertView.findViewById(R.id.status_label);
                viewHolder.pointLabel = convertView.findViewById(R.id.point_label);
                viewHolder.containerView = convertView.findViewById(R.id.container_layout);

                convertView.setTag(viewHolder);
            } else {
                if (convertView.getTag() instanceof DetailViewHolder) {
                    viewHolder = (DetailViewHolder) convertView.getTag();
                } else {
                    LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
                    convertView = layoutInflater.inflate(R.layout.fiat_history_list_item, parent, false);
                    viewHolder = new DetailViewHolder();
                    viewHolder.dateLabel = convertView.findViewById(R.id.date_label);
                    viewHolder.titleLabel = convertView.findViewById(R.id.title_label);
                    viewHolder.statusLabel = convertView.findViewById(R.id.status_label);
                    viewHolder.pointLabel = convertView.findViewById(R.id.point_label);
                    viewHolder.containerView = convertView.findViewById(R.id.container_layout);

                    convertView.setTag(viewHolder);
                }
            }

            viewHolder.pointLabel.setText(rewardDetailItem.getPoint());
            // Despite its name, this holds relative time text from Utils, computed from the row's
            // date string and the response's time zone.
            String timeInMillis = Utils.getHumanReadableTimeIntervalWalletWithTimeZone(mContext, rewardDetailItem.getDate(), rewardDetailItem.getTz());

            // The localized "just now" text stands alone; any other interval gets the localized
            // "ago" suffix, all in upper case.
            if (timeInMillis.equals(OPLanguageHandler.getInstance(mContext).getStringValue("just_now")))
                viewHolder.dateLabel.setText(timeInMillis.toUpperCase());
            else
                viewHolder.dateLabel.setText(timeInMillis.toUpperCase() + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_last_refresh_ago").toUpperCase());


            viewHolder.titleLabel.setText(rewardDetailItem.getTitle().toUpperCase());
            viewHolder.statusLabel.setText(rewardDetailItem.getStatus().toUpperCase());

            // Rows alternate colors by position: even rows such as 0 and 2 are grey, odd rows such
            // as 1 and 3 are white.
            if (position % 2 == 0) {
                viewHolder.containerView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.fiatItemGrey));
            } else {
                viewHolder.containerView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.tortatia.whatsnew.R.color.white));

            }

            // Compares the stored localized status, not its upper-cased display form, so only a
            // status exactly equal to "APPROVED" or "PROCESSED" gets the approved background;
            // every other status gets the pending one.
            if (rewardDetailItem.getStatus().equals("APPROVED") || rewardDetailItem.getStatus().equals("PROCESSED")) {
                viewHolder.statusLabel.setBackgroundResource(R.drawable.fiat_approved_bg_rounded);
            } else {
                viewHolder.statusLabel.setBackgroundResource(R.drawable.fiat_pending_bg_rounded);
            }

            // The slide-in is loaded and started on every bind, with its duration forced to 500
            // ms, so rows recycled while scrolling animate again.
            Animation slideInLeftAnimation = AnimationUtils.loadAnimation(OPFiatWalletActivity.this, R.anim.litem_push_left_in);
            slideInLeftAnimation.setDuration(500);
            convertView.startAnimation(slideInLeftAnimation);

            return convertView;
        }
    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class DetailViewHolder {
        TextView dateLabel;
        TextView titleLabel;
        TextView pointLabel;
        TextView statusLabel;
        RelativeLayout containerView;
    }

    /**
     * One displayed history row. The title is a comment or reference, the status is already
     * localized, the date is an ISO string with a space in place of "T", point holds points or an
     * amount, and tz is the response's time zone used for relative time.
     */
    private class RewardDetailItem {
        private String title;
        private String status;
        private String date;
        private String point;
        private String tz;


        RewardDetailItem(String _title, String _status, String _date, String _point, String _tz) {
            title = _title;
            status = _status;
            date = _date;
            point = _point;
            tz = _tz;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTz() {
            return tz;
        }

        public void setTz(String tz) {
            this.tz = tz;
        }
    }

    /**
     * Handles the cash-out success broadcast. If reward history is showing, selecting index 1
     * makes the spinner listener load withdrawal history. If index 1 is already selected, a new
     * selection would not fire, so the load is started directly. The summary is then fetched again
     * so the amounts and cash-out state reflect the withdrawal.
     */
    private class CashOutSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (spinner.getSelectedItemPosition() == 0) {
                spinner.setSelection(1);
            } else {
                getWithdrawalHistory();
            }
            getUserRewardSummary();
        }
    }
}
