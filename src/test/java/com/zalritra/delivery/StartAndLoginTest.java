package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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

    private static void tap(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(item)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    /** Country, then language from the server's list; returns the login form, showing the server's labels. */
    private LoginActivity setUp() {
        CountrySetupActivity countries = host.waitFor(CountrySetupActivity.class);
        tap((ListView) countries.findViewById(R.id.country_list_view), "Indonesia");
        LanguageSetupActivity languages = host.waitFor(LanguageSetupActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.language_list_view);
        host.waitFor(() -> list.getAdapter() != null);
        tap(list, "English");
        return host.waitFor(LoginActivity.class);
    }

    private Activity logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edt_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        Button button = (Button) login.findViewById(R.id.btn_login);
        button.performClick();
        return host.waitFor(() -> host.current() != login || button.isEnabled());
    }

    @Test
    public void firstRunStoresCountryAndLanguageThenShowsTheLoginForm() {
        LoginActivity login = setUp();

        assertEquals("Indonesia", OPSettingInfo.getCountry(host.app));
        assertEquals("en", OPSettingInfo.getLanguage(host.app));
        assertEquals("LOG IN", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() {
        Activity next = logIn(setUp(), "0812345678", "driver123");

        assertTrue(next instanceof MainTabActivity);
        assertEquals("Budi Santoso", OPUserInfo.getUserName(host.app));
        assertFalse(OPUserInfo.getToken(host.app).isEmpty());
        assertEquals("false", OPSettingInfo.getIsLogin(host.app)); // "false" means logged in
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = setUp();
        Activity next = logIn(login, "0812345678", "wrong");

        assertEquals(login, next);
        assertEquals("The password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse("false".equals(OPSettingInfo.getIsLogin(host.app))); // "false" means logged in
    }

    @Test
    public void aDriverWhosePasswordMustChangeGetsTheChangePasswordScreen() {
        assertTrue(logIn(setUp(), "0898765432", "welcome1") instanceof OPChangePasswordActivity);
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedByTheForm() {
        LoginActivity login = setUp();
        login.findViewById(R.id.btn_login).performClick();

        assertEquals("Please enter your cell phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == login);
    }
}
