/*
 * Starts the about screen directly and checks that its visit-home button sends a view intent for
 * the vendor's site.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the about screen, started by intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void visitHomeOpensTheSite() throws Exception {
        Activity about = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), aboutcls.class), false);
        ViewGroup content = about.findViewById(android.R.id.content);
        // The button is found by position, as the third child of the layout's root, so a change in
        // layout order breaks this lookup; the text check below confirms the right view was found.
        View button = ((ViewGroup) content.getChildAt(0)).getChildAt(2);
        assertEquals(about.getString(R.string.visit_home), ((android.widget.Button) button).getText().toString());
        button.performClick();
        // Robolectric records the started intent instead of opening anything.
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.appvendor.example", site.getDataString());
    }
}
