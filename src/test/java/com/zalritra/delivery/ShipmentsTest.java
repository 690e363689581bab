/*
 * Checks the main screen's shipment tabs, paging and hiding on the delivered tab, sorting, search,
 * acknowledgement and the route view, against the shipments the server serves for the logged-in
 * driver. Before each test the driver logs in, and the test waits until the assigned list shows
 * SHP-1001, so every test starts from a synced list. The helpers read rows through the wrapped
 * adapter of the list's HeaderViewListAdapter, so header views are left out and each row is built
 * anew with getView. text joins the texts of a row into one line per row for substring checks.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.vrp.OPVrpMapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** J7 the shipment list and its sync, J8 search, J9 acknowledge and J27 the route, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentsTest {

    /**
     * Fragment type tags of the three default tabs; AppHost.list finds a tab's ListView by the tag
     * it is given.
     */
    private static final String ASSIGNED = "fragment_type_pending", IN_TRANSIT = "fragment_type_pickup", DELIVERED = "fragment_type_delivered";

    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        main = host.logInAs("0812345678", "driver123");
        // Waits for the first sync so every test sees the driver's assigned shipments.
        host.waitFor(() -> text(list(ASSIGNED)).contains("SHP-1001"));
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    private ListView list(String fragmentType) {
        return AppHost.list(main, fragmentType);
    }

    private static View row(ListView list, int position) {
        // The row is built fresh by the wrapped adapter rather than taken from the screen, and
        // position counts data rows only, without header views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** The rows of a list, a line each. */
    private static String text(ListView list) {
        // A tab not created yet gives no list; the empty string makes contains checks fail while
        // waitFor keeps polling.
        if (list == null) return "";
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // Row texts are joined by spaces, e.g. a milk-run row reads MR-2003 5 MR-2004 6.
            text.append(String.join(" ", AppHost.texts(rows.getView(i, null, list)))).append('\n');
        }
        return text.toString();
    }

    /** The driver swipes the row to the right, past half its width (x as the row sees it while it moves). */
    private static void swipe(View row) {
        long time = SystemClock.uptimeMillis();
        // Three steps 50 ms apart carry the finger from x 10 to x 160 before lifting.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 160, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theTabsListTheDriversShipmentsAndARefreshShowsChangesMadeOnTheServer() {
        assertTrue(text(list(ASSIGNED)).contains("ACKNOWLEDGE MILKRUN")); // MR-2001 and MR-2002, one row
        assertTrue(text(list(IN_TRANSIT)).contains("MR-2003 5 MR-2004 6"));
        assertTrue(text(list(IN_TRANSIT)).contains("SHP-1002"));
        assertFalse(text(list(IN_TRANSIT)).contains("SHP-1003")); // undelivered: its tab is off by default
        assertFalse(text(list(ASSIGNED)).contains("SHP-4001")); // another driver's

        // Assigning shipment 4001 to this driver on the server shows in the list only after a
        // pull-to-refresh.
        host.server.change("4001", "driver", "0812345678");
        AppHost.pull(list(ASSIGNED));
        host.waitFor(() -> text(list(ASSIGNED)).contains("SHP-4001"));

        // No pull here: advancing the main looper by 300 seconds lets the periodic refresh pick up
        // the new status.
        host.server.change("1002", "shipmentStatus", "DELIVERED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)); // the login's refreshSeconds
        host.waitFor(() -> !text(list(IN_TRANSIT)).contains("SHP-1002"));
    }

    @Test
    public void theDeliveredTabPagesOnAndHidesASwipedShipment() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        host.waitFor(() -> list(DELIVERED) != null);
        AppHost.pull(list(DELIVERED));
        host.waitFor(() -> text(list(DELIVERED)).contains("DLV-3003"));
        assertFalse(text(list(DELIVERED)).contains("DLV-3002")); // eight a page, the newest first

        ListView list = list(DELIVERED);
        // Builds every data row and clicks the load-more label in whichever row carries one,
        // fetching the next page.
        for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
            View loadMore = row(list, i).findViewById(R.id.load_more_label);
            if (loadMore != null) loadMore.performClick();
        }
        host.waitFor(() -> text(list(DELIVERED)).contains("DLV-3001"));

        // getChildAt counts the list's on-screen children, header views included, unlike row(),
        // which counts data rows.
        swipe(list(DELIVERED).getChildAt(1));
        host.waitFor(() -> !text(list(DELIVERED)).contains("DLV-3001"));
        // After the swipe, the hide button on the first data row hides the shipment; DLV-3002
        // stays listed, and the first hidden shipment in the local database is 3001.
        row(list(DELIVERED), 0).findViewById(R.id.hide_button).performClick();
        assertTrue(text(list(DELIVERED)).contains("DLV-3002"));
        assertEquals("3001", OPDatabaseHandler.getInstance(host.app).getShipment(" AND isHidden = 1").get(0).getId());
    }

    @Test
    public void theChosenSortAndItsDirectionReorderTheList() {
        assertTrue(text(list(ASSIGNED)).indexOf("MILKRUN") < text(list(ASSIGNED)).indexOf("SHP-1001")); // by delivery date

        main.findViewById(R.id.current_sort_label).performClick();
        OPSortDialogActivity sort = host.waitFor(OPSortDialogActivity.class);
        // Choosing pickup date and applying puts SHP-1001 ahead of the milk run; the sort icon
        // below reverses the direction, and the milk run comes first again.
        sort.findViewById(R.id.pickup_date_label).performClick();
        sort.findViewById(R.id.sort_button).performClick();
        host.waitFor(() -> text(list(ASSIGNED)).indexOf("SHP-1001") < text(list(ASSIGNED)).indexOf("MILKRUN"));

        main.findViewById(R.id.sort_icon).performClick();
        host.waitFor(() -> text(list(ASSIGNED)).indexOf("MILKRUN") < text(list(ASSIGNED)).indexOf("SHP-1001"));
    }

    @Test
    public void searchFindsShipmentsByDateAndByNumberAndOpensOne() {
        main.findViewById(R.id.search_btn).performClick();
        SearchResultActivity search = host.waitFor(SearchResultActivity.class);
        ListView list = (ListView) search.findViewById(R.id.datalist);

        search.findViewById(R.id.view_by_date_button).performClick();
        // The date button opens a DatePickerDialog; confirming yesterday lists SHP-1003 but not
        // SHP-1001.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months count from 0, hence getMonthValue() - 1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> text(list).contains("SHP-1003"));
        assertFalse(text(list).contains("SHP-1001"));

        ((EditText) search.findViewById(R.id.search_field)).setText("1002");
        // After 1002 is typed, the list is checked without waiting: SHP-1002 is in it and SHP-1003
        // is not.
        assertTrue(text(list).contains("SHP-1002"));
        assertFalse(text(list).contains("SHP-1003"));
        // Tapping the number area of the first result opens UpdatePodSlimActivity with that
        // shipment in its shipment_info extra.
        row(list, 0).findViewById(R.id.shipment_nbr_layout).performClick();

        UpdatePodSlimActivity shipment = host.waitFor(UpdatePodSlimActivity.class);
        assertEquals("SHP-1002", ((ShipmentInfo) shipment.getIntent().getParcelableExtra("shipment_info")).getShipmentNumber());
    }

    @Test
    public void acknowledgingASingleShipmentAndAMilkRunReachesTheServerAndStaysAfterTheNextSync() {
        ListView list = list(ASSIGNED);
        row(list, 1).findViewById(R.id.accept_label).performClick(); // ACKNOWLEDGE SHP-1001
        // Once acknowledged, the row reads SHP-1001 1 instead of offering ACKNOWLEDGE.
        host.waitFor(() -> text(list(ASSIGNED)).contains("SHP-1001 1"));
        assertEquals("Shipment acknowledged", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.accept_label).performClick(); // ACKNOWLEDGE MILKRUN
        // One tap acknowledges both shipments of the milk run, whose row then lists them with 3
        // and 4.
        host.waitFor(() -> text(list(ASSIGNED)).contains("MR-2001 3 MR-2002 4"));

        // Each acknowledged shipment is flagged on the server, and its first event has the
        // operation ACK.
        for (String id : new String[] {"1001", "2001", "2002"}) {
            assertTrue(host.server.shipment(id).get("acknowledged").getAsBoolean());
            assertEquals("ACK", host.server.shipment(id).getAsJsonArray("events").get(0).getAsJsonObject().get("operation").getAsString());
        }
        AppHost.pull(list(ASSIGNED));
        // After the pull, the local copy of 2002 matches the server's updateDt, and no ACKNOWLEDGE
        // label comes back.
        host.waitFor(() -> !OPDatabaseHandler.getInstance(host.app).isShipmentOutdated("2002",
                host.server.shipment("2002").get("updateDt").getAsString()));
        assertFalse(text(list(ASSIGNED)).contains("ACKNOWLEDGE"));
    }

    @Test
    public void anUnacknowledgedShipmentDoesNotOpenAndOneWhoseStatusChangedIsNotAcknowledged() {
        ListView list = list(ASSIGNED);
        // ListView position 2 is data row 1, which is SHP-1001 per the row helper; the click on an
        // unacknowledged shipment is refused with a toast and starts no activity.
        list.performItemClick(row(list, 1), 2, 2); // the row of SHP-1001
        assertEquals("Please tap ACKNOWLEDGE SHP-1001 first", ShadowToast.getTextOfLatestToast());
        host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() == null);
        assertEquals(main, host.current());

        host.server.change("1001", "shipmentStatus", "ETA"); // picked up meanwhile, as far as the server knows
        // The acknowledgement is refused because the server's status has moved on, so the shipment
        // stays unacknowledged there.
        row(list, 1).findViewById(R.id.accept_label).performClick();
        host.waitFor(() -> "This shipment\u2019s status has already changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.server.shipment("1001").get("acknowledged").getAsBoolean());
    }

    @Test
    public void theRouteShowsTheDaysStopsInOrderAndOpensOne() {
        main.findViewById(R.id.route_visualization_btn).performClick();
        OPVrpMapsActivity route = host.waitFor(OPVrpMapsActivity.class);
        ViewPager pager = (ViewPager) route.findViewById(R.id.vrp_pager);
        // Four pages, each checked in order against the expected start of its text.
        assertEquals(4, pager.getAdapter().getCount());
        String[] stops = {"1 Jl. Industri Selatan 5", "2 Jl. Dewi Sartika 88", "3 VPO-20 (CL) 4", "5 VPO-21 (CL) 6"};
        for (int i = 0; i < stops.length; i++) {
            // Selecting the page makes the pager create it, so stop() can find its fragment.
            pager.setCurrentItem(i);
            assertTrue(String.join(" ", AppHost.texts(stop(route, i).getView())).startsWith(stops[i]));
        }

        pager.setCurrentItem(1);
        // The container of the second stop opens SHP-1002.
        stop(route, 1).getView().findViewById(R.id.container_layout).performClick();
        UpdatePodSlimActivity shipment = host.waitFor(UpdatePodSlimActivity.class);
        assertEquals("SHP-1002", ((ShipmentInfo) shipment.getIntent().getParcelableExtra("shipment_info")).getShipmentNumber());
    }

    /** The route's page of the stop at the position. */
    private static Fragment stop(OPVrpMapsActivity route, int position) {
        // Returns the page whose label argument is position + 1, e.g. position 0 matches label 1,
        // or null when no such page was created.
        for (Fragment page : route.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(position + 1).equals(page.getArguments().getString("label"))) return page;
        }
        return null;
    }
}
