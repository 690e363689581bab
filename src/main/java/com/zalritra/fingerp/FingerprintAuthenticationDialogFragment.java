/*
 * A dialog that listens for a fingerprint while it is resumed and stops listening when paused.
 * Each resume starts authentication with a new cancellation signal. The callback writes every
 * failure, error or help text into the status label. On success the dialog closes and the host
 * LoginActivity logs in with the stored login info. The host activity must therefore be
 * LoginActivity.
 */
package com.zalritra.fingerp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.LoginActivity;
import com.zalritra.delivery.R;

/**
 * Asks for the fingerprint on the login screen (UAT builds) and, once it is recognised,
 * logs in with the login data stored when fingerprint login was enabled.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage {
        FINGERPRINT
    }

    /**
     * Stage has one value, so onResume listens unless setStage was given something else.
     */
    private Stage mStage = Stage.FINGERPRINT;
    private CancellationSignal cancellationSignal;
    private TextView statusLabel;

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Sign In");
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        statusLabel = (TextView) v.findViewById(R.id.fingerprint_status);
        statusLabel.setText("Touch the fingerprint sensor");

        Button cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            // A cancelled CancellationSignal stays cancelled, so each resume needs a new one.
            cancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(getActivity())
                    .authenticate(null, 0, cancellationSignal, authenticationCallback, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause with no listening in progress, and a second pause in a
        // row.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // The cast throws ClassCastException if the dialog is shown over any activity other
            // than LoginActivity.
            LoginActivity loginActivity = (LoginActivity) getActivity();
            dismiss();
            loginActivity.loadData(OPUserInfo.getUserLoginInfo(loginActivity), true);
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger was read but not matched; the sensor keeps listening, so the user can try
            // again.
            statusLabel.setText("Fingerprint not recognized. Try again");
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // An error ends the operation, for example after too many attempts or on cancel. Its
            // text is shown, and the next onResume starts listening again.
            statusLabel.setText(errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help texts are recoverable hints, such as moving the finger; listening goes on.
            statusLabel.setText(helpString);
        }
    };
}
