/*
 * Runs a small list dialog that lets the user pick one item and returns it to the calling screen
 * as an activity result. The intent extra "reason_code_dialog_type" chooses what is listed: SKU
 * reason codes, expense types, currencies, shipments, or, for any other value, delivery reason
 * codes. onCreate finds the views and then calls setupListView, which sets the titles, the adapter
 * and the tap handlers for the chosen mode. In shipment mode, the ShipmentInfo objects in
 * shipmentInfoList hold the selection state. The adapter, the tap handlers and the Select button's
 * onClick all share that list.
 */
package com.zalritra.epod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ReviewPodActivity;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPShipmentJsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ReasonCodeDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Title text; setupListView fills it per mode, and onCreate then gives it the bold font.
     */
    private TextView reasonCodeTitle;
    /**
     * Subtitle text; in multi-select shipment mode it also acts as a "select all" control.
     */
    private TextView reasonCodeLabel;
    private ListView reasonListView;
    private Button selectButton;
    /**
     * Set from the intent in onCreate. Each string comparison in onCreate and setupListView
     * assumes the caller supplied this extra.
     */
    private String dialogType = "";
    /**
     * Filled only in the editable shipment-number mode. Each ShipmentInfo carries its own selected
     * flag, so the adapter, the row taps, the subtitle tap and the Select button all read and
     * write the same state.
     */
    private List<ShipmentInfo> shipmentInfoList;
    /**
     * When true, a row tap clears every other selection, so at most one shipment stays selected.
     */
    private boolean singleShipmentSelect = false;
    /**
     * Bar holding the Select button. It is shown only in shipment-number mode, and some branches
     * of setupListView hide it again.
     */
    private LinearLayout buttonLayout;
    /**
     * Shown in place of the list when there are no shipments to display.
     */
    private TextView noContentLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, which is why requestWindowFeature
        // comes first.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reason_code_dialog);

        // The font is loaded from the app assets on each create and is applied only after
        // setupListView has set the texts.
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // Only the presence of this extra matters; its value is never read.
        singleShipmentSelect = getIntent().hasExtra("singleShipmentSelect");
        dialogType = getIntent().getStringExtra("reason_code_dialog_type");

        reasonCodeTitle = (TextView) findViewById(R.id.reason_code_title);
        reasonCodeLabel = (TextView) findViewById(R.id.reason_code_label);
        reasonListView = (ListView) findViewById(R.id.reason_list_view);
        selectButton = (Button) findViewById(R.id.select_button);
        noContentLabel = (TextView) findViewById(R.id.no_content_label);
        // The label starts hidden. Only the shipment branches of setupListView show it, and only
        // when their list turns out empty.
        noContentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_no_delivered_shipment_label"));
        noContentLabel.setVisibility(View.GONE);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_assignment_layout);

        // The Select button is needed only where several shipments can be toggled before
        // confirming. The other modes return a result as soon as a row is tapped.
        if(dialogType.equals("reason_code_dialog_type_expense_shipment_num")) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        selectButton.setOnClickListener(this);
        selectButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_button"));

        // The window is set up after this call, so the mode-specific texts are already in place
        // when the typeface is applied.
        setupListView();

        reasonCodeTitle.setTypeface(fontBold);
        selectButton.setTypeface(fontBold);

        // setStatusBarColor exists only from API 21, and it takes effect only when the window
        // draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Draw system bar backgrounds so the status bar color applies
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the screen view on every resume, not only on first creation.
        Utils.recordScreenViewForFirebaseAnalytics(this, "ePOD 2.0 POD Reason Code Dialog", this.getClass().getSimpleName());
    }

    /**
     * Sets up the list for the current dialogType through an if/else chain on fixed strings; an
     * unmatched type falls through to the default reason-code list. Every branch sets the title
     * and subtitle and installs an adapter and an item-click listener. Most listeners return the
     * tapped value through setResult and finish. The shipment-number branch instead either opens a
     * detail screen or toggles selections that the Select button later returns.
     */
    private void setupListView() {
        if(dialogType.equals("reason_code_dialog_type_sku")) {
            reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_title_label"));
            reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_label"));
            // set reason codes to adapter
            final List<String> reasonCodes = Utils.getReasonCode(getApplicationContext());
            // Each reason-code string is shown in the text1 view of simple_list_item. The list
            // position maps straight back into reasonCodes.
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, reasonCodes);
            reasonListView.setAdapter(adapter);
            reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent resultIntent = new Intent();
                    // The result carries the tapped code under "reasonCode". The slide-out
                    // animation is set after finish so that it applies to this dialog's exit.
                    resultIntent.putExtra("reasonCode", reasonCodes.get(position));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
            });
        } else if(dialogType.equals("reason_code_dialog_type_expense")) {
            reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_type_dialog_title"));
            reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_type_dialog_subtitle"));

            // Each map is expected to hold a "desc" entry to display and a "name" entry to return.
            final List<Map<String, String>> expenseType = Utils.getExpenseType(getApplicationContext());

            // The descriptions are copied in the same order as expenseType, so a tapped position
            // indexes both lists alike. With [{name:A, desc:a}, {name:B, desc:b}], tapping row 1
            // shows "b" and returns "B".
            final List<String> expenseDescriptions = new ArrayList<>();
            for (Map<String, String> map : expenseType) {
                expenseDescriptions.add(map.get("desc"));
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, expenseDescriptions);
            reasonListView.setAdapter(adapter);
            reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent resultIntent = new Intent();
                    // The result returns the "name" of the tapped type, not the description that
                    // was shown.
                    resultIntent.putExtra("expenseType", expenseType.get(position).get("name"));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
            });
        } else if(dialogType.equals("reason_code_dialog_type_currency")) {
            reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("currency_dialog_title"));
            reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("currency_dialog_subtitle"));

            // Each currency entry is one string with a colon between its two parts. Both the row
            // view and the click handler depend on that format.
            final List<String> currencies = Utils.getCurrencyList(getApplicationContext());

            // A custom adapter is needed because each currency row fills two text views, which
            // ArrayAdapter cannot do.
            BaseAdapter adapter = new BaseAdapter() {


                @Override
                public int getCount() {
                    return currencies.size();
                }

                @Override
                public Object getItem(int i) {
                    return currencies.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder viewHolder;
                    View rowView = convertView;
                    // A new row is inflated only when the list has no recycled view to reuse. The
                    // holder kept in the tag avoids repeated findViewById calls on recycled rows.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        rowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_list_item_2, null);
                        viewHolder.text1 = (TextView) rowView.findViewById(R.id.text1);
                        viewHolder.text2 = (TextView) rowView.findViewById(androidx.media.R.id.text2);
                        rowView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    // Pattern.quote makes the colon match literally. An entry "X:Y" puts "X" in
                    // text1 and "Y" in text2. An entry without a colon has no values[1], so it
                    // would throw here.
                    String[] values = currencies.get(position).split(Pattern.quote(":"));
                    viewHolder.text1.setText(values[0]);
                    viewHolder.text2.setText(values[1]);

                    return rowView;
                }
            };

            reasonListView.setAdapter(adapter);
            reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent resultIntent = new Intent();
                    // Only the part before the first colon is returned, so for "X:Y" the caller
                    // receives "X".
                    resultIntent.putExtra("expenseCurrency", currencies.get(position).split(Pattern.quote(":"))[0]);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
            });
        } else if (dialogType.equals("reason_code_dialog_type_expense_shipment_num")){
            // caller decides between chat selection and expense selection further down.
            // whereClause is passed unchanged to the database query that loads the shipments.
            final String caller = getIntent().getStringExtra("callerActivity");
            String whereClause = getIntent().getStringExtra("whereClause");

            /*set title and subtitle */
            if(getIntent().hasExtra("readOnly")){
                // Read-only mode lists the shipment numbers already stored on an expense. A tap
                // here opens that shipment's details instead of toggling a selection.
                OPExpenseInfo expenseInfo = getIntent().getParcelableExtra("expense_info");
                reasonCodeTitle.setText(expenseInfo!=null ? expenseInfo.getType() :"");
                reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("tap_to_view_detail_label"));

                // A missing expense and an expense without shipment numbers end up the same way:
                // both show the empty label.
                final List<String> shipmentNumberList = expenseInfo != null ? expenseInfo.getShipmentNumList() : null;

                if(shipmentNumberList == null || shipmentNumberList.size() == 0) {
                    noContentLabel.setVisibility(View.VISIBLE);
                    reasonListView.setVisibility(View.GONE);
                } else {

                    BaseAdapter adapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return shipmentNumberList.size();
                        }

                        @Override
                        public Object getItem(int i) {
                            return shipmentNumberList.get(i);
                        }

                        @Override
                        public long getItemId(int i) {
                            return i;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolderCheck viewHolder;
                            View rowView = convertView;
                            if (convertView == null) {
                                viewHolder = new ViewHolderCheck();
                                rowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_list_item_3, null);
                                viewHolder.text1 = (TextView) rowView.findViewById(R.id.text1);
                                viewHolder.checkBox = (ImageView) rowView.findViewById(androidx.appcompat.R.id.checkbox);
                                rowView.setTag(viewHolder);
                            } else {
                                viewHolder = (ViewHolderCheck) convertView.getTag();
                            }

                            viewHolder.text1.setText(shipmentNumberList.get(position));
                            // The check image is hidden because nothing can be selected in
                            // read-only mode.
                            viewHolder.checkBox.setVisibility(View.GONE);

                            return rowView;
                        }
                    };

                    reasonListView.setAdapter(adapter);
                    // The list is re-enabled here because the tap handler disables it.
                    reasonListView.setEnabled(true);
                    // The Select button has no role here, so the bar that onCreate showed is
                    // hidden again.
                    buttonLayout.setVisibility(View.GONE);

                    reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Disabling the list stops further taps while the lookup and
                            // navigation for this one are in progress.
                            reasonListView.setEnabled(false);

                            // The query is the shipment number with a "search!" prefix; shipment
                            // number SN1 gives "search!SN1". The remaining arguments are passed as
                            // fixed values.
                            String searchQuery = "search!" + shipmentNumberList.get(position);
                            String direction = "";
                            String status = "";

                            OPDatabaseHandler db = OPDatabaseHandler.getInstance(getContext());
                            String jsonString = db.getShipmentList(getContext(), "1", "5", searchQuery, direction, true, status).toString();

                            System.out.println("IKT-jsonArrayString-load-ExpenseDetails: "+ jsonString);

                            JSONArray arrays;
                            try {
                                arrays = new JSONArray(jsonString);
                                System.out.println("IKT-arrays.length(): "+ arrays.length());
                                // Three failures end the same way, with a toast and the dialog
                                // closing without a result: an empty result array, a null parse
                                // result, and any exception.
                                if(arrays.length() > 0) {
                                    OPShipmentJsonParser shipmentParser = new OPShipmentJsonParser();
                                    shipmentParser.setFragment(false);
                                    List<Object> shipmentResult = shipmentParser.parseResult(getApplicationContext(), arrays);
                                    if (shipmentResult != null) {
                                        // Only the first parsed shipment is used, even when the
                                        // search matched more than one.
                                        ShipmentInfo shipmentInfo = (ShipmentInfo) shipmentResult.get(0);
                                        if (OPSettingInfo.isCountryStored(getApplicationContext())) {
                                            OPSettingInfo.getCountry(getApplicationContext());
                                        }

                                        // The detail screen is started directly with the shipment
                                        // and a "dialog" flag of "yes". This dialog then finishes
                                        // without calling setResult.
                                        Intent detailIntent = new Intent(ReasonCodeDialogActivity.this, ReviewPodActivity.class);
                                        detailIntent.putExtra("shipment_info", shipmentInfo);
                                        detailIntent.putExtra("dialog", "yes");
                                        startActivity(detailIntent);
                                        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                                        finish();
                                    }
                                    else {
                                        //Toast to user if no shipment with that shipment number exists
                                        Toast.makeText(ReasonCodeDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_has_no_shipment_toast"), Toast.LENGTH_SHORT).show();
                                        overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                                        finish();
                                    }
                                } else {
                                    //Toast to user if no shipment with that shipment number exists
                                    Toast.makeText(ReasonCodeDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_has_no_shipment_toast"), Toast.LENGTH_SHORT).show();
                                    overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                                    finish();
                                }

                            } catch (Exception e) {
                                // Any failure while parsing the JSON or building the result ends
                                // in the same "no shipment" toast and closes the dialog.
                                e.printStackTrace();
                                //Toast to user if no shipment with that shipment number exists
                                Toast.makeText(ReasonCodeDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_has_no_shipment_toast"), Toast.LENGTH_SHORT).show();
                                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                                finish();
                            }
                        }
                    });
                    noContentLabel.setVisibility(View.GONE);
                    reasonListView.setVisibility(View.VISIBLE);
                }

            } else {

                // This comparison requires the caller to have sent "callerActivity". Selecting a
                // shipment for chat returns on the first tap, so the Select bar is hidden.
                if (caller.equals("StyledDialogsActivity")) {
                    reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_shipment_for_chat_title"));
                    reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_shipment_for_chat_subtitle"));
                    buttonLayout.setVisibility(View.GONE);
                    shipmentInfoList = OPDatabaseHandler.getInstance(getApplicationContext()).getShipment(whereClause);
                } else {
                    reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_dialog_title"));
                    reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_dialog_subtitle"));
                    // Outside chat mode, the shipments come from the same query and the Select bar
                    // stays visible for multi-select.
                    shipmentInfoList = OPDatabaseHandler.getInstance(getApplicationContext()).getShipment(whereClause);
                }

                // With no shipments, only the empty label is shown and no adapter is installed.
                // The Select button stays visible in this case.
                if(shipmentInfoList.size() == 0) {
                    noContentLabel.setVisibility(View.VISIBLE);
                    reasonListView.setVisibility(View.GONE);
                } else {
                    // "expense_info" may hold an expense or a cash advance. Its type decides how
                    // existing selections are pre-marked before the list is shown.
                    Object object = getIntent().getParcelableExtra("expense_info");

                    //For Expense

                    if(object instanceof OPExpenseInfo) {
                        OPExpenseInfo expenseInfo = (OPExpenseInfo) object;
                        //Set selected if the shipment is in shipment id list
                        if (expenseInfo != null && expenseInfo.getShipmentIdList() != null && expenseInfo.getShipmentIdList().size() > 0) {
                            for (String id : expenseInfo.getShipmentIdList()) {
                                for (ShipmentInfo shipmentInfo : shipmentInfoList) {
                                    if (id.equals(shipmentInfo.getId()))
                                        shipmentInfo.setSelected(true);
                                }
                            }
                        }
                    }

                    //For Add cash advance
                    if(object instanceof CashAdvanceInfo) {
                        CashAdvanceInfo cashAdvanceInfo = (CashAdvanceInfo) object;
                        // Marks each loaded shipment whose id matches the cash advance's single
                        // shipment id.
                        for (ShipmentInfo shipmentInfo : shipmentInfoList) {
                            if (cashAdvanceInfo.getShipmentId() == Long.valueOf(shipmentInfo.getId())) {
                                shipmentInfo.setSelected(true);
                            }
                        }
                    }

                    // Declared final so that the row and subtitle click handlers can call
                    // notifyDataSetChanged on it.
                    final BaseAdapter adapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return shipmentInfoList.size();
                        }

                        @Override
                        public Object getItem(int i) {
                            return shipmentInfoList.get(i);
                        }

                        @Override
                        public long getItemId(int i) {
                            return i;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolderCheck viewHolder;
                            View rowView = convertView;
                            if (convertView == null) {
                                viewHolder = new ViewHolderCheck();
                                rowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_list_item_3, null);
                                viewHolder.text1 = (TextView) rowView.findViewById(R.id.text1);
                                viewHolder.checkBox = (ImageView) rowView.findViewById(androidx.appcompat.R.id.checkbox);
                                rowView.setTag(viewHolder);
                            } else {
                                viewHolder = (ViewHolderCheck) convertView.getTag();
                            }

                            viewHolder.text1.setText(shipmentInfoList.get(position).getShipmentNumber());
                            // The check image is swapped between the checked and grey drawables on
                            // every bind, so recycled rows never keep a stale state.
                            viewHolder.checkBox.setBackgroundResource(shipmentInfoList.get(position).isSelected() ? R.drawable.check : R.drawable.check_grey);

                            return rowView;
                        }
                    };

                    reasonListView.setAdapter(adapter);
                    reasonListView.setEnabled(true);
                    reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // In chat mode the tapped shipment itself goes back under
                            // "shipment_info" and the dialog closes at once.
                            if (caller.equals("StyledDialogsActivity")) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("shipment_info", shipmentInfoList.get(position));
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                overridePendingTransition(R.anim.normal, R.anim.topin);
                            } else {
                                // The new state is read before any clearing. In single-select
                                // mode, tapping an unselected row leaves just that row selected.
                                // Tapping the selected row clears all rows, so none stays
                                // selected.
                                boolean selected = !shipmentInfoList.get(position).isSelected();
                                if (singleShipmentSelect) {
                                    for (ShipmentInfo shipmentInfo : shipmentInfoList) {
                                        shipmentInfo.setSelected(false);
                                    }
                                }
                                shipmentInfoList.get(position).setSelected(selected);
                                // Redraws the rows so that the check images match the updated
                                // flags.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    noContentLabel.setVisibility(View.GONE);
                    reasonListView.setVisibility(View.VISIBLE);

                    // In single-select mode the subtitle stays hidden. Otherwise it is shown, and
                    // outside chat mode a tap on it selects every shipment; it never deselects
                    // them.
                    reasonCodeLabel.setVisibility(View.GONE);
                    if (!singleShipmentSelect) {
                        reasonCodeLabel.setVisibility(View.VISIBLE);
                        if (!caller.equals("StyledDialogsActivity")) {
                            reasonCodeLabel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (ShipmentInfo shipmentInfo : shipmentInfoList) {
                                        shipmentInfo.setSelected(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        } else {
            reasonCodeTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_title_label"));
            reasonCodeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_code_label"));
            // For Indonesia, the Indonesian reason codes come before the default ones in one
            // combined list. With 2 Indonesian and 3 default codes, row 2 is the first default
            // code.
            if (OPSettingInfo.getCountry(getApplicationContext()).equals("Indonesia")) { // Indonesian reason codes come first
                final List<String> reasonCodes = new ArrayList<>();
                final List<String> reasonCodesEpod = Utils.getReasonCode(getApplicationContext());
                final List<String> reasonCodesIndo = Utils.getReasonCodeIndo(getApplicationContext());
                // set reason codes to adapter
                reasonCodes.addAll(reasonCodesIndo);
                reasonCodes.addAll(reasonCodesEpod);
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, reasonCodes);
                reasonListView.setAdapter(adapter);
                reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("reasonCode", reasonCodes.get(position));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
            } else {     // all other countries use the default reason codes

                // set reason codes to adapter
                final List<String> reasonCodes = Utils.getReasonCode(getApplicationContext());
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, reasonCodes);
                reasonListView.setAdapter(adapter);
                reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("reasonCode", reasonCodes.get(position));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
            }
        }
    }

    /**
     * Closes without calling setResult, so the caller receives the default cancelled result and no
     * data.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    /**
     * Treats the network type "0" from SystemUtils as offline and every other value as online.
     */
    private boolean isOnline() {
        String connResult = SystemUtils.getNetworkType(this);
        return !"0".equals(connResult);
    }

    @Override
    public void onClick(View view) {
        // Only the Select button is routed here; other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.select_button: {
                // shipmentInfoList is loaded whenever the Select bar stays visible with shipments
                // shown. A tap with nothing selected shows a toast and keeps the dialog open.
                if(!checkAnyShipmentSelected()) {
                    Toast.makeText(ReasonCodeDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_at_least_one_shipment_toast") , Toast.LENGTH_SHORT).show();
                } else {
                    String mNumberOfShipment ="";
                    String mListOfShipmentId="";

                    // Builds parallel comma-separated id and number strings from the selected rows
                    // in list order. For three rows with rows 0 and 1 selected, the ids become
                    // "10,11," and the numbers become "N0,N1,".
                    for (int i=0; i < shipmentInfoList.size(); i++){
                        if(shipmentInfoList.get(i).isSelected()){
                            // -- merge all shipment id together
                            mListOfShipmentId += shipmentInfoList.get(i).getId();
                            mNumberOfShipment+=  shipmentInfoList.get(i).getShipmentNumber();
                            // The comma is skipped only after the list's last row. A last selected
                            // row that is not the list's final row therefore leaves one trailing
                            // comma.
                            if ( i != shipmentInfoList.size() -1 ){
                                mListOfShipmentId += ",";
                                mNumberOfShipment += ",";
                            }
                        }
                    }

                    Intent resultIntent = new Intent();
                    // Strips that single trailing comma, so "N0,N1," becomes "N0,N1". Both strings
                    // come back under "shipmentNum" and "shipmentId".
                    resultIntent.putExtra("shipmentNum", mNumberOfShipment.replaceAll(",$", ""));
                    resultIntent.putExtra("shipmentId", mListOfShipmentId.replaceAll(",$", ""));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
            }
        }
    }

    /**
     * Stops at the first selected shipment. It returns false when the list is empty.
     */
    private boolean checkAnyShipmentSelected() {
        boolean hasSelected = false;
        for(ShipmentInfo shipmentInfo : shipmentInfoList) {
            if(shipmentInfo.isSelected()) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    /**
     * Returns the application context. This is used for the database handler in the read-only tap
     * handler, where "this" would refer to the listener.
     */
    private Context getContext() {
        return getApplicationContext();
    }

    /**
     * Caches the two text views of a currency row.
     */
    public static class ViewHolder {
        TextView text1;
        TextView text2;
    }

    /**
     * Caches the number text and check image of a shipment row.
     */
    private static class ViewHolderCheck {
        TextView text1;
        ImageView checkBox;
    }
}
