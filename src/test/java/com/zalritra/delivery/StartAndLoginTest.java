package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.passwd.OPChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 first-run setup and J3 login, from the app's own start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private AppHost host;

    @Before
    public void startApp() throws Exception {
        host = new AppHost();
        host.launch();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void firstRunStoresCountryAndLanguageThenShowsTheLoginForm() {
        LoginActivity login = host.setUp();

        assertEquals("Indonesia", OPSettingInfo.getCountry(host.app));
        assertEquals("en", OPSettingInfo.getLanguage(host.app));
        assertEquals("LOG IN", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() {
        Activity next = host.logIn(host.setUp(), "0812345678", "driver123");

        assertTrue(next instanceof MainTabActivity);
        assertEquals("Budi Santoso", OPUserInfo.getUserName(host.app));
        assertFalse(OPUserInfo.getToken(host.app).isEmpty());
        assertEquals("false", OPSettingInfo.getIsLogin(host.app)); // "false" means logged in
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = host.setUp();
        Activity next = host.logIn(login, "0812345678", "wrong");

        assertEquals(login, next);
        assertEquals("The password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse("false".equals(OPSettingInfo.getIsLogin(host.app))); // "false" means logged in
    }

    @Test
    public void aDriverWhosePasswordMustChangeGetsTheChangePasswordScreen() {
        assertTrue(host.logIn(host.setUp(), "0898765432", "welcome1") instanceof OPChangePasswordActivity);
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedByTheForm() {
        LoginActivity login = host.setUp();
        login.findViewById(R.id.btn_login).performClick();

        assertEquals("Please enter your cell phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == login);
    }
}
