/*
 * Drives the milk-run screens of a logged-in driver through the real activities against the host's
 * fake server, and checks the server's shipment records afterwards. Each test starts from the main
 * tab screen that the @Before step reaches once the MR-2003 row has loaded. The first test
 * delivers a group of shipments with a photo. The other two load shipment SHP-1005, first with no
 * undo and then with the undo countdown on. The helper position finds a row by its text, and
 * events reads a shipment's event list back from the server.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 milk-run pickup and delivery, J12 loading and unloading events with undo, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MilkrunTest {

    /**
     * Gives access to the app and the fake server; a new one is made before each test and its
     * server is stopped after.
     */
    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA); // the driver allows it when asked
        main = host.logInAs("0812345678", "driver123");
        // Waits until the pickup tab has loaded and shows the MR-2003 row, so each test can find
        // its rows without polling again.
        host.waitFor(() -> position("fragment_type_pickup", "MR-2003") >= 0);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /** The position of the tab's row that shows the text, -1 if none does. */
    private int position(String fragmentType, String text) {
        // The list is null until the tab's fragment has a view, and that case returns -1 rather
        // than failing.
        ListView list = AppHost.list(main, fragmentType);
        // Unwraps the HeaderViewListAdapter so that indexes count only data rows and not the
        // header the ListView adds in front of them.
        ListAdapter rows = list == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Builds each row's view with no recycled view and searches all texts in it, so the
            // match can sit in any TextView of the row.
            if (AppHost.texts(rows.getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    private JsonArray events(String shipmentId) {
        return host.server.shipment(shipmentId).getAsJsonArray("events");
    }

    @Test
    public void theGroupIsDeliveredWithItsCountRecipientAndPhoto() {
        ListView inTransit = AppHost.list(main, "fragment_type_pickup");
        int row = position("fragment_type_pickup", "MR-2003");
        // The list position is row + 1 because the ListView counts one header row in front of the
        // wrapped data rows. Wrapped row 0 is therefore list position 1.
        inTransit.performItemClick(((HeaderViewListAdapter) inTransit.getAdapter()).getWrappedAdapter().getView(row, null, inTransit), row + 1, row + 1);
        host.waitFor(UpdatePodSlimMilkrunActivity.class).findViewById(R.id.edit_pod_button).performClick();
        UpdatePodMilkrunActivity delivery = host.waitFor(UpdatePodMilkrunActivity.class);
        delivery.findViewById(R.id.updatepod_btn_choosepic).performClick(); // the gallery, before any count is typed
        AppHost.type(delivery, R.id.updatepod_edittext_count, "10");
        AppHost.type(delivery, R.id.updatepod_edittext_recipient, "Wati");
        delivery.findViewById(R.id.updatepod_btn_newphoto).performClick();
        // The photo goes into the local POD queue first; the update is tapped only after that
        // queue holds exactly one entry.
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).getPodQueue().size() == 1);
        delivery.findViewById(R.id.btn_update).performClick();

        // Shipment 2004's picture is awaited as the sign that the whole group has been sent.
        host.waitFor(() -> host.server.shipment("2004").getAsJsonArray("pictures").size() == 1);
        // One delivery of the MR-2003 group marks both shipments, 2003 and 2004, as delivered,
        // with the same recipient and one picture each.
        for (String id : new String[] {"2003", "2004"}) {
            assertEquals("DELIVERED", host.server.shipment(id).get("shipmentStatus").getAsString());
            assertEquals("Wati", events(id).get(0).getAsJsonObject().get("recipientName").getAsString());
            assertEquals(1, host.server.shipment(id).getAsJsonArray("pictures").size());
        }
    }

    @Test
    public void loadingIsSentAtOnceAndAnEventOutOfOrderIsRefused() {
        host.tapShipment(main, "fragment_type_pending", "SHP-1005");
        UpdatePodActivity shipment = host.waitFor(UpdatePodActivity.class);
        Button load = (Button) shipment.findViewById(R.id.btn_load_unload);
        assertEquals("LOAD", load.getText().toString());
        load.performClick();
        host.waitFor(() -> "STOP LOAD".equals(load.getText().toString()));
        // Undo is not switched on in this test, so the load reaches the server at once and its
        // status is already 13 when the button changes.
        assertEquals("13", host.server.shipment("1005").get("statusId").getAsString());

        host.server.change("1005", "statusId", "22"); // stopped on another phone meanwhile
        load.performClick();
        // The button is enabled again once the refused reply has been handled.
        host.waitFor(() -> load.isEnabled());
        // The refused event is not stored, so the server still holds only the first load.
        assertEquals(1, events("1005").size());
    }

    @Test
    public void anUndoneLoadIsNotSentAndTheNextIsSentWhenItsCountdownEnds() {
        main.findViewById(R.id.podmain_settingBtn).performClick();
        SettingActivity settings = host.waitFor(SettingActivity.class);
        settings.findViewById(R.id.undo_switch).performClick(); // undo on, 20 seconds
        settings.findViewById(R.id.setting_backBtn).performClick();
        // Waits until the settings screen has closed and the main tab screen is back in front
        // before tapping a shipment.
        host.waitFor(() -> host.current() == main);
        host.tapShipment(main, "fragment_type_pending", "SHP-1005");
        UpdatePodActivity shipment = host.waitFor(UpdatePodActivity.class);
        shipment.findViewById(R.id.btn_load_unload).performClick();
        View undo = shipment.findViewById(R.id.undo_container_layout);
        host.waitFor(() -> undo.getVisibility() == View.VISIBLE);
        // Tapping the undo bar during the countdown cancels the load and reopens the shipment
        // screen as a new UpdatePodActivity.
        undo.performClick();

        UpdatePodActivity again = (UpdatePodActivity) host.waitFor(() -> host.current() != shipment && host.current() instanceof UpdatePodActivity);
        Button load = (Button) again.findViewById(R.id.btn_load_unload);
        assertEquals("LOAD", load.getText().toString());
        // Nothing reached the server, because the undo came before the countdown ended.
        assertEquals(0, events("1005").size());
        load.performClick();
        host.waitFor(() -> events("1005").size() == 1); // after the countdown
        assertEquals("load", events("1005").get(0).getAsJsonObject().get("operation").getAsString());

        Button stop = (Button) host.current().findViewById(R.id.btn_load_unload);
        // The next tap must wait until the button reads STOP LOAD and is enabled again after the
        // load was sent.
        host.waitFor(() -> "STOP LOAD".equals(stop.getText().toString()) && stop.isEnabled());
        stop.performClick();
        host.server.change("1005", "statusId", "22"); // stopped on another phone meanwhile: refused when its countdown ends
        // The stop event is refused but is not dropped: it stays as the one unprocessed entry in
        // the local queue.
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).getQueueList("unprocessed").size() == 1); // kept in the queue
    }
}
