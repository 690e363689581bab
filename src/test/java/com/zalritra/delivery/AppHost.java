package com.zalritra.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.server.DeliveryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the app under Robolectric: runs the stand-in server (stubs/server), points the app
 * at it through the custom end point setting, starts each activity the app asks for, and turns the main looper
 * while the app's background work goes on.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DeliveryServer server;
    /** The activities started so far, in order. */
    public final List<Activity> screens = new ArrayList<>();

    public AppHost() throws IOException {
        server = new DeliveryServer(new FileInputStream("stubs/server/server-data.json"));
        OPSettingInfo.setCustomEndPoint(app, server.start(0));
    }

    /** Starts the app as its launcher icon does. */
    public Activity launch() {
        return start(new Intent(app, OPSplashActivity.class));
    }

    public Activity current() {
        return screens.get(screens.size() - 1);
    }

    /** Turns the main looper until the condition holds, starting the activities the app asks for; fails after 20 s. */
    public Activity waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out" + (screens.isEmpty() ? "" : " on " + current().getClass().getSimpleName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("another app's screen: " + next);
            } else if (next != null) {
                start(next);
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return screens.isEmpty() ? null : current();
    }

    /** Waits until the app shows an activity of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> screen) {
        return (T) waitFor(() -> screen.isInstance(current()));
    }

    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
