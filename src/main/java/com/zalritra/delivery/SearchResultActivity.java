/*
 * Searches locally stored shipments by keyword or by pickup date and shows the matches in a paged,
 * pull-to-refresh list. Typed text, the keyboard search action, the date picker and a "query"
 * launch extra all go through doSearch, which sets the shared viewby/viewDate filter fields and
 * calls loadLocalData. loadLocalData reads one page of JSON from OPDatabaseHandler, and
 * parseResult turns it into shipment objects that updateListViewAdapter puts into shipmentInfos.
 * Row and child taps route to a tag-assignment, update or review screen based on user type,
 * classic flag and launch extras. Accept buttons send an ACK request through MainTask and mark
 * shipments acknowledged when the reply status is 202.
 */
package com.zalritra.delivery;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tag.OPTagAssignmentActivity;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPShipmentJsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements
        RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener, AdapterView.OnItemClickListener,
        MilkRunListviewAdapter.MilkRunItemClickListener, AdapterView.OnItemLongClickListener,MilkRunListViewAdapterV2.ShipmentSearchItemListener {

    private static final String TAG = "SearchResultActivity";

    /**
     * Request codes for loadLocalData: REQUEST_GET restarts at page 1 and replaces the list
     * contents, REQUEST_LOAD_MORE fetches the page in currentPage and appends it.
     */
    private static final int REQUEST_GET = 0;
    private static final int REQUEST_LOAD_MORE = 1;

    /**
     * One-based page index sent to the database query; reset to 1 by every REQUEST_GET and
     * incremented by onLoad before a load-more.
     */
    private int currentPage = 1;
    /**
     * Not reassigned anywhere in this class, so it stays "ETA" and the swipe checks below always
     * enable swiping.
     */
    private String sortby = "ETA";
    /**
     * Filter passed to getShipmentList; keyword searches set it to "search!" plus the keyword,
     * while date searches leave it unchanged so any earlier keyword still applies together with
     * viewDate.
     */
    private String viewby = "Status";
    /**
     * Pickup date as YYYY-MM-DD, set by a date search and empty until then; sent with every query
     * once set.
     */
    private String viewDate = "";
    /**
     * Escaped form of the last typed keyword; parseResult saves it as the last search keyword
     * after a non-recent search returns rows.
     */
    private String normalizedQuery;

    private RefreshListView refreshListView;
    private MilkRunListViewAdapterV2 adapter = null;
    /**
     * Only read once, for the initial result size in onCreate, where it is still empty.
     */
    private List<Object> objectArrayList = new ArrayList<>();
    /**
     * Backing list shared by reference with the adapter; holds both ShipmentInfo and
     * ShipmentInfoMilkRun objects and is indexed by onItemClick.
     */
    private List<Object> shipmentInfos = new ArrayList<>();

    private EditText searchField;
    private Button clearSearchBtn;
    private RelativeLayout progresslayout, searchContainer, searchResultLayout;
    private ImageView noShipmentIcon;
    private TextView noShipmentLabel, noSearchResultLabel, dateLabel,progressLabel;

    /**
     * Number of rows requested per page and reported to the list for paging.
     */
    private int milkRunPageSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result_layout);

        MainApplication.getInstance().addActivity(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        String pageSize = OPSettingInfo.getListPageSize(getContext());
        // Falls back to 100 rows when the setting is null or empty; a setting of "50" gives 50,
        // and a non-numeric value makes Integer.parseInt throw NumberFormatException out of
        // onCreate.
        milkRunPageSize = (pageSize == null || pageSize.equals("")) ? 100 : Integer.parseInt(pageSize);

        /**
         * Progress Layout Start
         */
        progresslayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLabel = (TextView) findViewById(R.id.progress_label);
        progressLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("accepting"));
        // Stays hidden until an accept request is in flight; every result branch of the accept
        // listeners hides it again.
        progresslayout.setVisibility(View.GONE);

        clearSearchBtn = (Button) findViewById(R.id.clear_search_btn);
        searchField = (EditText) findViewById(R.id.search_field);
        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        // The search container is kept hidden; updateListViewAdapter, setEmptyShipmentLabel and
        // clearSearch all set it to GONE again.
        searchContainer.setVisibility(View.GONE);

        TextView searchHelpLabel = (TextView) findViewById(R.id.search_help_label);
        Button viewByDateButton = (Button) findViewById(R.id.view_by_date_button);
        TextView viewByDateLabel = (TextView) findViewById(R.id.view_by_date_label);

        viewByDateButton.setTypeface(typeface);

        searchHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("search_help_label"));
        viewByDateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("view_by_date_label"));
        viewByDateButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("view_by_date_button"));
        searchField.setHint("Enter shipment, company, or location");

        viewByDateButton.setOnClickListener(clickListener);
        clearSearchBtn.setOnClickListener(clickListener);

        clearSearchBtn.setVisibility(View.GONE);

        /**
         * On Search button listener
         */
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled and consumed; any other action
                // returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)  {

                    // An empty field shows a toast instead of searching, so doSearch never
                    // receives an empty query from here.
                    if (TextUtils.isEmpty(searchField.getText())) {
                        Toast.makeText(SearchResultActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                .getStringValue("enter_text_to_search"), Toast.LENGTH_SHORT).show();
                        Utils.goyangTextField(searchField);
                        searchField.setHint("Enter shipment, company, or location");
                    }
                    else {

                        String query = searchField.getText().toString();
                        // An explicit search hides the keyboard, unlike the live search from the
                        // TextWatcher.
                        doSearch(query, true);
                    }
                    return true;
                }
                return false;
            }
        });
        // Focuses the search field and forces the keyboard open as soon as the screen is built.
        showSoftKeyboard();

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change with at least one character runs a fresh page-1 search while
                // the keyboard stays open.
                if (s.length() > 0) {
                    String query = s.toString();
                    doSearch(query, false);
                }
                else {
                    searchField.setHint("Enter shipment, company, or location");

                    // Clearing the text brings back the placeholder screen instead of running an
                    // empty search.
                    clearSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field holds text.
                if (s.length() == 0) {
                    clearSearch();
                    clearSearchBtn.setVisibility(View.GONE);
                }
                else {
                    clearSearchBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        noShipmentLabel = (TextView) findViewById(R.id.different_label);
        noShipmentIcon = (ImageView) findViewById(R.id.no_shipment_icon);
        noSearchResultLabel = (TextView) findViewById(R.id.no_shipment_label);
        searchResultLayout = (RelativeLayout) findViewById(R.id.search_result_layout);
        noSearchResultLabel.setTypeface(typeface);


        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        refreshListView = (RefreshListView) findViewById(R.id.datalist);
        // The adapter keeps the same list instance, so clear/addAll on shipmentInfos appear after
        // notifyDataSetChanged.
        adapter = new MilkRunListViewAdapterV2(this, shipmentInfos);
        adapter.setAnimationEnabled(false);
        adapter.setSearchItemListener(this);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnLoadListener(this);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnItemLongClickListener(this);
        // Shows the flipper's second child, which holds the result list.
        flipper.setDisplayedChild(1);

        // Starts paging with a zero-size result on page 1.
        refreshListView.setResultSize(objectArrayList.size(), currentPage);
        refreshListView.setPageSize(milkRunPageSize);

        // Swipe actions on rows are turned off when the sort is Status or Customer and on
        // otherwise.
        if (sortby.equals("Status") || sortby.equals("Customer")) {
            adapter.setSwipeEnabled(false);
        }
        else {
            adapter.setSwipeEnabled(true);
        }

        adapter.notifyDataSetChanged();
        refreshListView.setVisibility(View.VISIBLE);
        noShipmentLabel.setVisibility(View.GONE);
        noSearchResultLabel.setVisibility(View.GONE);
        noShipmentIcon.setVisibility(View.GONE);
        // Every result and empty-state view starts hidden; the searches below decide which ones
        // appear.
        searchResultLayout.setVisibility(View.GONE);

        Button backBtn = (Button) findViewById(R.id.search_result_back_btn);
        dateLabel = (TextView) findViewById(R.id.pickup_date_label);

        backBtn.setOnClickListener(clickListener);
        dateLabel.setVisibility(View.GONE);

        // A launch extra "query" is searched at once and hides the keyboard; initiateSearch still
        // runs after it.
        if ( getIntent().hasExtra("query")) {
            String query = getIntent().getStringExtra("query");
            doSearch(query, true);
        }

        initiateSearch();

    }

    /**
     * Reloads the last stored keyword on launch. The keyword is already escaped, so it goes into
     * viewby without normalizing, and searchRecent=true labels the results as recent and leaves
     * the screen unchanged on an empty result. With no stored keyword, the placeholder screen is
     * shown.
     */
    private void initiateSearch() {
        if (OPUserInfo.getLastSearchKeyword(getApplicationContext()) != null && !OPUserInfo.getLastSearchKeyword(getApplicationContext()).equals("")){
            searchField.setHint("Search by shipment or location");
            viewby = "search!" + OPUserInfo.getLastSearchKeyword(getApplicationContext());
            loadLocalData(REQUEST_GET, true,true);
        }
        else{
            clearSearch();
        }
    }

    /**
     * Any query containing the text viewDate takes the date branch and must have the shape
     * viewDate!YYYY-MM-DD. The date part goes into viewDate and the label shows DD/MM/YYYY. Any
     * other query is escaped and becomes the viewby filter. Both paths then reload page 1.
     */
    private void doSearch(String query, boolean hideKeyboard) {
        if (query.contains("viewDate")) {

            // Splitting "viewDate!YYYY-MM-DD" on "!" gives the date at index 1; splitting that on
            // "-" gives year, month and day at indexes 0, 1 and 2.
            String[] parts = query.split("!");
            viewDate = parts[1];

            String[] dateParts = viewDate.split("-");
            dateLabel.setVisibility(View.GONE);
            dateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                    .getStringValue("label_show_pickup_on_date") + dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0]);
        }
        else {
            // Escapes quotes and backslashes before the keyword enters the filter string passed to
            // the database handler.
            normalizedQuery = normalizeFieldValue(query);
            viewby = "search!" + normalizedQuery;
            dateLabel.setVisibility(View.GONE);
            // The label quotes the raw typed text, not the escaped form used for the query.
            dateLabel.setText(
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_search_result_for") + " \"" + query + "\"");
        }

        // flag=true and searchRecent=false for every doSearch call, so a non-empty result stores
        // normalizedQuery as the last keyword.
        loadLocalData(REQUEST_GET, true,false);

        if (hideKeyboard) {
            hideSoftKeyboard();
        }
    }

    private void showSoftKeyboard() {
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, forcing it shown here because it starts
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.recordScreenViewForFirebaseAnalytics(this, "Shipment Search Result", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the on-screen back button.
        getBackBaby();
    }

    /**
     * Handles a system search intent with the raw query text, without the escaping that doSearch
     * applies, and shows the date label with the query.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            viewby = "search!" + query;
            dateLabel.setVisibility(View.VISIBLE);
            dateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                    .getStringValue("label_search_result_for") + " \"" + query + "\"");
            loadLocalData(REQUEST_GET, true,false);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_search_btn:
                    // Setting empty text fires the TextWatcher, which restores the placeholder
                    // screen and hides this button.
                    searchField.setText("");
                    break;

                case R.id.search_result_back_btn:
                    getBackBaby();
                    break;

                case R.id.view_by_date_button:
                    hideSoftKeyboard();

                    // The picker opens on today's date.
                    final Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog dialog = new DatePickerDialog(SearchResultActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // DatePicker months are zero-based, so month index 2 becomes "3" and
                            // is padded to "03"; a day of 9 is padded to "09".
                            String monthStr = String.valueOf(monthOfYear + 1);
                            if (monthStr.length() == 1) {
                                monthStr = "0" + monthStr;
                            }

                            String dayStr = String.valueOf(dayOfMonth);
                            if (dayStr.length() == 1) {
                                dayStr = "0" + dayStr;
                            }

                            viewDate = String.valueOf(year) + "-" + monthStr + "-" + dayStr;
                            // Builds the viewDate!YYYY-MM-DD form that doSearch splits apart
                            // again.
                            String query = "viewDate!" + viewDate;
                            doSearch(query, true);
                        }
                    }, year, month, day);

                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Back navigation hides the keyboard, opens MainTabActivity, finishes this activity and plays
     * the right-push animation.
     */
    private void getBackBaby() {
        hideSoftKeyboard();

        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Runs the database query synchronously and passes its string form to parseResult as JSON
     * array text. REQUEST_GET resets the page to 1; load-more keeps the page that onLoad already
     * incremented. The flag argument is true for searches and false for refresh and load-more.
     */
    private void loadLocalData(int requestid, boolean flag, boolean searchRecent) {
        if (requestid == REQUEST_GET) {
            currentPage = 1;
        }
        String string = OPDatabaseHandler.getInstance(getContext()).getShipmentList(
                getContext(), String.valueOf(currentPage),
                String.valueOf(milkRunPageSize),viewby,viewDate, flag,"").toString();
        parseResult(string, requestid,searchRecent);
    }

    /**
     * A non-empty array is parsed into shipment objects and shown. An empty array does nothing for
     * a recent search, ends the load-more spinner with a zero result size, or otherwise shows the
     * no-results screen. Any exception while parsing also shows the no-results screen.
     */
    private void parseResult(String result, int requestid,boolean searchRecent) {
        try {

            JSONArray arrays = new JSONArray(result);
            Log.d(TAG, "parseResult: IKT-arrays.length(): "+ arrays.length());
            if (arrays.length() > 0){
                noShipmentLabel.setVisibility(View.GONE);
                noShipmentIcon.setVisibility(View.GONE);
                noSearchResultLabel.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);

                searchResultLayout.setVisibility(View.VISIBLE);
                OPShipmentJsonParser parser = new OPShipmentJsonParser();
                parser.setFragment(false);
                // The parser is told this is not a fragment before parsing; the list it returns
                // may be null, which is checked below.
                List<Object> shipmentList = parser.parseResult(getApplicationContext(),arrays);

                // Recent results are shown under a fixed "Recent Search Results" label and do not
                // overwrite the stored keyword.
                if (searchRecent){
                    if (shipmentList != null){
                        dateLabel.setVisibility(View.VISIBLE);
                        dateLabel.setText("Recent Search Results");
                        updateListViewAdapter(shipmentList, requestid );
                    }
                }
                else{
                    if (shipmentList != null) {
                        updateListViewAdapter(shipmentList, requestid);
                        Log.d(TAG, "parseResult: IKT-search keyword to store: "+ normalizedQuery );
                        // Date searches do not set normalizedQuery, so this stores whatever
                        // keyword was typed last, or null if none was.
                        OPUserInfo.setLastSearchKeyword(getApplicationContext(),
                                normalizedQuery);
                    } else {
                        setEmptyShipmentLabel();
                    }
                }



            }

            else {
                if (searchRecent) return;

                // An empty page during load-more keeps the rows already shown and only reports a
                // zero-size result for the current page.
                if (requestid == REQUEST_LOAD_MORE) {
                    refreshListView.onLoadComplete();
                    refreshListView.setResultSize(0, currentPage);
                    return;
                }

                setEmptyShipmentLabel();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            setEmptyShipmentLabel();
        }
    }

    /**
     * REQUEST_GET replaces the list and ends the pull-to-refresh state; REQUEST_LOAD_MORE appends
     * and ends the load-more state. The result size reported is this page's row count, not the
     * total: with a page size of 100, a page of 40 rows reports 40.
     */
    private void updateListViewAdapter(List<Object> result, int requestid)
    {
        adapter.setAnimationEnabled(false);
        if (requestid == REQUEST_GET)
        {
            refreshListView.onRefreshComplete();
            shipmentInfos.clear();
            shipmentInfos.addAll(result);
        }
        else if (requestid == REQUEST_LOAD_MORE)
        {
            refreshListView.onLoadComplete();
            shipmentInfos.addAll(result);
        }

        refreshListView.setResultSize(result.size(), currentPage);
        refreshListView.setPageSize(milkRunPageSize);

        if (sortby.equals("Status") || sortby.equals("Customer")) {
            adapter.setSwipeEnabled(false);
        }
        else {
            adapter.setSwipeEnabled(true);
        }

        adapter.notifyDataSetChanged();

        refreshListView.setVisibility(View.VISIBLE);
        // Clearing the parser's list runs after addAll has copied its elements, so shipmentInfos
        // keeps them.
        result.clear();
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Switches the screen to the no-results state and hides the list; the rows in shipmentInfos
     * are left in place.
     */
    private void setEmptyShipmentLabel() {
        noShipmentLabel.setText("Please try a different keyword");
        noSearchResultLabel.setText("No Results Found");
        noShipmentLabel.setVisibility(View.VISIBLE);
        noSearchResultLabel.setVisibility(View.VISIBLE);
        noShipmentIcon.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);

        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Switches the screen to the initial search prompt and hides the list without touching
     * shipmentInfos.
     */
    private void clearSearch() {
        noShipmentLabel.setText("Search by shipment number, company name, pickup location, or shipment destination");
        noSearchResultLabel.setText("Find that Shipment!");
        noShipmentLabel.setVisibility(View.VISIBLE);
        noSearchResultLabel.setVisibility(View.VISIBLE);
        noShipmentIcon.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);

        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Removes backslashes, then doubles single quotes, then turns each double quote into two
     * single quotes, so O'Neil"s\ becomes O''Neil''s. Replacing double quotes last keeps their new
     * quotes from being doubled again.
     */
    private String normalizeFieldValue(String query) {
        return query.replace("\\", "").replace("\'", "\'\'").replace("\"", "\'\'");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of shipmentInfos indexes, so position p reads element p-1.
        Object object = shipmentInfos.get(position-1);
        if (object instanceof ShipmentInfo)
        {
            ShipmentInfo shipmentInfo = (ShipmentInfo)object;
            // A shipment in ETD that needs acknowledgment and has none is blocked with a toast;
            // the message is formatted with the upper-cased accept label.
            if (shipmentInfo.getShipmentStatus().equals("ETD") && shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged())
            {
                String accept = OPLanguageHandler.getInstance(this).getStringValue("accept_task");
                String message = OPLanguageHandler.getInstance(this).getStringValue("please_accept_task");

                Toast.makeText(getContext(), String.format(message, accept.toUpperCase()), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Country defaults to "Other" when none is stored.
                String country = "Other";
                if(OPSettingInfo.isCountryStored(getApplicationContext()))
                {
                    country = OPSettingInfo.getCountry(getApplicationContext());
                }
                boolean isClassic = shipmentInfo.isClassic();
                Intent intent;
                // Destination order: DC users always get tag assignment, then classic shipments,
                // then launches carrying the fromBackground extra, and otherwise the slim update
                // screen.
                if(OPUserInfo.isDcUser(getApplicationContext()))
                {
                    intent = new Intent(this, OPTagAssignmentActivity.class);
                }
                else if(isClassic)
                {
                    if (country.equals("China")) {
                        intent = new Intent(this, UpdatePodActivity.class);
                    }
                    else {
                        intent = new Intent(this, UpdatePodActivity.class);
                    }
                }
                else if(getIntent().hasExtra("fromBackground"))
                {
                    if (country.equals("China")) {
                        intent = new Intent(this, UpdatePodActivity.class);
                    }
                    else {
                        intent = new Intent(this, UpdatePodActivity.class);
                    }
                }
                else
                {
                    intent = new Intent(this, UpdatePodSlimActivity.class);
                }

                intent.putExtra("fromList","briak");
                intent.putExtra("shipment_info", shipmentInfo);
                // The fromBackground marker is forwarded only when this activity was itself
                // launched with it.
                if(getIntent().hasExtra("fromBackground")) {
                    intent.putExtra("fromBackground", "urutan");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
        else if (object instanceof ShipmentInfoMilkRun)
        {
            ShipmentInfoMilkRun milkRun = (ShipmentInfoMilkRun)object;

            boolean enabled = true;

            // A milk run is blocked if any of its ETD shipments needs acknowledgment and lacks it;
            // the loop stops at the first one found.
            for (ShipmentInfo shipmentInfo : milkRun.getMilkRunShipmentList()) {
                if (shipmentInfo.getShipmentStatus().equals("ETD")) {
                    if (shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged()) {
                        enabled = false;
                        break;
                    }
                }
            }

            if (!enabled) {
                String accept = OPLanguageHandler.getInstance(this).getStringValue("accept_task");
                String message = OPLanguageHandler.getInstance(this).getStringValue("please_accept_task");

                Toast.makeText(getContext(), String.format(message, accept.toUpperCase()), Toast.LENGTH_SHORT).show();
            }
            else
            {
                String country = "Other";
                if (OPSettingInfo.isCountryStored(getApplicationContext())) {
                    country = OPSettingInfo.getCountry(getApplicationContext());
                }

                Intent intent;

                if (OPUserInfo.isDcUser(getApplicationContext())) {
                    intent = new Intent(this, OPTagAssignmentActivity.class);
                }
                else {
                    // The classic flag of a milk run is a string, and only "1" counts as classic.
                    if (milkRun.getIsClassic().equals("1")) {
                        intent = new Intent(this, UpdatePodMilkrunActivity.class);
                    }
                    else {
                        intent = new Intent(this, UpdatePodSlimMilkrunActivity.class);
                    }
                }
                intent.putExtra("shipment_milk_run", milkRun);
                intent.putExtra("fromList","briak");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        }
    }

    @Override
    public void onLoad() {
        // The page is advanced before loading, so the query fetches the next page.
        currentPage++;
        loadLocalData(REQUEST_LOAD_MORE,false,false);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the same filters but flag=false.
        loadLocalData(REQUEST_GET, false, false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * Uses the same routing as a tapped single shipment, but without the acknowledgment check.
     */
    @Override
    public void onMilkRunItemClicked(ShipmentInfo shipmentInfo, int swipeID) {
        String country = "Other";
        if (OPSettingInfo.isCountryStored(getApplicationContext())) {
            country = OPSettingInfo.getCountry(getApplicationContext());
        }
        boolean isClassic = shipmentInfo.isClassic();
        Intent intent;
        if (OPUserInfo.isDcUser(getApplicationContext()))
        {
            intent = new Intent(this, OPTagAssignmentActivity.class);
        }
        else if (isClassic)
        {
            if (country.equals("China")) {
                intent = new Intent(this, UpdatePodActivity.class);
            }
            else {
                intent = new Intent(this, UpdatePodActivity.class);
            }
        }
        else if (getIntent().hasExtra("fromBackground"))
        {
            if (country.equals("China")) {
                intent = new Intent(this, UpdatePodActivity.class);
            }
            else {
                intent = new Intent(this, UpdatePodActivity.class);
            }
        }
        else
        {
            intent = new Intent(this, UpdatePodSlimActivity.class);
        }

        intent.putExtra("fromList","briak");
        intent.putExtra("shipment_info", shipmentInfo);
        if (getIntent().hasExtra("fromBackground")) {
            intent.putExtra("fromBackground", "urutan");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens the review screen for a single shipment or a milk run with dialog="yes" and a slide-up
     * animation; any other object type does nothing.
     */
    @Override
    public void onDetailActionClicked(Object object, int swipeID) {
        if (object instanceof ShipmentInfo)
        {
            ShipmentInfo shipmentInfo = (ShipmentInfo) object;
            String country = "Other";
            if (OPSettingInfo.isCountryStored(getApplicationContext()))
            {
                country = OPSettingInfo.getCountry(getApplicationContext());
            }
            Intent intent;

            intent = new Intent(this, ReviewPodActivity.class);

            intent.putExtra("shipment_info", shipmentInfo);
            intent.putExtra("dialog", "yes");
            startActivity(intent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }
        else if (object instanceof ShipmentInfoMilkRun)
        {
            ShipmentInfoMilkRun milkRun = (ShipmentInfoMilkRun) object;
            String country = "Other";
            if (OPSettingInfo.isCountryStored(getApplicationContext()))
            {
                country = OPSettingInfo.getCountry(getApplicationContext());
            }
            Intent intent;

            intent = new Intent(this, ReviewPodMilkrunActivity.class);

            intent.putExtra("shipment_milk_run", milkRun);
            intent.putExtra("dialog", "yes");
            startActivity(intent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }

    }

    /**
     * Opens the single-shipment review screen the same way as onDetailActionClicked does for a
     * ShipmentInfo.
     */
    @Override
    public void onMilkRunItemDetailsClicked(ShipmentInfo shipmentInfo) {
        String country = "Other";
        if (OPSettingInfo.isCountryStored(getApplicationContext()))
        {
            country = OPSettingInfo.getCountry(getApplicationContext());
        }
        Intent intent;

        intent = new Intent(this, ReviewPodActivity.class);

        intent.putExtra("shipment_info", shipmentInfo);
        intent.putExtra("dialog", "yes");
        startActivity(intent);
        overridePendingTransition(R.anim.bottomin, R.anim.normal);

    }

    /**
     * Applies the same acknowledgment check and routing as tapping a single-shipment row in
     * onItemClick.
     */
    @Override
    public void onShipmentItemChildCLicked(ShipmentInfo shipmentInfo) {
        if (shipmentInfo.getShipmentStatus().equals("ETD") && shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged()) {
            String accept = OPLanguageHandler.getInstance(getContext()).getStringValue("accept_task");
            String message = OPLanguageHandler.getInstance(getContext()).getStringValue("please_accept_task");

            Toast.makeText(getContext(), String.format(message, accept.toUpperCase()), Toast.LENGTH_SHORT).show();
        }
        else {
            String country = "Other";
            if (OPSettingInfo.isCountryStored(getContext())) {
                country = OPSettingInfo.getCountry(getContext());
            }
            boolean isClassic = shipmentInfo.isClassic();
            Intent intent;

            if (OPUserInfo.isDcUser(getContext())) {
                intent = new Intent(this, OPTagAssignmentActivity.class);
            }
            else if (isClassic) {
                if (country.equals("China")) {
                    intent = new Intent(this, UpdatePodActivity.class);
                }
                else {
                    intent = new Intent(this, UpdatePodActivity.class);
                }
            }
            else if (getIntent().hasExtra("fromBackground")) {
                if (country.equals("China")) {
                    intent = new Intent(this, UpdatePodActivity.class);
                }
                else {
                    intent = new Intent(this, UpdatePodActivity.class);
                }
            }
            else {
                intent = new Intent(this, UpdatePodSlimActivity.class);
            }

            intent.putExtra("fromList", "briak");
            intent.putExtra("shipment_info", shipmentInfo);
            if (getIntent().hasExtra("fromBackground")) {
                intent.putExtra("fromBackground", "urutan");
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }
    }

    @Override
    public void onShipmentItemRouteClicked(ShipmentInfo shipmentInfo) {
        // Route directions are handled entirely by Utils.startRouteDirection.
        Utils.startRouteDirection(this, shipmentInfo);

    }

    /**
     * Sends an ACK for one shipment with its id, number, a yyyy-MM-dd HH:mm:ss timestamp in the
     * default locale, and the stored coordinates. A "timeout" or null reply shows a generic toast.
     * Status 202 marks it acknowledged, 409 and 404 report a status change, 403 opens the
     * session-expired dialog, and any other status shows the server's message. The progress
     * overlay is hidden in every branch.
     */
    @Override
    public void onShipmentAcceptButtonClicked(final ShipmentInfo shipmentInfo) {
        Log.d(TAG, "onShipmentAcceptButtonClicked: IKT-shipment accept button clicked..woohooo...!!!");
        progresslayout.setVisibility(View.VISIBLE);
        MainTask task = new MainTask(getContext());
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (getContext() != null) {
                    Log.d(TAG, "IKT-result-loading-unloading: "+ result);
                    if (result != null) {
                        if (result.equals("timeout")) {

                            progresslayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("status");
                                if ("202".equals(status)) {
                                    // Changes the same object held in shipmentInfos and saves it,
                                    // so notifyDataSetChanged shows the accepted state without
                                    // reloading.
                                    shipmentInfo.setAcknowledged(true);
                                    shipmentInfo.update(getContext());

                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("shipment_accepted"), Toast.LENGTH_SHORT).show();
                                    progresslayout.setVisibility(View.GONE);
                                } else if ("409".equals(status)) {
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                    progresslayout.setVisibility(View.GONE);

                                } else if ("403".equals(status)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Utils.showSessionExpiredDialog(SearchResultActivity.this);


                                } else if ("404".equals(status)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                } else {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                progresslayout.setVisibility(View.GONE);
                                // Trailing dots tell this JSON failure apart from the timeout
                                // (none) and null (three) cases.
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast") + "..", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }
                    } else {
                        progresslayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast") + "...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String latitude = OPSettingInfo.getLatitude(getContext());
        String longitude = OPSettingInfo.getLongitude(getContext());
        // Missing coordinates are sent as empty strings rather than null.
        latitude = latitude == null ? "" : latitude;
        longitude = longitude == null ? "" : longitude;
        task.execute("ACK", shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), sdf.format(new Date()), latitude, longitude);

    }

    /**
     * Accepts a whole milk run with one ACK_MILKRUN request. On status 202 every shipment in the
     * run is marked acknowledged and saved. The other statuses are handled as for a single
     * shipment, but with the connection-problem message for timeout, null and bad JSON.
     */
    @Override
    public void onShipmentMilkrunAcceptButtonClicked(final ShipmentInfoMilkRun shipmentInfoMilkRun) {
        progresslayout.setVisibility(View.VISIBLE);
        MainTask task = new MainTask(getContext());
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (getContext() != null) {
                    Log.d(TAG, "IKT-result-load-unload-milkrun-slim: "+ result);
                    if (result != null) {
                        if (result.equals("timeout")) {

                            progresslayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("status");
                                if ("202".equals(status)) {
                                    for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                                        shipmentInfo.setAcknowledged(true);
                                        shipmentInfo.update(getContext());
                                    }

                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("shipments_accepted"), Toast.LENGTH_SHORT).show();
                                    progresslayout.setVisibility(View.GONE);
                                } else if ("409".equals(status)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                } else if ("403".equals(status)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Utils.showSessionExpiredDialog(SearchResultActivity.this);


                                } else if ("404".equals(status)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                } else {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                progresslayout.setVisibility(View.GONE);
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message") + "..", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }
                    } else {
                        progresslayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message") + "...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        List<String> shipmentIds = new ArrayList<>();
        for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList())
        {
            shipmentIds.add(shipmentInfo.getId());
        }
        String[] ids = new String[shipmentIds.size()];
        shipmentIds.toArray(ids);

        String latitude = OPSettingInfo.getLatitude(getContext());
        String longitude = OPSettingInfo.getLongitude(getContext());
        latitude = latitude == null ? "" : latitude;
        longitude = longitude == null ? "" : longitude;
        // Arrays.toString joins the ids in bracketed, comma-space form, so ids 12 and 34 are sent
        // as "[12, 34]"; the second and third request arguments are left empty.
        String group = Arrays.toString(ids);
        Log.d(TAG, "IKT-group: "+ group );
        task.execute("ACK_MILKRUN", group, "", "", latitude, longitude);
    }


    /**
     * Returns the application context, which this class uses for toasts, preferences, database
     * access and network tasks.
     */
    private Context getContext() {
        return getApplicationContext();
    }
}
