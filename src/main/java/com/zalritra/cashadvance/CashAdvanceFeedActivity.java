/*
 * Shows the user's cash advances as an expandable list with one parent row per date and the date's
 * advances as its child rows. On creation it wires the header buttons and starts a server request
 * through MainTask. The response callback stores each received record locally, and the list is
 * then rebuilt from the local database rather than from the response itself. Swipe-to-refresh and
 * the refresh button repeat the server request. A broadcast only re-reads the local database. When
 * a load yields nothing or fails, an empty state is shown with an icon, a label and a refresh
 * button.
 */
package com.zalritra.cashadvance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortatia.litterahud.LitteraHud;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.CashAdvanceInfoWrapper;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references and the shared parent list. The private adapter and view-holder
 * classes below read this state and call back into the activity's context and helpers.
 */
public class CashAdvanceFeedActivity extends AppCompatActivity {

    private Button backButton;
    private Button plusButton;
    private TextView textTitle;

    private TextView noExpenseIcon;
    private TextView noCashAdvanceLabel;
    private Button refreshButton;
    private RelativeLayout loadingLayout;
    private LitteraHud litteraHud;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    /**
     * Created in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * activity's lifetime.
     */
    private BroadcastReceiver createCashAdvanceReceiver;

    /**
     * Replaced with a new instance each time setupCashAdvanceList runs on a non-empty list.
     */
    private CashAdvanceExpandableRecyclerAdapter adapter;
    /**
     * Parent rows, one CashAdvanceInfoWrapper per unique date. loadCashAdvanceInfo clears and
     * refills it, and the adapter is built over this same list object.
     */
    private List<ParentListItem> cashAdvanceWrapperList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView on the next lines, otherwise
        // Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_cash_advance_feed);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackButtonClick);
        plusButton = findViewById(R.id.plus_btn);
        plusButton.setOnClickListener(this::onPlusButtonClick);
        textTitle = findViewById(R.id.title_label);
        textTitle.setText(OPLanguageHandler.getStringValue(R.string.cash_advances_feed_label));
        // When opened with the "fromForm" extra, the plus button is removed, so a new form cannot
        // be opened from this feed.
        if(getIntent().hasExtra("fromForm")) {
            plusButton.setVisibility(View.GONE);
        }

        // Besides binding the list and empty-state views, this also starts the first server load
        // with the progress HUD shown.
        initializeRefreshLayout();

        // A creation broadcast only re-reads the local database; it does not contact the server.
        createCashAdvanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reload cash advance list
                loadCashAdvanceInfo();
            }
        };
        // Listens for the action string that marks a newly created cash advance.
        registerReceiver(createCashAdvanceReceiver, new IntentFilter("com.zalritra.delivery.CASH_ADVANCE_CREATED"));

    }

    @Override
    protected void onDestroy() {

        // Guards the unregister so it is only attempted when a receiver was created.
        if(createCashAdvanceReceiver != null) {
            unregisterReceiver(createCashAdvanceReceiver);
        }

        super.onDestroy();
    }

    /**
     * Starts every empty-state view hidden and sets up the HUD text and swipe listener. It then
     * attaches a vertical LinearLayoutManager to the RecyclerView before the first load begins.
     */
    private void initializeRefreshLayout() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        noCashAdvanceLabel = (TextView) findViewById(R.id.no_cash_advances_label);
        refreshButton = (Button) findViewById(R.id.refresh_button);
        noExpenseIcon = (TextView) findViewById(R.id.no_expense_icon);

        // The icon, label and refresh button stay hidden until a load finds no data or fails.
        noCashAdvanceLabel.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        noExpenseIcon.setVisibility(View.GONE);
        noCashAdvanceLabel.setText(OPLanguageHandler.getStringValue(R.string.no_cash_advances_label));

        litteraHud = (LitteraHud) findViewById(R.id.littera_hud);
        litteraHud.setVisibility(View.GONE);
        // The HUD is configured here but stays GONE; loadCashAdvances(true) makes it visible.
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getStringValue(R.string.button_loading));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        recyclerView = (RecyclerView) findViewById(R.id.fragment_list_rv);
        recyclerView.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Declares that item changes do not alter the RecyclerView's own size, which lets it skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        loadingLayout.setVisibility(View.GONE);
        refreshButton = (Button) findViewById(R.id.refresh_button);
        refreshButton.setVisibility(View.GONE);
        // The button text comes from OPLanguageHandler, so it follows the app's language handling
        // rather than plain resources.
        refreshButton.setText(OPLanguageHandler.getStringValue(R.string.refresh_button));
        refreshButton.setOnClickListener(this::onRefreshButtonClick);

        // true: the first load shows the HUD and loading layout, because no swipe spinner is
        // running yet.
        loadCashAdvances(true);

    }

    /**
     * Called by the SwipeRefreshLayout. The swipe spinner already signals progress, so the HUD is
     * hidden and the reload passes false to keep it hidden.
     */
    public void onSwipeRefresh() {

        litteraHud.hide();

        loadCashAdvances(false);
    }

    /**
     * showLoadingIcon only decides whether the HUD and loading layout are shown before the
     * request. Hiding them again is left to loadCashAdvancesTask.
     */
    private void loadCashAdvances(boolean showLoadingIcon) {
        if(showLoadingIcon) {
            litteraHud.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // A new MainTask is made for every load; its result string is delivered to
        // loadCashAdvancesTask.
        MainTask loadCashAdvancesFeedTask = new MainTask(getApplicationContext());
        loadCashAdvancesFeedTask.setMainTaskListener(this::loadCashAdvancesTask);
        loadCashAdvancesFeedTask.execute("get_cash_advance_list");
    }

    /**
     * Handles the result string of the list request. A null result or the literal "timeout" gives
     * a connection toast. Otherwise the text is parsed as JSON and the "status" field picks the
     * branch: 200 stores and shows data; 409 and 404 show a status-changed toast; 401 and 403 open
     * the session-expired dialog; 405 shows an invalid-operation toast; any other status shows a
     * generic problem toast. Every branch hides the HUD and stops the swipe spinner if it is
     * running.
     */
    public void loadCashAdvancesTask(String response) {
        Context context = getApplicationContext();
        // If no application context is available, the result is dropped and no view is touched.
        if(context == null) {
            return;
        }

        if(response != null) {
            // Checked before parsing, because the literal "timeout" is not JSON and would
            // otherwise land in the JSONException handler.
            if(response.equals("timeout")) {
                // timeout due to server not responding.
                // show appropriate message instead.
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                litteraHud.setVisibility(View.GONE);
                // loadingLayout is hidden and then set VISIBLE again a few lines down, so after
                // this branch it ends visible together with the empty-state icon, label and
                // refresh button.
                loadingLayout.setVisibility(View.GONE);
                noExpenseIcon.setVisibility(View.VISIBLE);
                noCashAdvanceLabel.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(response);
                        // optString returns an empty string when "status" is missing, so such a
                        // response falls through to the final else branch.
                        String status = jo.optString("status");
                        if("200".equals(status)) {
                            // Stays false unless "cashAdvanceLogs" exists and holds at least one
                            // element. That flag alone decides whether the empty state is shown
                            // below.
                            boolean loadedCashAdvance = false;

                            if (jo.has("cashAdvanceLogs")) {
                                // The returned array is used directly by the length check on the
                                // next lines.
                                JSONArray cashAdvances = jo.optJSONArray("cashAdvanceLogs");

                                // loop through the cash advance info and save them to the database
                                if(cashAdvances.length()>0) {
                                    loadedCashAdvance = true;
                                }
                                // Each array element becomes a CashAdvanceInfo. Fields missing
                                // from the JSON take the opt* defaults: empty strings, zero longs
                                // and NaN for the amount.
                                for (int i = 0; i < cashAdvances.length(); i++) {
                                    JSONObject ca = cashAdvances.getJSONObject(i);
                                    CashAdvanceInfo cashAdvanceInfo = new CashAdvanceInfo();
                                    cashAdvanceInfo.setAmount(ca.optDouble("amount"));
                                    cashAdvanceInfo.setCashAdvanceDate(ca.optString("cashAdvanceDate"));
                                    cashAdvanceInfo.setCashAdvanceId(ca.optLong("cashAdvanceId"));
                                    cashAdvanceInfo.setCurrency(ca.optString("currency"));
                                    cashAdvanceInfo.setDriver(ca.optString("driver"));
                                    cashAdvanceInfo.setReleasedBy(ca.optString("releasedBy"));
                                    cashAdvanceInfo.setDriverId(ca.optLong("driverId"));
                                    cashAdvanceInfo.setShipmentNbr(ca.optString("shipmentNbr"));
                                    // Each record is written locally. The list shown afterwards is
                                    // read back from the local store, so it can also include
                                    // records stored by earlier loads.
                                    cashAdvanceInfo.store(getApplicationContext());
                                }

                                litteraHud.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                // Rebuilds the list from local storage. It stops the swipe spinner
                                // only when the stored list is non-empty.
                                loadCashAdvanceInfo();
                            }
                            // Example: a 200 response with "cashAdvanceLogs": [] still reaches
                            // loadCashAdvanceInfo above, but the flag is false. The empty state is
                            // then shown here and the spinner is stopped.
                            if (!loadedCashAdvance) {
                                litteraHud.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                noExpenseIcon.setVisibility(View.VISIBLE);
                                noCashAdvanceLabel.setVisibility(View.VISIBLE);
                                refreshButton.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        } else if("409".equals(status)) {
                            // Only a toast is shown and the progress views are cleared. Any list
                            // already on screen stays as it was, and no empty state appears.
                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                    Toast.LENGTH_SHORT).show();
                            litteraHud.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        } else if("403".equals(status) || "401".equals(status)) {
                            // the user session has expired
                            litteraHud.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // The dialog is given the activity itself rather than the application
                            // context.
                            Utils.showSessionExpiredDialog(this);
                        } else if("404".equals(status)) {
                            // Uses the same "statuschanged" message as the 409 branch.
                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                    Toast.LENGTH_SHORT).show();
                            litteraHud.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else if("405".equals(status)) {
                            //invalid operation
                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_operation_toast"),
                                    Toast.LENGTH_SHORT).show();
                            // As with 409 and 404, the empty state is not shown for 405.
                            litteraHud.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // unknown error occurred somewhere.
                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                                    Toast.LENGTH_SHORT).show();
                            litteraHud.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            if(swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // Only this unknown-status branch, the parse-error branch, the timeout
                            // branch and the null branch show the empty state after a failed
                            // request.
                            noExpenseIcon.setVisibility(View.VISIBLE);
                            noCashAdvanceLabel.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON, or when an element of
                        // "cashAdvanceLogs" is not a JSON object, since getJSONObject throws
                        // there.
                        Toast.makeText(getApplicationContext(),
                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_parse_data_toast"),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        litteraHud.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        noExpenseIcon.setVisibility(View.VISIBLE);
                        noCashAdvanceLabel.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
            }
        } else {
            // no response received
            Toast.makeText(getApplicationContext(),
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"),
                    Toast.LENGTH_SHORT).show();

            // A null result means no response text at all. It is handled like the timeout case,
            // with the connection toast and the empty state.
            litteraHud.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            noExpenseIcon.setVisibility(View.VISIBLE);
            noCashAdvanceLabel.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the parent list from local storage. Items are sorted by their date text. Then, for
     * each unique date returned by the database handler, a wrapper is built with a readable date
     * for display and the raw date for parsing. The wrapper receives every item whose date text
     * contains that date string, and its first match is flagged onTop. If local storage is empty,
     * the previous parent list and adapter are left untouched and only the empty state is shown.
     */
    private void loadCashAdvanceInfo() {
        // get list from local DB
        List<CashAdvanceInfo> cashAdvanceInfoList = OPDatabaseHandler.getInstance(getApplicationContext()).getCashAdvanceList(null);

        // if list has at least one item
        if(cashAdvanceInfoList.size() > 0) {
            // load up the list items
            cashAdvanceWrapperList.clear();
            // The order of parent rows follows the order of this list; no sort is applied to it
            // here.
            List<String> uniqueExpenseDateList = OPDatabaseHandler.getInstance(getApplicationContext()).getUniqueCashAdvanceDateList();
            // sort cashAdvanceInfoList
            Collections.sort(cashAdvanceInfoList, (mi1, mi2) -> mi1.getCashAdvanceDate().compareToIgnoreCase(mi2.getCashAdvanceDate()));

            for(String cashAdvanceDate : uniqueExpenseDateList) {
                // Counts matches for the current date only. It is reset for each date so that each
                // group marks exactly its first item as onTop.
                int i = 0;
                CashAdvanceInfoWrapper wrapper = new CashAdvanceInfoWrapper();
                wrapper.setCashAdvanceDateCollapse(Utils.getHumanReadableDateFormat(cashAdvanceDate, getApplicationContext()));
                wrapper.setExpenseDateExpand(cashAdvanceDate);
                for (CashAdvanceInfo cai : cashAdvanceInfoList) {
                    // This is a substring test, not an equality test. A stored value that has a
                    // time after the date part still matches its date.
                    if (cai.getCashAdvanceDate().contains(cashAdvanceDate)) {
                        if (i == 0) {
                            // Sets a flag on the shared item object; the child holder later draws
                            // this row with both separator lines.
                            cai.setOnTop(true);
                        }
                        wrapper.getCashAdvanceExpandList().add(cai);
                        i++;
                    }
                }
                // Called once per date, only after all of that date's items have been added to the
                // wrapper.
                wrapper.addTotalItem();
                cashAdvanceWrapperList.add(wrapper);
            }

            // Builds a fresh adapter over the refilled list and stops the swipe spinner.
            setupCashAdvanceList();

        } else {
            // show refresh layout
            loadingLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            noCashAdvanceLabel.setVisibility(View.VISIBLE);
            noExpenseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a new adapter when there are parent rows and shows the empty state when there are none.
     * In both cases it ends any running swipe refresh.
     */
    private void setupCashAdvanceList() {
        // load list to adapter
        if (cashAdvanceWrapperList.size() > 0) {
            // set the adaptor
            adapter = new CashAdvanceExpandableRecyclerAdapter(getApplicationContext(), cashAdvanceWrapperList);
            recyclerView.setAdapter(adapter);
        } else {
            noCashAdvanceLabel.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            noExpenseIcon.setVisibility(View.VISIBLE);
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The connectivity check sets one visibility value that both chooses the action and applies to
     * the empty-state views. Online: GONE hides them and a server load starts with the HUD.
     * Offline: VISIBLE keeps them shown and a no-network toast appears.
     */
    public void onRefreshButtonClick(View view) {
        int dataVisibility;
        if(Utils.isOnline(getApplicationContext())){
            dataVisibility = View.GONE;
        } else {
            dataVisibility = View.VISIBLE;
        }

        if(dataVisibility == View.GONE) {
            loadCashAdvances(true);
        } else {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getStringValue(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
        }

        noExpenseIcon.setVisibility(dataVisibility);
        noCashAdvanceLabel.setVisibility(dataVisibility);
        refreshButton.setVisibility(dataVisibility);
        loadingLayout.setVisibility(dataVisibility);

    }

    public void onPlusButtonClick(View view) {
        Intent gotoCashAdvanceForm = new Intent(this, CashAdvanceFormActivity.class);
        startActivity(gotoCashAdvanceForm);
        // Called right after startActivity so the custom enter and exit animations apply to this
        // transition.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
    }

    public void onBackButtonClick(View view) {
        finish();
        // Called right after finish so the push-right animations replace the default close
        // transition.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    /**
     * Expandable adapter whose parent items are CashAdvanceInfoWrapper and whose child items are
     * CashAdvanceInfo. The casts in the bind methods depend on loadCashAdvanceInfo putting only
     * those types into the list.
     */
    private class CashAdvanceExpandableRecyclerAdapter extends ExpandableRecyclerAdapter<CashAdvanceParentViewHolder, CashAdvanceChildViewHolder> {

        private final LayoutInflater mInflater;

        CashAdvanceExpandableRecyclerAdapter(Context context,
                                             List<ParentListItem> itemList) {
            super(itemList);
            // Inflates with the context passed in, which the activity gives as its application
            // context.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public CashAdvanceParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View recipeView = mInflater.inflate(R.layout.expense_feed_parent_list_item, parentViewGroup, false);
            return new CashAdvanceParentViewHolder(recipeView);
        }

        @Override
        public CashAdvanceChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View ingredientView = mInflater.inflate(R.layout.expense_feed_child_list_item, childViewGroup, false);
            return new CashAdvanceChildViewHolder(ingredientView);
        }

        @Override
        public void onBindParentViewHolder(CashAdvanceParentViewHolder recipeViewHolder, int position, ParentListItem parentListItem) {
            // The cast assumes every parent item is a CashAdvanceInfoWrapper, as built in
            // loadCashAdvanceInfo.
            CashAdvanceInfoWrapper cashAdvanceInfoWrapper = (CashAdvanceInfoWrapper) parentListItem;
            recipeViewHolder.bind(cashAdvanceInfoWrapper);
        }

        @Override
        public void onBindChildViewHolder(CashAdvanceChildViewHolder ingredientViewHolder, int position, Object childListItem) {
            // The cast assumes every child object is a CashAdvanceInfo.
            CashAdvanceInfo cashAdvanceInfo = (CashAdvanceInfo) childListItem;
            ingredientViewHolder.bind(cashAdvanceInfo);
        }
    }

    /**
     * Date header row showing day number, weekday, month text and the group's total amount.
     * Expansion is toggled only by taps on parentLayout.
     */
    private class CashAdvanceParentViewHolder extends ParentViewHolder {

        private TextView expenseDateCollapseLabel;
        private TextView expenseDayLabel;
        private TextView expenseMonthLabel;
        private TextView expenseTotalAmountLabel;
        private ImageButton mArrowExpandImageView;
        private LinearLayout parentLayout;
        private View mView;


        CashAdvanceParentViewHolder(View itemView) {
            super(itemView);
            expenseDateCollapseLabel = (TextView) itemView.findViewById(R.id.expense_date_collapse);
            expenseDayLabel = (TextView) itemView.findViewById(R.id.expense_day_label);
            expenseMonthLabel = (TextView) itemView.findViewById(R.id.expense_month_label);
            expenseTotalAmountLabel = (TextView) itemView.findViewById(R.id.expense_total_amount);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            // The total label starts visible; onExpansionToggled hides or shows it afterwards.
            expenseTotalAmountLabel.setVisibility(View.VISIBLE);
            mArrowExpandImageView = (ImageButton) itemView.findViewById(R.id.parent_list_item_expand_arrow);
            // Toggles on the holder's current isExpanded state: it collapses when expanded and
            // expands otherwise.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isExpanded()){
                        collapseView();
                    } else {
                        expandView();
                    }
                }
            });

            mView = itemView;
        }

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            // Returning false stops the library from toggling on taps anywhere on the item view,
            // leaving the parentLayout listener as the only toggle.
            return false;
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            // With true, the total label is shown with the jump-in animation, the arrow rotates to
            // 0 degrees and the row gets the rounded white background. With false, the label is
            // animated out and set GONE, the arrow rotates to 180 degrees and the other background
            // is applied.
            if(expanded){
                expenseTotalAmountLabel.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump_in);
                expenseTotalAmountLabel.startAnimation(anim);
                Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expanded_rotation);
                // animate().rotation sets an absolute angle, so repeated toggles alternate between
                // 0 and 180 degrees instead of adding up.
                mArrowExpandImageView.animate().rotation(0F).start();
                mView.setBackgroundResource(R.drawable.edit_text_white_bg_rounded);
            } else {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump_out);
                expenseTotalAmountLabel.startAnimation(anim);
                expenseTotalAmountLabel.setVisibility(View.GONE);
                Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse_rotation);
                mArrowExpandImageView.animate().rotation(180F).start();
                mView.setBackgroundResource(R.drawable.parent_item_expand_bg);
            }
        }

        /**
         * Bind header views
         */
        void bind(CashAdvanceInfoWrapper cashAdvanceInfoWrapper) {
            String cashAdvanceDateExpand = cashAdvanceInfoWrapper.getCashAdvanceDateExpand();
            String[] cashAdvanceDateExpandArr = cashAdvanceDateExpand.split("-");
            expenseDayLabel.setText(getDayOfWeek(cashAdvanceDateExpand));
            expenseDateCollapseLabel.setText(cashAdvanceDateExpandArr[2]);

            String[] cashAdvanceDateCollapseArr =cashAdvanceInfoWrapper.getCashAdvanceDateCollapse().split(" ");
            expenseMonthLabel.setText(cashAdvanceDateCollapseArr[1] + " " + cashAdvanceDateCollapseArr[2]);
            // Shows the wrapper's total amount through the same formatter the child rows use.
            expenseTotalAmountLabel.setText(Utils.formatFieldValue(cashAdvanceInfoWrapper.getTotalAmount()));
        }
    }

    /**
     * Splits a year-month-day string and sets those fields on a Calendar for the current time. It
     * then reads DAY_OF_WEEK, which is 1 for Sunday through 7 for Saturday, and maps it to a name
     * through Utils. Non-numeric parts throw NumberFormatException.
     */
    public String getDayOfWeek(String inputDate) {
        String[] dateArray = inputDate.split("-");

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so a month part of 3 becomes 2, which Calendar treats as
        // March.
        calendar.set(Calendar.MONTH, Integer.parseInt(dateArray[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArray[2]));
        calendar.set(Calendar.YEAR, Integer.parseInt(dateArray[0]));
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return Utils.getDayOfWeekName(getApplicationContext(), day);
    }

    /**
     * Child Rv Item
     */
    private class CashAdvanceChildViewHolder extends ChildViewHolder {
        /**
         * Shows the record's shipment number, even though the field name suggests a type.
         */
        private TextView expenseTypeLabel;
        private TextView expenseAmountLabel;
        /**
         * The two separator lines are shown or hidden per row in bind, depending on whether the
         * row is the first in its group, a total or neither.
         */
        private View topLine;
        private View bottomLine;
        private View mView;



        CashAdvanceChildViewHolder(View itemView) {
            super(itemView);
            expenseTypeLabel = (TextView) itemView.findViewById(R.id.expense_type_label);
            expenseAmountLabel = (TextView) itemView.findViewById(R.id.expense_amount_label);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            mView = itemView;
        }

        /**
         * Picks the row style in priority order: onTop first, then total, then a plain item. Only
         * total rows get the currency prefix and keep no bottom line. Bold text and the expanded
         * background follow isTotal alone, so a row that was both onTop and total would take onTop
         * lines but bold styling.
         */
        void bind(CashAdvanceInfo cashAdvanceInfo) {
            // Read on every bind, but used only by the total branch.
            String currency = Utils.getCurrency(getApplicationContext());
            expenseTypeLabel.setText(cashAdvanceInfo.getShipmentNbr());
            if(cashAdvanceInfo.isOnTop()) {
                // show the top view
                topLine.setVisibility(View.VISIBLE);
                expenseAmountLabel.setText(Utils.formatFieldValue(cashAdvanceInfo.getAmount()));
                bottomLine.setVisibility(View.VISIBLE);
            } else if(cashAdvanceInfo.isTotal()) {
                topLine.setVisibility(View.VISIBLE);
                expenseAmountLabel.setText(currency + " " +Utils.formatFieldValue(cashAdvanceInfo.getAmount()));
                bottomLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.GONE);
                expenseAmountLabel.setText(Utils.formatFieldValue(cashAdvanceInfo.getAmount()));
                bottomLine.setVisibility(View.VISIBLE);
            }

            // Only non-total rows get the white background and a click listener; total rows are
            // not clickable from here.
            if(cashAdvanceInfo.isTotal()) {
                expenseTypeLabel.setTypeface(null, Typeface.BOLD);
                expenseAmountLabel.setTypeface(null, Typeface.BOLD);
                mView.setBackgroundResource(R.drawable.child_item_expand_bg);
            } else {
                expenseTypeLabel.setTypeface(null, Typeface.NORMAL);
                expenseAmountLabel.setTypeface(null, Typeface.NORMAL);
                mView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.tortatia.whatsnew.R.color.white));
                // Opens the form in read-only mode with the tapped record passed as the
                // "cash_advance" extra, using the same slide-in animation as the plus button.
                mView.setOnClickListener(view -> {
                    Intent viewCashAdvanceIntent = new Intent(CashAdvanceFeedActivity.this, CashAdvanceFormActivity.class);
                    viewCashAdvanceIntent.putExtra("cash_advance_read_only", true);
                    viewCashAdvanceIntent.putExtra("cash_advance", cashAdvanceInfo);
                    startActivity(viewCashAdvanceIntent);
                    overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                });
            }

        }
    }
}
