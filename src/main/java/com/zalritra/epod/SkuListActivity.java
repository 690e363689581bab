/*
 * Shows the SKU lines of one shipment and turns the driver's per-line corrections into a pickup or
 * delivery confirmation. Lines come from the shipment passed in the launching intent or, when it
 * carries none, from a "get_sku_list" request. They are held in persistentSkuList, the master copy
 * that totals and payloads read, and in opSkuInfos, the possibly filtered copy the adapter draws.
 * Edits from the detail screen and new lines from the add screen come back through
 * onActivityResult, which updates the master list before the displayed list is rebuilt. Confirming
 * either returns the updated shipment to the caller or, for the OTP and signature results, submits
 * online, records an undo event or queues the update offline, then broadcasts a reload and
 * finishes.
 */
package com.zalritra.epod;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.litterahud.LitteraHud;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPSkuInfo;
import com.zalritra.bean.OPSkuProperties;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.delivery.AddSkuActivity;
import com.zalritra.delivery.ClearEditText;
import com.zalritra.delivery.DisplayImageActivity;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.MyLocationManager;
import com.zalritra.delivery.OPOptionDialogActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.Constant;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.TextAwesome;
import com.zalritra.undo.OPUndoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the toolbar, footer, scan, refresh and reload buttons through
 * onClick. It also receives location fixes through onNewLocationUpdate, so submissions can send
 * the latest position.
 */
public class SkuListActivity extends FragmentActivity implements OnClickListener, MyLocationManager.OPLocationUpdateListener {

    private static final String TAG = "SkuListActivity";

    private static final int NO_FILTER = 0;
    private static final int REJECTED_FILTER = 1;
    private static final int UNREJECTED_FILTER = 2;

    /**
     * Request codes that onActivityResult uses to tell which screen answered: 115 for the add-SKU
     * screen and 114 for the SKU detail screen. Codes 5, 34 and 69 are also handled there, and a
     * code matching none of those branches is parsed as a barcode scan result.
     */
    private static final int ADD_SKU_CODE = 115;
    private static final int SKU_UPDATE_REQUEST_CODE = 114;

    /**
     * The search bar is brought back on upward scroll only when the master list holds more than
     * this many lines. With 6 lines it stays hidden once scrolled away; with 7 it returns.
     */
    private static final int LIST_SIZE_TO_VIEW_SEARCH_FIELD = 6;

    private Button backButton;
    private Button refreshButton;
    private Button confirmPodButton;
    private Button cancelButton;
    private Button filterButton;
    private Button addSkuButton;

    private ShipmentInfo shipmentInfo;

    /**
     * Lines currently drawn by SkuListAdapter. Search, the filter dialog and reloads replace its
     * contents from persistentSkuList, so it can be a subset of the master list, kept in master
     * order.
     */
    private List<OPSkuInfo> opSkuInfos = new ArrayList<OPSkuInfo>();
    /**
     * Master list of all lines for the shipment. Totals, the confirm check, submission payloads
     * and the sku_position index sent to the detail screen all refer to it. Entries are only
     * replaced in place or appended, which keeps that index valid when the detail screen's result
     * returns.
     */
    private List<OPSkuInfo> persistentSkuList = new ArrayList<OPSkuInfo>();
    private ListView skuListView;
    private SkuListAdapter adapter;

    private TextView noSkuLabel;
    private TextView skuCountLabel;

    private RelativeLayout noSkuLayout;
    private RelativeLayout searchLayout;

    private Button qrCodeButton;

    private Button reloadButton;

    private LitteraHud litteraHud;

    private LinearLayout buttonLayout;

    // field untuk tau up or down scroll target
    private int mLastFirstVisibleItem;
    private int mFirstVisibleItem;

    private TextView skuCountValLabel;
    private TextView unitCountValLabel;
    private ClearEditText searchField;
    private TextView unitCountLabel;
    private TextView actualQtyLabel;
    private TextView unitOverageValLabel;
    /**
     * Raised by refresh and reload before they clear the search field, so the TextWatcher does not
     * start a filter over the old list while setupSkuList rebuilds it. setupSkuList lowers it
     * again at its end.
     */
    private boolean isRefreshing = false;

    /**
     * Most recent fix from onNewLocationUpdate. It stays null until the first update; until then
     * submitEPod, createUndoEvent and addShipmentToQueue use the latitude and longitude saved in
     * OPSettingInfo instead.
     */
    private Location mLocation;

    /**
     * Builds and localizes the screen and wires the list, search, scroll and add listeners. It
     * calls setupSkuList only at the end, because that method needs the adapter, hud and layouts
     * found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sku_list_layout);

        MainApplication.getInstance().addActivity(SkuListActivity.this);

        final Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // Everything below dereferences shipmentInfo, starting with the status check for the count
        // label, so the launching intent must carry a "shipment_info" parcelable.
        shipmentInfo = getIntent().getParcelableExtra("shipment_info");

        backButton = (Button) findViewById(R.id.back_button);

        TextView titleLabel = (TextView) findViewById(R.id.title_label);

        refreshButton = (Button) findViewById(R.id.refresh_button);

        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exception_title"));

        titleLabel.setTypeface(boldTypeface);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmPodButton = (Button) findViewById(R.id.confirm_pod_button);

        qrCodeButton = (Button) findViewById(R.id.qrcode_scanner_btn);

        filterButton = (Button) findViewById(R.id.filter_button);

        qrCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmPodButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // The confirm button stays hidden until onResume finds a rejected line or an added line
        // comes back from the add-SKU screen.
        confirmPodButton.setVisibility(View.GONE);

        confirmPodButton.setTypeface(boldTypeface);
        cancelButton.setTypeface(boldTypeface);

        // The hud starts hidden and is only shown while getSkuList or submitEPod waits for the
        // server. Its mode makes it a progress indicator with the status text set here.
        litteraHud = (LitteraHud) findViewById(R.id.litterahud);
        litteraHud.setVisibility(View.GONE);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_sku_label"));
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setVisibility(View.GONE);

        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        searchField = (ClearEditText) findViewById(R.id.search_field);
        searchField.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("search_field_hint"));

        cancelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel"));
        confirmPodButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("confirm_pod_button"));

        TextView productLabel = (TextView) findViewById(R.id.sku_product_title);
        TextView qtyLabel = (TextView) findViewById(R.id.sku_qty_label);
        TextView unitLabel = (TextView) findViewById(R.id.sku_unit_label);

        productLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_product_label"));
        qtyLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_qty_label"));
        unitLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_unit_label"));

        skuListView = (ListView) findViewById(R.id.sku_list_view);

        adapter = new SkuListAdapter();

        skuListView.setAdapter(adapter);

        skuListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // disable interface

                setInterfaceEnable(false);

                // The tapped row's position refers to opSkuInfos, which may be filtered, so it is
                // mapped to the master index that onActivityResult later replaces. Both lists hold
                // the same object references, so indexOf finds the entry. For example, if a search
                // shows only the third master line, position 0 maps to p = 2.
                int p = persistentSkuList.indexOf(opSkuInfos.get(position));

                System.out.println("IKT-index-of: " + p);

                // The detail screen receives the line, its master index and the shipment, and
                // answers under SKU_UPDATE_REQUEST_CODE. The interface disabled above stays off
                // until onActivityResult or onResume turns it back on, which blocks a second tap
                // from opening another copy.
                Intent intent = new Intent(SkuListActivity.this, ExceptionDetailsDialogActivity.class);
                intent.putExtra("sku_info", (Parcelable) opSkuInfos.get(position));
                intent.putExtra("sku_position", p);
                intent.putExtra("shipment_info", shipmentInfo);

                startActivityForResult(intent, SKU_UPDATE_REQUEST_CODE);

                SkuListActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }
        });

        noSkuLayout = (RelativeLayout) findViewById(R.id.no_sku_layout);
        noSkuLayout.setVisibility(View.GONE);

        reloadButton = (Button) findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this);
        reloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("refresh_button"));

        noSkuLabel = (TextView) findViewById(R.id.no_sku_label);

        noSkuLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sku_label"));

        unitCountLabel = (TextView) findViewById(R.id.unit_count_label);
        unitCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("unit_rejected_label"));
        unitCountValLabel = (TextView) findViewById(R.id.unit_count_val_label);

        skuCountLabel = (TextView) findViewById(R.id.sku_count_label);
        skuCountValLabel = (TextView) findViewById(R.id.sku_count_val_label);
        unitOverageValLabel = (TextView) findViewById(R.id.unit_overage_val_label);

        // An "ETD" shipment is being picked up, so the running total is labelled as picked-up
        // units. Any other status uses the SKU count label.
        if(shipmentInfo.getShipmentStatus().equals("ETD")) {
            skuCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("unit_picked_up"));
        } else {
            skuCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_count_label"));
        }

        actualQtyLabel = (TextView) findViewById(R.id.sku_actual_qty_label);
        actualQtyLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual"));

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        confirmPodButton.startAnimation(animation);
        cancelButton.startAnimation(animation);

        /*
        Search functionality below
         */
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit. The adapter filter is skipped while a refresh is clearing the
            // field. The add button appears only when the trimmed text is non-empty: typing "  "
            // keeps it hidden, while "ab" shows it, and the add screen then receives "ab" as the
            // product code.
            @Override
            public void afterTextChanged(Editable s) {

                String searchedString = s.toString();

                if(!isRefreshing) {
                    SkuListActivity.this.adapter.getFilter().filter(s);
                }

                // The listener reads addSkuButton only when the text changes, and the text first
                // changes after that button is looked up further down in onCreate.
                if (searchedString.trim().length() > 0) {
                    addSkuButton.setVisibility(View.VISIBLE);
                } else {
                    addSkuButton.setVisibility(View.GONE);
                }
            }
        });

        skuListView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //empty method body
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // An index of 0 only means the first row is at least partly visible. listIsAtTop
                // also checks that the row's top edge sits at the list's top before the search bar
                // is offered again.
                if (firstVisibleItem == 0) {
                    if(listIsAtTop())
                        SkuListActivity.this.onFirstItemShown();
                }

                // Comparing with the previous first visible index gives the scroll direction. A
                // larger index hides the search bar and a smaller one offers it again. An
                // unchanged index, such as scrolling within the same row, does nothing.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    onScrollDown();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    onScrollUp();
                }
                mLastFirstVisibleItem = firstVisibleItem;
                mFirstVisibleItem = firstVisibleItem;
            }

        });

        addSkuButton = (Button) findViewById(R.id.add_sku_button);

        // Opens the add-SKU screen with the current search text as the product code, so a code
        // that matched nothing can be added directly. The new line returns under ADD_SKU_CODE and
        // is appended to the master list.
        addSkuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SkuListActivity.this, AddSkuActivity.class);
                intent.putExtra("product_cd", searchField.getText().toString());
                intent.putExtra("shipment_id", shipmentInfo.getId());
                intent.putExtra("shipmentInfo", shipmentInfo);
                startActivityForResult(intent, ADD_SKU_CODE);
                SkuListActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }
        });

        setupSkuList();

    }

    /**
     * Turns the navigation, confirm, scan, refresh and reload buttons and the list on or off
     * together. The filter and add buttons and the search field are not included, so they stay
     * usable while a request or child screen is pending.
     */
    private void setInterfaceEnable(boolean enable) {
        confirmPodButton.setEnabled(enable);
        reloadButton.setEnabled(enable);
        backButton.setEnabled(enable);
        refreshButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
        qrCodeButton.setEnabled(enable);
        skuListView.setEnabled(enable);
    }

    /**
     * Refills both lists from the shipment when it carries lines; otherwise it fetches them when
     * online or shows the offline message with a reload button. Both lists are cleared before
     * copying, so repeated refreshes do not duplicate lines, and the totals are recomputed from
     * the master list afterwards. When the shipment has lines, a refresh rebuilds from that list
     * rather than from the server.
     */
    private void setupSkuList() {

        noSkuLayout.setVisibility(View.GONE);

        if(shipmentInfo.getSkuList() != null && shipmentInfo.getSkuList().size() > 0) {

            persistentSkuList.clear();
            opSkuInfos.clear();

            opSkuInfos.addAll(shipmentInfo.getSkuList());
            persistentSkuList.addAll(opSkuInfos);

            adapter.notifyDataSetChanged();

            searchLayout.setVisibility(View.VISIBLE);

            noSkuLayout.setVisibility(View.GONE);

            // The list may have been hidden by a search with no matches, so it is shown again once
            // lines are loaded.
            if (skuListView.getVisibility() == View.GONE) {
                skuListView.setVisibility(View.VISIBLE);
            }

            updateSkuCountLabel();

            updateSkuRejectedLabel();

            updateSkuOverageLabel();

        } else {

            // server hit to get SKU List if connected to network
            if (isOnline()) {
                noSkuLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sku_label"));
                getSkuList();
            } else {
                noSkuLayout.setVisibility(View.VISIBLE);
                noSkuLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_internet_connection_label"));
                reloadButton.setVisibility(View.VISIBLE);

                setInterfaceEnable(true);
            }

            // The free-space check only runs when the shipment has no lines of its own. A reported
            // value of 100 or less brings up the storage alert.
            long storageSize = SystemUtils.getAvailableSpaceInMB();

            if (storageSize <= 100) {
                // display dialog
                Utils.createStorageAlert(SkuListActivity.this);
            }

        }
        // Cleared here rather than after the fetch, because getSkuList returns before its response
        // arrives. The response handler re-applies the search text itself.
        isRefreshing = false;
    }

    /**
     * Units expected to change hands: for each line, the ordered quantity minus rejected plus
     * overage. Lines of 10 with 2 rejected and 1 overage, and of 5 with none, give 9 + 5 = 14. The
     * same sum fills the count label, is compared with the shipment's update count on confirm, and
     * becomes the update count in proceedPodSubmission.
     */
    private int getDeliveredSkuCount() {

        int count = 0;
        for(OPSkuInfo skuInfo: persistentSkuList) {
            int c = skuInfo.getSkuQuantity() - skuInfo.getRejectedSkuQuantity() + skuInfo.getOverageSkuQuantity();
            count += c;
        }
        return count;
    }

    /**
     * The confirm button compares this label's text with the shipment's update count as strings,
     * so the label must hold only the plain number.
     */
    private void updateSkuCountLabel() {

        int count = getDeliveredSkuCount();

        skuCountValLabel.setText(String.valueOf(count));

        Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        skuCountValLabel.startAnimation(blinkAnim);

    }

    /**
     * Total rejected units across the master list, independent of any search or filter on the
     * displayed list. The blink draws the eye to the refreshed value.
     */
    private void updateSkuRejectedLabel() {

        int count = 0;
        for(OPSkuInfo skuInfo: persistentSkuList) {

            count += skuInfo.getRejectedSkuQuantity();

        }

        unitCountValLabel.setText(String.valueOf(count));

        Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        unitCountValLabel.startAnimation(blinkAnim);

    }

    /**
     * Total overage units, shown in parentheses: lines with 1 and 2 overage give "(3)".
     */
    private void updateSkuOverageLabel() {

        int count = 0;
        for(OPSkuInfo skuInfo: persistentSkuList) {

            count += skuInfo.getOverageSkuQuantity();

        }

        unitOverageValLabel.setText("(" + String.valueOf(count) + ")");

        Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        unitOverageValLabel.startAnimation(blinkAnim);
    }

    /**
     * Fetches the shipment's lines from the server through MainTask. Both lists are emptied and
     * the search bar hidden before the request, so nothing stale shows while the hud is up. The
     * callback treats null and the "timeout" result as connection problems, parses a JSON reply
     * otherwise, and re-enables the interface once the outcome is known.
     */
    private void getSkuList() {

        setInterfaceEnable(false);

        litteraHud.setVisibility(View.VISIBLE);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_sku_label"));

        opSkuInfos.clear();
        persistentSkuList.clear();

        searchLayout.setVisibility(View.GONE);

        MainTask mainTask = new MainTask(getApplicationContext());

        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {

                if (result != null) {

                    System.out.println("IKT-get-sku-list-result: " + result);

                    // A "timeout" result is reported as a connection problem without retrying. The
                    // refresh button, enabled again here, starts a new fetch when the shipment
                    // still has no lines.
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        litteraHud.setVisibility(View.GONE);

                        searchLayout.setVisibility(View.GONE);

                        setInterfaceEnable(true);

                    } else {

                        try {

                            JSONObject jsonObject = new JSONObject(result);

                            // optInt gives 0 for a missing status, which lands in the final else
                            // branch and shows the empty layout with a reload button.
                            int statusCode = jsonObject.optInt("status");

                            if(statusCode == 200) {

                                JSONArray jsonArray = jsonObject.optJSONArray("shipmentDetails");

                                if(jsonArray.length() != 0) {

                                    List<OPSkuInfo> tempSkuInfos = new ArrayList<OPSkuInfo>();

                                    // Each element becomes one OPSkuInfo. Missing numeric fields
                                    // become 0 and missing strings become empty, as optInt and
                                    // optString return for absent keys. The unit code is replaced
                                    // by its translated label, and the shipment number comes from
                                    // the shipment rather than from the element.
                                    for(int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject skuObject = jsonArray.optJSONObject(i);

                                        OPSkuInfo opSkuInfo = new OPSkuInfo();

                                        opSkuInfo.setSkuId(skuObject.optInt("shipmentDetailId"));
                                        opSkuInfo.setSkuNumber(skuObject.optString("productCd"));
                                        opSkuInfo.setSkuDescription(skuObject.optString("productDesc"));
                                        opSkuInfo.setShipmentId(skuObject.optString("shipmentId"));
                                        opSkuInfo.setSkuUnit(OPSkuProperties.getUomTranslated(getApplicationContext(), skuObject.optString("qtyUom")));
                                        opSkuInfo.setShipmentNumber(shipmentInfo.getShipmentNumber());

                                        // An "ETA" shipment is delivered against the shipped
                                        // quantity, and others against the ordered quantity. The
                                        // original and the updated quantity start equal, so an
                                        // untouched line reports delivered equal to ordered in the
                                        // submitted details.
                                        if(shipmentInfo.getShipmentStatus().equals("ETA")) {
                                            opSkuInfo.setSkuQuantity(skuObject.optInt("shippedQty"));
                                            opSkuInfo.setUpdatedSkuQuantity(skuObject.optInt("shippedQty"));
                                        } else {
                                            opSkuInfo.setSkuQuantity(skuObject.optInt("orderedQty")); // orderedQty
                                            opSkuInfo.setUpdatedSkuQuantity(skuObject.optInt("orderedQty"));
                                        }

                                        tempSkuInfos.add(opSkuInfo);
                                    }

                                    opSkuInfos.addAll(tempSkuInfos);

                                    if(opSkuInfos.size() == 0) {

                                        noSkuLayout.setVisibility(View.VISIBLE);
                                        reloadButton.setVisibility(View.VISIBLE);

                                        adapter.notifyDataSetChanged();

                                        searchLayout.setVisibility(View.GONE);

                                    } else {

                                        // put this into persistent list
                                        persistentSkuList.addAll(opSkuInfos);

                                        adapter.notifyDataSetChanged();

                                        searchLayout.setVisibility(View.VISIBLE);

                                        noSkuLayout.setVisibility(View.GONE);
                                        if(skuListView.getVisibility() == View.GONE)
                                            skuListView.setVisibility(View.VISIBLE);
                                    }

                                    updateSkuCountLabel();

                                    updateSkuRejectedLabel();

                                    updateSkuOverageLabel();

                                    litteraHud.setVisibility(View.GONE);

                                    setInterfaceEnable(true);

                                } else { // in case no SKU assigned to the shipment

                                    noSkuLayout.setVisibility(View.VISIBLE);
                                    reloadButton.setVisibility(View.VISIBLE);
                                    litteraHud.setVisibility(View.GONE);

                                    setInterfaceEnable(true);

                                    searchLayout.setVisibility(View.GONE);

                                }

                                // Re-applies the current search text to the new lines. getFilter
                                // snapshots the master list when called, so this must come after
                                // the list is filled. With an empty field the filter simply shows
                                // every line.
                                adapter.getFilter().filter(searchField.getText());

                            } else if(statusCode == 404) { // not found

                                noSkuLayout.setVisibility(View.VISIBLE);
                                reloadButton.setVisibility(View.VISIBLE);
                                litteraHud.setVisibility(View.GONE);
                                setInterfaceEnable(true);

                                searchLayout.setVisibility(View.GONE);

                            } else if(statusCode == 403) { // session expired

                                noSkuLayout.setVisibility(View.VISIBLE);
                                reloadButton.setVisibility(View.VISIBLE);
                                litteraHud.setVisibility(View.GONE);
                                setInterfaceEnable(true);

                                searchLayout.setVisibility(View.GONE);

                                Utils.showSessionExpiredDialog(SkuListActivity.this);

                            } else {

                                noSkuLayout.setVisibility(View.VISIBLE);
                                reloadButton.setVisibility(View.VISIBLE);
                                litteraHud.setVisibility(View.GONE);
                                setInterfaceEnable(true);

                                searchLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {

                            Toast.makeText(SkuListActivity.this,
                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_parse_data_toast"),
                                Toast.LENGTH_SHORT).show();
                            litteraHud.setVisibility(View.GONE);

                            setInterfaceEnable(true);

                            e.printStackTrace();

                            searchLayout.setVisibility(View.GONE);
                        }

                    }

                } else {

                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    litteraHud.setVisibility(View.GONE);

                    setInterfaceEnable(true);

                    searchLayout.setVisibility(View.GONE);

                }

            }
        });

        mainTask.execute("get_sku_list", shipmentInfo.getId());


    }

    /**
     * True when any master line is marked rejected. onResume uses it to reveal the confirm button,
     * and nothing in this class hides that button again.
     */
    private boolean checkRejectedSku() {

        for(OPSkuInfo s: persistentSkuList) {
            if (s.isRejected()) {
                return true;
            }
        }

        return false;
    }

    // apply filter based on selection from the filter option dialog
    private void applyFilter(Constant.SKU_FILTER filter) {

        // Only the displayed list changes; the master list and the totals stay as they are. Search
        // text still in the field is not re-applied, so the filter result replaces the search
        // result.
        opSkuInfos.clear();
        opSkuInfos.addAll(getFilteredSku(filter));
        adapter.notifyDataSetChanged();

    }

    /**
     * Selects master lines by rejected state, in master order. REJECTED_FILTER keeps rejected
     * lines, UNREJECTED_FILTER keeps the rest, and any other value, including null, keeps all of
     * them.
     */
    private List<OPSkuInfo> getFilteredSku(Constant.SKU_FILTER filter) {

        List<OPSkuInfo> list = new ArrayList<OPSkuInfo>();

        if(filter == Constant.SKU_FILTER.REJECTED_FILTER) {

            for(OPSkuInfo skuInfo: persistentSkuList) {
                if(skuInfo.isRejected()) {
                    list.add(skuInfo);
                }
            }
        } else if(filter == Constant.SKU_FILTER.UNREJECTED_FILTER) {
            for(OPSkuInfo skuInfo: persistentSkuList) {
                if(!skuInfo.isRejected()) {
                    list.add(skuInfo);
                }
            }
        } else { // no filter applied / NO_FILTER
            list.addAll(persistentSkuList);
        }

        return list;

    }

    /**
     * Opens the first photo attached to the line in the image viewer, but only if that file still
     * exists on disk. A recorded path whose file is gone does nothing, while a line with no photos
     * shows a toast.
     */
    private void onAttachmentIconClicked(OPSkuInfo skuInfo, int position) {

        if(skuInfo.getPhotos() != null && skuInfo.getPhotos().size() > 0) {

            File file = new File(skuInfo.getPhotos().get(0));
            
            if(file.exists()) {
                
                Intent intent = new Intent(SkuListActivity.this, DisplayImageActivity.class);
                intent.putExtra("filePath", file.getAbsolutePath());
                startActivity(intent);

                SkuListActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }
        } else {
            Toast.makeText(SkuListActivity.this,
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_photo_to_be_displayed_toast"),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Draws opSkuInfos directly and filters against persistentSkuList. Code that changes
     * opSkuInfos needs to call notifyDataSetChanged afterwards for the rows to follow.
     */
    private class SkuListAdapter extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            return opSkuInfos != null ? opSkuInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return opSkuInfos != null ? opSkuInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ViewHolder tags, so every field is set on each bind, including
         * attachment visibility and the click listener. Otherwise a recycled row would keep the
         * previous line's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            final OPSkuInfo opSkuInfo = opSkuInfos.get(position);

            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sku_list_item_layout, null);

                viewHolder.quantityLabel = (TextView) convertView.findViewById(R.id.sku_qty_label);
                viewHolder.productLabel = (TextView) convertView.findViewById(R.id.sku_product_title);
                viewHolder.skuLabel = (TextView) convertView.findViewById(R.id.sku_num_label);
                viewHolder.unitLabel = (TextView) convertView.findViewById(R.id.sku_unit_label);
                viewHolder.attachmentIcon = (TextAwesome) convertView.findViewById(R.id.attachment_icon);

                viewHolder.actualQtyIcon = (ImageView) convertView.findViewById(R.id.sku_actual_qty_icon);
                viewHolder.actualQtyLabel = (TextView) convertView.findViewById(R.id.sku_actual_qty_label);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.productLabel.setText(opSkuInfo.getSkuDescription());
            viewHolder.skuLabel.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_text"), opSkuInfo.getSkuNumber()));
            viewHolder.quantityLabel.setText(String.valueOf(opSkuInfo.getSkuQuantity()));
            viewHolder.unitLabel.setText(opSkuInfo.getSkuUnit());

            // A rejected line shows its corrected quantity on a highlighted rounded background;
            // any other line shows the ordered quantity on white. A line of 10 corrected to 8
            // reads 10 in the quantity column and a highlighted 8 in the actual column.
            if(opSkuInfo.isRejected()) {
                viewHolder.actualQtyLabel.setText(String.valueOf(opSkuInfo.getUpdatedSkuQuantity()));
                viewHolder.actualQtyLabel.setBackgroundResource(R.drawable.actual_qty_bg_rounded);
                viewHolder.actualQtyLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), com.tortatia.whatsnew.R.color.white));
            } else {
                viewHolder.actualQtyLabel.setText(String.valueOf(opSkuInfo.getSkuQuantity()));
                viewHolder.actualQtyLabel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.tortatia.whatsnew.R.color.white));
                viewHolder.actualQtyLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color333333));
            }

            if(opSkuInfo.getPhotos() != null && opSkuInfo.getPhotos().size() > 0)
                viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.attachmentIcon.setVisibility(View.GONE);

            // Rebound on every call, so a recycled row opens the photo of the line it now shows.
            // opSkuInfo and position are the final copies captured by this listener.
            viewHolder.attachmentIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    onAttachmentIconClicked(opSkuInfo, position);

                }
            });

            return convertView;
        }

        /**
         * Returns a new Filter on each call, with its own copy of the master list taken now, so
         * lines added later are only searched by filters obtained after they were added. Filter
         * runs performFiltering on a worker thread and publishResults on the UI thread, and the
         * list fields are only changed in publishResults.
         */
        @Override
        public Filter getFilter() {

            final List<OPSkuInfo> source = new ArrayList<OPSkuInfo>(persistentSkuList);

            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // With no match, the empty layout appears without its reload button and the
                    // list is hidden, while the displayed list is refilled from the master list. A
                    // later search with matches shows the list again. An empty master list
                    // searched with empty text also lands here.
                    if(results.count == 0) {
                        noSkuLayout.setVisibility(View.VISIBLE);
                        reloadButton.setVisibility(View.GONE);

                        opSkuInfos.clear();
                        opSkuInfos.addAll(persistentSkuList);

                        skuListView.setVisibility(View.GONE);

                        SkuListAdapter.this.notifyDataSetChanged();

                    } else {

                        noSkuLayout.setVisibility(View.GONE);

                        opSkuInfos.clear();

                        // results.values is either the new filtered list or, for empty text, the
                        // master list itself. Clearing opSkuInfos first does not touch either
                        // source.
                        opSkuInfos.addAll((List<OPSkuInfo>) results.values);

                        SkuListAdapter.this.notifyDataSetChanged();

                        if(skuListView.getVisibility() == View.GONE)
                            skuListView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();

                    List<OPSkuInfo> filteredList = new ArrayList<OPSkuInfo>();

                    // Empty or null text returns the whole master list, so clearing the search
                    // shows every line again.
                    if(constraint == null || constraint.length() == 0) {

                        results.values = SkuListActivity.this.persistentSkuList;
                        results.count = SkuListActivity.this.persistentSkuList.size();

                    } else {

                        // Case-insensitive substring match on either the SKU number or the
                        // description, in master order. The text "ab" keeps a line numbered
                        // "XAB-1" and one described as "Tablet", and drops one numbered "CD-2"
                        // described as "Box".
                        for(int i = 0; i < source.size(); i++) {

                            if( source.get(i)
                                    .getSkuNumber()
                                    .toLowerCase()
                                    .contains(constraint.toString().toLowerCase())
                                    ||
                                source.get(i)
                                    .getSkuDescription()
                                    .toLowerCase()
                                    .contains(constraint.toString().toLowerCase())

                                ) {

                                filteredList.add(source.get(i));
                            }
                        }

                        results.count = filteredList.size();
                        results.values = filteredList;

                    }

                    return results;
                }
            };

        }

    }

    /**
     * With no rows laid out the list counts as at the top; otherwise the first child's top edge
     * must sit exactly at 0.
     */
    private boolean listIsAtTop() {
        if(skuListView.getChildCount() == 0) return true;
        return skuListView.getChildAt(0).getTop() == 0;
    }

    /**
     * Any upward scroll asks for the search bar, and onFirstItemShown decides whether it actually
     * appears.
     */
    private void onScrollUp() {

        SkuListActivity.this.onFirstItemShown();

    }

    /**
     * Hides the search bar on any downward scroll; it only comes back through onFirstItemShown.
     */
    private void onScrollDown() {

        if (searchLayout.getVisibility() != View.GONE) {
            searchLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Slides the search bar back in only when it is hidden and the master list holds more than
     * LIST_SIZE_TO_VIEW_SEARCH_FIELD lines. It becomes visible when the animation starts, so it is
     * drawn while sliding rather than appearing at the end.
     */
    private void onFirstItemShown() {

        if (searchLayout.getVisibility() == View.GONE && persistentSkuList.size() > LIST_SIZE_TO_VIEW_SEARCH_FIELD) {

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_from_top_xx);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    searchLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            searchLayout.startAnimation(animation);
        }

    }

    @Override
    public void onBackPressed() {

        proceedBackNavigation();

    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED and none of the
     * edits made here.
     */
    private void proceedBackNavigation() {

        finish();

        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Runs on first show and each time a child activity closes. It reveals the confirm button once
     * any line is rejected, and re-enables the controls disabled before the detail screen or
     * scanner opened.
     */
    @Override
    protected void onResume() {

        if(checkRejectedSku()) {
            confirmPodButton.setVisibility(View.VISIBLE);
        }

        setInterfaceEnable(true);

        Utils.recordScreenViewForFirebaseAnalytics(this, "ePOD 2.0 SKU List", getClass().getSimpleName());

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    private class ViewHolder {
        TextView quantityLabel;
        TextView productLabel;
        TextView skuLabel;
        TextView unitLabel;
        TextAwesome attachmentIcon;

        ImageView actualQtyIcon;
        TextView actualQtyLabel;
    }

    /**
     * Routes button clicks. Back and cancel share the back navigation, and refresh and reload
     * share the list rebuild.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_button:
            case R.id.cancel_button:

                onBackPressed();

                break;

            case R.id.confirm_pod_button:

                setInterfaceEnable(false);

                // Compares as strings: an update count of 14 with the label "14" submits straight
                // away, while "13" asks first in the mismatch dialog. The interface disabled just
                // above comes back through that dialog's cancel button.
                if(String.valueOf(shipmentInfo.getUpdateCount()).equals(skuCountValLabel.getText().toString())) { // sku count sama dengan total unit sku + overage

                    proceedPodSubmission();

                } else {

                    showMismatchConfirmationDialog();

                }

                break;

            case R.id.filter_button:

                // The filter dialog answers under request code 69 with a Constant.SKU_FILTER
                // value, which applyFilter turns into the displayed list.
                Intent optionDialogIntent = new Intent(SkuListActivity.this, OPOptionDialogActivity.class);
                optionDialogIntent.putExtra("extra_option_dialog", "option_sku_filter");
                startActivityForResult(optionDialogIntent, 69);
                SkuListActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);

                break;

            case R.id.qrcode_scanner_btn:

                // The interface stays disabled until the scanner returns. Its result matches none
                // of the numbered branches in onActivityResult and is parsed there by
                // IntentIntegrator.
                setInterfaceEnable(false);

                IntentIntegrator qrIntegrator = new IntentIntegrator(SkuListActivity.this);
                qrIntegrator.setPrompt(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("put_barcode_to_scan_label"));
                qrIntegrator.initiateScan();

                break;

            case R.id.refresh_button:
            case R.id.reload_button:

                // isRefreshing must be set before the field is cleared, because clearing it fires
                // the TextWatcher; with the flag up, the watcher skips filtering the old list. The
                // keyboard is hidden first when a view holds focus.
                isRefreshing = true;

                View currentView = SkuListActivity.this.getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                }

                searchField.setText("");

                noSkuLayout.setVisibility(View.GONE);

                setInterfaceEnable(false);

                setupSkuList();

                break;
            default:
                break;
        }
    }

    /**
     * Hands the edited lines back to the caller instead of submitting. The shipment's update count
     * becomes the current delivered total and its SKU list becomes the master list, then it is
     * returned under "shipment_info" with RESULT_OK. After a confirmed mismatch of 14 expected
     * against 13 counted, the returned update count is 13.
     */
    private void proceedPodSubmission() {

        shipmentInfo.setUpdateCount(getDeliveredSkuCount());

        shipmentInfo.setSkuList(persistentSkuList);

        Intent intent = new Intent();

        intent.putExtra("shipment_info", shipmentInfo);

        setResult(RESULT_OK, intent);

        finish();

        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    /**
     * Asks before confirming a count that differs from the shipment's update count. The message
     * gets the update count first and the delivered total second, with pickup wording for "ETD"
     * shipments. The dialog cannot be dismissed by back or outside taps, so one of its buttons
     * must run: proceed confirms anyway, and cancel re-enables the interface.
     */
    private void showMismatchConfirmationDialog() {

        String title = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("count_mismatch_title");
        String message;

        if(shipmentInfo.getShipmentStatus().equals("ETD")) {
            message = String.format(
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_count_mismatch"),
                    shipmentInfo.getUpdateCount(), // ada di shipmentInfo.getUpdateCount()
                    getDeliveredSkuCount() // sku_count_val_label
            );

        } else {
            message = String.format(
                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("count_mismatch_message"),
                    shipmentInfo.getUpdateCount(), // ada di shipmentInfo.getUpdateCount()
                    getDeliveredSkuCount() // sku_count_val_label
            );
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SkuListActivity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("proceed_button"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                proceedPodSubmission();
            }
        });
        alertDialogBuilder.setNegativeButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {

                setInterfaceEnable(true);

            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Treats a network type of "0" from SystemUtils as offline, and any other value, including
     * null, as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(SkuListActivity.this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Re-enabled first so the controls come back whatever the result, including a cancelled
        // screen.
        setInterfaceEnable(true);

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null) {

            if(requestCode == SKU_UPDATE_REQUEST_CODE) { // dari ExceptionDetailsDialogActivity

                // The detail screen returns the edited line and the master index it was given, and
                // the line replaces that entry. The displayed list is rebuilt from the whole
                // master list, and clearing the search field then re-runs the filter over it
                // through the TextWatcher.
                OPSkuInfo s = data.getParcelableExtra("sku_info");
                int p = data.getIntExtra("sku_position", -1);

                persistentSkuList.set(p, s);

                opSkuInfos.clear();
                opSkuInfos.addAll(persistentSkuList);

                adapter.notifyDataSetChanged();

                searchField.setText("");

                updateSkuCountLabel();
                updateSkuRejectedLabel();
                updateSkuOverageLabel();
            } else if (requestCode == 5) {
                String enteredOtp = "";
                if(shipmentInfo.getOtp().equals("")) {
                    processUpdatePodWithOtp("");
                } else {
                    enteredOtp = data.getStringExtra("pod_confirmation_otp");

                    if(enteredOtp == null || enteredOtp.equals("") || enteredOtp.equalsIgnoreCase("null")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("provide_otp_toast"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    System.out.println("IKT-OTP: " + enteredOtp);

                    if(shipmentInfo.isSignatureEnabled()) {
                        Utils.showSignaturePad(SkuListActivity.this, "", enteredOtp, shipmentInfo.getUpdateCount(), shipmentInfo, null);
                    } else {
                        processUpdatePodWithOtp(enteredOtp);
                    }

                }

            } else if(requestCode == 69) { // filter option dialog response intent

                // A null extra reaches getFilteredSku as null and shows every line.
                applyFilter((Constant.SKU_FILTER) data.getSerializableExtra("opt_intent_result"));

            } else if (requestCode == 34) {

                // Request code 34 returns a signature file path. Compression, and the submission
                // that follows it, start only when the result also carries a non-empty OTP;
                // without one nothing further happens here.
                String signatureFilePath = data.getStringExtra("extra_signature_file_path");
                Log.d(TAG, "onActivityResult: IKT-signatureFilePath: " + signatureFilePath);
                if (signatureFilePath != null) {
                    ImageCompressionAsyncTask compressionAsyncTask = new ImageCompressionAsyncTask(SkuListActivity.this);
                    String otp = data.getStringExtra("pod_confirmation_otp");

                    if(otp != null && !otp.equals("")) {
                        compressionAsyncTask.setOtp(otp);
                        compressionAsyncTask.execute(signatureFilePath);
                    }

                }
            } else { // alur untuk hasil scan QR/Barcode

                // Scan results: a non-empty code is written into the search field, which filters
                // the list through the TextWatcher. The detail screen then opens if a master line
                // has exactly that number, ignoring case.
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if(scanningResult != null) {

                    String code = scanningResult.getContents();

                    if (code != null && !code.equals("")) {

                        searchField.setText(code);

                        checkForSkuNumberAndStartActivity(code);

                    } else {
                        Toast.makeText(getApplicationContext(),
                                       OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_scan_data_received_toast"),
                                       Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_scan_data_received_toast"),
                            Toast.LENGTH_SHORT).show();
                }

            }

        }

        // Handled outside the first block, so it runs after that block. The new line goes to the
        // end of the master list, the totals are recomputed, the current search text is re-applied
        // over the rebuilt list, and the confirm button is shown.
        if(resultCode == RESULT_OK && requestCode == ADD_SKU_CODE) { //dari AddSkuActivity

            OPSkuInfo opSkuInfo = data.getParcelableExtra("sku_info");

            persistentSkuList.add(opSkuInfo);

            opSkuInfos.clear();
            opSkuInfos.addAll(persistentSkuList);

            adapter.notifyDataSetChanged();

            updateSkuCountLabel();
            updateSkuRejectedLabel();
            updateSkuOverageLabel();

            adapter.getFilter().filter(searchField.getText());

            confirmPodButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Shrinks the signature image off the UI thread. Back on the UI thread it registers the result
     * for upload and continues the submission with the OTP set through setOtp, which must be
     * called before execute.
     */
    private class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        private Context context;
        private OPImageUploadingUtils utils;
        private String otp = "";

        public ImageCompressionAsyncTask(Context context) {
            this.context = context;
            utils = new OPImageUploadingUtils(context);
        }

        void setOtp(String otp) {
            this.otp = otp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "IKT-Compressing image..");
        }

        @Override
        protected String doInBackground(String... params) {

            return compressImage(params[0]);
        }

        /**
         * Returns the path of a JPEG scaled to fit 1280 wide by 1024 high, or the source path
         * unchanged. An image quality setting of 100 skips compression, 0 is read as 75, and any
         * other value is used as the JPEG quality. An image whose bounds decode as 0 by 0 is also
         * returned as is.
         */
        public String compressImage(String imageUri) {

            String filePath = getRealPathFromURI(imageUri);
            Bitmap scaledBitmap = null;

            int imgQuality = OPSettingInfo.getImageQuality(getApplicationContext());
            Log.d(TAG, "IKT-imageQuality: " + imgQuality);

            if (imgQuality == 100)
                return filePath;

            int quality = imgQuality;
            if (imgQuality == 0) {
                quality = 75;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 1024x1280

            float maxHeight = 1024.0f;
            float maxWidth = 1280.0f;
            float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

            if (actualHeight != 0 && actualWidth != 0) {

                float imgRatio = actualWidth / actualHeight;

                // Only images beyond either limit are resized, and the aspect ratio is kept. A
                // 2560 by 1024 image is wider than the limit ratio, so its width becomes 1280 and
                // its height 1024 × 0.5 = 512. An 800 by 600 image keeps its size.
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    if (imgRatio < maxRatio) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (imgRatio > maxRatio) {
                        imgRatio = maxWidth / actualWidth;
                        actualHeight = (int) (imgRatio * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;

                    }
                }
            } else {
                return filePath;
            }
//      setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

            options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
//          load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // After the full decode, outWidth and outHeight describe the decoded bitmap, so ratioX
            // and ratioY map it onto the target size. Scaling around the centre, while drawing the
            // bitmap centred on the same point, makes it fill the canvas.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly

            try {
                // EXIF orientations 6, 3 and 8 are rotated by 90, 180 and 270 degrees. Any other
                // value, or a file whose EXIF cannot be read, leaves the bitmap unrotated. A 90 or
                // 270 degree rotation swaps the width and height of the result.
                ExifInterface exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            // The JPEG is written to a new file named by getFilename rather than over the source,
            // using the quality chosen above, for example 75 when the setting is 0.
            String filename = getFilename();
            try {
                out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return filename;

        }

        /**
         * Resolves a string to a file path. When the content resolver returns no cursor, the URI's
         * own path is used; otherwise the DATA column of the first row.
         */
        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            @SuppressWarnings("deprecation")
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }

        /**
         * Builds the output path in a photo folder under external storage, creating the folder
         * when it is absent. The file is named from the current time in milliseconds, as
         * <millis>.jpg.
         */
        public String getFilename() {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
            if (!file.exists()) {
                file.mkdirs();
            }
            String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
            return uriSting;

        }

        /**
         * Registers the compressed image for upload and then submits the shipment update with the
         * stored OTP. Every branch makes the same choice: a picture undo when undo is enabled, an
         * upload queue entry otherwise. The network class and type only affect the diagnostic
         * toast shown when SystemUtils.isUAT is true.
         */
        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);

            if(Utils.isOnline(getApplicationContext())) {

                String networkClass = SystemUtils.getNetworkClass(context);
                String networkType = SystemUtils.getNetworkType(getApplicationContext());

                if (SystemUtils.isUAT(getApplicationContext())) {
                    Toast.makeText(SkuListActivity.this, networkClass + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                }

                if(networkType.equals("2")) {
                    if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(imagePath);
                    } else {
                        createPodQueue(imagePath);
                    }
                } else if ("2G".equals(networkClass)) {
                    if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(imagePath);
                    } else {
                        createPodQueue(imagePath);
                    }
                } else {
                    if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(imagePath);
                    } else {
                        createPodQueue(imagePath);
                    }
                }
            } else {
                if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                    createUndoPodUpload(imagePath);
                } else {
                    createPodQueue(imagePath);
                }
            }

            // Runs after the image is registered, so the picture entry exists before the
            // shipment's status changes locally and the screen finishes.
            processUpdatePodWithOtp(otp);

        }
    }

    /**
     * Chooses how the confirmation leaves the device. Offline, it is queued by addShipmentToQueue.
     * Online with undo enabled, it becomes an undo event: "pickupsku" for "ETD" and "podsku" for
     * "ETA"; a shipment in any other status gets no event and the screen stays open. Online
     * without undo, it is sent at once by submitEPod.
     */
    private void processUpdatePodWithOtp(String otp) {

        if(isOnline()) {
            if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                if (shipmentInfo.getShipmentStatus().equals("ETD")) {
                    createUndoEvent("pickupsku", otp);
                } else if (shipmentInfo.getShipmentStatus().equals("ETA")) {
                    createUndoEvent("podsku", otp);
                }
            } else {
                submitEPod(otp);
            }

        } else {
            addShipmentToQueue(otp);
        }

    }

    /**
     * Asks for the authorised receiver's name before the signature pad. Empty, blank or
     * blacklisted-character input shows a toast, calls Utils.goyangTextField on the field and
     * keeps the dialog open. A valid name is trimmed and passed, with the OTP and the shipment's
     * update count, to Utils.showSignaturePad, after which the dialog closes.
     */
    private void createAutorizedReceiverNameDialog(final String otp) {

        final EditText editText = new EditText(this);
        editText.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        editText.setTextColor(Color.DKGRAY);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editText);

        SweetAlertDialog sweetDialog = new SweetAlertDialog(SkuListActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name"))
                .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"))
                .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        if(TextUtils.isEmpty(editText.getText())) {

                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"),
                                    Toast.LENGTH_SHORT).show();

                            Utils.goyangTextField(editText);

                        } else if(editText.getText().toString().trim().equals("")) {

                            Toast.makeText(getApplicationContext(),
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"),
                                    Toast.LENGTH_SHORT).show();

                            Utils.goyangTextField(editText);

                        } else {

                            if(Utils.containsBlackListChar(editText.getText().toString())) {

                                Toast.makeText(getApplicationContext(),
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_name_toast"),
                                        Toast.LENGTH_SHORT).show();

                                Utils.goyangTextField(editText);

                            } else {

                                Utils.showSignaturePad(SkuListActivity.this,
                                        editText.getText().toString().trim(),
                                        otp, // the otp
                                        shipmentInfo.getUpdateCount(),
                                        shipmentInfo,
                                        null // shipmentTask
                                );

                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }
                    }
                });

        sweetDialog.setCustomView(linearLayout);

        sweetDialog.show();

    }

    /**
     * Finds the first master line whose SKU number equals the scanned code, ignoring case, and
     * opens the detail screen with its master index, as a row tap does. With no match nothing
     * opens, and only the search filter from the scan remains.
     */
    private void checkForSkuNumberAndStartActivity(String skuNumber) {

        boolean wasFound = false;
        OPSkuInfo skuInfo = null;
        int index = -1;

        for(int i = 0; i < persistentSkuList.size(); i++) {
            OPSkuInfo sku = persistentSkuList.get(i);
            if(sku.getSkuNumber().equalsIgnoreCase(skuNumber)) {
                skuInfo = persistentSkuList.get(i);
                index = i;
                wasFound = true;
                break;
            }
        }

        if(wasFound) {

            Intent intent = new Intent(SkuListActivity.this, ExceptionDetailsDialogActivity.class);
            intent.putExtra("sku_info", skuInfo);
            intent.putExtra("sku_position", index);
            intent.putExtra("shipment_info", shipmentInfo);

            startActivityForResult(intent, SKU_UPDATE_REQUEST_CODE);

            SkuListActivity.this.overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
        }

    }

    private String createShipmentDetailsFromSku() {

        StringBuilder builder = new StringBuilder("\"shipmentDetails\":[");

        for (int i = 0; i < persistentSkuList.size(); i++) {

            String conditionText = "";

            OPSkuInfo skuInfo = persistentSkuList.get(i);

            int damagedQuantity = skuInfo.getRejectedSkuQuantity();
            int deliveredQuantity = skuInfo.getUpdatedSkuQuantity();

            int orderedQuantity = skuInfo.getSkuQuantity();

            if(deliveredQuantity == orderedQuantity) {
                conditionText = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("good_text");
            } else {
                conditionText = String.format(
                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("damaged_text"),
                        damagedQuantity);
            }

            builder.append("{\"orderedQty\":")
                    .append(String.valueOf(orderedQuantity))
                    .append(",\"deliveredQty\":")
                    .append(String.valueOf(deliveredQuantity))
                    .append(",\"damagedQty\":")
                    .append(String.valueOf(damagedQuantity))
                    .append(",\"deliveredCondition\":\"")
                    .append(
                            skuInfo.getReasonCode() == null || skuInfo.getReasonCode().equals("")?
                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("good_text") : skuInfo.getReasonCode()
                    )
                    .append("\",\"shipmentDetailId\":")
                    .append(String.valueOf(skuInfo.getSkuId()))
                    .append("}");

            // Commas go only between entries, so the last entry is followed directly by the
            // closing bracket.
            if (i != persistentSkuList.size() - 1)
                builder.append(",");

        }

        return builder
                .append("]")
                .toString();

    }

    /**
     * Produces the same per-line values as createShipmentDetailsFromSku, but as objects for the
     * undo payloads. Ordered comes from the original quantity, delivered from the updated quantity
     * and damaged from the rejected quantity; the condition is the reason code or the localized
     * good text.
     */
    private List<OPDeliveryInfo.ShipmentDetail> getShipmentDetails() {

        List<OPDeliveryInfo.ShipmentDetail> shipmentDetails = new ArrayList<OPDeliveryInfo.ShipmentDetail>();

        for (int i = 0; i < persistentSkuList.size(); i++) {

            OPSkuInfo skuInfo = persistentSkuList.get(i);

            int deliveredQuantity = skuInfo.getUpdatedSkuQuantity();
            int damagedQuantity = skuInfo.getRejectedSkuQuantity();
            int orderedQuantity = skuInfo.getSkuQuantity();
            String conditionText = skuInfo.getReasonCode() == null || skuInfo.getReasonCode().equals("") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("good_text") : skuInfo.getReasonCode();

            OPDeliveryInfo.ShipmentDetail detail = new OPDeliveryInfo.ShipmentDetail(
                    orderedQuantity, deliveredQuantity, damagedQuantity, conditionText, skuInfo.getSkuId()
            );

            shipmentDetails.add(detail);

        }

        return shipmentDetails;

    }

    /**
     * Sends the confirmation right away, with the hud shown and the interface disabled until the
     * reply. A null or "timeout" reply falls back to addShipmentToQueue, which records the update
     * offline and finishes. Status 202 marks the shipment locally and finishes with a reload
     * broadcast. 409 and 404 are reported as a status change and also finish. 400, 403, 405 and
     * any other status keep the screen open with a message.
     */
    private void submitEPod(final String otp) {

        litteraHud.setVisibility(View.VISIBLE);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submitting_pod_label"));

        setInterfaceEnable(false);

        MainTask mainTask = new MainTask(SkuListActivity.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {

                System.out.println("IKT-submit-result: " + result);

                litteraHud.hide();

                if(result != null) {

                    if (result.equals("timeout")) {

                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();

                        addShipmentToQueue(otp);

                        setInterfaceEnable(true);

                    } else {

                        try {

                            JSONObject jsonObject = new JSONObject(result);

                            String statusCode = jsonObject.optString("status");

                            // "status" is read as a string here, unlike getSkuList, which reads it
                            // as an int, so the codes are compared as text.
                            if ("202".equals(statusCode)) {

                                // change local status here immediately
                                if(shipmentInfo.getShipmentStatus().equals("ETD")) { // change to ETA locally
                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "ETA");
                                } else if(shipmentInfo.getShipmentStatus().equals("ETA")) { // change to DELIVERED locally
                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");

                                    int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
                                    OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numDeliveredShipment + 1);
                                }

                                // The tab index uses the status held in shipmentInfo, not the
                                // status just written to the database, so "ETA" here means the
                                // shipment was just delivered. "ETA" selects 2, or 3 when
                                // undeliverable shipments exist and the undelivered tab is shown,
                                // and it marks the reward. "ETD" selects 1. "DELIVERED" selects 2
                                // or 3 the same way, without reward. Anything else selects 0.
                                boolean isRewarded = false;
                                int index = 3;

                                if("ETA".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 2;
                                    isRewarded = true;
                                    if(OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if(OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            index = 3;
                                        }
                                    } else {
                                        index = 2;
                                    }
                                } else if("ETD".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 1;
                                } else if("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 2;
                                    if(OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if(OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            index = 3;
                                        }
                                    } else {
                                        index = 2;
                                    }
                                } else {
                                    index = 0;
                                }

                                Toast.makeText(SkuListActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_successfully_saved"),
                                        Toast.LENGTH_SHORT).show();

                                sendReloadDataBroadcast(index, true, isRewarded);

                                finish();

                                overridePendingTransition(R.anim.normal, R.anim.topin);

                            } else if ("409".equals(statusCode)) { //409

                                Toast.makeText(SkuListActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();

                                // After a 409 the tab follows the status held before submission.
                                // "ETA" selects 1 and "ETD" selects 0. "DELIVERED" selects 2, or 3
                                // when undeliverable shipments exist and the undelivered tab is
                                // shown. Anything else selects 0. No reward is marked.
                                int index = 3;

                                if("ETA".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 1;
                                } else if("ETD".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 0;
                                } else if("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {
                                    index = 2;
                                    if(OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if(OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            index = 3;
                                        }
                                    } else {
                                        index = 2;
                                    }
                                } else {
                                    index = 0;
                                }

                                sendReloadDataBroadcast(index, true, false);

                                finish();

                                overridePendingTransition(R.anim.normal, R.anim.topin);

                            } else if ("400".equals(statusCode)) {

                                setInterfaceEnable(true);

                                Toast.makeText(SkuListActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_otp_toast"), Toast.LENGTH_SHORT).show();

                            } else if ("403".equals(statusCode)) {
                                setInterfaceEnable(true);
                                Utils.showSessionExpiredDialog(SkuListActivity.this);
                            } else if ("404".equals(statusCode)) {  // 404

                                // A 404 uses the same tab mapping as 409, shows the same
                                // status-changed toast and also finishes.
                                int index = 3;

                                if ("ETA".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan ETA
                                    index = 1;
                                } else if ("ETD".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan ETD
                                    index = 0;
                                } else if ("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan DELIVERED
                                    index = 2;
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            index = 3;
                                        }
                                    } else {
                                        index = 2;
                                    }
                                } else {
                                    index = 0;
                                }


                                sendReloadDataBroadcast(index, true, false);

                                Toast.makeText(SkuListActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();

                                finish();

                                overridePendingTransition(R.anim.normal, R.anim.topin);

                            } else if ("405".equals(statusCode)) {

                                setInterfaceEnable(true);

                                Toast.makeText(SkuListActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("invalid_operation_toast"),
                                        Toast.LENGTH_SHORT).show();

                            } else {

                                setInterfaceEnable(true);

                                Toast.makeText(SkuListActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                                        Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {

                            setInterfaceEnable(true);

                            Toast.makeText(SkuListActivity.this,
                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cannot_parse_data_toast"),
                                    Toast.LENGTH_SHORT).show();

                            litteraHud.setVisibility(View.GONE);

                            e.printStackTrace();

                        }

                    }

                } else {
                    setInterfaceEnable(true);

                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();

                    addShipmentToQueue(otp);
                }

            }
        });

        // The position sent is the latest fix when one has arrived, else the last saved
        // coordinates.
        String lat = "";
        String lon = "";

        if(mLocation != null) {
            lat = String.valueOf(mLocation.getLatitude());
            lon = String.valueOf(mLocation.getLongitude());
        } else {
            lat = OPSettingInfo.getLatitude(getApplicationContext());
            lon = OPSettingInfo.getLongitude(getApplicationContext());
        }

        // Pickup and delivery requests take the same arguments in the same order: shipment id,
        // number, an empty value, the update count as text, another empty value, recipient name,
        // latitude, longitude, OTP and the shipmentDetails fragment.
        if("ETD".equals(shipmentInfo.getShipmentStatus())) { // ETD -> ETA
            mainTask.execute("epod_2_submit_pickup",
                    shipmentInfo.getId(),
                    shipmentInfo.getShipmentNumber(),    // get from shipment number
                    "",
                    String.valueOf(shipmentInfo.getUpdateCount()), // get from the saved epod
                    "",
                    shipmentInfo.getRecipientName(), // get from the saved epod
                    lat,        // get current position for every submit
                    lon,        // get current position for every submit
                    otp,         // get from saved info
                    createShipmentDetailsFromSku()
            );
        } else {
            mainTask.execute("epod_2_submit_delivery",
                    shipmentInfo.getId(),
                    shipmentInfo.getShipmentNumber(),    // get from shipment number
                    "",
                    String.valueOf(shipmentInfo.getUpdateCount()), // get from the saved epod
                    "",
                    shipmentInfo.getRecipientName(), // get from the saved epod
                    lat,        // get current position for every submit
                    lon,        // get current position for every submit
                    otp,         // get from saved info
                    createShipmentDetailsFromSku()
            );
        }

    }

    /**
     * Records the confirmation as an undo entry instead of sending it now. The event carries the
     * user token, the update count, a local ISO timestamp with the UTC offset appended, the
     * position, recipient name, OTP, shipment reference and per-line details. It is stored with a
     * PUT to the shipment's receiving URL and status "new". The shipment is copied through a Gson
     * round trip, so the stored entry holds its own object rather than the activity's. Event types
     * other than "pickupsku" and "podsku" record nothing.
     */
    private void createUndoEvent(String eventType, String otp) {

        String lat = "";
        String lon = "";

        if(mLocation != null) {
            lat = String.valueOf(mLocation.getLatitude());
            lon = String.valueOf(mLocation.getLongitude());
        } else {
            lat = OPSettingInfo.getLatitude(getApplicationContext());
            lon = OPSettingInfo.getLongitude(getApplicationContext());
        }

        Gson gson = new Gson();

        if(eventType.equals("pickupsku")) {

            Date currentDate = new Date();

            String timeStampFormat = "yyyy-MM-dd HH:mm:ss";
            String isoTimeStampFormat = "yyyy-MM-dd'T'HH:mm:ss";

            SimpleDateFormat timestamp = new SimpleDateFormat(timeStampFormat, Locale.getDefault());

            SimpleDateFormat isoTimeStamp = new SimpleDateFormat(isoTimeStampFormat, Locale.getDefault());
            String isoDate = isoTimeStamp.format(currentDate) + Utils.getCurrentUtcOffsetString();

            String simpleDate = timestamp.format(currentDate);

            OPPickupInfo opPickupInfo = new OPPickupInfo(
                    OPUserInfo.getToken(getApplicationContext()),
                    "pickupsku",
                    String.valueOf(shipmentInfo.getUpdateCount()),
                    isoDate,
                    lat,
                    lon,
                    shipmentInfo.getRecipientName(),
                    "",
                    otp,
                    new OPPickupInfo.Shipment(shipmentInfo.getId(), shipmentInfo.getShipmentNumber()),
                    getShipmentDetails()
            );

            String entity = opPickupInfo.toJson();

            Log.d(TAG, "createUndoEvent: IKT-undo-entity: " + entity);

            String url = Api.getApiUrl(getApplicationContext()) + "/delivery/receiving/" + shipmentInfo.getId();

            Log.d(TAG, "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoInfo = new OPUndoInfo();
            undoInfo.setShipmentId(shipmentInfo.getId());
            undoInfo.setEventType(eventType); // pickupsku
            undoInfo.setCreatedDate(simpleDate);
            undoInfo.setUpdatedDate(simpleDate);
            undoInfo.setStatus("new");
            undoInfo.setEntity(entity);
            undoInfo.setUrl(url);
            undoInfo.setMethod("PUT");
            undoInfo.setShipmentInfo(gson.fromJson(gson.toJson(shipmentInfo), ShipmentInfo.class));

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);

            // Finishes the same way as a direct 202 submission: local status, counters, toast,
            // reload broadcast.
            handleBackOnUpdate();

        } else if(eventType.equals("podsku")) {

            Date currentDate = new Date();

            String timeStampFormat = "yyyy-MM-dd HH:mm:ss";
            String isoTimeStampFormat = "yyyy-MM-dd'T'HH:mm:ss";

            SimpleDateFormat timestamp = new SimpleDateFormat(timeStampFormat, Locale.getDefault());

            SimpleDateFormat isoTimeStamp = new SimpleDateFormat(isoTimeStampFormat, Locale.getDefault());
            String isoDate = isoTimeStamp.format(currentDate) + Utils.getCurrentUtcOffsetString();

            String simpleDate = timestamp.format(currentDate);

            OPDeliveryInfo opDeliveryInfo = new OPDeliveryInfo(
                    OPUserInfo.getToken(getApplicationContext()),
                    "podsku",
                    String.valueOf(shipmentInfo.getUpdateCount()),
                    isoDate,
                    lat,
                    lon,
                    shipmentInfo.getRecipientName(),
                    "",
                    otp,
                    new OPDeliveryInfo.Shipment(shipmentInfo.getId(), shipmentInfo.getShipmentNumber()),
                    getShipmentDetails()
            );

            String entity = opDeliveryInfo.toJson();

            Log.d(TAG, "createUndoEvent: IKT-undo-entity: " + entity);

            String url = Api.getApiUrl(getApplicationContext()) + "/delivery/receiving/" + shipmentInfo.getId();

            Log.d(TAG, "createUndoEvent: IKT-undo-url: " + url);

            OPUndoInfo undoInfo = new OPUndoInfo();
            undoInfo.setShipmentId(shipmentInfo.getId());
            undoInfo.setEventType(eventType); // podsku
            undoInfo.setCreatedDate(simpleDate);
            undoInfo.setUpdatedDate(simpleDate);
            undoInfo.setStatus("new");
            undoInfo.setEntity(entity);
            undoInfo.setUrl(url);
            undoInfo.setMethod("PUT");
            undoInfo.setShipmentInfo(gson.fromJson(gson.toJson(shipmentInfo), ShipmentInfo.class));

            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);

            handleBackOnUpdate();

        }

    }

    /**
     * Applies a confirmation locally and leaves. "ETD" becomes "ETA", and "ETA" becomes
     * "DELIVERED" and raises the delivered-shipment counter by one. The broadcast tab index is
     * then chosen from the status held in shipmentInfo, with the same rules as the 202 branch of
     * submitEPod, and only an "ETA" shipment marks the reward.
     */
    private void handleBackOnUpdate() {

        if(shipmentInfo.getShipmentStatus().equals("ETD")) { // change to ETA locally
            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "ETA");
        } else if(shipmentInfo.getShipmentStatus().equals("ETA")) { // change to DELIVERED locally
            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");

            int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
            OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numDeliveredShipment + 1);
        }

        boolean isRewarded = false;
        int index = 3;

        if("ETA".equals(shipmentInfo.getShipmentStatus())) {
            index = 2;
            isRewarded = true;
            if(OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if(OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    index = 3;
                }
            } else {
                index = 2;
            }
        } else if("ETD".equals(shipmentInfo.getShipmentStatus())) {
            index = 1;
        } else if("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {
            index = 2;
            if(OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if(OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    index = 3;
                }
            } else {
                index = 2;
            }
        } else {
            index = 0;
        }

        Toast.makeText(SkuListActivity.this,
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_successfully_saved"),
                Toast.LENGTH_SHORT).show();

        sendReloadDataBroadcast(index, true, isRewarded);

        finish();

        overridePendingTransition(R.anim.normal, R.anim.topin);

    }

    /**
     * Stores the confirmation in the local queue when it cannot be sent now. The timestamp is
     * local time with the space replaced by "T" and the UTC offset appended. An "ETD" shipment is
     * queued as a pickup and set to "ETA". Every other shipment is queued as a delivery, and only
     * an "ETA" one is set to "DELIVERED" with the delivered counter raised. The screen then
     * broadcasts a reload and finishes.
     */
    private void addShipmentToQueue(String otp) {

        String latitude = "";
        String longitude = "";

        if(mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        } else {
            latitude = OPSettingInfo.getLatitude(getApplicationContext());
            longitude = OPSettingInfo.getLongitude(getApplicationContext());
        }

        // No Locale is passed, so the platform default locale formats the date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(new Date());
        date = date.replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString();

        if("ETD".equals(shipmentInfo.getShipmentStatus())) { // ETD -> ETA change local status immediately

            OPDatabaseHandler.getInstance(getApplicationContext()).createSkuPickupQueue(
                    shipmentInfo.getId(),
                    shipmentInfo.getShipmentNumber(),
                    date,
                    String.valueOf(shipmentInfo.getUpdateCount()),
                    "",
                    shipmentInfo.getRecipientName(),
                    latitude,
                    longitude,
                    otp,
                    createShipmentDetailsFromSku()
            );

            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "ETA");

        } else {

            OPDatabaseHandler.getInstance(getApplicationContext()).createSkuDeliveryQueue(
                    shipmentInfo.getId(),
                    shipmentInfo.getShipmentNumber(),
                    date,
                    String.valueOf(shipmentInfo.getUpdateCount()),
                    "",
                    shipmentInfo.getRecipientName(),
                    latitude,
                    longitude,
                    otp,
                    createShipmentDetailsFromSku()
            );

            if("ETA".equals(shipmentInfo.getShipmentStatus())) { // change local status immediately
                OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");

                int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
                OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numDeliveredShipment + 1);
            }

        }

        Toast.makeText(SkuListActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();

        // Same tab and reward rules as handleBackOnUpdate, read from the status held in
        // shipmentInfo.
        int index = 3;

        boolean isRewarded = false;

        if("ETA".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan ETA
            index = 2;
            isRewarded = true;
            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {  // apakah terdapat pesanan Gagal >= 1
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {  // apakah tab gagal di show?
                    index = 3;
                }
            } else {
                index = 2;
            }
        } else if("ETD".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan ETD
            index = 1;
        } else if("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {  // status pesanan DELIVERED
            index = 2;
            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    index = 3;
                }
            } else {
                index = 2;
            }
        } else {
            index = 0;
        }

        sendReloadDataBroadcast(index, true, isRewarded);

        finish();

        overridePendingTransition(R.anim.normal, R.anim.topin);

    }

    /**
     * Tells reload listeners which tab to select and whether to refresh. A rewarded confirmation
     * first clears the "reward animation played" setting. The broadcast carries selected_fragment,
     * is_rewarded and need_refresh, and every call in this class passes true for refresh.
     */
    private void sendReloadDataBroadcast(int selectedFragmentIndex, boolean refresh, boolean isRewarded) {

        if(isRewarded) {
            OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), false);
        }

        // Broadcast new data to the reload listeners
        Intent intent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        intent.putExtra("selected_fragment", selectedFragmentIndex);
        intent.putExtra("is_rewarded", isRewarded);
        intent.putExtra("need_refresh", refresh);
        sendBroadcast(intent);

    }

    /**
     * Registers the signature picture with OPUndoManager as a picture undo for this shipment,
     * labelled "Signature" and stamped with local time in the "yyyy-MM-dd HH:mm:ss" form.
     */
    private void createUndoPodUpload(String filePath) {

        Date currentDate = new Date();
        String timeStampFormat = "yyyy-MM-dd HH:mm:ss";
        String isoTimeStampFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        SimpleDateFormat timestamp = new SimpleDateFormat(timeStampFormat, Locale.getDefault());

        SimpleDateFormat isoTimeStamp = new SimpleDateFormat(isoTimeStampFormat, Locale.getDefault());
        String isoDate = isoTimeStamp.format(currentDate);

        String simpleDate = timestamp.format(currentDate);

        OPUndoPicInfo picInfo = new OPUndoPicInfo(
                shipmentInfo.getId(),
                filePath,
                shipmentInfo.getShipmentNumber(),
                "Signature",
                simpleDate
        );

        OPUndoManager.getInstance().createPicUndo(getApplicationContext(), picInfo);

    }

    /**
     * Queues the signature picture for upload to the shipment's upload URL. The entry starts as
     * "unprocessed", with matching created and updated timestamps in local time, and store saves
     * it.
     */
    private void createPodQueue(String path) {

        Date d = new Date();

        String userDate = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(userDate, Locale.getDefault());

        String date = sdf.format(d);

        String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/" + shipmentInfo.getId() + "/upload/";

        OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();

        ePodQueueInfo.setShipmentId(shipmentInfo.getId());
        ePodQueueInfo.setShipmentNumber(shipmentInfo.getShipmentNumber());

        ePodQueueInfo.setShipmentStatus("Signature");

        ePodQueueInfo.setQueueStatus("unprocessed"); //set initial status to unprocessed
        ePodQueueInfo.setPath(path); //path to the actual picture

        ePodQueueInfo.setUrl(url);

        ePodQueueInfo.setCreatedDate(date);
        ePodQueueInfo.setUpdatedDate(date);

        ePodQueueInfo.store(getApplicationContext());
    }

    /**
     * Keeps the newest fix for the next submission; nothing is sent when it arrives.
     */
    @Override
    public void onNewLocationUpdate(Location location) {

        // source for latest location
        mLocation = location;

        System.out.println("IKT-mlocation-lat: " + mLocation.getLatitude());
        System.out.println("IKT-mlocation-lon: " + mLocation.getLongitude());

    }
}
