/*
 * Lets the user build a list of sensor conditions, each a sensor, a comparison and one or two
 * numbers, and returns them to the calling activity as comma-joined JSON-style objects. onCreate
 * loads localized labels into the two spinner arrays and builds maps from those labels to sensor
 * keys and operator symbols. The spinner listeners record the current choices, and the add button
 * validates them and appends to three parallel lists. resetProfileListView redraws the on-screen
 * rows from those lists. The save button joins the stored strings into the "sensorProfile" result
 * extra.
 */
package com.zalritra.tag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single onClick handles every button, including refresh, back, add and save, by branching on
 * the clicked view's id.
 */
public class OPTagProfileActivity extends Activity implements OnClickListener {
    private static final String TAG = "OPTagAssignmentActivity";
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private ProgressDialog mProgress;
    private Button saveButton, enterButton;
    private LinearLayout containerLayout, buttonLayout, andLayout;
    private EditText value1, value2;
    private Spinner sensorSpinner, optionSpinner;
    private TextView emptyProfileLabel, customProfileLabel, andLabel;
    /**
     * Maps a localized sensor label to the key written into the profile string, for example the
     * object temperature label to "objTemp".
     */
    private HashMap<String, String> sensorMap = new HashMap<String, String>();
    /**
     * Maps a localized condition label to its operator symbol; the between condition maps to ":",
     * which marks a two-value range.
     */
    private HashMap<String, String> optionMap = new HashMap<String, String>();
    /**
     * Used as the row counter when rows are built; resetProfileListView overwrites it with each
     * row's zero-based index.
     */
    private int seqNum = 1;
    private String[] sensorOptions;
    private String[] optionOptions;
    private String selectedSensor;
    private String selectedOption;
    /**
     * selectedSensorList, profileStringList and profileDisplayList are parallel: index i in each
     * describes the same condition. Additions append to all three together and deletion removes
     * the same index from all three, so the lists must stay the same length.
     */
    private List<String> selectedSensorList = new ArrayList<String>();
    private List<String> profileStringList = new ArrayList<>();
    private List<String> profileDisplayList = new ArrayList<>();
    private String ambientTempSensor;
    private String lightSensor;
    private String speedSensor;
    private String objTempSensor;
    private String humiditySensor;
    private String selectSensor;
    private String selectOption;
    private String equalOption;
    private String lessThanOption;
    private String moreThanOption;
    private String betweenOption;
    private String lessThanOrEqualOption;
    private String moreThanOrEqualOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_tag_profile_layout);
        setProgressBarIndeterminate(true);

        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);

        // get the REFRESH button
        ButtonAwesome btnRefresh = (ButtonAwesome) findViewById(R.id.refresh_button);
        // register button click listener
        btnRefresh.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.podmain_backBtn);
        btnBack.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save_profile_button);
        enterButton = (Button) findViewById(R.id.add_sensor_button);
        customProfileLabel = (TextView) findViewById(R.id.custom_profile_label);
        sensorSpinner = (Spinner) findViewById(R.id.sensor_spinner);
        optionSpinner = (Spinner) findViewById(R.id.option_spinner);
        andLayout = (LinearLayout) findViewById(R.id.and_layout);
        andLayout.setVisibility(View.GONE);
        value1 = (EditText) findViewById(R.id.value1_input);
        value2 = (EditText) findViewById(R.id.value2_input);
        containerLayout = (LinearLayout) findViewById(R.id.sensor_profile_container);
        emptyProfileLabel = (TextView) findViewById(R.id.empty_sensor_label);
        andLabel = (TextView) findViewById(R.id.and_label);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_assignment_layout);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        buttonLayout.startAnimation(animation);

        saveButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        saveButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("save_profile_button"));
        enterButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_button"));

        andLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("and_label"));
        customProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("custom_profile_label"));

        selectSensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_option");
        objTempSensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("obj_temp_sensor_option");
        ambientTempSensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ambient_temp_sensor_option");
        humiditySensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("humidity_sensor_option");
        lightSensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_sensor_option");
        speedSensor = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("speed_sensor_option");


        // Index 0 is the prompt entry; onClick refuses to add a condition while it is still
        // selected.
        sensorOptions = new String[]{selectSensor, objTempSensor, ambientTempSensor, humiditySensor, lightSensor, speedSensor};
        selectOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_condition");
        equalOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("equal_condition");
        lessThanOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("less_than_condition");
        moreThanOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("more_than_condition");
        betweenOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("between_condition");
        lessThanOrEqualOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("less_than_or_equal_condition");
        moreThanOrEqualOption = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("more_than_or_equal_condition");

        // As with sensors, index 0 is the prompt entry that onClick rejects.
        optionOptions = new String[]{selectOption, equalOption, lessThanOption, moreThanOption, betweenOption, lessThanOrEqualOption, moreThanOrEqualOption};
        // Must run after both option arrays exist, because the adapters and the selection
        // listeners index into them.
        setupProfileSpinner();

        // Each label that matches a known condition is stored under its own text. Any other label,
        // such as the prompt, is stored under a fixed key rather than its own text. If two
        // localized labels were identical, the first matching branch would decide the symbol for
        // both.
        for (String option : optionOptions) {
            if(option.equals(equalOption)){
                optionMap.put(equalOption, "=");
            }else if(option.equals(lessThanOption)){
                optionMap.put(lessThanOption, "<");
            }else if(option.equals(moreThanOption)){
                optionMap.put(moreThanOption, ">");
            }else if(option.equals(betweenOption)){
                optionMap.put(betweenOption, ":");
            }else if(option.equals(lessThanOrEqualOption)){
                optionMap.put(lessThanOrEqualOption, "<=");
            }else if(option.equals(moreThanOrEqualOption)){
                optionMap.put(moreThanOrEqualOption, ">=");
            }else{
                optionMap.put("XXX", "XXX");
            }
        }
        // Built the same way as optionMap: the prompt entry does not get a key of its own.
        for(String option : sensorOptions){
            if(option.equals(objTempSensor)){
                sensorMap.put(objTempSensor, "objTemp");
            }else if(option.equals(ambientTempSensor)){
                sensorMap.put(ambientTempSensor, "tempAmbient");
            }else if(option.equals(humiditySensor)){
                sensorMap.put(humiditySensor, "humidity");
            }else if(option.equals(lightSensor)){
                sensorMap.put(lightSensor, "light");
            }else if(option.equals(speedSensor)){
                sensorMap.put(speedSensor, "speed");
            }else{
                sensorMap.put("XXX", "XXX");
            }
        }
        // Initial header text shown before any condition has been added.
        emptyProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sensor_selected_label"));
    }

    @Override
    public void onBackPressed() {
        // handle the back button
        finish();
        // The exit animation is set right after finish() so that it applies to this activity's
        // closing transition.
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    /**
     * Wires both spinners to arrays built in onCreate. Their listeners keep selectedSensor and
     * selectedOption in step with what is shown.
     */
    private void setupProfileSpinner() {
        sensorSpinner.setAdapter(new MyAdapter(this, R.layout.language_option_list, sensorOptions));
        sensorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The adapter is built from sensorOptions, so the spinner position indexes
                // straight into that array.
                selectedSensor = sensorOptions[position];
                String value = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("value_in_hint");
                String secondValue = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("value_2_in_hint");
                // The hint suffix matches getSensorUnit, so the user sees the unit expected for
                // the chosen sensor; the prompt entry shows the prompt text itself as the hint.
                if(selectedSensor.equals(objTempSensor)){
                    value1.setHint(value+"°C");
                    value2.setHint(secondValue+"°C");
                }else if(selectedSensor.equals(ambientTempSensor)){
                    value1.setHint(value+"°C");
                    value2.setHint(secondValue+"°C");
                }else if(selectedSensor.equals(humiditySensor)){
                    value1.setHint(value+"%");
                    value2.setHint(secondValue+"%");
                }else if(selectedSensor.equals(lightSensor)){
                    value1.setHint(value+"Lux");
                    value2.setHint(secondValue+"Lux");
                }else if(selectedSensor.equals(speedSensor)){
                    value1.setHint(value+"km/h");
                    value2.setHint(secondValue+"km/h");
                }else if(selectedSensor.equals(selectSensor)){
                    value1.setHint(selectSensor);
                    value2.setHint(selectSensor);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        optionSpinner.setAdapter(new MyAdapter(this, R.layout.language_option_list, optionOptions));
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                selectedOption = optionOptions[position];
                // Between needs a second value: the second field's row is shown and the keyboard
                // action becomes Next so input can move on. Every other condition hides that row
                // and uses Done.
                if(selectedOption.equals(betweenOption)){
                    andLayout.setVisibility(View.VISIBLE);
                    value1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }else{
                    andLayout.setVisibility(View.GONE);
                    value1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Only the string "0" from SystemUtils.getNetworkType counts as offline; any other value, null
     * included, returns true.
     */
    private boolean isOnline() {
        if(!("0".equals(SystemUtils.getNetworkType(this)))){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The checks run in order, and the first one that fails shows a toast and adds nothing:
        // sensor chosen, condition chosen, sensor not already used, then the values.
        if (view.getId() == R.id.add_sensor_button) {
            if(selectedSensor.equals(selectSensor)){
                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_toast"), Toast.LENGTH_SHORT).show();
            }else if(selectedOption.equals(selectOption)){
                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_option_toast"), Toast.LENGTH_SHORT).show();
            }else if(selectedSensorList.contains(selectedSensor)){
                Toast.makeText(this, selectedSensor+OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_has_been_selected"), Toast.LENGTH_SHORT).show();
            }else if(selectedOption.equals(betweenOption)){
                if(value1.getText().toString().equals("") || value2.getText().toString().equals("")){
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_min_n_max_val_toast"), Toast.LENGTH_SHORT).show();
                }else if(Integer.parseInt(value1.getText().toString()) >= Integer.parseInt(value2.getText().toString())){
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("val1_must_be_less_than_val2"), Toast.LENGTH_SHORT).show();
                }else{
                    // For object temperature between 10 and 30 this builds
                    // {"key":"objTemp","ops":":","v1":10,"v2":30}. The typed text is inserted
                    // without quotes, so it is written as a JSON number.
                    String profileString = "{\"key\":\""+sensorMap.get(selectedSensor)+"\",\"ops\":\""+optionMap.get(selectedOption)+"\",\"v1\":"+value1.getText().toString()+",\"v2\":"+value2.getText().toString()+"}";
                    profileStringList.add(profileString);
                    // The sensor label is capitalized and the rest lowercased, then followed by
                    // the lowercased condition and both values with units. The localized and_label
                    // joins the two values, giving a line such as "Light between 100Lux <and>
                    // 500Lux".
                    String displayStringProfile = selectedSensor.substring(0,1).toUpperCase() + selectedSensor.substring(1).toLowerCase() +" "+selectedOption.toLowerCase()+" "+value1.getText().toString()+getSensorUnit(selectedSensor)+" "+OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("and_label")+" "+value2.getText().toString()+getSensorUnit(selectedSensor);
                    profileDisplayList.add(displayStringProfile);
                    selectedSensorList.add(selectedSensor);
                    // Redrawing from the lists makes the new entry appear with its number and a
                    // delete button.
                    resetProfileListView();
                    hideVKeyboard();
                }
            }else{
                if(value1.getText().toString().equals("")){
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_value_toast"), Toast.LENGTH_SHORT).show();
                }else{
                    // For humidity at least 60 this builds {"key":"humidity","ops":">=","v1":60},
                    // with no v2 field.
                    String profileString = "{\"key\":\""+sensorMap.get(selectedSensor)+"\",\"ops\":\""+optionMap.get(selectedOption)+"\",\"v1\":"+value1.getText().toString()+"}";
                    profileStringList.add(profileString);
                    // Same display format as the range case, but with only one value and its unit.
                    String displayStringProfile = selectedSensor.substring(0,1).toUpperCase() + selectedSensor.substring(1).toLowerCase()+" "+selectedOption.toLowerCase()+" "+value1.getText().toString()+getSensorUnit(selectedSensor);
                    profileDisplayList.add(displayStringProfile);
                    selectedSensorList.add(selectedSensor);
                    resetProfileListView();
                    hideVKeyboard();
                }
            }
        } else if (view.getId() == R.id.refresh_button) {
            // get the help activity
            Intent help = new Intent(this, OPTagProfileHelpActivity.class);
            startActivity(help);
            // play the slide into place animation
            overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
        } else if (view.getId() == R.id.podmain_backBtn) {
            // handle the back button
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }else if (view.getId() == R.id.save_profile_button) {
            // Saving needs at least one added condition; otherwise the user is prompted and the
            // screen stays open.
            if(profileStringList.isEmpty()){
                Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_and_condition_toast"), Toast.LENGTH_SHORT).show();
            }else {
                String selectedProfile = "";
                // The objects are joined with commas and no surrounding brackets: two entries give
                // "{...},{...}", and one entry gives just that object.
                for (int i = 0; i < profileStringList.size(); i++) {
                    selectedProfile += profileStringList.get(i);
                    if (i < profileStringList.size() - 1) {
                        selectedProfile += ",";
                    }
                }
                Intent returnIntent = new Intent();
                // The caller reads the joined string from the "sensorProfile" extra of a RESULT_OK
                // result.
                returnIntent.putExtra("sensorProfile", selectedProfile);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        }
    }

    /**
     * Compares against the localized sensor labels. Both temperature sensors share °C, and the
     * prompt or any unknown label yields an empty suffix.
     */
    private String getSensorUnit(String key){

        if(key.equals(objTempSensor) || key.equals(ambientTempSensor)){
            return "°C";
        }else if(key.equals(humiditySensor)){
            return "%";
        }else if(key.equals(lightSensor)){
            return "Lux";
        }else if(key.equals(speedSensor)){
            return "km/h";
        }else{
            return "";
        }
    }

    /**
     * Renders both the closed spinner and its drop-down list with the language_option_list row
     * layout. It shows the label at each position.
     */
    public class MyAdapter extends ArrayAdapter {

        private String[] options;
        public MyAdapter(Context context, int textViewResourceId, String[] options) {
            super(context, textViewResourceId, options);
            this.options = options;
        }

        /**
         * A new row is inflated on every call and convertView is not reused. Each row's text comes
         * from the options array passed to the constructor.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.language_option_list, parent, false);

            TextView languageTextView = (TextView) layout.findViewById(R.id.languageTextView);
            languageTextView.setText(options[position]);

            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * The keyboard is hidden through the focused view's window token; when nothing has focus,
     * nothing happens.
     */
    private void hideVKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the header to the "selected" text and appends a single row numbered by seqNum, then
     * increments seqNum. Unlike resetProfileListView, it does not clear the container first.
     */
    private void addProfileToList(String displayProfile){
        emptyProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_sensor_and_condition_label"));
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        final View parentLayout = li.inflate(R.layout.tag_profile_list, null);
        TextView sequenceNumTextView = (TextView) parentLayout.findViewById(R.id.sequence_num_label);
        TextView selectedProfileTextView = (TextView) parentLayout.findViewById(R.id.selected_profile_label);
        Button profileDeleteButton = (Button) parentLayout.findViewById(R.id.close_btn);
        profileDeleteButton.setTag(String.valueOf(seqNum));
        sequenceNumTextView.setText(String.valueOf(seqNum) + ".");
        selectedProfileTextView.setText(displayProfile);
        profileDeleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        containerLayout.addView(parentLayout);
        seqNum++;
    }

    /**
     * Rebuilds the whole list from profileDisplayList. emptyProfileLabel is re-added first as the
     * header, and its text depends on whether the list is empty.
     */
    private void resetProfileListView(){
        containerLayout.removeAllViews();
        if(profileDisplayList.size() == 0){
            emptyProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_sensor_selected_label"));
            containerLayout.addView(emptyProfileLabel);
        }else{
            emptyProfileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_sensor_and_condition_label"));
            containerLayout.addView(emptyProfileLabel);
        }
        // A fresh row is inflated for each entry, so the numbering and delete tags always match
        // the current list positions.
        for (int i = 0; i < profileDisplayList.size(); i++) {
            LayoutInflater li = LayoutInflater.from(getApplicationContext());
            final View parentLayout = li.inflate(R.layout.tag_profile_list, null);
            TextView sequenceNumTextView = (TextView) parentLayout.findViewById(R.id.sequence_num_label);
            TextView selectedProfileTextView = (TextView) parentLayout.findViewById(R.id.selected_profile_label);
            Button profileDeleteButton = (Button) parentLayout.findViewById(R.id.close_btn);
            // The tag holds the zero-based list index, while the visible number is one higher. For
            // example, the third entry is tagged "2" and shown as "3.".
            seqNum = i;
            profileDeleteButton.setTag(String.valueOf(i));
            sequenceNumTextView.setText(String.valueOf(seqNum+1) + ".");
            selectedProfileTextView.setText(profileDisplayList.get(seqNum));
            profileDeleteButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Integer.parseInt yields an int, so List.remove(int) removes by position
                    // rather than by matching a String. All three parallel lists lose the same
                    // index, then the redraw renumbers and re-tags the rows. Deleting the row
                    // tagged "1" out of three moves the former third entry to tag "1".
                    profileDisplayList.remove(Integer.parseInt(v.getTag().toString()));
                    profileStringList.remove(Integer.parseInt(v.getTag().toString()));
                    selectedSensorList.remove(Integer.parseInt(v.getTag().toString()));
                    resetProfileListView();
                }
            });
            containerLayout.addView(parentLayout);
        }
    }
}
