/*
 * Form for a new SKU with product code (prefilled from the product_cd extra), description and
 * quantity. Add checks the code and quantity, builds an OPSkuInfo tied to the shipment named in
 * the intent extras, and returns it with RESULT_OK. Cancel and Back close without setting a
 * result, so the caller sees RESULT_CANCELED. Labels come from OPLanguageHandler with English
 * fallbacks.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.bean.OPSkuInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Adds an SKU that is not on the shipment's SKU list; the SKU goes back to SkuListActivity as sku_info.
 */
public class AddSkuActivity extends Activity implements View.OnClickListener {

    private EditText productCodeField;
    private EditText descriptionField;
    private EditText quantityField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_sku);

        TextView titleLabel = (TextView) findViewById(R.id.add_sku_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_sku_title", "Add SKU"));

        productCodeField = (EditText) findViewById(R.id.product_code_field);
        // Prefilled so that a code the caller already has needs no retyping; a missing extra
        // leaves the field empty.
        productCodeField.setText(getIntent().getStringExtra("product_cd"));
        descriptionField = (EditText) findViewById(R.id.product_desc_field);
        quantityField = (EditText) findViewById(R.id.quantity_field);

        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_button", "ADD"));
        addButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_button", "CANCEL"));
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The screen closes with the normal/topin animation pair, the same as after Add.
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_button:
                String productCode = productCodeField.getText().toString().trim();
                // An empty or whitespace-only code stops here; the field is passed to
                // Utils.goyangTextField and no result is set.
                if (productCode.length() == 0) {
                    Utils.goyangTextField(productCodeField);
                    return;
                }

                String quantity = quantityField.getText().toString().trim();
                if (quantity.length() == 0) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_amount_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(quantityField);
                    return;
                }

                // Both the shipmentInfo and shipment_id extras are read here, so the caller must
                // supply them; shipmentInfo is dereferenced below.
                ShipmentInfo shipmentInfo = getIntent().getParcelableExtra("shipmentInfo");

                OPSkuInfo skuInfo = new OPSkuInfo();
                skuInfo.setSkuNumber(productCode);
                skuInfo.setSkuDescription(descriptionField.getText().toString());
                // The quantity must parse as an int: "12" gives 12, while "12.5" or anything above
                // 2147483647 makes Integer.parseInt throw NumberFormatException.
                skuInfo.setSkuQuantity(Integer.parseInt(quantity));
                // The updated quantity starts out equal to the entered one.
                skuInfo.setUpdatedSkuQuantity(Integer.parseInt(quantity));
                // The unit is set to an empty string rather than left unset.
                skuInfo.setSkuUnit("");
                skuInfo.setShipmentId(getIntent().getStringExtra("shipment_id"));
                skuInfo.setShipmentNumber(shipmentInfo.getShipmentNumber());

                Intent resultIntent = new Intent();
                resultIntent.putExtra("sku_info", skuInfo);
                // The result is set before finish so that it reaches the caller.
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
            case R.id.cancel_button:
                onBackPressed();
                break;
        }
    }
}
