/*
 * First-run country picker. It lists the names from Utils.getCountryList; a tap saves the chosen
 * name together with a stored flag, then replaces this screen with the language setup. The status
 * bar is made transparent on Lollipop and later, and each resume passes the screen name and class
 * name to Utils.
 */
package com.zalritra.delivery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;

import java.util.List;

/**
 * First-run step: choose the country, store it, then go on to the language setup.
 */
public class CountrySetupActivity extends AppCompatActivity {

    private List<String> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_country_setup);

        // The font is loaded from the app's assets folder and is applied only to the welcome
        // label.
        Typeface hurmeBoldFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // Drawing the system bar background and setStatusBarColor exist from API 21; older
        // versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView welcomeLabel = (TextView) findViewById(R.id.welcome_label);
        welcomeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("welcome_to_op_label", "Welcome"));
        welcomeLabel.setTypeface(hurmeBoldFont);

        TextView selectionLabel = (TextView) findViewById(R.id.select_country_label);
        selectionLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_country_label", "Select Country"));

        // Kept in a field because the click listener maps the tapped position back to this same
        // list that the adapter shows.
        countries = Utils.getCountryList(getApplicationContext());
        ListView countryListView = (ListView) findViewById(R.id.country_list_view);
        countryListView.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, countries));
        countryListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Country Setup", getClass().getSimpleName());
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both the name and the stored flag are written before the next screen starts.
            OPSettingInfo.setCountry(getApplicationContext(), countries.get(position));
            OPSettingInfo.setCountryStored(getApplicationContext(), true);

            startActivity(new Intent(CountrySetupActivity.this, LanguageSetupActivity.class));
            // finish removes this screen from the back stack, so Back from the language setup does
            // not return here.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
}
