/*
 * Robolectric tests of location tracking after login, checked against the pings that host.server
 * records for each driver. Fixes are fed through the shadow LocationManager by drive, and later
 * moves the stored last-ping time back so the time rule can be exercised without waiting. Each
 * test logs in, waits for TimerService.getInstance() to be non-null, and only then sends fixes.
 * The tests cover the distance-and-time rule, a withdrawn token forcing logout, offline queuing
 * and the tracking-only screen.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.gps.OPGpsActivity;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.HttpServices;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J16 background tracking: the ping service the app runs after login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * Built fresh before each test. The permissions granted on its app let the tracking service
     * receive fixes.
     */
    private AppHost host;
    /**
     * Simulated elapsed-realtime clock in seconds, advanced by 10 on each drive call. JUnit
     * creates a new instance per test, so it starts at 0 in every test.
     */
    private long seconds = 0;

    @Before
    public void startServer() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /**
     * A driver with no "pings" member yields an empty array, so size() checks can run before the
     * first ping without a null check.
     */
    private JsonArray pings(String phone) {
        JsonArray pings = host.server.driver(phone).getAsJsonArray("pings");
        return pings == null ? new JsonArray() : pings;
    }

    /** The phone's GPS finds the driver there, ten seconds after its last fix. */
    private void drive(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Compound assignment: the first call stores 10 s, or 10,000,000,000 ns, and the second 20
        // s. The L suffix keeps the product in long arithmetic.
        location.setElapsedRealtimeNanos((seconds += 10) * 1000000000L);
        shadowOf((LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The clock moves on by that many seconds since the last ping (the service reads the wall clock). */
    private void later(int elapsed) {
        // Writes the last ping time as now minus elapsed seconds, in the same pattern. later(120)
        // makes the last ping two minutes old. The elapsed * 1000L product is a long.
        OPSettingInfo.setLastPingTime(host.app, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - elapsed * 1000L)));
    }

    @Test
    public void afterLoginThePositionIsPingedByTheDistanceAndTimeRules() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        host.waitFor(() -> TimerService.getInstance() != null);
        drive(-6.2000, 106.8166); // Jakarta: the first ping goes at once
        host.waitFor(() -> pings("0812345678").size() == 1);
        assertEquals("-6.2", pings("0812345678").get(0).getAsJsonObject().get("lat").getAsString());

        // Assertion 84 requires the second recorded ping to be Bandung, so this fix, about 1 km
        // from the first, must not produce a ping.
        drive(-6.2100, 106.8166); // a kilometre on, within the minute
        // The condition already holds; only the wait itself is wanted before the last-ping time is
        // rewritten.
        host.waitFor(() -> true);
        later(120);
        drive(-6.9175, 107.6191); // Bandung, 120 km on, two minutes later
        host.waitFor(() -> pings("0812345678").size() == 2);
        assertEquals("-6.9175", pings("0812345678").get(1).getAsJsonObject().get("lat").getAsString());

        TextView title = (TextView) main.findViewById(R.id.tv_podmain_title);
        // Five down/up pairs on the title, each up 10 ms after its down, and then the test expects
        // OPGpsActivity to open.
        for (int i = 0; i < 5; i++) {
            long time = SystemClock.uptimeMillis();
            title.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        OPGpsActivity gps = host.waitFor(OPGpsActivity.class);
        // The GPS screen shows the latest ping's latitude in its ping2 label.
        assertTrue(((TextView) gps.findViewById(R.id.ping2_label)).getText().toString().contains("-6.9175"));
    }

    @Test
    public void aPingRefusedForAWithdrawnTokenLogsTheDriverOut() {
        host.logInAs("0812345678", "driver123");
        host.waitFor(() -> TimerService.getInstance() != null);
        String token = OPUserInfo.getToken(host.app);
        // Withdraws the logged-in token on the server through the app's own HTTP client, so the
        // next ping is refused.
        HttpServices.getInstance(host.app).executePost("", Api.getApiUrl(host.app) + "/token/logoutMobile", token, false, token, "5");

        drive(-6.2000, 106.8166);
        // The refusal surfaces as this dialog, and LoginActivity follows. The assertion on 106
        // checks that no ping was stored.
        assertEquals("Please log off and log in", host.confirmDialog());
        host.waitFor(LoginActivity.class);
        assertEquals(0, pings("0812345678").size());
    }

    @Test
    public void aPingWhileOfflineWaitsInTheQueueAndIsSentOnceOnline() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        host.waitFor(() -> TimerService.getInstance() != null);
        // With the network off, the fix goes into the local queue and the server still shows zero
        // pings.
        host.network(false);
        drive(-6.2000, 106.8166);
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).isQueueAvailable());
        assertEquals(0, pings("0812345678").size());

        host.network(true);
        // The queue is sent only when the main screen shows again, so the test goes to the
        // settings screen and comes back.
        main.findViewById(R.id.podmain_settingBtn).performClick(); // back from the settings, the main screen sends the queue
        host.waitFor(SettingActivity.class).findViewById(R.id.setting_backBtn).performClick();
        host.waitFor(() -> pings("0812345678").size() == 1);
        assertEquals("-6.2", pings("0812345678").get(0).getAsJsonObject().get("lat").getAsString());
    }

    @Test
    public void aBackgroundDriverIsTrackedFromItsOwnScreen() {
        host.launch();
        // This account logs in to GpsOnlyActivity rather than the main tabs.
        GpsOnlyActivity tracking = (GpsOnlyActivity) host.logIn(host.setUp(), "0877000111", "track123");
        host.waitFor(() -> TimerService.getInstance() != null);
        drive(-6.2000, 106.8166);
        host.waitFor(() -> pings("0877000111").size() == 1);

        tracking.findViewById(R.id.view_shipment_button).performClick();
        MainTabActivity main = host.waitFor(MainTabActivity.class);
        // The main screen opened from the tracking screen carries "urutan" in its fromBackground
        // extra, and its route button reads BACK.
        assertEquals("urutan", main.getIntent().getStringExtra("fromBackground"));
        assertEquals("BACK", ((Button) main.findViewById(R.id.route_visualization_btn)).getText().toString()); // its word, over the close shape
    }
}
