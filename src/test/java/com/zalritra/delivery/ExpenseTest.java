/*
 * Drives the app end to end under Robolectric: each test logs in through AppHost, waits for the
 * pending shipment row SHP-1004, then walks the expense or cash advance screens by clicking views
 * and checks what the server recorded and what the screens list. Camera permission is granted
 * beforehand so the add-photo button opens the camera directly, and the server is stopped after
 * each test. The cases are an expense created with its receipt, a receipt upload that fails and is
 * kept as pending, a quick receipt with its evening reminder, and a signed cash advance reopened
 * with its signature.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.cashadvance.CashAdvanceFeedActivity;
import com.zalritra.cashadvance.CashAdvanceFormActivity;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.expense.ExpenseFeedActivity;
import com.zalritra.expense.ExpenseFinishDialogActivity;
import com.zalritra.expense.ExpenseFormActivity;
import com.zalritra.expense.OPExpensePendingReceiver;
import com.zalritra.tools.OPDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J17 expenses and J18 cash advances, from the app's drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

    /**
     * host holds the app, the server and the helpers; main is the tab activity reached after
     * login.
     */
    private AppHost host;
    private MainTabActivity main;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA); // the driver allows it when asked
        main = host.logInAs("0812345678", "driver123");
        // Waiting for SHP-1004 in the pending list means login and the first data load are done
        // before any test begins.
        host.waitFor(() -> AppHost.row(main, "fragment_type_pending", "SHP-1004") != null);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void anExpenseWithItsReceiptIsCreatedOnTheServer() {
        AppHost.drawer(main, R.id.nav_expenses);
        ExpenseFeedActivity feed = host.waitFor(ExpenseFeedActivity.class);
        feed.findViewById(R.id.plus_btn).performClick();
        ExpenseFormActivity form = host.waitFor(ExpenseFormActivity.class);
        form.findViewById(R.id.expense_type_label).performClick();
        ReasonCodeDialogActivity types = host.waitFor(ReasonCodeDialogActivity.class);
        AppHost.tap((ListView) types.findViewById(R.id.reason_list_view), "Fuel");
        host.waitFor(() -> host.current() == form);
        // An empty amount fails the length check in onSubmitButtonClick, so only a toast appears
        // and nothing is sent.
        form.findViewById(R.id.submit_button).performClick(); // no amount yet
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());

        // 150000 is 6 characters, within the 8-character limit, and above zero.
        AppHost.type(form, R.id.amount_label, "150000");
        form.findViewById(R.id.shipment_label).performClick();
        ReasonCodeDialogActivity shipments = host.waitFor(ReasonCodeDialogActivity.class);
        AppHost.tap((ListView) shipments.findViewById(R.id.reason_list_view), "SHP-1004");
        shipments.findViewById(R.id.select_button).performClick();
        host.waitFor(() -> host.current() == form);
        form.findViewById(R.id.add_photo_button).performClick();
        // A thumbnail appears in photo_layout only after compression finishes, so waiting on it
        // means the photo is already in the expense.
        host.waitFor(() -> ((android.widget.LinearLayout) form.findViewById(R.id.photo_layout)).getChildCount() > 0);
        form.findViewById(R.id.submit_button).performClick();

        // The finish dialog opens only after every photo upload answered 202; its done button
        // returns OK, which makes the form broadcast and finish.
        host.waitFor(ExpenseFinishDialogActivity.class).findViewById(R.id.done_button).performClick();
        host.waitFor(() -> form.isFinishing());
        JsonObject expense = host.server.driver("0812345678").getAsJsonArray("expenses").get(0).getAsJsonObject();
        // The picker showed Fuel but the server stores the type name FUEL, and shipment SHP-1004
        // is sent as its id 1004.
        assertEquals("FUEL", expense.get("type").getAsString());
        assertEquals(150000, expense.get("amount").getAsInt());
        assertEquals("1004", expense.getAsJsonArray("shipmentIds").get(0).getAsString());
        assertTrue(expense.get("photo").getAsString().endsWith(".jpg"));
        // Any feed page whose list is non-empty counts as the expense being listed; pages without
        // a view are skipped.
        host.waitFor(() -> feed.getSupportFragmentManager().getFragments().stream().map(page -> page.getView() == null ? null
                : ((RecyclerView) page.getView().findViewById(R.id.fragment_list_rv)).getAdapter())
                .anyMatch(list -> list != null && list.getItemCount() > 0)); // listed
    }

    @Test
    public void aReceiptThatCannotBeSentIsKeptAsPending() {
        AppHost.drawer(main, R.id.nav_expenses);
        host.waitFor(ExpenseFeedActivity.class).findViewById(R.id.plus_btn).performClick();
        ExpenseFormActivity form = host.waitFor(ExpenseFormActivity.class);
        AppHost.type(form, R.id.amount_label, "25000");
        form.findViewById(R.id.add_photo_button).performClick();
        host.waitFor(() -> ((android.widget.LinearLayout) form.findViewById(R.id.photo_layout)).getChildCount() > 0);
        form.findViewById(R.id.submit_button).performClick();
        JsonObject driver = host.server.driver("0812345678");
        while (!driver.has("expenses") || driver.getAsJsonArray("expenses").size() == 0) Thread.yield(); // the expense is sent
        OPSettingInfo.setCustomEndPoint(host.app, "http://127.0.0.1:9"); // and the server can no longer be reached for its receipt

        // The create succeeded but the photo upload cannot reach the server, so uploadPhoto's
        // failure branch shows this toast and stores pending rows instead of opening the finish
        // dialog.
        host.waitFor(() -> "Connection problem, trying to reload data.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.current() instanceof ExpenseFinishDialogActivity);
        // One photo gives exactly one pending row with id -1.
        assertEquals(1, OPDatabaseHandler.getInstance(host.app).getExpenseList("AND id = -1 ").size());
    }

    @Test
    public void aQuickReceiptWaitsAsPendingAndTheEveningReminderOpensTheExpenses() {
        // the "photo of a receipt" action of the app's expense notification
        host.start(new Intent(host.app, MainTabActivity.class).putExtra("pending_intent_expense_camera", "pending_intent_expense_camera"));
        // The finish dialog appears without any form, and afterwards a single id -1 row waits as
        // pending.
        host.waitFor(ExpenseFinishDialogActivity.class).findViewById(R.id.done_button).performClick();
        assertEquals(1, OPDatabaseHandler.getInstance(host.app).getExpenseList("AND id = -1 ").size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Picks the alarm whose intent targets OPExpensePendingReceiver; get() fails the test if
        // none was scheduled.
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().stream().filter(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(OPExpensePendingReceiver.class.getName()))
                .findFirst().get();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        // The reminder must be set for 22:01 local time.
        assertEquals("22:01", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        alarms.fireAlarm(reminder); // 22:01
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fired reminder must post notification 1114, and opening its content intent must lead
        // to the expense feed.
        host.waitFor(() -> shadowOf(notifications).getNotification(1114) != null);
        host.start(shadowOf(shadowOf(notifications).getNotification(1114).contentIntent).getSavedIntent()); // the driver taps it
        host.waitFor(ExpenseFeedActivity.class);
    }

    @Test
    public void aCashAdvanceIsSignedRecordedAndOpensWithItsSignature() {
        AppHost.drawer(main, R.id.nav_cash_advances);
        CashAdvanceFeedActivity feed = host.waitFor(CashAdvanceFeedActivity.class);
        feed.findViewById(R.id.plus_btn).performClick();
        CashAdvanceFormActivity form = host.waitFor(CashAdvanceFormActivity.class);
        form.findViewById(R.id.shipment_label).performClick();
        ReasonCodeDialogActivity shipments = host.waitFor(ReasonCodeDialogActivity.class);
        AppHost.tap((ListView) shipments.findViewById(R.id.reason_list_view), "SHP-1004");
        shipments.findViewById(R.id.select_button).performClick();
        host.waitFor(() -> host.current() == form);
        // An empty amount is rejected with the same toast as on the expense form.
        form.findViewById(R.id.submit_button).performClick(); // before any amount is typed
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, R.id.amount_label, "500000");
        // The released-by name must come back unchanged from the server.
        AppHost.type(form, R.id.released_by_field, "Pak Hadi");
        View pad = form.findViewById(R.id.signature_pad);
        // All events share one down time and are spaced by x ms, drawing a stroke from (20,20) to
        // (200,86) so the pad holds a signature before submit.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int x = 30; x < 200; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 20 + x / 3, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 200, 86, 0));
        form.findViewById(R.id.submit_button).performClick();

        host.waitFor(() -> form.isFinishing());
        JsonObject advance = host.server.driver("0812345678").getAsJsonArray("cashAdvances").get(0).getAsJsonObject();
        assertEquals(500000, advance.get("amount").getAsInt());
        assertEquals("Pak Hadi", advance.get("releasedBy").getAsString());

        // The signature image was uploaded under the advance's id and is not empty.
        assertTrue(host.server.signature(advance.get("cashAdvanceId").getAsString()).length > 0);
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.fragment_list_rv);
        host.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0); // listed

        list.getChildAt(0).findViewById(R.id.parent_layout).performClick(); // the driver opens the day, then the advance
        // Opening the day expands it, so the advance shows up as the second child.
        host.waitFor(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertTrue(AppHost.texts(row).contains("SHP-1004"));
        row.performClick();
        CashAdvanceFormActivity recorded = (CashAdvanceFormActivity) host.waitFor(() -> host.current() instanceof CashAdvanceFormActivity);
        // The amount reads back as a double's text, so 500000 shows as 500000.0.
        assertEquals("500000.0", ((TextView) recorded.findViewById(R.id.amount_label)).getText().toString());
        ImageView signature = recorded.findViewById(R.id.signature_img);
        // The reopened form loads its signature image asynchronously; a drawable appearing proves
        // it opened with the signature.
        host.waitFor(() -> signature.getDrawable() != null);
    }
}
