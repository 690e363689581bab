/*
 * The one-screen form for one shipment, which reuses UpdatePodActivity's behaviour with its own
 * layout. It labels and wires the edit button. While the shipment is in ETD or ETA, the update
 * button submits the photos with the expected count. The edit button hands the shipment over to
 * the full form.
 */
package com.zalritra.delivery;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zalritra.lang.OPLanguageHandler;

/**
 * this class is the one-screen (slim) pickup and delivery of one shipment: its photos and the
 * expected count are submitted at once; the full form is behind the edit button
 */
public class UpdatePodSlimActivity extends UpdatePodActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_viewpod_slim_layout_v2;
    }

    @Override
    protected void setupViews() {
        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        Typeface hurmeBoldFace = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView editButtonLabel = (TextView) findViewById(R.id.edit_button_label);
        // A delivered order can only be viewed, so its button reads "view". Every other status
        // gets "edit_details".
        editButtonLabel.setText(lang.getStringValue("DELIVERED".equals(orderStatus) ? "view" : "edit_details").toUpperCase());
        editButtonLabel.setTypeface(hurmeBoldFace);
        findViewById(R.id.edit_pod_button).setOnClickListener(this);
    }

    @Override
    protected void onUpdateClicked() {
        // Only ETD and ETA statuses submit anything; any other status just navigates back.
        if (!"ETD".equals(orderStatus) && !"ETA".equals(orderStatus)) {
            proceedBackNavigation();
            return;
        }
        if (isPhotoMissing()) {
            return;
        }
        // This screen has no count field, so the expected count is sent as the updated count.
        updateCount = String.valueOf(expectedCount);
        // The button is disabled before submit() so a second tap cannot send the same update
        // twice.
        updateBtn.setEnabled(false);
        submit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_pod_button) {
            Intent intent = new Intent(this, UpdatePodActivity.class);
            // All the extras of this screen are forwarded, so the full form gets the same
            // shipment. fromSlim tells that form where it was opened from.
            intent.putExtras(getIntent());
            intent.putExtra("fromSlim", "yes");
            intent.putExtra("shipment_info", shipmentInfo);
            startActivity(intent);
            // The slim screen is finished, so back does not return to it.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            super.onClick(v);
        }
    }
}
