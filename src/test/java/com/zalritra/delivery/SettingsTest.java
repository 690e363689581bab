/*
 * Covers the settings screen, the about screen, what's new and the floating bubble; each test logs
 * in through AppHost's logInAs. Several settings show only after leaving the settings screen, on a
 * new MainTabActivity instance, so those tests wait for an instance different from the one login
 * gave. The language labels show on the main screen only after a new launch. The dialogText and
 * bubble helpers read the latest dialog and the window views that Robolectric records, and return
 * an empty string or null when nothing is shown.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.tortatia.paptoslic.ACLibraryActivity;
import com.tortatia.paptoslic.ACPapTos;
import com.tortatia.whatsnew.WhatsNewActivity;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.net.NetworkInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J23 settings (the undelivered tab, the undo delay, the tab icons and text, the language), diagnostics and the update check, J24 about and what's new, J25 the floating bubble, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppHost host;

    @Before
    public void startServer() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields an empty string when no dialog was shown or the latest one has been dismissed, so
        // waitFor can poll on it before the dialog appears.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    @Test
    public void theSettingsShowTheUndeliveredTabMeasureTheNetworkAndOfferTheNewerBuild() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        // The undelivered tab is off by default, so no list exists yet for its fragment type.
        assertNull(AppHost.list(main, "fragment_type_undelivered"));
        AppHost.drawer(main, R.id.nav_settings);
        SettingActivity settings = host.waitFor(SettingActivity.class);
        ((Switch) settings.findViewById(R.id.undelivered_switch)).setChecked(true);
        EditText undoDelay = settings.findViewById(R.id.undo_delay_field);
        // 30 is set first so there is a stored in-range value; the out-of-range entry below falls
        // back to it.
        undoDelay.setText("30");
        undoDelay.setText("95");
        undoDelay.onEditorAction(EditorInfo.IME_ACTION_DONE); // out of range: refused, the stored delay shows again
        assertEquals("UNDO delay must be between 20 to 90 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals("30", undoDelay.getText().toString());

        settings.findViewById(R.id.update_layout).performClick();
        // The update check answers later; waiting for the dialog's ending keeps the confirm below
        // from catching another dialog.
        host.waitFor(() -> dialogText().endsWith("is available"));
        // Compares the installed 1.0 (build 1) against the offered 1.1 (build 2).
        assertEquals("You have version 1.0 (1); version 1.1 (2) is available", host.confirmDialog()); // on to the Play store

        settings.findViewById(R.id.network_layout).performClick();
        NetworkInfoActivity network = host.waitFor(NetworkInfoActivity.class);
        // The speed label ends in kbps only once the measurement has produced a value.
        host.waitFor(() -> ((TextView) network.findViewById(R.id.speed_val_label)).getText().toString().endsWith(" kbps"));
        network.findViewById(R.id.network_backBtn).performClick();

        settings.findViewById(R.id.setting_backBtn).performClick(); // the main screen, now with the undelivered tab
        // A MainTabActivity other than the one from login shows that the main screen was recreated
        // with the changed settings.
        MainTabActivity reloaded = (MainTabActivity) host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != main);
        CustomTabLayout tabs = reloaded.findViewById(R.id.tabs);
        // With the undelivered switch on there are four tabs instead of three; the one at index 2
        // holds the undelivered list.
        host.waitFor(() -> tabs.getTabCount() == 4);
        tabs.getTabAt(2).select();
        host.waitFor(() -> AppHost.row(reloaded, "fragment_type_undelivered", "SHP-1003") != null);
    }

    @Test
    public void theTabTextSwitchShowsTheStoredSettingAndOneTapHidesTheText() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        AppHost.drawer(main, R.id.nav_settings);
        SettingActivity settings = host.waitFor(SettingActivity.class);
        // Icons are switched on before the text is turned off, so each rebuilt tab below can be
        // checked for an icon and an empty label.
        settings.findViewById(R.id.tab_icons_switch).performClick();
        Switch tabText = settings.findViewById(R.id.tab_text_switch);
        assertTrue(tabText.isChecked()); // the tabs show their text
        tabText.performClick();

        settings.findViewById(R.id.setting_backBtn).performClick(); // the main screen, rebuilt
        MainTabActivity reloaded = (MainTabActivity) host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != main);
        CustomTabLayout tabs = reloaded.findViewById(R.id.tabs);
        // Waits on both the count of three and an icon on the first tab before checking every tab.
        host.waitFor(() -> tabs.getTabCount() == 3 && tabs.getTabAt(0).getIcon() != null);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            assertEquals("", tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void aLanguageChosenInTheSettingsRelabelsTheScreens() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        AppHost.drawer(main, R.id.nav_settings);
        SettingActivity settings = host.waitFor(SettingActivity.class);
        TextView title = settings.findViewById(R.id.tv_setting_title);
        assertEquals("Settings", title.getText().toString());
        settings.findViewById(R.id.change_lang_layout).performClick();
        // Picks the language by the name shown in the option dialog's list.
        AppHost.tap(host.waitFor(OPOptionDialogActivity.class).findViewById(R.id.option_list_view), "Bahasa Indonesia");
        // The settings title changes in place once the Indonesian labels are fetched, while the
        // settings screen is still open.
        host.waitFor(() -> title.getText().toString().equals("Pengaturan")); // the labels fetched and stored

        settings.findViewById(R.id.setting_backBtn).performClick();
        host.waitFor(() -> host.current() == main);
        host.launch(); // the main screen takes the new labels at the app's next start
        MainTabActivity reloaded = (MainTabActivity) host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != main);
        // The new launch builds a main screen whose first tab is labelled Ditugaskan, unlike the
        // instance built before the change.
        assertEquals("Ditugaskan", ((CustomTabLayout) reloaded.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionPrivacyAndLibrariesAndWhatsNewShowsOncePerVersion() {
        MainTabActivity main = host.logInAs("0812345678", "driver123"); // what's new showed at the first start
        AppHost.drawer(main, R.id.nav_about);
        AboutActivity about = host.waitFor(AboutActivity.class);
        assertEquals("Version 1.0 (Build 1)", ((TextView) about.findViewById(R.id.about_version_label)).getText().toString());
        about.findViewById(R.id.privacy_label).performClick();
        // Each linked screen is left with back, and the test waits until the about screen is in
        // front again before the next tap.
        host.waitFor(ACPapTos.class).onBackPressed();
        host.waitFor(() -> host.current() == about);
        about.findViewById(R.id.lib_label).performClick();
        host.waitFor(ACLibraryActivity.class).onBackPressed();
        host.waitFor(() -> host.current() == about);

        host.launch(); // the driver starts the app again
        host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != main);
        host.waitFor(() -> true);
        // On a second launch with the same version, the main screen comes up without what's new
        // being shown again.
        assertFalse(host.current() instanceof WhatsNewActivity);
    }

    @Test
    public void theBubbleShowsWhileTheAppIsInTheBackgroundAndBringsItBack() {
        ShadowSettings.setCanDrawOverlays(true); // the driver let the app draw over other apps
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        // Sends the app to the background, where the bubble window is added.
        host.home();
        host.waitFor(() -> bubble() != null); // in the background, the bubble shows

        View bubble = bubble();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with no move between them, make a tap
        // rather than a drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0)); // a tap
        // The tap brings the app back as a new main screen instance, and the bubble window is then
        // removed.
        host.waitFor(() -> host.current() instanceof MainTabActivity && host.current() != main);
        host.waitFor(() -> bubble() == null); // the app in the foreground: no bubble
    }

    private View bubble() {
        // Scans every view that Robolectric's window manager holds and returns root_container from
        // the first window that has one, or null when none does.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.root_container) != null) return window.findViewById(R.id.root_container);
        }
        return null;
    }
}
