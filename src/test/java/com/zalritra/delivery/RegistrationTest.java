/*
 * Walks the app's two ways of getting a driver signed in, using the host's fake server and
 * Robolectric shadows for toasts, dialogs and SMS. The helper register fills the three
 * registration forms and returns the dialog text the server's answer produces. The tests then use
 * that text: one activates the account by an incoming SMS, one types a wrong code, and one tries a
 * phone number that already has an account. The last test runs the account setup wizard, where the
 * PIN is read back from the SMS the app sends. The helper step finds the wizard's current fragment
 * view each time.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritra.bean.OPUserInfo;
import com.zalritra.register.UserRegistrationActivationActivity;
import com.zalritra.register.UserRegistrationPersonalActivity;
import com.zalritra.register.UserRegistrationTermActivity;
import com.zalritra.register.UserRegistrationTruckActivity;
import com.zalritra.setup.OPAccountSetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2 a new driver registers, from the login form of the app's first start, and J26 the account setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private AppHost host;
    private LoginActivity login;

    @Before
    public void startApp() throws Exception {
        host = new AppHost();
        // The app is launched and brought to the login form before each test; the form's activity
        // is kept in login.
        host.launch();
        login = host.setUp();
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /** The register button and the three forms; returns what the app says when the details are sent. */
    private String register(String phone) {
        login.findViewById(R.id.register_btn).performClick();
        UserRegistrationPersonalActivity personal = host.waitFor(UserRegistrationPersonalActivity.class);
        AppHost.type(personal, R.id.first_name_field, "Andi");
        AppHost.type(personal, R.id.last_name_field, "Wijaya");
        AppHost.type(personal, R.id.mobile_field, phone);
        AppHost.type(personal, R.id.email_field, "andi@example.com");
        AppHost.type(personal, R.id.password_field, "truck88");
        AppHost.type(personal, R.id.confirm_password_field, "truck89");
        personal.findViewById(R.id.continue_button).performClick();
        // The mismatched confirmation is caught on the form itself with a toast, and the test then
        // corrects it on the same screen.
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        AppHost.type(personal, R.id.confirm_password_field, "truck88");
        personal.findViewById(R.id.continue_button).performClick();

        UserRegistrationTruckActivity truck = host.waitFor(UserRegistrationTruckActivity.class);
        AppHost.type(truck, R.id.plate_number_field, "B 9123 KX");
        AppHost.type(truck, R.id.truck_type_field, "CDD");
        AppHost.type(truck, R.id.license_field, "SIM-B2-778812");
        AppHost.type(truck, R.id.carrier_code_field, "SNL");
        truck.findViewById(R.id.register_button).performClick();

        UserRegistrationTermActivity terms = host.waitFor(UserRegistrationTermActivity.class);
        // The terms page shows the first and last names typed on the first form, joined by a
        // space.
        assertEquals("Andi Wijaya", ((TextView) terms.findViewById(R.id.name_label)).getText().toString());
        terms.findViewById(R.id.register_button).performClick();
        // The text of the dialog that appears after the terms are accepted is both confirmed and
        // returned, so callers can assert on the server's answer.
        return host.confirmDialog();
    }

    @Test
    public void aNewDriverRegistersIsActivatedByTheSmsCodeAndLogsIn() {
        assertEquals("Enter the code we sent to your phone", register("0856000111"));
        // The truck details from the second form were stored on the server under the new driver's
        // phone number.
        assertEquals("B 9123 KX", host.server.driver("0856000111").get("truckPlate").getAsString());

        host.waitFor(UserRegistrationActivationActivity.class);
        // The activation code comes from the server's record for this driver and is wrapped in an
        // SMS message for the activation screen to read.
        host.receiveSms("7788", "Your Zalritra activation code: " + host.server.driver("0856000111").get("activationCode").getAsString());
        host.confirmDialog();

        host.waitFor(() -> host.current() == login);
        // After activation the login form is back in front with the new phone number already
        // filled in.
        assertEquals("0856000111", ((EditText) login.findViewById(R.id.edt_phone_number)).getText().toString());
        assertTrue(host.logIn(login, "0856000111", "truck88") instanceof MainTabActivity);
    }

    @Test
    public void aWrongCodeDoesNotActivateTheAccount() {
        register("0856000111");
        UserRegistrationActivationActivity activation = host.waitFor(UserRegistrationActivationActivity.class);
        int[] fields = {R.id.code_field_1, R.id.code_field_2, R.id.code_field_3, R.id.code_field_4, R.id.code_field_5, R.id.code_field_6};
        // Picks a six-digit code that surely differs from the server's. If the real code is
        // 000000, 111111 is used; otherwise 000000 is used.
        String code = host.server.driver("0856000111").get("activationCode").getAsString().equals("000000") ? "111111" : "000000";
        // Types one digit per box, so for 000000 each of the six fields gets "0".
        for (int i = 0; i < fields.length; i++) AppHost.type(activation, fields[i], code.substring(i, i + 1));

        assertEquals("This activation code is not correct", host.confirmDialog());
        // The wrong code keeps the driver on the activation screen.
        assertEquals(activation, host.current());
        // The server still holds the activation code, so the account is not activated.
        assertTrue(host.server.driver("0856000111").has("activationCode"));
    }

    @Test
    public void aPhoneThatHasAnAccountIsRefused() {
        assertEquals("This mobile number already has an account", register("0812345678"));
        // The existing driver record for that number keeps its name, so the refused registration
        // overwrote nothing.
        assertEquals("Budi Santoso", host.server.driver("0812345678").get("userName").getAsString());
    }

    /** The top step of the setup wizard. */
    private static View step(OPAccountSetupActivity setup) {
        // The wizard replaces the fragment in setup_fragment at each step. Its view must therefore
        // be looked up again every time, which is why the waits call step each time instead of
        // keeping a view.
        return setup.getSupportFragmentManager().findFragmentById(R.id.setup_fragment).getView();
    }

    @Test
    public void theAccountSetupWizardSignsADriverInWithTheTextedPin() {
        shadowOf(host.app).grantPermissions(Manifest.permission.SEND_SMS); // the driver allows it when asked
        OPAccountSetupActivity setup = (OPAccountSetupActivity) host.start(new Intent(host.app, OPAccountSetupActivity.class));
        ListView languages = (ListView) step(setup).findViewById(R.id.language_list_view);
        // The language list fills after start-up, so the wait covers both a missing adapter and an
        // empty one.
        host.waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        AppHost.tap(languages, "English");
        host.waitFor(() -> step(setup).findViewById(R.id.continue_button).isEnabled());
        step(setup).findViewById(R.id.continue_button).performClick();

        host.waitFor(() -> step(setup).findViewById(R.id.phone_number) != null);
        ((EditText) step(setup).findViewById(R.id.phone_number)).setText("0812345678");
        step(setup).findViewById(R.id.continue_button).performClick();
        // Going back right after sending the number tests that a reply arriving for a step no
        // longer shown is handled.
        setup.onBackPressed(); // the driver goes back before the reply, then on again
        // Waits for both the server to have stored a PIN and the wizard to have left the phone
        // step.
        host.waitFor(() -> host.server.driver("0812345678").has("pin") && step(setup).findViewById(R.id.phone_number) == null);
        step(setup).findViewById(R.id.continue_button).performClick();
        host.waitFor(() -> step(setup).findViewById(R.id.phone_number) != null);
        ((EditText) step(setup).findViewById(R.id.phone_number)).setText("0812345678");
        step(setup).findViewById(R.id.continue_button).performClick();
        host.waitFor(() -> step(setup).findViewById(R.id.confirmation_code) != null);
        // Reads the last text the app sent through SmsManager, as captured by Robolectric's
        // shadow.
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        ((EditText) step(setup).findViewById(R.id.confirmation_code)).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        step(setup).findViewById(R.id.continue_button).performClick();

        // The step after the code has neither the phone field nor the code field.
        host.waitFor(() -> step(setup).findViewById(R.id.phone_number) == null && step(setup).findViewById(R.id.confirmation_code) == null);
        step(setup).findViewById(R.id.continue_button).performClick();
        host.waitFor(MainTabActivity.class);
        // A finished wizard leaves a true account_setup_done flag in shared preferences and the
        // driver's user name stored locally.
        assertTrue(ShareDataUtils.getSharedBooleanData(host.app, "InsightSCSSP", "account_setup_done"));
        assertEquals("Budi Santoso", OPUserInfo.getUserName(host.app));
    }
}
