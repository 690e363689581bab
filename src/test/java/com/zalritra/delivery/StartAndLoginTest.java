/*
 * Exercises first-run setup and login: each test launches the app through a fresh AppHost and
 * reaches the login form with setUp. The first test also scans the app's Java sources for every
 * label key passed to getStringValue, and checks that each language offered on the login form has
 * a non-empty text for all of them. The login tests read the outcome from the activity that comes
 * to the front, the latest toast and the stored session values.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.passwd.OPChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
    public void firstRunStoresCountryAndLanguageThenShowsTheLoginFormWithEveryLabel() throws IOException {
        LoginActivity login = host.setUp();

        assertEquals("Indonesia", OPSettingInfo.getCountry(host.app));
        assertEquals("en", OPSettingInfo.getLanguage(host.app));
        assertEquals("LOG IN", ((Button) login.findViewById(R.id.btn_login)).getText().toString());

        // then in each language the server lists (the form's language option): every label the sources name has a text
        Set<String> keys = new TreeSet<>();
        // Captures the literal given as the first argument; the lookahead drops a match whose
        // closing quote is followed by a dot.
        Pattern call = Pattern.compile("getStringValue\\(\\s*\"([^\"]*)\"(?!\\.)"); // not "ETD".equals(...)
        // The path is relative to the working directory, so the scan finds the sources only when
        // the test runs from the module root.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".java"))::iterator) {
                for (Matcher key = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)); key.find(); ) keys.add(key.group(1));
            }
        }
        View progress = login.findViewById(R.id.progress_layout);
        // Starts unbounded; the first pass reads the real number of languages from the option
        // list, and that count ends the loop.
        int languages = Integer.MAX_VALUE;
        for (int i = 0; i < languages; i++) {
            login.findViewById(R.id.language_val_label).performClick();
            ListView list = host.waitFor(OPOptionDialogActivity.class).findViewById(R.id.option_list_view);
            languages = list.getAdapter().getCount();
            // Picks the i-th entry, so each pass selects the next language in the list's order.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // The progress layout gone means the labels for the chosen language have finished
            // loading.
            host.waitFor(() -> host.current() == login && progress.getVisibility() == View.GONE);
            OPLanguageHandler.getInstance(host.app).resetHandler(); // the labels stored, as the next start reads them
            List<String> blank = new ArrayList<>();
            for (String key : keys) if (OPLanguageHandler.getInstance(host.app).getStringValue(key).isEmpty()) blank.add(key);
            // The message names the current language, so a failure shows which language lacks
            // which keys.
            assertEquals(OPSettingInfo.getLanguage(host.app), Collections.emptyList(), blank);
        }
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

        // A refused login leaves the login form in front and the stored flag not set to logged in.
        assertEquals(login, next);
        assertEquals("The password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse("false".equals(OPSettingInfo.getIsLogin(host.app))); // "false" means logged in
    }

    @Test
    public void aDriverWhosePasswordMustChangeGetsTheChangePasswordScreen() {
        // This account must change its password, so login leads to the change-password screen
        // instead of the main screen.
        assertTrue(host.logIn(host.setUp(), "0898765432", "welcome1") instanceof OPChangePasswordActivity);
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedByTheForm() {
        LoginActivity login = host.setUp();
        // Login with no phone number typed is refused with a toast, and the login form stays in
        // front.
        login.findViewById(R.id.btn_login).performClick();

        assertEquals("Please enter your cell phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == login);
    }
}
