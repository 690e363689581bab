/*
 * Robolectric tests of offline work: actions taken without a network are held in the local queues,
 * listed on the queue screen, and sent when the main screen shows again with the network back.
 * Setup logs in, waits for SHP-1005 to be listed, and then turns the network off. load and
 * openQueue are helpers that each end on a known screen, and rows reads the queue tabs' list text.
 * Successful sends are checked on host.server, and an event the server no longer accepts must
 * still leave the queue.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalritra.queue.OPEpodQueueFragment;
import com.zalritra.queue.OPEventQueueFragment;
import com.zalritra.queue.OPQueueActivity;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15 work offline: what the driver does waits in the queues, is listed, and reaches the server once online. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA); // the driver allows it when asked
        main = host.logInAs("0812345678", "driver123");
        host.waitFor(() -> AppHost.row(main, "fragment_type_pending", "SHP-1005") != null);
        // Turned off only after the pending list has loaded, so that list comes from the server.
        host.network(false);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    private void load() {
        host.tapShipment(main, "fragment_type_pending", "SHP-1005");
        UpdatePodActivity shipment = host.waitFor(UpdatePodActivity.class);
        shipment.findViewById(R.id.btn_load_unload).performClick();
        // The wait ends once the load is queued locally for 1005; it is not sent while offline.
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).isQueueAvailableForShipment("1005"));
        shipment.findViewById(R.id.updatepod_backBtn).performClick();
        host.waitFor(() -> host.current() == main);
    }

    /** The queue screen from the drawer, back once the list was seen: the main screen sends the queues when it shows. */
    private OPQueueActivity openQueue() {
        // The queue screen is opened from the navigation drawer.
        AppHost.drawer(main, R.id.nav_queue);
        return host.waitFor(OPQueueActivity.class);
    }

    private static String rows(OPQueueActivity queue, Class<? extends Fragment> tab) {
        // Only the first fragment of the tab's class that has a view is read. It returns "" if
        // none has been created yet.
        for (Fragment page : queue.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page) && page.getView() != null) {
                ListView list = (ListView) page.getView().findViewById(R.id.queue_listview);
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // One line per row, made from all the texts shown in that row.
                    rows.append(AppHost.texts(list.getAdapter().getView(i, null, list))).append('\n');
                }
                return rows.toString();
            }
        }
        return "";
    }

    @Test
    public void aPickupWithItsPhotoAndALoadDoneOfflineReachTheServerOnceOnline() {
        host.tapShipment(main, "fragment_type_pending", "SHP-1004");
        UpdatePodActivity pickup = host.waitFor(UpdatePodActivity.class);
        pickup.findViewById(R.id.btn_update).performClick(); // the photo it needs first
        OPAddPhotoActivity photos = host.waitFor(OPAddPhotoActivity.class);
        photos.findViewById(R.id.updatepod_btn_newphoto).performClick();
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).getPodQueue().size() == 1);
        photos.findViewById(R.id.done_button).performClick();
        host.waitFor(() -> host.current() == pickup);
        AppHost.type(pickup, R.id.updatepod_edittext_count, "12");
        AppHost.type(pickup, R.id.updatepod_edittext_recipient, "Joko");
        pickup.findViewById(R.id.btn_update).performClick();
        // Offline, the pickup update gives this toast and returns to the main screen.
        assertEquals("No network: it waits in the queue", ShadowToast.getTextOfLatestToast());
        host.waitFor(() -> host.current() == main);
        load();

        OPQueueActivity queue = openQueue();
        assertTrue(rows(queue, OPEventQueueFragment.class).contains("SHP-1004"));
        assertTrue(rows(queue, OPEventQueueFragment.class).contains("SHP-1005"));
        // The pickup appears in the event queue and in the ePOD queue; the load appears only in
        // the event queue.
        assertTrue(rows(queue, OPEpodQueueFragment.class).contains("SHP-1004"));
        assertEquals(0, host.server.shipment("1004").getAsJsonArray("events").size());

        host.network(true);
        // Back from the queue screen, the main screen sends the queues. The wait requires the
        // picture to arrive and every queue to be empty.
        queue.findViewById(R.id.queue_back_button).performClick();
        host.waitFor(() -> host.server.shipment("1004").getAsJsonArray("pictures").size() == 1
                && !OPDatabaseHandler.getInstance(host.app).isQueueAvailable());
        assertEquals("ETA", host.server.shipment("1004").get("shipmentStatus").getAsString());
        assertEquals("Joko", host.server.shipment("1004").getAsJsonArray("events").get(0).getAsJsonObject().get("pickupLoaderName").getAsString());
        assertEquals("13", host.server.shipment("1005").get("statusId").getAsString());
    }

    @Test
    public void aQueuedEventTheServerNoLongerTakesLeavesTheQueue() {
        load();
        // The server already holds 13, the status a load produces, so the queued load is refused.
        host.server.change("1005", "statusId", "13"); // loaded on another phone meanwhile

        host.network(true);
        openQueue().findViewById(R.id.queue_back_button).performClick();
        // The refused event is still removed from the queue, and the server stores no event.
        host.waitFor(() -> !OPDatabaseHandler.getInstance(host.app).isQueueAvailable());
        assertEquals(0, host.server.shipment("1005").getAsJsonArray("events").size());
        assertFalse(OPDatabaseHandler.getInstance(host.app).isQueueAvailableForShipment("1005"));
    }
}
