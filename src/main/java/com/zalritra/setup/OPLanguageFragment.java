/*
 * Shows a language picker during setup and enables the next step only once that language's labels
 * are saved. getLanguageList asks the server for the languages and fills languageListItems, which
 * also backs the list adapter. Tapping a row saves its code in shared preferences and calls
 * getLabelList; parseLabelResult then hands the labels to UpdateLanguageBackground. That task
 * writes them to the database off the main thread, sets the language_stored flag and enables the
 * continue button. The continue button opens OPMobileFragment, so it must stay disabled until the
 * labels have been stored.
 */
package com.zalritra.setup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPLanguageFragment extends Fragment {
    private TextView welcomeLabel;
    private TextView selectionLabel;
    private ListView langListView;
    private ProgressBar progressBar;
    private TextView loadingLabel;
    private RelativeLayout progressLayout;
    private RelativeLayout failedLayout;
    private TextView failedLabel;
    private Button continueButton;

    /**
     * Replaced with a new list on each getLanguageList call and given directly to the adapter, so
     * a tapped list position indexes straight into it.
     */
    private List<LanguageListItem> languageListItems;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View contentView = inflater.inflate(R.layout.fragment_lang_setup, container, false);

        welcomeLabel = (TextView)contentView.findViewById(R.id.welcome_label);
        // Everything except the welcome label starts hidden; getLanguageList later shows either
        // the list or the failure panel.
        selectionLabel = (TextView)contentView.findViewById(R.id.step_label);selectionLabel.setVisibility(View.GONE);
        langListView = (ListView)contentView.findViewById(R.id.language_list_view);langListView.setVisibility(View.GONE);
        progressBar = (ProgressBar)contentView.findViewById(R.id.lang_progress_bar);progressBar.setVisibility(View.GONE);
        loadingLabel = (TextView)contentView.findViewById(R.id.loading_label);loadingLabel.setVisibility(View.GONE);
        progressLayout = (RelativeLayout)contentView.findViewById(R.id.progress_layout);progressLayout.setVisibility(View.GONE);
        failedLayout = (RelativeLayout)contentView.findViewById(R.id.failed_layout);failedLayout.setVisibility(View.GONE);
        failedLabel = (TextView)contentView.findViewById(R.id.failed_label);

        // The request runs asynchronously, so its result arrives on the main thread after the
        // click listener below is attached.
        getLanguageList();
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int postion, long rowId) {
                // Valid only because the adapter was built from this same list; for example,
                // position 2 is the third language parsed from the response.
                LanguageListItem selection = languageListItems.get(postion);
                String langCode = selection.getLangCode();
                System.out.println(langCode);
                // The choice is saved before the labels are fetched, so it stays saved even if the
                // label request later fails.
                ShareDataUtils.setSharedStringData(getContext(), "InsightSCSSP", "language", langCode);
                getLabelList(langCode);

                // Marks only the tapped row; getView hides the checkbox on every bind, so a
                // recycled row loses the mark again.
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.lang_check_box);
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }
        });
        continueButton = (Button)contentView.findViewById(R.id.continue_button);
        // The button starts disabled and is enabled only in UpdateLanguageBackground.onPostExecute
        // after the labels are stored.
        continueButton.setBackgroundResource(R.drawable.button_disabled_rounded);
        continueButton.setText("CONTINUE");
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View view) {
                OPMobileFragment mf = new OPMobileFragment();
                // add rather than replace keeps this fragment beneath the new one, and the back
                // stack entry returns here on back.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.setup_fragment, mf, "Account Setup").addToBackStack("Account Setup").commit();
            }
        });
        Button reloadButton = (Button)contentView.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the whole list request; getLanguageList hides the failure panel and
                // rebuilds the list first.
                getLanguageList();
            }
        });

        // Reset each time the view is created, so the flag becomes true only after this screen has
        // stored labels again.
        ShareDataUtils.setSharedBooleanData(getContext(),"InsightSCSSP","language_stored",false);

        return contentView;
    }

    /**
     * Shows the progress views, then sends "get_lang_list". The callback handles five outcomes:
     * null, the literal "timeout", unparseable JSON, a status other than 200, and success. Every
     * outcome except success shows the failure panel with its own message.
     */
    private void getLanguageList(){
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // A fresh list stops a reload from appending duplicates to an earlier result.
        languageListItems = new ArrayList<>();
        MainTask mainTask = new MainTask(getActivity());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                // The reply can arrive after the fragment is detached, when getContext returns
                // null and its views are no longer shown, so the result is dropped.
                if (!isAdded()) { // the driver has left the screen
                    return;
                }
                System.out.println("result===="+result);
                if (result!=null) {
                    if (!result.equals("timeout")) {
                        try {
                            JSONObject response = new JSONObject(result);
                            // optInt gives 0 for a missing or non-numeric status, which falls to
                            // the failure branch. For
                            // {"status":200,"languages":[{"lang":"en","name":"English"}]} the loop
                            // builds one item with code "en" and text "English".
                            if (response.optInt("status") == 200) {
                                // Throws JSONException when "languages" is absent, which leads to
                                // the catch block and its "Oops" message.
                                JSONArray languageArr = response.getJSONArray("languages");
                                for (int i=0;i<languageArr.length();i++){
                                    LanguageListItem listItem = new LanguageListItem();
                                    // optString yields "" for a missing key, so an entry without
                                    // "lang" still appears in the list, with an empty code.
                                    listItem.setLangCode(languageArr.getJSONObject(i).optString("lang"));
                                    listItem.setLangText(languageArr.getJSONObject(i).optString("name"));
                                    languageListItems.add(listItem);
                                }
                                LanguageListAdapter listAdapter = new LanguageListAdapter(languageListItems);
                                langListView.setAdapter(listAdapter);
                                langListView.setVisibility(View.VISIBLE);
                                welcomeLabel.setVisibility(View.VISIBLE);
                                selectionLabel.setVisibility(View.VISIBLE);
                                // The raw array also goes to the database handler, in addition to
                                // the items shown on screen.
                                OPDatabaseHandler.getInstance(getContext()).storeLangCode(languageArr);
                            } else {
                                failedLabel.setText("Sorry, but we have a problem.");
                                failedLayout.setVisibility(View.VISIBLE);
                            }
                            // Reached on both success and a non-200 status, so the spinner is
                            // hidden in either case.
                            progressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            loadingLabel.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            failedLabel.setText("Oops, we have a problem.");
                            failedLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        failedLabel.setText("Cannot load language, try again.");
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    failedLabel.setText("Sorry, but we have a problem.");
                    failedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mainTask.execute("get_lang_list");
    }

    /**
     * Sends "req_label_list" with a fixed customer id, the chosen code, the app version and the
     * package name. A usable reply goes to parseLabelResult. Null or "timeout" only shows a Toast
     * and leaves the continue button disabled, so the user must tap a row again to retry.
     */
    private void getLabelList(String langCode){
        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(getActivity());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (!isAdded()) { // the driver has left the screen
                    return;
                }
                System.out.println("IKT-result: "+result);
                if (result!=null) {
                    // Any reply other than "timeout", including an error body, is passed on, and
                    // parseLabelResult decides whether it succeeded.
                    if (!result.equals("timeout"))
                        parseLabelResult(result,langCode);
                    else {
                        Toast.makeText(getActivity(), "Cannot load data, try again.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Sorry, but we have a problem.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        String custId= "569";
        String version = SystemUtils.getVersion(getContext());
        String pkgName = getContext().getPackageName();
        mainTask.execute("req_label_list",custId,langCode,version, pkgName);
    }

    /**
     * Status is compared as a string here, unlike the integer check on the list reply; optString
     * turns a numeric 200 into "200", so both numeric and quoted forms pass.
     */
    private void parseLabelResult(String result, String langCode){
        try{
            JSONObject response = new JSONObject(result);
            if (response.optString("status").equals("200")){
                // The label version is saved before the labels themselves are written, so it is
                // kept even if storing them fails.
                String langVersion = response.optString("langVer");
                ShareDataUtils.setSharedStringData(getContext(),"InsightSCSSP","current_lang_version",langVersion);
                // optJSONArray returns null when "labels" is missing, and that null is passed on
                // to the background task unchanged.
                UpdateLanguageBackground backworker = new UpdateLanguageBackground(response.optJSONArray("labels"),langCode);
                backworker.execute();
            }  else {
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(),"Failed to fetch language data",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e){
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(),"Failed to fetch language data",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the view
     * fields are touched only before and after the database write.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String>{
        private JSONArray languages;
        private String langCode;

        public UpdateLanguageBackground(JSONArray languages, String langCode){
            this.languages = languages;
            this.langCode = langCode;
        }

        protected void onPreExecute(){
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Object... data){
            // The database write runs off the main thread; the null return only signals
            // onPostExecute that the write has finished.
            OPDatabaseHandler.getInstance(getContext()).storeLabels(getContext(),langCode,languages);
            return null;
        }

        protected void onPostExecute(String result){
            loadingLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            // This is the only place language_stored becomes true, and it happens together with
            // enabling the continue button.
            ShareDataUtils.setSharedBooleanData(getContext(),"InsightSCSSP","language_stored",true);
            continueButton.setEnabled(true);
            continueButton.setBackgroundResource(com.tortatia.whatsnew.R.drawable.button_blue_enabled_rounded);
            // The handler is reset only after the new labels are in the database.
            OPLanguageHandler.getInstance(getContext()).resetHandler();
        }
    }

    /**
     * Wraps the fragment's own list instance, so the row positions it reports match
     * languageListItems.
     */
    private class LanguageListAdapter extends BaseAdapter {
        private List<LanguageListItem> langList;

        public LanguageListAdapter(List<LanguageListItem> langList){
            this.langList = langList;
        }

        @Override
        public int getCount(){
            return langList.size();
        }

        @Override
        public Object getItem(int position){
            return langList.get(position);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LanguageViewHolder viewHolder;
            // Inflates a row only when there is none to recycle, and caches its child views in the
            // tag so later binds skip findViewById.
            if (convertView==null){
                viewHolder = new LanguageViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.language_list_item,null);
                viewHolder.languageLabel = (TextView)convertView.findViewById(R.id.lang_name_label);
                viewHolder.langCheckBox = (CheckBox)convertView.findViewById(R.id.lang_check_box);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LanguageViewHolder)convertView.getTag();
            }
            LanguageListItem lang = langList.get(position);
            viewHolder.languageLabel.setText(lang.getLangText());
            // Hidden on every bind, so a checkbox stays visible only on the tapped row until that
            // row is rebound.
            viewHolder.langCheckBox.setVisibility(View.GONE);
            // Runs on every bind, including recycled rows that come back into view while
            // scrolling.
            Animation jump = AnimationUtils.loadAnimation(getContext(),R.anim.hyperspace_jump);
            convertView.startAnimation(jump);
            return convertView;
        }
    }

    /**
     * Static, so a cached holder keeps no reference to the fragment.
     */
    static class LanguageViewHolder {
        TextView languageLabel;
        CheckBox langCheckBox;
    }

    /**
     * Pairs the display name shown in the row with the code sent in the label request and saved as
     * the chosen language.
     */
    private class LanguageListItem {
        private String langText;
        private String langCode;

        public String getLangText() {
            return langText;
        }
        public void setLangText(String text) {
            this.langText = text;
        }

        public String getLangCode() {
            return langCode;
        }
        public void setLangCode(String code) {
            this.langCode = code;
        }
    }
}
