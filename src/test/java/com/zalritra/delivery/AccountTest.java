/*
 * Each test builds a fresh AppHost, which starts the delivery server and points the app at it. The
 * tests then drive the real screens, from launch or through logInAs, and @After stops the server.
 * Assertions check what the driver sees (toasts, dialog text, the screen on top) and also the
 * driver's record on the server, read through server.driver(phone).
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.HttpServices;
import com.zalritra.passwd.ChangePasswordActivity;
import com.zalritra.passwd.OPChangePasswordActivity;
import com.zalritra.passwd.OPResetPasswordActivity;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J4 reset password, J5 change password and J6 log out, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppHost host;

    @Before
    public void startServer() throws Exception {
        // A new AppHost per test also clears the app's static singletons from the previous test.
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void aResetPasswordComesByTheServerAndReplacesTheOldOne() {
        host.launch();
        LoginActivity login = host.setUp();
        login.findViewById(R.id.forgetPassword_TextView).performClick();
        OPResetPasswordActivity reset = host.waitFor(OPResetPasswordActivity.class);
        reset.findViewById(R.id.retrieve_button).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast()); // nothing typed

        AppHost.type(reset, R.id.mobile_field, "0812345678");
        reset.findViewById(R.id.retrieve_button).performClick();
        assertEquals("A new password has been sent to your phone", host.confirmDialog());
        // Once the dialog is confirmed, the reset screen finishes. Comparing identity checks that
        // the same login form instance is back on top.
        host.waitFor(() -> host.current() == login);

        // The old password must now fail, which shows the server replaced it. The new one is then
        // read from the server's record.
        host.logIn(login, "0812345678", "driver123");
        assertEquals("The password is not correct", ShadowToast.getTextOfLatestToast());
        String sent = host.server.driver("0812345678").get("password").getAsString();
        // logIn returns the screen that follows the form, so MainTabActivity means the login
        // succeeded.
        assertTrue(host.logIn(login, "0812345678", sent) instanceof MainTabActivity);
    }

    @Test
    public void anUnknownPhoneGetsNoNewPassword() {
        host.launch();
        host.setUp().findViewById(R.id.forgetPassword_TextView).performClick();
        OPResetPasswordActivity reset = host.waitFor(OPResetPasswordActivity.class);
        AppHost.type(reset, R.id.mobile_field, "0811111111");
        reset.findViewById(R.id.retrieve_button).performClick();

        // An unknown number gets the generic error dialog, and the reset screen stays on top so
        // the number can be retyped.
        assertEquals("Oops... Sorry, but we have a problem.", host.confirmDialog());
        assertEquals(reset, host.current());
    }

    @Test
    public void aDriverWhoMustChangeThePasswordChangesItAndGoesOn() {
        host.launch();
        // This seeded driver must change the password, so login leads to OPChangePasswordActivity;
        // the cast fails the test otherwise.
        OPChangePasswordActivity change = (OPChangePasswordActivity) host.logIn(host.setUp(), "0898765432", "welcome1");
        AppHost.type(change, R.id.current_password_field, "welcome1");
        AppHost.type(change, R.id.new_password_field, "sunrise7");
        AppHost.type(change, R.id.confirm_password_field, "sunrise7");
        change.findViewById(R.id.change_password_button).performClick();

        assertEquals("Your password has been changed", host.confirmDialog());
        host.waitFor(MainTabActivity.class);
        assertEquals("sunrise7", host.server.driver("0898765432").get("password").getAsString());
        // The server clears the flag to N along with storing the new password.
        assertEquals("N", host.server.driver("0898765432").get("isChangePassReq").getAsString());
    }

    @Test
    public void thePasswordChangesFromTheSettings() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        main.findViewById(R.id.podmain_settingBtn).performClick();
        host.waitFor(SettingActivity.class).findViewById(R.id.updatepassword_layout).performClick();
        ChangePasswordActivity change = host.waitFor(ChangePasswordActivity.class);
        AppHost.type(change, R.id.edt_oldpassword, "driver123");
        // Reusing the current password as the new one must be refused with a toast, leaving the
        // screen open.
        AppHost.type(change, R.id.edt_newpassword, "driver123");
        AppHost.type(change, R.id.edt_surepassword, "driver123");
        change.findViewById(R.id.btn_change_save).performClick();
        host.waitFor(() -> "The new password must not be empty nor the old one".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing()); // the driver picks another
        AppHost.type(change, R.id.edt_newpassword, "sunrise7");
        AppHost.type(change, R.id.edt_surepassword, "sunrise7");
        change.findViewById(R.id.btn_change_save).performClick();

        // Success finishes the screen and stores the new password in the app's user info as well
        // as on the server. waitFor polls for both because the save runs in the background.
        host.waitFor(() -> change.isFinishing() && "sunrise7".equals(OPUserInfo.getPassword(host.app)));
        assertEquals("sunrise7", host.server.driver("0812345678").get("password").getAsString());
    }

    @Test
    public void theProfileRefusesAWrongCurrentPassword() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        AppHost.drawer(main, R.id.nav_profile);
        OPDriverProfileV2Activity profile = host.waitFor(OPDriverProfileV2Activity.class);
        profile.findViewById(R.id.change_password_button).performClick();
        AppHost.type(profile, R.id.current_password_field, "driver321");
        AppHost.type(profile, R.id.new_password_field, "sunrise7");
        AppHost.type(profile, R.id.confirm_password_field, "sunrise7");
        profile.findViewById(R.id.save_button).performClick();

        // A wrong current password brings a dialog, and the server's password stays driver123.
        assertEquals("The current password is not correct", host.confirmDialog());
        assertEquals("driver123", host.server.driver("0812345678").get("password").getAsString());
    }

    @Test
    public void loggingOutWithdrawsTheTokenAndClearsTheShipments() {
        MainTabActivity main = host.logInAs("0812345678", "driver123");
        // The test waits for the first shipment sync to fill the local database, so that checking
        // it is empty after logout means something.
        host.waitFor(() -> OPDatabaseHandler.getInstance(host.app).isLocalShipmentAvailable());
        String token = OPUserInfo.getToken(host.app);
        main.findViewById(R.id.podmain_settingBtn).performClick();
        host.waitFor(SettingActivity.class).findViewById(R.id.btn_exit).performClick();

        host.waitFor(LoginActivity.class);
        assertFalse(OPDatabaseHandler.getInstance(host.app).isLocalShipmentAvailable());
        assertEquals("true", OPSettingInfo.getIsLogin(host.app)); // "true": logged out
        // The old token is sent straight to the server after logout. A Forbidden reply shows the
        // server withdrew it, not only the app.
        assertTrue(HttpServices.getInstance(host.app).executeGet("", Api.getApiUrl(host.app) + "/delivery/shipments/1001", token, "")
                .contains("Forbidden"));
    }

    @Test
    public void aTokenWithdrawnElsewhereEndsTheSessionAtTheNextSync() {
        host.logInAs("0812345678", "driver123");
        String token = OPUserInfo.getToken(host.app);
        // The token is withdrawn directly at the server, as from elsewhere, while the app still
        // holds it.
        HttpServices.getInstance(host.app).executePost("", Api.getApiUrl(host.app) + "/token/logoutMobile", token, false, token, "5");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)); // the next automatic sync
        // The rejected sync shows this dialog, and confirming it returns the driver to the login
        // form with the logged-out flag set.
        assertEquals("Please log off and log in", host.confirmDialog());
        host.waitFor(LoginActivity.class);
        assertEquals("true", OPSettingInfo.getIsLogin(host.app));
    }
}
