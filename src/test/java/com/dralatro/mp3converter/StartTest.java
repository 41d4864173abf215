/*
 * Drives the app's start through StartApp.launch and checks the two outcomes the test names give.
 * A granted start creates the output, preset and temp folders and lands on the queue list of
 * mainList. A refused start shows the permission error on the splash screen and closes it.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedStartMakesTheFoldersAndReachesTheQueueScreen() throws Exception {
        Activity screen = StartApp.launch(true, false);
        assertTrue(screen instanceof mainList);
        ListView queue = screen.findViewById(R.id.mylist);
        assertTrue(queue.isShown());
        // The output folder path is kept with a trailing slash, and the folder it names must exist
        // on the emulated file system.
        assertTrue(AppPaths.outputDir.endsWith("/") && new File(AppPaths.outputDir).isDirectory());
        assertTrue(new File(AppPaths.presetDir).isDirectory());
        assertTrue(new File(AppPaths.tmpDir).isDirectory());
        // The first-launch ping ran (it fails here, with no network) and is not sent again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("chkFirstLaunch", false));
    }

    @Test
    public void refusedStartShowsTheErrorAndCloses() throws Exception {
        Activity splash = StartApp.launch(false, false);
        assertTrue(splash instanceof launchScreenActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.permission_refused),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Confirming the error dialog finishes the splash screen without starting any further
        // screen, so the app ends there.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
