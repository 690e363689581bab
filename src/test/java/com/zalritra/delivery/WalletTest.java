/*
 * Two flows from login onward. A driver with a wallet sees a reward chip, opens the wallet, cashes
 * out and then finds the withdrawal in the history. A driver without a wallet has the chip hidden,
 * opens the profile from the drawer, and opens the account screen from the floating button to load
 * a profile photo. Each test gets a new AppHost in @Before, whose server is stopped in @After.
 * Screens are read by view id after waitFor has polled for the app's asynchronous loads.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalritra.fiat.OPFiatTransferActivity;
import com.zalritra.fiat.OPFiatTransferCompletedActivity;
import com.zalritra.fiat.OPFiatWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19 rewards and cash-out, J20 the driver's profile, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private AppHost host;

    @Before
    public void startServer() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /**
     * Looks up a label under any view. The tests pass an activity's decor view, or a list row that
     * was never attached to a window.
     */
    private static String text(View screen, int label) {
        return ((TextView) screen.findViewById(label)).getText().toString();
    }

    @Test
    public void aDriverWithAWalletCashesOutItsClaimableReward() {
        MainTabActivity main = host.logInAs("0855000222", "wallet99");
        View chip = main.findViewById(R.id.reward_item_bg_layout);
        // The chip is shown and filled only after the reward request answers, so its visibility
        // and the "250" value are awaited together.
        host.waitFor(() -> chip.getVisibility() == View.VISIBLE && text(main.getWindow().getDecorView(), R.id.reward_value_label).contains("250"));
        chip.performClick();
        OPFiatWalletActivity wallet = host.waitFor(OPFiatWalletActivity.class);
        assertEquals("120 PTS", text(wallet.getWindow().getDecorView(), R.id.current_point_label));
        ListView history = (ListView) wallet.findViewById(R.id.reward_detail_listview);
        // The history adapter is set only once its request returns, so the adapter is checked for
        // null before it is counted.
        host.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2); // the points earned

        wallet.findViewById(R.id.cash_out_button).performClick();
        OPFiatTransferActivity transfer = host.waitFor(OPFiatTransferActivity.class);
        transfer.findViewById(R.id.transfer_button).performClick();
        OPFiatTransferCompletedActivity done = host.waitFor(OPFiatTransferCompletedActivity.class);
        assertTrue(text(done.getWindow().getDecorView(), R.id.ref_num_value_label).startsWith("CLM"));
        // After the transfer, the server must hold 0 as the driver's claimable payapp value.
        assertEquals(0, host.server.driver("0855000222").getAsJsonObject("reward").get("payappValue").getAsInt());
        done.findViewById(R.id.done_button).performClick();

        host.waitFor(() -> ((Spinner) wallet.findViewById(R.id.spinner)).getSelectedItemPosition() == 1); // the withdrawals
        host.waitFor(() -> history.getAdapter().getCount() == 1);
        // With a null convertView the adapter builds a new row, so its texts can be read without
        // laying out the ListView.
        View withdrawal = history.getAdapter().getView(0, null, history);
        assertTrue(AppHost.texts(withdrawal).toString().contains("CLM"));
        assertTrue(text(withdrawal, R.id.date_label).endsWith("SECONDS AGO")); // made just now, in the reply's time zone
    }

    @Test
    public void theProfileShowsTheDriverAndAGalleryPhotoWithoutAWallet() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        assertEquals(View.GONE, main.findViewById(R.id.reward_item_bg_layout).getVisibility()); // no wallet
        // Opens the drawer item for the profile, a different screen from the account screen the
        // floating button opens below.
        AppHost.drawer(main, R.id.nav_profile);
        OPDriverProfileV2Activity profile = host.waitFor(OPDriverProfileV2Activity.class);
        assertEquals("Budi Santoso", text(profile.getWindow().getDecorView(), R.id.name_label));
        assertEquals("0812345678", text(profile.getWindow().getDecorView(), R.id.phone_label));
        profile.findViewById(R.id.profile_backBtn).performClick();

        host.waitFor(() -> host.current() == main);
        main.findViewById(R.id.fab_profile).performClick();
        OPDriverProfileActivity account = host.waitFor(OPDriverProfileActivity.class);
        account.findViewById(R.id.edit_profile_action).performClick();
        // The edit action loads the photo asynchronously, so the test waits until the image view
        // has a drawable.
        host.waitFor(() -> ((android.widget.ImageView) account.findViewById(R.id.driver_profile_image)).getDrawable() != null);
    }
}
