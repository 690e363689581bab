/*
 * Collects a new phone number and a choice about the shipments already on the device. On OK, a
 * non-empty trimmed number is saved through OPUserInfo.setUserId and the choice is returned as
 * actionCode with RESULT_OK. Cancel and Back close without saving the number or setting a result.
 * Labels come from OPLanguageHandler, and some lookups pass no fallback text.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.bean.OPUserInfo;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Changes the phone number: the new number is kept for the login screen and the caller logs out
 * (actionCode "clean" also clears this device's shipments, "merge" keeps them).
 */
public class EditPhoneDialogActivity extends Activity implements View.OnClickListener {

    private EditText phoneNumberField;
    /**
     * Only the clean radio is kept, because the merge choice is read as its opposite.
     */
    private RadioButton cleanShipmentRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_phone_dialog);

        TextView titleLabel = (TextView) findViewById(R.id.edit_phone_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("step_one_edit_pnum_label"));

        TextView messageLabel = (TextView) findViewById(R.id.edit_phone_message);
        messageLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_phone_relogin_label", "You will need to log in again with the new phone number."));

        phoneNumberField = (EditText) findViewById(R.id.phone_number_field);
        // This is only a hint; the field itself starts empty.
        phoneNumberField.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("phone_number_hint"));

        TextView existingShipmentLabel = (TextView) findViewById(R.id.existing_shipment_label);
        existingShipmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("existing_shipment_label"));
        RadioButton mergeShipmentRadio = (RadioButton) findViewById(R.id.merge_shipment_radio);
        mergeShipmentRadio.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("merge_shipment_label"));
        cleanShipmentRadio = (RadioButton) findViewById(R.id.clean_shipment_radio);
        cleanShipmentRadio.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("clean_shipment_label"));
        // Clean is preselected, so OK without touching the radios returns "clean".
        cleanShipmentRadio.setChecked(true);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button", "OK"));
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_button", "CANCEL"));
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Back and Cancel both end here: no number is saved and no result is set.
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                String phoneNumber = phoneNumberField.getText().toString().trim();
                // Spaces are trimmed first, so a blank entry also stops here with a toast and a
                // call to Utils.goyangTextField, and nothing is saved.
                if (phoneNumber.length() == 0) {
                    Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_phone_number_toast"), Toast.LENGTH_SHORT).show();
                    Utils.goyangTextField(phoneNumberField);
                    return;
                }

                // the login screen shows this number
                OPUserInfo.setUserId(getApplicationContext(), phoneNumber);

                // The number is saved before the result is built, so it stays changed even if the
                // caller ignores the result.
                Intent resultIntent = new Intent();
                // An unchecked clean radio means merge, so exactly one of "clean" or "merge" is
                // always sent.
                resultIntent.putExtra("actionCode", cleanShipmentRadio.isChecked() ? "clean" : "merge");
                // RESULT_OK with actionCode is set before finish, which lets the caller act on the
                // choice.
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
