/*
 * Collects a receiver's signature on a SignaturePad and returns it to the calling activity as a
 * JPEG file path. onCreate fills the labels from the intent's receiver name and delivered count,
 * and wires the clear, done and back buttons to onClick. Done runs saveSignature, which refuses an
 * empty pad and writes the bitmap into the external openport/photo folder. It then returns
 * RESULT_OK with the file path and the OTP passed in by the caller. Back finishes the screen
 * without setting a result.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalritra.lang.OPLanguageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature (TTD) screen: the receiver signs on the signature pad for the delivered count; the
 * signature is saved as a photo whose path goes back to the caller, with the OTP it was given.
 */
public class OPTtdActivity extends Activity implements View.OnClickListener {

    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ttd);

        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        Typeface hurmeBoldFace = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView titleTV = (TextView) findViewById(R.id.ttd_title);
        titleTV.setText(lang.getStringValue("signature_title", "Signature").toUpperCase());
        titleTV.setTypeface(hurmeBoldFace);

        // A missing or empty receiver name is shown as "--", and a missing delivered count shows
        // as 0.
        String receiverName = getIntent().getStringExtra("extra_authorized_receiver_name");
        ((TextView) findViewById(R.id.ttd_receiver_label)).setText(lang.getStringValue("recipienttv") + ": "
                + (receiverName == null || receiverName.equals("") ? "--" : receiverName));
        ((TextView) findViewById(R.id.ttd_count_label)).setText(lang.getStringValue("actual_unitcount") + ": "
                + getIntent().getIntExtra("extra_signature_delivered_count", 0));

        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);

        Button clearButton = (Button) findViewById(R.id.ttd_clear_button);
        clearButton.setText(lang.getStringValue("clear_button", "CLEAR"));
        clearButton.setOnClickListener(this);
        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setText(lang.getStringValue("done_button"));
        doneButton.setTypeface(hurmeBoldFace);
        doneButton.setOnClickListener(this);
        findViewById(R.id.ttd_backBtn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Signature Pad", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // finish comes before overridePendingTransition so that the closing uses the normal/topin
        // animation pair.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ttd_clear_button) {
            signaturePad.clear();
        } else if (v.getId() == R.id.done_button) {
            saveSignature();
        } else if (v.getId() == R.id.ttd_backBtn) {
            onBackPressed();
        }
    }

    private void saveSignature() {
        // While the pad is empty nothing is written and the screen stays open with only a toast.
        if (signaturePad.isEmpty()) {
            Toast.makeText(this, OPLanguageHandler.getStringValue(R.string.signature_required_label), Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/");
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, the
            // FileOutputStream below throws, and the IOException branch reports it.
            dir.mkdirs();
        }
        // The millisecond timestamp makes each save a new file, for example
        // signature_1700000000000.jpg, so earlier signatures are not overwritten.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
            // On failure the activity stays open with no result set, so the user can press done
            // again.
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_signature_file_path", file.getAbsolutePath());
        // The OTP is relayed unchanged from the incoming intent, and is null when the caller
        // passed none.
        data.putExtra("pod_confirmation_otp", getIntent().getStringExtra("pod_confirmation_otp"));
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }
}
