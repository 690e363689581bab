/*
 * Tests proof of delivery and problem reports through the app's screens, starting from login. Each
 * test logs in with the camera permission already granted, waits until the shipment list has
 * synced, and stops the server afterwards. Two tests follow SHP-1006 to the OTP screen. One checks
 * that a wrong OTP is refused at once and that the server's OTP, fed in as a scanned barcode,
 * delivers the shipment. The other resends an OTP and shows that the server then refuses the old
 * one. The third reports a problem with a photo on SHP-1004 and checks that the server kept the
 * reason, the comment and the picture.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalritra.epod.ConfirmPodDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 ePOD with the recipient's OTP and J14 report a problem, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EpodTest {

    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        // Granted before login so that the camera steps later in the flows do not stop at a
        // permission prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA); // the driver allows it when asked
        main = host.logInAs("0812345678", "driver123");
        // Login alone does not mean the lists are loaded; waiting for the SHP-1006 row marks the
        // shipment sync as done before any test taps a row.
        host.waitFor(() -> row("fragment_type_pickup", "SHP-1006") != null);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /**
     * Returns the list row for a shipment number in the given tab of the main screen; it is null
     * while that row is not shown yet.
     */
    private View row(String fragmentType, String shipmentNumber) {
        return AppHost.row(main, fragmentType, shipmentNumber);
    }

    /** SHP-1006's delivery, up to the screen that asks for the recipient's OTP. */
    private ConfirmPodDialogActivity confirmDelivery() {
        // Opens the shipment and presses update on the slim update screen; the OTP screen that
        // follows is what callers type into.
        host.tapShipment(main, "fragment_type_pickup", "SHP-1006");
        host.waitFor(UpdatePodSlimActivity.class).findViewById(R.id.btn_update).performClick();
        return host.waitFor(ConfirmPodDialogActivity.class);
    }

    @Test
    public void aDeliveryConfirmedByTheRecipientsScannedOtpReachesTheServer() {
        ConfirmPodDialogActivity confirm = confirmDelivery();
        // 1111 is typed as a code that does not match the shipment's OTP; the toast is asserted
        // right after the click, with no wait.
        AppHost.type(confirm, R.id.otp_field, "1111");
        confirm.findViewById(R.id.no_exception_button).performClick();
        assertEquals("This OTP is not the recipient's", ShadowToast.getTextOfLatestToast());

        // host.barcode is set before the scanner button is pressed, so the scan yields the
        // server's current OTP for shipment 1006.
        host.barcode = host.server.shipment("1006").get("otpCode").getAsString(); // on the recipient's paper
        confirm.findViewById(R.id.qrcode_scanner_btn).performClick();

        // Polls the server record until its status turns DELIVERED; the first recorded event must
        // then be the podsku operation.
        host.waitFor(() -> "DELIVERED".equals(host.server.shipment("1006").get("shipmentStatus").getAsString()));
        assertEquals("podsku", host.server.shipment("1006").getAsJsonArray("events").get(0).getAsJsonObject().get("operation").getAsString());
    }

    @Test
    public void anOtpReplacedByAResentOneIsRefusedByTheServer() {
        // Read before the resend, so this holds the code that the resend replaces.
        String old = host.server.shipment("1006").get("otpCode").getAsString();
        ConfirmPodDialogActivity confirm = confirmDelivery();
        confirm.findViewById(R.id.resend_otp_label).performClick();
        // Waits until the resend toast is the latest toast before the old code is used.
        host.waitFor(() -> "A new OTP has been sent to the recipient".equals(ShadowToast.getTextOfLatestToast()));

        AppHost.type(confirm, R.id.otp_field, old); // the one the app knows
        confirm.findViewById(R.id.no_exception_button).performClick();
        // The refusal shows only the general failure toast, and the server keeps the shipment at
        // ETA rather than delivered.
        host.waitFor(() -> "Failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ETA", host.server.shipment("1006").get("shipmentStatus").getAsString());
    }

    @Test
    public void aProblemReportedWithAPhotoIsKeptWithTheShipment() {
        // SHP-1004 sits in the pending tab and opens the full UpdatePodActivity, not the slim
        // screen that SHP-1006 opens.
        host.tapShipment(main, "fragment_type_pending", "SHP-1004");
        UpdatePodActivity shipment = host.waitFor(UpdatePodActivity.class);
        shipment.findViewById(R.id.report_problem_button).performClick();
        ReportProblemActivity report = host.waitFor(ReportProblemActivity.class);
        ((Spinner) report.findViewById(R.id.location_spinner)).setSelection(1); // Pick Up Location
        // Waits for the reason list to fill once the location is chosen, since a tap on an empty
        // list would find no row.
        host.waitFor(() -> ((ListView) report.findViewById(R.id.reason_list_view)).getAdapter().getCount() > 0);
        AppHost.tap((ListView) report.findViewById(R.id.reason_list_view), "Warehouse Congestion");
        AppHost.type(report, R.id.edit_text, "Trucks queued at the gate for two hours");
        report.findViewById(R.id.take_photo_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once; the inline note ties this call to the camera result, so it
        // stays between the photo dialog and submit.
        host.waitFor(() -> true); // the camera takes the photo
        report.findViewById(R.id.submit_button).performClick();

        // Submit closes the report screen; once it is finishing, the shipment screen's label and
        // the server record are checked.
        host.waitFor(() -> report.isFinishing());
        assertTrue(((TextView) shipment.findViewById(R.id.report_problem_label)).getText().toString().contains("Warehouse Congestion"));
        // The typed comment must be kept under comment_txt of the first exception, and the photo
        // as a picture whose operation is ExceptionPhoto.
        assertTrue(host.server.shipment("1004").getAsJsonArray("exceptions").get(0).getAsJsonObject().get("comment_txt").getAsString()
                .contains("Trucks queued at the gate"));
        assertEquals("ExceptionPhoto", host.server.shipment("1004").getAsJsonArray("pictures").get(0).getAsJsonObject().get("operation").getAsString());
    }
}
