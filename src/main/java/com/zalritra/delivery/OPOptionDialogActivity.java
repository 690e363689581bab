/*
 * Shows a list dialog whose content depends on the "extra_option_dialog" extra: countries loaded
 * over the network, languages from the local database, a fixed list of late-delivery reasons, or
 * SKU filters. onCreate binds the views and then calls setupOptionListView, which picks the
 * branch, fills the list and installs a click listener for that branch. Each click listener
 * returns the choice under "opt_intent_result", echoes the option type under
 * "extra_option_dialog", and then closes the dialog with the same exit animation. OptionAdapter
 * draws OptionModel rows with a check icon on the preselected entry and reuses row views through
 * ViewHolder.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.httprequest.Constant;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPOptionDialogActivity extends Activity implements View.OnClickListener{

    /**
     * Read once in onCreate to choose the branch, then copied into every result intent, so a
     * caller that opens several kinds of option dialog can tell which one answered.
     */
    private String optionType;
    private TextView optionTitle;
    private ClearEditText searchField;
    /**
     * Hidden at start and shown only while the country request runs; the success, error-code and
     * failure paths of that request each hide it again.
     */
    private RelativeLayout progressLayout;
    private TextView loadingLabel;
    private ProgressBar progressBar;
    private ListView optionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_option_dialog);
        MainApplication.getInstance().addActivity(this);

        // Load the Hurme Bold font
        Typeface hurmeBoldFace = Typeface.createFromAsset(this.getAssets(), "HurmeGeometricSans-Bold.ttf");

        // The caller must supply this extra, because a switch on a null String throws
        // NullPointerException in setupOptionListView.
        optionType = getIntent().getStringExtra("extra_option_dialog");

        optionTitle = (TextView) findViewById(R.id.option_title);
        optionTitle.setTypeface(hurmeBoldFace);

        searchField = (ClearEditText) findViewById(R.id.search_field);
        // The search field is hidden for every option type.
        searchField.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        loadingLabel = (TextView) findViewById(R.id.loadingLabel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressLayout.setVisibility(View.GONE);

        optionListView = (ListView) findViewById(R.id.option_list_view);

        // Must run after all the findViewById calls above, because the branches write to
        // optionTitle, optionListView and progressLayout.
        setupOptionListView();

        // setStatusBarColor exists only from API 21, hence the guard; the
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is needed for the window to paint the status bar
        // with that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Change status bar color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Option Dialog", getClass().getSimpleName());
    }

    /**
     * Fills the title and list for the current optionType; any unknown type falls to default and
     * leaves the title and the list as the layout defines them.
     */
    private void setupOptionListView() {

        switch (optionType) {

            case "option_select_country":
                optionTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_country_label"));
                getCountries();
                break;

            case "option_select_lang":
                optionTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_lang_label"));
                final List<String> langCode = new ArrayList<>();
                final List<String> langText = new ArrayList<>();
                List<OptionModel> optionModelList = new ArrayList<>();

                // Rows appear in the iteration order of the returned map, and langCode, langText
                // and optionModelList are appended in lockstep, so a clicked position indexes the
                // same language in all three lists.
                Map mapCategory = OPDatabaseHandler.getInstance(getApplicationContext()).getLangCodes();
                Iterator it = mapCategory.entrySet().iterator();
                while (it.hasNext()) {
                    OptionModel optionModel;
                    Map.Entry pair = (Map.Entry) it.next();
                    String code = (String) pair.getKey();
                    langCode.add(code);
                    String text = (String) pair.getValue();
                    langText.add(text);

                    optionModel = new OptionModel();
                    optionModel.setTitle(text);
                    // Only the row whose code equals the saved language gets the check icon; if no
                    // language is saved, no row is marked.
                    String selectedLangCode = OPSettingInfo.getLanguage(this);
                    boolean selected = false;
                    if (selectedLangCode != null && selectedLangCode.equals(code)) {
                        selected = true;
                    }
                    optionModel.setSelected(selected);
                    optionModelList.add(optionModel);
                }
                OptionAdapter optionAdapter = new OptionAdapter(optionModelList);
                optionListView.setAdapter(optionAdapter);
                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_option_dialog", optionType);
                        // Returns code and display text joined by a pipe; for example, the key
                        // "fr" with the value "Français" gives "fr|Français".
                        intent.putExtra("opt_intent_result", langCode.get(position) + "|" + langText.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_select_late_reason":
                optionTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reason_for_late"));

                // Seven reasons in a fixed order, the last being the generic "other" entry; none
                // is preselected.
                List<String> lateReasons = new ArrayList<>();
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_traffic_jam"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_route_issue"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_bad_weather"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_document_issue"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_truck_breakdown"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("late_rc_consignee_unavilable"));
                lateReasons.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("other_text"));
                optionModelList = new ArrayList<>();
                for (String reason:
                     lateReasons) {
                    OptionModel optionModel = new OptionModel();
                    optionModel.setTitle(reason);
                    boolean selected = false;
                    optionModel.setSelected(selected);
                    optionModelList.add(optionModel);
                }
                // The final alias lets the click listener capture the list; the result is the
                // localized title text itself, so what the caller receives depends on the current
                // language.
                final List<OptionModel> selectedReasons = optionModelList;

                optionAdapter = new OptionAdapter(optionModelList);
                optionListView.setAdapter(optionAdapter);
                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_option_dialog", optionType);
                        intent.putExtra("opt_intent_result", selectedReasons.get(position).getTitle());
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_sku_filter":
                optionTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_filter_title"));

                List<String> filters = new ArrayList<>();
                filters.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_filter_all_text"));
                filters.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_filter_rejected_text"));
                filters.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sku_filter_non_rejected_text"));

                // A plain ArrayAdapter is used here, so these rows have no check icon and nothing
                // is shown as preselected.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, filters);

                optionListView.setAdapter(adapter);
                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_option_dialog", optionType);
                        // Positions 0, 1 and 2 follow the order of the filters list above and are
                        // handed to SKU_FILTER.valueOf, so reordering that list changes which
                        // filter each row returns.
                        intent.putExtra("opt_intent_result", Constant.SKU_FILTER.valueOf(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });

                break;

            default:
                break;

        }

    }

    /**
     * Shows the spinner, registers callbacks, then starts the request; the list is filled only
     * inside onResponse.
     */
    private void getCountries() {
        progressLayout.setVisibility(View.VISIBLE);
        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(this);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray countriesArray = response.getJSONArray("countries");
                    // An empty array skips building the list, leaving it empty, and still hides
                    // the spinner below.
                    if (countriesArray.length() > 0) {
                        List<String> countries = new ArrayList<>();
                        for (int i = 0; i < countriesArray.length(); i++) {
                            countries.add(countriesArray.getJSONObject(i).getString("name"));
                        }

                        List<OptionModel> optionModelList = new ArrayList<>();
                        for (String country :
                                countries) {
                            OptionModel optionModel = new OptionModel();
                            optionModel.setTitle(country);
                            // A passed-in "extra_selected_country" takes precedence over the saved
                            // country; if the extra is present but null, setSelected is never
                            // called and the row keeps its default of false.
                            if (getIntent().hasExtra("extra_selected_country")) {
                                String selectedCountryName = getIntent().getStringExtra("extra_selected_country");
                                if (selectedCountryName != null) {
                                    optionModel.setSelected(selectedCountryName.equals(country));
                                }
                            } else {
                                String selectedCountryName = OPSettingInfo.getCountry(OPOptionDialogActivity.this);
                                optionModel.setSelected((selectedCountryName != null && selectedCountryName.equals(country)));
                            }
                            optionModelList.add(optionModel);
                        }
                        // The final alias lets the click listener map the clicked position back to
                        // the country name it returns.
                        final List<OptionModel> optionModels = optionModelList;
                        OptionAdapter optionAdapter = new OptionAdapter(optionModelList);
                        optionListView.setAdapter(optionAdapter);
                        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent();
                                intent.putExtra("extra_option_dialog", optionType);
                                intent.putExtra("opt_intent_result", optionModels.get(position).getTitle());
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.normal, R.anim.topin);
                            }
                        });
                    }

                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(OPOptionDialogActivity.this, "Failed to load countries", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {
                progressLayout.setVisibility(View.GONE);
                // The server's error code is appended to the toast text.
                Toast.makeText(OPOptionDialogActivity.this, "Failed to load countries: " + errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String error) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(OPOptionDialogActivity.this, "Failed to load countries", Toast.LENGTH_SHORT).show();
            }
        });
        mainNetworkHandler.getCountries();
    }

    /**
     * Draws rows from a list of OptionModel; the list is only read here, so the click listeners
     * can index the same list by position.
     */
    private class OptionAdapter extends BaseAdapter {

        private List<OptionModel> optionModelList;

        OptionAdapter(List<OptionModel> optionModelList) {
            this.optionModelList = optionModelList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView never asks getView for a row.
            return optionModelList != null ? optionModelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return optionModelList != null ? optionModelList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout and caches its two child views in a ViewHolder tag; a
            // recycled row reads the holder back and skips the lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.simple_list_item_3, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.text1);
                viewHolder.selectIcon = (ImageView)convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            OptionModel optionModel = optionModelList.get(position);
            viewHolder.title.setText(optionModel.getTitle());
            if (optionModel.isSelected()) {
                viewHolder.selectIcon.setImageResource(R.drawable.check);
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                // The icon must be hidden explicitly, because a recycled row may still show it
                // from an earlier selected item.
                viewHolder.selectIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Holds one row: its display text and whether it starts checked.
     */
    private class OptionModel {

        private String title;
        private boolean selected;

        public OptionModel() {}

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    // Used for caching the views
    private static class ViewHolder {
        TextView title;
        ImageView selectIcon;
    }

    @Override
    public void onBackPressed() {
        // Closing without setResult leaves the default RESULT_CANCELED with no data, so the caller
        // sees no choice.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
