/*
 * Fetches the list of languages from the server, lets the user pick one, then downloads that
 * language's labels and writes them to the local database before moving on to the login screen.
 * getLanguageList sends "get_lang_list" through MainTask, and its listener turns the JSON reply
 * into languageListItems and binds them with LanguageListAdapter. A tap goes to itemClickListener,
 * which detaches itself and calls getLabelList; parseLabelResult checks the reply and starts
 * UpdateLanguageBackground, whose onPostExecute saves the choice and opens LoginActivity. The
 * progress views, retry layout and click listener are shared by every step, and each failure path
 * resets them.
 */
package com.zalritra.delivery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSetupActivity extends AppCompatActivity {

    public static final String TAG = "LanguageSetupActivity";
    private ProgressBar progressBar;
    private TextView loadingLabel;
    private RelativeLayout progressLayout;
    private RelativeLayout retryLayout;
    /**
     * Holds the rows for the current attempt; the adapter is built from this same list, so a click
     * position indexes it directly.
     */
    private List<LanguageListItem> languageListItems;
    private ListView langListView;
    private TextView welcomeLabel;
    private TextView selectionLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lang_setup_hero);

        Typeface oswaldFont = Typeface.createFromAsset(getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("Select Language");

        // enable full screen mode
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // Lay the content out behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // These layout flags let the content draw under the status bar, which
            // changeStatusBarColor then makes transparent; older versions hide the status bar
            // entirely instead.
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // change status bar color
        changeStatusBarColor();

        ImageView headerImage = (ImageView) findViewById(R.id.bg_header);

        welcomeLabel = (TextView) findViewById(R.id.welcome_label);
        welcomeLabel.setTypeface(oswaldFont);
        selectionLabel = (TextView) findViewById(R.id.select_lang_label);
        // Everything except the welcome text starts hidden; getLanguageList shows the progress
        // views, and the list only appears after a successful reply.
        selectionLabel.setVisibility(View.GONE);
        langListView = (ListView) findViewById(R.id.language_list_view);
        langListView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.lang_progress_bar);
        progressBar.setVisibility(View.GONE);
        loadingLabel = (TextView) findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry runs the whole fetch again from scratch, including a new item list and a
                // new MainTask.
                getLanguageList();
            }
        });

        getLanguageList();

        langListView.setOnItemClickListener(itemClickListener);

        // The stored flag is cleared each time this screen is created, and only
        // UpdateLanguageBackground.onPostExecute sets it back to true, so leaving partway through
        // leaves it false.
        OPSettingInfo.setLanguageStored(getApplicationContext(), false);

        ViewCompat.setNestedScrollingEnabled(langListView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(LanguageSetupActivity.this, "Language Setup", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Back goes explicitly to CountrySetupActivity rather than popping the stack, and finish
        // removes this screen; the push-right animation makes it look like a backward step.
        Intent intent = new Intent(LanguageSetupActivity.this, CountrySetupActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Called from onCreate and from the retry button. It shows the progress views and hides retry
     * before sending the request. A "timeout" string, a null result, text that isn't JSON, or a
     * status other than 200 each hide the progress views and show retry. Only status 200 fills and
     * shows the list.
     */
    private void getLanguageList() {
        retryLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        // A new list on every attempt keeps a retry from appending to the entries of an earlier
        // attempt.
        languageListItems = new ArrayList<LanguageListItem>();
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String s) {
                System.out.println("IKT-result-language-list:" + s);
                if (s != null) {
                    // "timeout" is a plain marker string rather than JSON, so it has to be checked
                    // before parsing.
                    if (s.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), "Connection issue, cannot load language list", Toast.LENGTH_SHORT).show();
                        retryLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        return;
                    }

                    try {
                        JSONObject result = new JSONObject(s);
                        // optInt yields 0 when "status" is missing, so that case takes the error
                        // branch. A numeric 200 and the string "200" both give 200.
                        int statusResp = result.optInt("status");
                        if (statusResp == 200) {
                            // if status 200 (success)
                            JSONArray languageList = result.getJSONArray("languages");

                            // populate the list
                            for (int i = 0; i < languageList.length(); i++) {
                                LanguageListItem languageListItem = new LanguageListItem();
                                // Each entry is read as an object with "lang" as the code and
                                // "name" as the display text; optString gives "" for a missing
                                // key, so the row is still added.
                                languageListItem.setLangCode(languageList.getJSONObject(i).optString("lang"));
                                languageListItem.setLangText(languageList.getJSONObject(i).optString("name"));
                                languageListItems.add(languageListItem);
                            }

                            LanguageListAdapter languageListAdapter = new LanguageListAdapter(languageListItems);
                            langListView.setAdapter(languageListAdapter);
                            langListView.setVisibility(View.VISIBLE);
                            welcomeLabel.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);

                            // save language list to db
                            OPDatabaseHandler.getInstance(getApplicationContext()).storeLangCode(languageList);
                        } else {
                            // if status <> 200 (server down, internal server error, whatever it is)
                            Toast.makeText(getApplicationContext(), "Connection issue, cannot load language list", Toast.LENGTH_SHORT).show();
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                        // Reached after both the 200 branch and the error branch, so the progress
                        // views are always hidden once a parsed reply arrives.
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                } else {
                    // A null result is handled like a timeout: the progress views are hidden and
                    // retry is shown.
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(LanguageSetupActivity.this, "Connection issue, cannot load language list", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute("get_lang_list");
    }

    /**
     * Saves the language's display name, starts the label download and checks the tapped row. It
     * then removes itself so further taps are ignored while loading. Every failure path in
     * getLabelList and parseLabelResult puts it back; success leaves the screen instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println(languageListItems.get(position).getLangCode());
            OPSettingInfo.setLanguageName(LanguageSetupActivity.this, languageListItems.get(position).getLangText());
            getLabelList(languageListItems.get(position).getLangCode());
            // Only the tapped row's view is changed. getView hides the checkbox on every bind, so
            // a row that is recycled while scrolling loses the check.
            CheckBox cb = (CheckBox) view.findViewById(R.id.lang_check_box);
            cb.setChecked(true);
            cb.setVisibility(View.VISIBLE);
            langListView.setOnItemClickListener(null);
        }
    };

    private class LanguageListAdapter extends BaseAdapter {
        private List<LanguageListItem> langList;

        LanguageListAdapter(List<LanguageListItem> langList) {
            this.langList = langList;
        }

        @Override
        public int getCount() {
            // The count is read from the list given to the constructor, which is the same list
            // that itemClickListener indexes.
            return langList.size();
        }

        @Override
        public Object getItem(int i) {
            return langList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LanguageViewHolder viewHolder;

            // A new row is inflated only when no recycled view is passed in; the holder saved as
            // the tag saves the findViewById calls when a view is reused.
            if (view == null) {
                viewHolder = new LanguageViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                view = inflater.inflate(R.layout.language_list_item, null);
                viewHolder.languageLabel = (TextView) view.findViewById(R.id.lang_name_label);
                viewHolder.langCheckBox = (CheckBox) view.findViewById(R.id.lang_check_box);
                view.setTag(viewHolder);
            } else {
                viewHolder = (LanguageViewHolder) view.getTag();
            }

            viewHolder.languageLabel.setText(langList.get(i).getLangText());
            // The checkbox is hidden on each bind, so a recycled view never shows a check left
            // over from another language.
            viewHolder.langCheckBox.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            // The animation restarts on every bind, including rebinds while scrolling.
            view.startAnimation(animation);
            return view;
        }
    }

    /**
     * Pairs the code, which is sent to the server and saved as the language setting, with the text
     * shown in the row and saved as the language name.
     */
    private class LanguageListItem {
        private String langText;
        private String langCode;

        String getLangText() {
            return langText;
        }

        void setLangText(String langText) {
            this.langText = langText;
        }

        String getLangCode() {
            return langCode;
        }

        void setLangCode(String langCode) {
            this.langCode = langCode;
        }
    }

    private static class LanguageViewHolder {
        TextView languageLabel;
        CheckBox langCheckBox;
    }

    /**
     * Shows "Fetching labels..." and sends "req_label_list" with a fixed "569", the chosen code,
     * the app version and the package name. A timeout or null reply hides the progress views and
     * reattaches the click listener so the user can pick again. Any other reply goes to
     * parseLabelResult.
     */
    private void getLabelList(String langCode) {
        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-get-label-list-result: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(LanguageSetupActivity.this, "Connection issue, cannot load language list", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        loadingLabel.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        langListView.setOnItemClickListener(itemClickListener);
                        return;
                    }

                    // The progress views stay visible here on purpose; parseLabelResult either
                    // hides them on failure or hands over to UpdateLanguageBackground, which keeps
                    // them showing.
                    parseLabelResult(result, langCode);
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    langListView.setOnItemClickListener(itemClickListener);
                    Toast.makeText(LanguageSetupActivity.this, "Connection issue, cannot load language list", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute("req_label_list", "569", langCode, SystemUtils.getVersion(getApplicationContext()),
                getApplicationContext().getPackageName());
    }

    /**
     * Here the status is compared as a string. optString returns "" rather than null when the key
     * is missing, and a numeric 200 becomes "200". Any other status, or a JSONException, hides the
     * progress views, reattaches the click listener and shows a toast.
     */
    private void parseLabelResult(String result, String langCode) {
        try {
            JSONObject resultObj = new JSONObject(result);
            String status = resultObj.optString("status");
            System.out.println(TAG + ": parseLabelResult: IKT-status-label-req: " + status);
            if (status.equals("200")) {
                String langVer = resultObj.optString("langVer");
                // The language version is saved as soon as the status is 200, before the labels
                // are written.
                OPSettingInfo.setCurrentLangVersion(getApplicationContext(), langVer);

                // optJSONArray returns null if "labels" is missing or isn't an array; whatever it
                // returns is handed on unchanged to the background task.
                new UpdateLanguageBackground(resultObj.optJSONArray("labels"), langCode).execute();
            } else {
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                langListView.setOnItemClickListener(itemClickListener);
                Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            langListView.setOnItemClickListener(itemClickListener);
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and only the database write in
     * doInBackground runs on a worker; the String result is unused and always null.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {
        private JSONArray languages;
        private String langCode;

        UpdateLanguageBackground(JSONArray labelsJsonArray, String langCode) {
            this.languages = labelsJsonArray;
            this.langCode = langCode;
        }

        @Override
        protected void onPreExecute() {
            // The loading text changes so the user can tell storing apart from fetching.
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... args) {
            OPDatabaseHandler.getInstance(getApplicationContext())
                    .storeLabels(LanguageSetupActivity.this, langCode, languages);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            // The language code and the stored flag are set only after storeLabels has returned.
            OPSettingInfo.setLanguage(getApplicationContext(), langCode);
            OPSettingInfo.setLanguageStored(getApplicationContext(), true);

            // Debug output that reads the "login" label back through OPLanguageHandler right after
            // storing.
            System.out.println(TAG + " onPostExecute: IKT-test-label login-label: "
                    + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("login"));

            Intent intent = new Intent(LanguageSetupActivity.this, LoginActivity.class);
            startActivity(intent);
            // finish removes this screen, so back from login does not return to language
            // selection.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
