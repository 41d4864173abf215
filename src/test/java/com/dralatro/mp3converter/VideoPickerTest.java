/*
 * Exercises the video picker against a fake media store registered under the "media" authority,
 * which is the authority of MediaStore's content URIs, so the picker's query lands in Media.query.
 * A tap on a row returns that video's path as the "videoPath" extra with RESULT_OK. Back returns
 * an empty path, removed storage gives a toast and no list, and a provider that throws
 * SecurityException leaves an empty list. open sets the storage state and registers the provider
 * before it starts the screen, because the picker reads both when it starts.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21: the video picker, started by intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {

    /** The device's media store, answering the video query with two videos, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Holds the URI and sort order of the last query. It is static because Robolectric builds
         * the provider instance, so the test reads it from the class.
         */
        static String sort;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            sort = uri + " " + sortOrder;
            MatrixCursor c = new MatrixCursor(projection);
            // Values fill the columns by position, so their order must match the projection the
            // picker asks for. In this row 65000 ms shows as 00:01:05, and 5242880 bytes (5 ×
            // 1048576) shows as 5.00MB.
            c.addRow(new Object[] {1, "Holiday", 65000, "/sdcard/Movies/holiday.mp4", 0, 2, 5242880});
            c.addRow(new Object[] {2, "Party", 3000, "/sdcard/Movies/party.mp4", 0, 1, 1048576});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A media store that refuses the query, as it does without the storage permission. */
    public static class Refused extends Media {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            throw new SecurityException("Permission Denial");
        }
    }

    static Activity open(String storage) throws Exception {
        ShadowEnvironment.setExternalStorageState(storage);
        // The back test relies on a later registration under the same authority taking the place
        // of an earlier one.
        Robolectric.buildContentProvider(Media.class).create("media");
        return StartApp.start(new Intent(RuntimeEnvironment.getApplication(), VideoSelector.class), false);
    }

    @Test
    public void tapReturnsTheVideoPath() throws Exception {
        Activity picker = open(Environment.MEDIA_MOUNTED);
        // The picker asks for the external video table, newest first by modification date.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " date_modified DESC", Media.sort);
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Holiday", LibraryTest.text(list.getChildAt(0), R.id.row_title));
        // The pattern accepts either decimal mark, so the check holds under any default locale.
        assertTrue(LibraryTest.text(list.getChildAt(0), R.id.row_duration).matches("00:01:05 \\[5[.,]00MB\\]"));
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.row_icon)).getDrawable() != null);

        // Enter on a row chosen with the keys clicks it with the row id kept from the selection.
        list.performItemClick(list.getChildAt(1), 1, 2);
        assertEquals("/sdcard/Movies/party.mp4", shadowOf(picker).getResultIntent().getStringExtra("videoPath"));
        // The earlier click set a result already; this tap on row 0 overwrites it, and the screen
        // finishes with Holiday's path.
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/Movies/holiday.mp4", shadowOf(picker).getResultIntent().getStringExtra("videoPath"));
    }

    @Test
    public void backReturnsNoPathAndNoStorageShowsNoList() throws Exception {
        Activity picker = open(Environment.MEDIA_MOUNTED);
        picker.onBackPressed();
        // Back still gives RESULT_OK, so a caller can tell a cancel apart only by the empty path.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("videoPath"));

        picker = open(Environment.MEDIA_REMOVED);
        assertEquals("No SD Card mounted", ShadowToast.getTextOfLatestToast());
        // With no mounted storage the list view is never put on screen.
        assertEquals(null, picker.findViewById(android.R.id.list));

        // A refused query leaves an empty list instead of a crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Refused.class).create("media");
        picker = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), VideoSelector.class), false);
        assertEquals(0, ((ListView) picker.findViewById(android.R.id.list)).getChildCount());
    }
}
