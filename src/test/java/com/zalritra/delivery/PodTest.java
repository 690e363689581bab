/*
 * Robolectric tests of pickup and delivery for one shipment: photos, a count with a reason code,
 * the loader's name, a signature, undeliverable reasons, and a server refusal. Each test starts
 * from a logged-in main screen that lists SHP-1004 as pending. Rows are always looked up on the
 * newest main screen still running, because changing the list view in settings brings up a new
 * MainTabActivity. Outcomes are asserted on host.server's shipment records, on toasts, on the
 * local POD queue and on downloaded photo files.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J10 pick up and deliver one shipment with photos, signature and reason codes, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PodTest {

    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA); // the driver allows it when asked
        main = host.logInAs("0812345678", "driver123");
        // Setup completes only once the pending shipment used by the pickup test is listed.
        host.waitFor(() -> row("fragment_type_pending", "SHP-1004") != null);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /** The main screen on top: a new one after the settings changed the list. */
    private MainTabActivity main() {
        // reduce keeps the later element each time, so the result is the last non-finishing
        // MainTabActivity in host.screens. get() throws if there is none.
        return (MainTabActivity) host.screens.stream().filter(screen -> screen instanceof MainTabActivity && !screen.isFinishing())
                .reduce((first, second) -> second).get();
    }

    /** The tab's row that shows the shipment number. */
    private View row(String fragmentType, String shipmentNumber) {
        // Always searches the current main screen, never the one saved at setup.
        return AppHost.row(main(), fragmentType, shipmentNumber);
    }

    private JsonObject lastEvent(String shipmentId) {
        // Element 0 of the shipment's events; it throws if no event was recorded.
        return host.server.shipment(shipmentId).getAsJsonArray("events").get(0).getAsJsonObject();
    }

    @Test
    public void aPickupWithACameraPhotoACountThatDiffersAndItsReasonReachesTheServer() {
        host.tapShipment(main(), "fragment_type_pending", "SHP-1004");
        UpdatePodActivity pickup = host.waitFor(UpdatePodActivity.class);
        // Update without a photo shows this toast and opens the photo screen in place of
        // submitting.
        pickup.findViewById(R.id.btn_update).performClick(); // no photo yet: the photo screen opens instead
        assertEquals("Please add a photo first", ShadowToast.getTextOfLatestToast());
        OPAddPhotoActivity photos = host.waitFor(OPAddPhotoActivity.class);
        // The toast count is saved first, so the wait can detect the next toast even when its text
        // is not known yet.
        int toasts = ShadowToast.shownToastCount();
        photos.findViewById(R.id.updatepod_btn_doc).performClick(); // no text recognition without Play services
        host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Text recognition is not ready yet", ShadowToast.getTextOfLatestToast());
        // The document button queued nothing, because text recognition is unavailable here.
        assertEquals(0, OPDatabaseHandler.getInstance(host.app).getPodQueue().size());
        photos.findViewById(R.id.updatepod_btn_newphoto).performClick();
        // The camera photo is the first entry in the POD queue.
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).getPodQueue().size() == 1);
        photos.findViewById(R.id.done_button).performClick();
        host.waitFor(() -> host.current() == pickup);

        AppHost.type(pickup, R.id.updatepod_edittext_count, "10");
        // The count typed here is the one that then needs a reason. The first reason label on the
        // reason screen is stored on the server as "REJ: Underweight".
        pickup.findViewById(R.id.updatepod_reasoncode_layout).performClick();
        UpdatePodReasonCodeActivity reasons = host.waitFor(UpdatePodReasonCodeActivity.class);
        reasons.findViewById(R.id.label_order_problem1_label).performClick();
        reasons.findViewById(R.id.reason_select_button).performClick();
        host.waitFor(() -> host.current() == pickup);
        // With a photo and a reason but no loader name, update is refused again with this toast.
        pickup.findViewById(R.id.btn_update).performClick(); // no loader's name yet
        assertEquals("Please enter the loader's name", ShadowToast.getTextOfLatestToast());
        AppHost.type(pickup, R.id.updatepod_edittext_recipient, "Joko");
        pickup.findViewById(R.id.btn_update).performClick();

        host.waitFor(() -> host.server.shipment("1004").getAsJsonArray("pictures").size() == 1);
        JsonObject shipment = host.server.shipment("1004");
        // After pickup the status is ETA. The count, the loader and the reason are on the event,
        // and the picture is tagged Pickup.
        assertEquals("ETA", shipment.get("shipmentStatus").getAsString());
        assertEquals("10", shipment.get("pickupUnitCount").getAsString());
        assertEquals("Joko", lastEvent("1004").get("pickupLoaderName").getAsString());
        assertEquals("REJ: Underweight", lastEvent("1004").get("pickupCountReasonCode").getAsString());
        assertEquals("Pickup", shipment.getAsJsonArray("pictures").get(0).getAsJsonObject().get("operation").getAsString());
        // The shipment moves from the pending tab to the pickup tab.
        host.waitFor(() -> row("fragment_type_pickup", "SHP-1004") != null); // now in transit
    }

    @Test
    public void aDeliveryWithAGalleryPhotoAndTheSignatureIsReviewedFromTheDeliveredTab() {
        host.tapShipment(main(), "fragment_type_pickup", "SHP-1002");
        UpdatePodSlimActivity delivery = host.waitFor(UpdatePodSlimActivity.class);
        // The slim delivery screen also asks for a photo before anything else.
        delivery.findViewById(R.id.btn_update).performClick(); // the photo it needs comes first
        OPAddPhotoActivity photos = host.waitFor(OPAddPhotoActivity.class);
        photos.findViewById(R.id.updatepod_btn_choosepic).performClick();
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).getPodQueue().size() == 1);
        photos.findViewById(R.id.done_button).performClick();
        host.waitFor(() -> host.current() == delivery);

        delivery.findViewById(R.id.btn_update).performClick();
        OPTtdActivity signature = host.waitFor(OPTtdActivity.class);
        View pad = signature.findViewById(R.id.signature_pad);
        long time = SystemClock.uptimeMillis();
        // A stroke from (20,20) through points with x from 30 to 190 in steps of 10 and y = 20 +
        // x/3 in integer division, so x=30 gives 30 and x=190 gives 83. It ends at (200,86), since
        // 200/3 is 66.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int x = 30; x < 200; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 20 + x / 3, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 200, 86, 0));
        signature.findViewById(R.id.done_button).performClick();

        // Two pictures, the gallery photo and the signature. The delivered count of 8 is not typed
        // in this test.
        host.waitFor(() -> host.server.shipment("1002").getAsJsonArray("pictures").size() == 2);
        assertEquals("DELIVERED", host.server.shipment("1002").get("shipmentStatus").getAsString());
        assertEquals("8", host.server.shipment("1002").get("deliveredUnitCount").getAsString());

        main.findViewById(R.id.podmain_settingBtn).performClick(); // the detailed list has the review's button
        SettingActivity settings = host.waitFor(SettingActivity.class);
        settings.findViewById(R.id.list_view_layout).performClick();
        AlertDialog listViews = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = listViews.getListView();
        // Item 1 of the list-view choices is Details, which adds the review button to delivered
        // rows.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1); // Details
        listViews.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.setting_backBtn).performClick();
        host.waitFor(() -> host.current() instanceof MainTabActivity);
        ((TabLayout) main().findViewById(R.id.tabs)).getTabAt(2).select();
        // The delivered tab's list may not exist until the tab is selected, so the test waits for
        // it before pulling.
        host.waitFor(() -> AppHost.list(main(), "fragment_type_delivered") != null);
        AppHost.pull(AppHost.list(main(), "fragment_type_delivered"));
        host.waitFor(() -> row("fragment_type_delivered", "SHP-1002") != null);
        // The Details button on the delivered row opens the review screen.
        row("fragment_type_delivered", "SHP-1002").findViewById(R.id.details_action_label).performClick();

        ReviewPodActivity review = host.waitFor(ReviewPodActivity.class);
        LinearLayout reviewed = (LinearLayout) review.findViewById(R.id.review_delivery_photo_layout);
        assertEquals(2, reviewed.getChildCount()); // the photo and the signature
        File photoDirectory = new File(Environment.getExternalStorageDirectory(), "openport/photo");
        // Each picture is saved as the shipment id, a dash and an index, under openport/photo in
        // external storage.
        host.waitFor(() -> new File(photoDirectory, "1002-0.jpg").exists() && new File(photoDirectory, "1002-1.jpg").exists()); // from the server
    }

    /** From the slim screen to the full one, then its undeliverable button and the first reason. */
    private UpdatePodActivity undeliverable() {
        // The full screen is reached from the slim one through its edit button. Only the full
        // screen has the undeliverable button.
        host.tapShipment(main(), "fragment_type_pickup", "SHP-1002");
        host.waitFor(UpdatePodSlimActivity.class).findViewById(R.id.edit_pod_button).performClick();
        UpdatePodActivity delivery = host.waitFor(UpdatePodActivity.class);
        delivery.findViewById(R.id.btn_undeliverable).performClick();
        UpdatePodUndeliverableActivity reasons = host.waitFor(UpdatePodUndeliverableActivity.class);
        reasons.findViewById(R.id.label_undeliverable_reason1_label).performClick();
        reasons.findViewById(R.id.undeliverable_submit_button).performClick();
        return delivery;
    }

    @Test
    public void anUndeliverableShipmentKeepsItsReasonOnTheServer() {
        UpdatePodActivity delivery = undeliverable();

        host.waitFor(() -> delivery.isFinishing());
        // Status id 20 is stored, but shipmentStatus stays ETA. The chosen reason is kept in the
        // pickupCountReasonCode field of the event.
        assertEquals("20", host.server.shipment("1002").get("statusId").getAsString());
        assertEquals("ETA", host.server.shipment("1002").get("shipmentStatus").getAsString());
        assertEquals("Cancelled PO due to Late Delivery", lastEvent("1002").get("pickupCountReasonCode").getAsString());
    }

    @Test
    public void theServerRefusesToCloseAShipmentItHasNotSeenPickedUp() {
        // ETD on the server means the pickup was never recorded, so closing the shipment is
        // refused.
        host.server.change("1002", "shipmentStatus", "ETD"); // its pickup never reached the server
        UpdatePodActivity delivery = undeliverable();

        host.waitFor(() -> delivery.isFinishing());
        assertTrue(ShadowToast.showedToast("This shipment\u2019s status has already changed"));
        // After the refusal the screen still closes, with a status-changed toast, and no event is
        // stored.
        assertEquals(0, host.server.shipment("1002").getAsJsonArray("events").size());
    }
}
