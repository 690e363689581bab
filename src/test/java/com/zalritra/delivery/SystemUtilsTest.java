/*
 * Checks three static helpers under Robolectric. getNetworkType maps the active connection to "0",
 * "1" or "2". getNetworkClass maps the telephony network type to a generation. Api.getApiUrl
 * prefers a stored custom endpoint over the default server. Each test first sets the state of a
 * shadowed system service or the stored setting, then calls the helper and compares its string.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.httprequest.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network rules the queues and uploads rest on, and where the app sends its requests. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    /**
     * JUnit makes a new instance for each test, and Robolectric gives each test a fresh
     * application, so the shadowed services start without the state set by an earlier test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A negative type means no active network at all. Any other type installs a connected,
     * available NetworkInfo of that type with subtype 0.
     */
    private void connect(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkTypeIsNoneMobileOrWifi() {
        // With no active network, getNetworkType must report "0". Mobile must give "1" and Wi-Fi
        // "2".
        connect(-1);
        assertEquals("0", SystemUtils.getNetworkType(context));
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals("1", SystemUtils.getNetworkType(context));
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals("2", SystemUtils.getNetworkType(context));
    }

    @Test
    public void mobileNetworksAreClassedByGeneration() {
        // The generation comes from the telephony manager's network type, not from the
        // connectivity state set by connect.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", SystemUtils.getNetworkClass(context));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3G", SystemUtils.getNetworkClass(context));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", SystemUtils.getNetworkClass(context));
    }

    @Test
    public void theCustomEndPointWinsOverTheProductionServer() {
        // This first assertion needs no custom endpoint to be stored when the test starts.
        assertEquals("https://api.zalritra.com", Api.getApiUrl(context));
        OPSettingInfo.setCustomEndPoint(context, "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", Api.getApiUrl(context));
    }
}
