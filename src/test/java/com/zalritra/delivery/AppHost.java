package com.zalritra.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.tortatia.whatsnew.WhatsNewActivity;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.server.DeliveryServer;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Plays the phone's part for the app under Robolectric: runs the stand-in server (stubs/server), points the app
 * at it through the custom end point setting, starts each activity the app asks for, and turns the main looper
 * while the app's background work goes on.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DeliveryServer server;
    /** The barcode the phone's scanner is pointed at. */
    public String barcode;
    /** The activities started so far, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * The controller that drives each started screen through its lifecycle.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** The services running, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The screens paused because another was started over them; they resume when they are back on
     * top.
     */
    private final Set<Activity> paused = new HashSet<>();
    /** The screens the home button stopped, those that finished in onCreate, and those destroyed. */
    private final Set<Activity> stopped = new HashSet<>(), createdOnly = new HashSet<>(), destroyed = new HashSet<>();
    /** The screens started for a result that they have not given yet, with the screen that asked for it. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** The screens, services and singletons of the last start, whose threads end with it. */
    private static final List<Object> lastProcess = new ArrayList<>();

    /**
     * The last start's singletons are cleared first, so nothing this start sets up is cleared with
     * them.
     */
    public AppHost() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // the phone's VM: Retrofit then calls back on the main thread
        newProcess();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free of 4
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0)); // the phone's notification sound
        startProcessLifecycle();
        // The data file's path is relative to the working directory the tests run in.
        server = new DeliveryServer(new FileInputStream("stubs/server/server-data.json"));
        // Port 0 lets the system pick a free port, and the app is pointed at the address start
        // returns.
        OPSettingInfo.setCustomEndPoint(app, server.start(0));
    }

    /** A phone starts the app in a new process: the singletons of an earlier start in this JVM are gone. */
    private static void newProcess() throws Exception {
        // Cleared so the FileProvider reads its roots again for this start.
        Field paths = FileProvider.class.getDeclaredField("sCache"); // the FileProvider's roots, in the last start's folders
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Every compiled app class is scanned, from the build's output folder.
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/zalritra"))) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                Class<?> type = Class.forName(classes.relativize(file).toString().replace('/', '.').replace(".class", ""),
                        false, AppHost.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    boolean socket = field.getType() == XMPPTCPConnection.class; // the chat connection
                    // Only static, non-final fields are reset, and only those of their own class's
                    // type or holding the chat connection; final ones couldn't be set.
                    if ((field.getType() == type || socket) && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        // Kept so their timers can be stopped below.
                        if (field.get(null) != null) lastProcess.add(field.get(null));
                        if (field.get(null) instanceof AutoCloseable) ((AutoCloseable) field.get(null)).close(); // its files, as the process ends
                        // The chat connection is dropped before its field is cleared, so no
                        // connection of the last start stays open.
                        if (socket && field.get(null) != null) ((XMPPTCPConnection) field.get(null)).disconnect();
                        field.set(null, null);
                    }
                }
            }
        }
        // Timers are stopped once every field is cleared, and then the list starts over for this
        // start.
        for (Object owner : lastProcess) stopTimers(owner);
        lastProcess.clear();
    }

    /**
     * The phone's new process: its startup provider (which Robolectric doesn't run) attaches the process lifecycle,
     * counted afresh, to this start's application, whose onCreate observes it.
     */
    private void startProcessLifecycle() throws Exception {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Map<String, Object> fresh = new HashMap<>();
        // A fresh process has no started or resumed screen, so pause and stop count as already
        // sent.
        fresh.put("mStartedCounter", 0);
        fresh.put("mResumedCounter", 0);
        fresh.put("mPauseSent", true);
        fresh.put("mStopSent", true);
        // A new registry, so no observer of an earlier start remains.
        fresh.put("mRegistry", new LifecycleRegistry(owner));
        for (Map.Entry<String, Object> value : fresh.entrySet()) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(value.getKey());
            field.setAccessible(true);
            field.set(owner, value.getValue());
        }
        // Observed before init, so the application receives the events init sends.
        owner.getLifecycle().addObserver((LifecycleObserver) app);
        Method init = ProcessLifecycleOwner.class.getDeclaredMethod("init", Context.class);
        init.setAccessible(true);
        init.invoke(null, app);
    }

    /** A timer's thread ends with its process: the timers of a screen, service or singleton, and of the objects it lists. */
    private static void stopTimers(Object owner) throws IllegalAccessException {
        // Climbs the superclasses while they belong to the app, stopping at the framework's
        // classes.
        for (Class<?> type = owner.getClass(); type.getName().startsWith("com.zalritra"); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields belong to the singletons that newProcess handles.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Object value = field.get(owner);
                if (value instanceof Timer) ((Timer) value).cancel();
                for (Object each : value instanceof Collection ? (Collection<?>) value : Collections.emptyList()) {
                    if (each != null && each.getClass().getName().startsWith("com.zalritra.undo")) stopTimers(each); // the undo manager's timers
                }
            }
        }
    }

    /** Starts the app as its launcher icon does. */
    public Activity launch() {
        return start(new Intent(app, OPSplashActivity.class));
    }

    /** The screen on top: the last one started that hasn't finished. */
    public Activity current() {
        // The loop stops above index 0, so the first screen is returned even when finishing. With
        // any screen started the result isn't null; with none, get(0) throws.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return screens.get(0);
    }

    /**
     * Turns the main looper (at least once) until the condition holds: hands a finished screen's result to the
     * screen that asked for it and resumes the screen on top, as the phone does, and starts the activities the app
     * asks for; fails after 30 s.
     */
    public Activity waitFor(BooleanSupplier condition) {
        // The 30 s are real time, while the looper's clock moves 50 ms per round.
        long end = System.currentTimeMillis() + 30000;
        // A do-while, so the looper turns once even when the condition already holds.
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out" + (screens.isEmpty() ? "" : " on " + current().getClass().getSimpleName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only looked up when something was started, since the lookup takes the request off
            // the screen on top.
            ShadowActivity.IntentForResult forResult = next == null || screens.isEmpty() ? null
                    : shadowOf(current()).getNextStartedActivityForResult();
            if (next == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else if (otherApp(next)) {
                System.out.println("the phone's app answered: " + next);
            } else if (next.getComponent() == null) {
                System.out.println("another app's screen: " + next);
            } else {
                Activity caller = current();
                Activity started = start(next);
                // A request code of 0 or more and the same intent mean it was started for a
                // result, which goes back to its caller when it finishes.
                if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) callers.put(started, caller);
            }
            // A copy, as entries are removed while looping.
            for (Map.Entry<Activity, Activity> screen : new ArrayList<>(callers.entrySet())) {
                if (screen.getKey().isFinishing()) {
                    callers.remove(screen.getKey());
                    // The result is handed over before the caller resumes below.
                    shadowOf(screen.getValue()).receiveResult(screen.getKey().getIntent(),
                            shadowOf(screen.getKey()).getResultCode(), shadowOf(screen.getKey()).getResultIntent());
                }
            }
            for (Activity screen : screens) { // a finished screen stops and is destroyed
                // A screen that owes a result is destroyed only once the result has been handed
                // over. destroyed.add lets each screen go down just once.
                if (screen.isFinishing() && !callers.containsKey(screen) && destroyed.add(screen)) {
                    // Pauses only a screen still resumed: one not paused by start, stopped by home
                    // or finished in onCreate. The remove also drops it from the paused set.
                    if (!paused.remove(screen) && !stopped.contains(screen) && !createdOnly.contains(screen)) controllers.get(screen).pause();
                    if (!stopped.contains(screen) && !createdOnly.contains(screen)) controllers.get(screen).stop();
                    controllers.get(screen).destroy();
                }
            }
            // The screen now on top resumes if a start had paused it.
            if (!screens.isEmpty() && paused.remove(current())) controllers.get(current()).resume();
        } while (!condition.getAsBoolean());
        return screens.isEmpty() ? null : current();
    }

    /** Runs the services the app starts, until it stops them or they stop themselves, as the phone does. */
    private void runServices() {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            // Each service class is created once, and every further start sends it another
            // command.
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
                    // Recorded so its timers stop with the next start.
                    lastProcess.add(services.get(name).get());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.get(name).withIntent(start).startCommand(0, services.size());
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            if (services.containsKey(stop.getComponent().getClassName())) services.remove(stop.getComponent().getClassName()).destroy();
        }
        // destroy() returns the controller, so a service that stopped itself is destroyed and
        // removed in one step.
        services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }

    /**
     * The phone's camera, gallery and barcode scanner: the camera writes a picture into the intent's EXTRA_OUTPUT,
     * the gallery hands one of its pictures to a chooser for GET_CONTENT or to a PICK, the scanner reads the barcode it is pointed
     * at (each with RESULT_OK, the camera with no data, as camera apps answer); false for any other app's screen.
     */
    private boolean otherApp(Intent intent) {
        // The scanner answers at once with the barcode set on the host, which is null until a test
        // sets one.
        if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
            return true;
        }
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        boolean gallery = Intent.ACTION_CHOOSER.equals(intent.getAction()) && Intent.ACTION_GET_CONTENT.equals(chosen.getAction())
                || Intent.ACTION_PICK.equals(intent.getAction());
        if (!gallery && !MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) return false;
        // Named by the screen count, so each screen's pick gets its own file.
        File galleryPicture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gallery-" + screens.size() + ".jpg");
        Uri uri = gallery ? Uri.fromFile(galleryPicture) : intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 640x480 is within 1280x1024, so the app's compressor keeps its size.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(180, 120, 60));
        // the app's FileProvider serves external storage's openport/ as content://.../openport/
        File file = gallery ? galleryPicture : new File(Environment.getExternalStorageDirectory(), uri.getPath());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A camera answers with no data, and the app reads the file it named.
        shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, gallery ? new Intent().setData(uri) : null);
        return true;
    }

    /** Waits until the app shows an activity of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> screen) {
        return (T) waitFor(() -> screen.isInstance(current()));
    }

    /** Starts the screen over the one on top, which pauses until it is on top again. */
    public Activity start(Intent intent) {
        try {
            // A finishing screen or one the home button stopped isn't paused again.
            if (!screens.isEmpty() && !current().isFinishing() && !stopped.contains(current())) {
                paused.add(current());
                controllers.get(current()).pause();
            }
            // Only intents with a component reach here, and it names the activity class.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible(); // one that finishes at once goes no further
            else createdOnly.add(controller.get());
            controllers.put(controller.get(), controller);
            screens.add(controller.get());
            // Recorded so its timers stop at the next start.
            lastProcess.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** First run: the country and the language from the server's lists; returns the login form. */
    public LoginActivity setUp() {
        CountrySetupActivity countries = waitFor(CountrySetupActivity.class);
        tap((ListView) countries.findViewById(R.id.country_list_view), "Indonesia");
        LanguageSetupActivity languages = waitFor(LanguageSetupActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.language_list_view);
        // The languages come from the server, so the list fills later.
        waitFor(() -> list.getAdapter() != null);
        tap(list, "English");
        return waitFor(LoginActivity.class);
    }

    /** Logs in on the form; returns the screen that follows it, or the form when it stays. */
    public Activity logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edt_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        Button button = (Button) login.findViewById(R.id.btn_login);
        button.performClick();
        // Done when another screen is on top, or when the button is enabled again after a refused
        // login.
        return waitFor(() -> current() != login || button.isEnabled());
    }

    /** From the app's start to its main screen, logged in as the seeded driver. */
    public MainTabActivity logInAs(String phone, String password) {
        launch();
        MainTabActivity main = (MainTabActivity) logIn(setUp(), phone, password);
        waitFor(WhatsNewActivity.class).findViewById(R.id.continue_button).performClick(); // a new install shows it first
        waitFor(() -> current() == main);
        return main;
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The app's dialog once it shows: the driver reads it and taps its button. */
    public String confirmDialog() {
        // Only a SweetAlertDialog that is showing counts.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
        dialog.findViewById(R.id.confirm_button).performClick();
        return text;
    }

    /** The driver presses the phone's home button: the screen on top stops, and the app is in the background. */
    public void home() {
        // Recorded so the screen isn't paused or stopped a second time later.
        stopped.add(current());
        controllers.get(current()).pause().stop();
    }

    /** The phone's mobile data goes off or on again (and says so to the apps). */
    public void network(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(!on ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The state is set first, so receivers read the new one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone's SMS app: an SMS from the sender reaches the apps as SMS_RECEIVED, a 3GPP SMS-DELIVER PDU in GSM 7-bit. */
    public void receiveSms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(4); // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(sender.length());
        // Type of address: unknown number type, ISDN telephone numbering plan.
        pdu.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            // Two digits go in a byte, low digit first, and an odd count is padded with F: "0812"
            // becomes 0x80, 0x21.
            pdu.write((i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF) << 4 | sender.charAt(i) - '0');
        }
        pdu.write(0); // protocol
        pdu.write(0); // GSM 7-bit
        pdu.write(new byte[] {0x62, 0x21, 0x11, 0, 0, 0, 0}, 0, 7); // sent 2026-12-11 00:00:00
        // The user data length counts characters (septets), not bytes.
        pdu.write(text.length());
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) { // digits, letters, space and ':' have their ASCII codes in GSM 7-bit
            // Each character adds 7 bits above those pending, and whole bytes go out lowest first:
            // "AB" (0x41, 0x42) packs to 0x41, 0x21.
            septets |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) pdu.write(septets & 0xFF);
        }
        // The last character's leftover bits.
        if (bits > 0) pdu.write(septets);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    /** The list that the main screen's tab of that fragment type shows. */
    public static ListView list(MainTabActivity main, String fragmentType) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && fragmentType.equals(page.getArguments().getString("fragment_type"))) {
                return (ListView) page.getView().findViewById(R.id.datalist);
            }
        }
        return null;
    }

    /** The row of the main screen's tab that shows the text, or null. */
    public static View row(MainTabActivity main, String fragmentType, String text) {
        ListView list = list(main, fragmentType);
        // The list's adapter is wrapped for its header views; the inner adapter counts only the
        // data rows.
        ListAdapter rows = list == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Each row is built anew from the adapter rather than taken from the screen.
            View row = rows.getView(i, null, list);
            if (texts(row).contains(text)) return row;
        }
        return null;
    }

    /** The driver taps the shipment's number in the tab's list, once the list shows it. */
    public void tapShipment(MainTabActivity main, String fragmentType, String shipmentNumber) {
        waitFor(() -> row(main, fragmentType, shipmentNumber) != null);
        // Looked up again, as the row found in waitFor was built only for the check.
        row(main, fragmentType, shipmentNumber).findViewById(R.id.shipment_nbr_layout).performClick();
    }

    /** The driver pulls the list down from its top and lets go. */
    public static void pull(ListView list) {
        long time = SystemClock.uptimeMillis();
        // Starts at the list's top edge (y 0) and drags down to 900 over four moves and 1 s before
        // letting go.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (int y : new int[] {50, 60, 400, 900}) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Taps the drawer's menu item. */
    public static void drawer(MainTabActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Taps the row of the list that shows the text. */
    public static void tap(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(item)) {
                // The position doubles as the row id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    /** The texts a screen shows: its visible TextViews (buttons and fields included), in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field contributes its hint instead.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
