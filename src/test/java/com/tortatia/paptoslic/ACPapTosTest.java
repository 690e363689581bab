/*
 * A single Robolectric test starts ACPapTos with five extras and reads back the window title,
 * content title and body views. It then checks that the back button ends the activity.
 */
package com.tortatia.paptoslic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The terms screen that registration and About open: it shows the texts it is handed, HTML rendered. */
@RunWith(RobolectricTestRunner.class)
public class ACPapTosTest {

    @Test
    public void showsTheTermsItIsGivenAndClosesOnBack() {
        // With HTML enabled, the body's <b> markup is rendered, so the view's plain text must read
        // without the tags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACPapTos.class)
                .putExtra(ACPapTos.PAPTOS_WINDOW_TITLE, "Terms of Service")
                .putExtra(ACPapTos.PAPTOS_CONTENT_TITLE, "Drivers")
                .putExtra(ACPapTos.PAPTOS_CONTENT, "<b>Deliver</b> with care")
                .putExtra(ACPapTos.PAPTOS_CONTENT_HTML_ENABLED, true)
                .putExtra(ACPapTos.PAPTOS_BACK_AS_CLOSE, true);
        ActivityController<ACPapTos> controller = Robolectric.buildActivity(ACPapTos.class, intent).setup();
        ACPapTos activity = controller.get();

        assertEquals("Terms of Service", ((TextView) activity.findViewById(R.id.window_title)).getText().toString());
        assertEquals("Drivers", ((TextView) activity.findViewById(R.id.content_title_label)).getText().toString());
        assertEquals("Deliver with care", ((TextView) activity.findViewById(R.id.content_label)).getText().toString());
        // None of the extras given is a link, and the link button is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ext_link_button).getVisibility());

        // With PAPTOS_BACK_AS_CLOSE set, back must finish the screen, which isFinishing reports at
        // once.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
