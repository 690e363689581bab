/*
 * Shows a full-screen picker for one of seven shipment sort keys and returns the chosen key to the
 * activity that launched it. onCreate binds each row's label, layout and radio button, fills
 * localized texts, and preselects the radio matching the stored key, falling back to "ETA" when
 * none is stored. onClick keeps one radio checked by hand and records that row's key string in
 * sortBy. The sort button then sends the key back in the "sortBy" extra with RESULT_OK, while a
 * back press finishes without calling setResult.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Also acts as the single click listener for every row view and the sort button, so all selection
 * logic runs in onClick.
 */
public class OPSortDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Radios are fields because onClick must check and uncheck them after onCreate; labels and
     * layouts are only needed as locals for wiring listeners.
     */
    private RadioButton shipmentNumRadio, pickupDateRadio, deliveryDateRadio, senderNameRadio, customerNameRadio, pickupCityRadio, deliveryCityRadio;
    /**
     * Holds the key string returned to the caller, one of "ShipmentNum", "ETD", "ETA", "Sender",
     * "Customer", "PickupCity" or "DeliveryCity"; an empty value makes the sort button show a
     * toast instead of returning.
     */
    private String sortBy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws once the
        // content is already installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sort_dialog_layout);
        // The bold typeface is applied only to the title and the sort button; the other labels
        // keep the layout's font.
        Typeface tf = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        TextView title = (TextView) findViewById(R.id.sort_option_title),
            subtitle = (TextView) findViewById(R.id.sort_option_subtitle_label),
            shipmentNumLabel = (TextView) findViewById(R.id.shipment_num_label),
            pickupDateLabel = (TextView) findViewById(R.id.pickup_date_label),
            deliveryDateLabel = (TextView) findViewById(R.id.delivery_date_label),
            senderNameLabel = (TextView) findViewById(R.id.sender_name_label),
            customerNameLabel = (TextView) findViewById(R.id.customer_name_label),
            pickupCityLabel = (TextView) findViewById(R.id.pickup_city_label),
            deliveryCityLabel = (TextView) findViewById(R.id.delivery_city_label);
        RelativeLayout shipmentNumLayout = (RelativeLayout) findViewById(R.id.shipment_num_layout),
            pickupDateLayout = (RelativeLayout) findViewById(R.id.pickup_date_layout),
            deliveryDateLayout = (RelativeLayout) findViewById(R.id.delivery_date_layout),
            senderNameLayout = (RelativeLayout) findViewById(R.id.sender_name_layout),
            customerNameLayout = (RelativeLayout) findViewById(R.id.customer_name_layout),
            pickupCityLayout = (RelativeLayout) findViewById(R.id.pickup_city_layout),
            deliveryCityLayout = (RelativeLayout) findViewById(R.id.delivery_city_layout);
        shipmentNumRadio = (RadioButton) findViewById(R.id.shipment_num_radio);
        pickupDateRadio = (RadioButton) findViewById(R.id.pickup_date_radio);
        deliveryDateRadio = (RadioButton) findViewById(R.id.delivery_date_radio);
        senderNameRadio = (RadioButton) findViewById(R.id.sender_name_radio);
        customerNameRadio = (RadioButton) findViewById(R.id.customer_name_radio);
        pickupCityRadio = (RadioButton) findViewById(R.id.pickup_city_radio);
        deliveryCityRadio = (RadioButton) findViewById(R.id.delivery_city_radio);
        Button sortButton = (Button) findViewById(R.id.sort_button);
        sortButton.setTypeface(tf);
        // Button, title and subtitle texts come from the language handler by key, so they follow
        // the app's selected language rather than string resources.
        sortButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_button_text"));
        title.setTypeface(tf);
        title.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_option_label"));
        subtitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_option_subtitle"));
        // Each label is looked up with the same key string that onClick later stores in sortBy for
        // that row, so the displayed text and the returned key stay paired.
        shipmentNumLabel.setText(Utils.getSortLabel(getApplicationContext(), "ShipmentNum"));
        pickupDateLabel.setText(Utils.getSortLabel(getApplicationContext(), "ETD"));
        deliveryDateLabel.setText(Utils.getSortLabel(getApplicationContext(), "ETA"));
        senderNameLabel.setText(Utils.getSortLabel(getApplicationContext(), "Sender"));
        customerNameLabel.setText(Utils.getSortLabel(getApplicationContext(), "Customer"));
        pickupCityLabel.setText(Utils.getSortLabel(getApplicationContext(), "PickupCity"));
        deliveryCityLabel.setText(Utils.getSortLabel(getApplicationContext(), "DeliveryCity"));
        // The label, the surrounding layout and the radio of a row are all registered, so a tap
        // anywhere on the row selects it; onClick groups the three ids of each row into one case.
        shipmentNumLabel.setOnClickListener(this);
        pickupDateLabel.setOnClickListener(this);
        deliveryDateLabel.setOnClickListener(this);
        senderNameLabel.setOnClickListener(this);
        customerNameLabel.setOnClickListener(this);
        pickupCityLabel.setOnClickListener(this);
        deliveryCityLabel.setOnClickListener(this);
        shipmentNumLayout.setOnClickListener(this);
        pickupDateLayout.setOnClickListener(this);
        deliveryDateLayout.setOnClickListener(this);
        senderNameLayout.setOnClickListener(this);
        customerNameLayout.setOnClickListener(this);
        pickupCityLayout.setOnClickListener(this);
        deliveryCityLayout.setOnClickListener(this);
        shipmentNumRadio.setOnClickListener(this);
        pickupDateRadio.setOnClickListener(this);
        deliveryDateRadio.setOnClickListener(this);
        senderNameRadio.setOnClickListener(this);
        customerNameRadio.setOnClickListener(this);
        pickupCityRadio.setOnClickListener(this);
        deliveryCityRadio.setOnClickListener(this);
        // Restores the previously saved sort key so the dialog opens with the current choice
        // already marked.
        sortBy = OPSettingInfo.getSortBy(getApplicationContext());
        // With no stored key the delivery-date row is checked and sortBy set to match, so pressing
        // sort right away returns "ETA".
        if (sortBy == null || sortBy.equals("")) {
            deliveryDateRadio.setChecked(true);
            sortBy = "ETA";
        }
        else {
            // A stored value that matches none of these cases leaves every radio unchecked but
            // keeps sortBy as that value, which the sort button would return unchanged.
            switch (sortBy) {
                case "ShipmentNum":
                    shipmentNumRadio.setChecked(true);
                    break;
                case "ETD":
                    pickupDateRadio.setChecked(true);
                    break;
                case "ETA":
                    deliveryDateRadio.setChecked(true);
                    break;
                case "Sender":
                    senderNameRadio.setChecked(true);
                    break;
                case "Customer":
                    customerNameRadio.setChecked(true);
                    break;
                case "PickupCity":
                    pickupCityRadio.setChecked(true);
                    break;
                case "DeliveryCity":
                    deliveryCityRadio.setChecked(true);
                    break;
            }
        }
        sortButton.setOnClickListener(this);
        // setStatusBarColor exists only from API 21; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for the window to paint the status bar with that color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }
        // The slide-up animation runs on the sort button alone, each time the activity is created.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        sortButton.startAnimation(slideUpAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only on first creation, so returning to the dialog counts
        // as another screen view.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Shipment Sorting Dialog", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the exit uses these animations; the sort button's path uses
        // the same pair.
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort_button:
                // A toast asks the user to choose an option, and the dialog stays open with no
                // result set.
                if (sortBy.equals("")) {
                    Toast.makeText(OPSortDialogActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sort_option_toast"), Toast.LENGTH_SHORT).show();
                }
                else {
                    System.out.println("IKT-sortBy: " + sortBy);
                    Intent returnIntent = new Intent();
                    // The key goes back only through the result extra; this activity does not
                    // write it to OPSettingInfo itself.
                    returnIntent.putExtra("sortBy", sortBy);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.normal, R.anim.topin);
                }
                break;
            // Each row case checks its own radio and clears the other six, so the selection stays
            // single even though the radios are toggled by hand; for example, tapping the pickup
            // city label leaves only pickupCityRadio checked and sets sortBy to "PickupCity".
            case R.id.shipment_num_label:
            case R.id.shipment_num_layout:
            case R.id.shipment_num_radio:
                shipmentNumRadio.setChecked(true);
                pickupDateRadio.setChecked(false);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(false);
                deliveryDateRadio.setChecked(false);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(false);
                sortBy = "ShipmentNum";
                break;
            case R.id.pickup_date_label:
            case R.id.pickup_date_layout:
            case R.id.pickup_date_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(true);
                deliveryDateRadio.setChecked(false);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(false);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(false);
                sortBy = "ETD";
                break;
            case R.id.delivery_date_label:
            case R.id.delivery_date_layout:
            case R.id.delivery_date_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(false);
                deliveryDateRadio.setChecked(true);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(false);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(false);
                sortBy = "ETA";
                break;
            case R.id.sender_name_label:
            case R.id.sender_name_layout:
            case R.id.sender_name_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(false);
                deliveryDateRadio.setChecked(false);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(false);
                senderNameRadio.setChecked(true);
                customerNameRadio.setChecked(false);
                sortBy = "Sender";
                break;
            case R.id.customer_name_label:
            case R.id.customer_name_layout:
            case R.id.customer_name_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(false);
                deliveryDateRadio.setChecked(false);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(false);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(true);
                sortBy = "Customer";
                break;
            case R.id.pickup_city_label:
            case R.id.pickup_city_layout:
            case R.id.pickup_city_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(false);
                deliveryDateRadio.setChecked(false);
                pickupCityRadio.setChecked(true);
                deliveryCityRadio.setChecked(false);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(false);
                sortBy = "PickupCity";
                break;
            case R.id.delivery_city_label:
            case R.id.delivery_city_layout:
            case R.id.delivery_city_radio:
                shipmentNumRadio.setChecked(false);
                pickupDateRadio.setChecked(false);
                deliveryDateRadio.setChecked(false);
                pickupCityRadio.setChecked(false);
                deliveryCityRadio.setChecked(true);
                senderNameRadio.setChecked(false);
                customerNameRadio.setChecked(false);
                sortBy = "DeliveryCity";
                break;
        }
    }

}
