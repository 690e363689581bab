package com.zalritra.delivery;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README "Start": launches the app at OPSplashActivity against the stand-in server and prints each screen it
 * reaches, until one waits for the user. Not a test of its own: run it with
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // Waits until the newest screen is not finishing, so it is one that stays open for the
        // user.
        host.waitFor(() -> !host.current().isFinishing());
        for (Activity screen : host.screens) {
            // Screens that already finished print only their class name.
            System.out.println(screen.getClass().getName() + (screen.isFinishing() ? "" : ": " + AppHost.texts(screen)));
        }
        host.server.stop();
    }
}
