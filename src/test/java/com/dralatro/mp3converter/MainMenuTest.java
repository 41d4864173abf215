/*
 * Checks the main screen's menu, its premium button and the back-key rate prompt under
 * Robolectric. Each test starts from the screen that StartApp.launch reaches after granting
 * storage. Each test drives the activity through its shadow and then reads what it left behind:
 * the next started intent, the latest alert dialog, or the apprater shared preferences. Those
 * preferences carry the prompt's state between back presses and launches, in the dontshowagain
 * flag and launch_count. Tests that need a clean dialog history call ShadowAlertDialog.reset
 * first.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dralatro.audiolibrary.selectAudio;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPaths;
import unnamed.ConversionEntry;
import unnamed.ConversionFormat;
import unnamed.MediaEntry;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The screen reached after launch, built again before every test so that menu clicks and
     * dialogs start fresh.
     */
    Activity main;

    @Before
    public void start() throws Exception {
        // true grants storage as a user tapping Allow would; false keeps the screen from being
        // printed or drawn.
        main = StartApp.launch(true, false);
    }

    @Test
    public void menuItemsOpenTheirScreensAndIntents() throws Exception {
        ShadowActivity shadow = shadowOf(main);
        // An entry whose input path need not exist, added so that clearing the queue has a visible
        // effect on AppPaths.entries.
        ConversionFormat format = new ConversionFormat();
        format.inputPath = "/nowhere/a.wav";
        AppPaths.entries.add(new ConversionEntry(new MediaEntry(), format, main));
        shadow.clickMenuItem(R.id.action_clear);
        assertTrue(AppPaths.entries.isEmpty());
        // getNextStartedActivity takes the started intents off in order, so each assert has to
        // follow its own click before the next click.
        shadow.clickMenuItem(R.id.action_records);
        assertEquals(ConvertedList.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_AddFile);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(FileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(2, chooser.requestCode);
        shadow.clickMenuItem(R.id.action_rateme);
        // Rate me opens the store page through a market: URI built from the package name.
        assertEquals("market://details?id=com.dralatro.mp3converter", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_privacy);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme of the privacy link is checked, not its address.
        assertEquals("http", privacy.getData().getScheme());
        shadow.clickMenuItem(R.id.action_AddAudioFromLib);
        ShadowActivity.IntentForResult library = shadow.getNextStartedActivityForResult();
        assertEquals(selectAudio.class.getName(), library.intent.getComponent().getClassName());
        assertEquals(12, library.requestCode);
    }

    @Test
    public void premiumButtonSaysPremiumAlready() {
        // In this setup the button answers only with the premium_already message in an alert
        // dialog.
        main.findViewById(R.id.tbPremium).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.premium_already), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backShowsTheRatePromptUntilNoThanks() throws Exception {
        // The first back press is held back: the prompt shows and the activity keeps running.
        main.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(main.isFinishing());
        // The neutral button is the no-thanks choice: it sets dontshowagain and lets the activity
        // finish.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idles the main looper so that work posted by the click runs before the preferences are
        // read.
        StartApp.idle(0);
        assertTrue(main.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesThroughOnceRatingIsDeclined() throws Exception {
        // commit writes synchronously, so the flag is in place before onBackPressed reads it.
        main.getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit();
        // Forgets the dialogs from launch, so a null latest dialog proves that back showed none.
        ShadowAlertDialog.reset();
        main.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void remindLaterLetsBackGoThroughAndAsksAgainNextTime() throws Exception {
        main.onBackPressed();
        // Negative is remind later: back goes through, but dontshowagain stays false, so the
        // prompt comes back on a later back press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartApp.idle(0);
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void fifthLaunchShowsTheRatePrompt() throws Exception {
        SharedPreferences prefs = main.getSharedPreferences("apprater", 0);
        // The single launch in start() has been counted once.
        assertEquals(1, prefs.getLong("launch_count", 0));
        // Starting from 3, the next launch makes 4 and shows nothing; the one after makes 5 and
        // shows the prompt.
        prefs.edit().putLong("launch_count", 3).commit();
        ShadowAlertDialog.reset();
        StartApp.start(new Intent(main, mainList.class), false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StartApp.start(new Intent(main, mainList.class), false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt resets the counter to 0, so the count of five launches starts over.
        assertEquals(0, prefs.getLong("launch_count", -1));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle(0);
        // The store intent is read from the application's shadow rather than the activity's; the
        // same click also sets dontshowagain.
        Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dralatro.mp3converter", store.getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }
}
