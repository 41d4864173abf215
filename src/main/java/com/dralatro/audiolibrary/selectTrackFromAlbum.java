/*
 * Lists the tracks of one artist's album by querying the external and internal media stores with
 * the same artist name and album id, and shows both result sets in one list with external rows
 * first. A letter bar built from the first letters of the titles scrolls the list to the first
 * title with that letter. Tapping a row copies its path and details into fields and opens an
 * options dialog. The dialog can hand the path back to the picker activity held in SelectionState,
 * open the tag editor, or delete the file. The adapter's single cursor is shared by row binding,
 * clicks, deletion and the context menu, so each reader depends on where that cursor is
 * positioned.
 */
package com.dralatro.audiolibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.R;
import unnamed.SelectionState;
import com.dralatro.mp3converter.tag.taguer;

@SuppressWarnings("deprecation")
public class selectTrackFromAlbum extends ListActivity implements View.OnClickListener
{
    private String TAG = "selectTrackFromAlbum";

    private String album;

    private String artist;

    private String coverPath;
    /**
     * The album id as received in the intent, used as a query argument; albumId below is instead
     * set from the row the user taps.
     */
    private String albumIdText;

    /**
     * Path of the track the next action applies to. The click handler sets it from the tapped row,
     * but cover binding also overwrites it for each row it draws, so only a value set by a click
     * should be relied on.
     */
    private String filePath;

    private String trackTitle;

    private String durationText;

    private String artistName;

    private String artistId;

    public long albumId;


    /**
     * Maps the first uppercase letter of a title to the list position of the first title starting
     * with it, kept in the order the letters first appear; each loadTracks rebuilds it.
     */
    Map<String, Integer> letterIndex;

    taguer tagEditor;

    /**
     * Projection used for internal query
     */
    private static final String[] PROJECTION_INTERNAL = {

                    Audio.Media._ID,
                    Audio.Media.DATA,
                    Audio.Media.DURATION,
                    Audio.Media.TITLE,
                    Audio.Media.ARTIST,
                    Audio.Media.ALBUM,
                    Audio.Media.ALBUM_ID,
                    Audio.Media.ARTIST_ID

    };


    /**
     * Holds the same first eight columns in the same order as the internal projection, so column
     * index 2 is the duration in rows from either store.
     */
    private static final String[] PROJECTION_EXTERNAL = {


                    Audio.Media._ID,
                    Audio.Media.DATA,
                    Audio.Media.DURATION,
                    Audio.Media.TITLE,
                    Audio.Media.ARTIST,
                    Audio.Media.ALBUM,
                    Audio.Media.ALBUM_ID,
                    Audio.Media.ARTIST_ID,
                    Audio.Media.ALBUM_ID,
                    Audio.Media.ALBUM_KEY


    };

    private SimpleCursorAdapter adapter;

    /**
     * Splits milliseconds into hours, minutes within the hour, seconds within the minute and
     * tenths of a second. For example, 3725450 ms gives 1 hour, 62 - 60 = 2 minutes, 3725 - 3720 =
     * 5 seconds and 450 / 100 = 4 tenths, printed as "01:02:05.4".
     */
    public static String formatDuration(final long duration)
    {
        return String.format(
                        "%02d:%02d:%02d.%01d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                        TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)), duration % 1000 / 100
        );
    }

    /**
     * Positions stay aligned with list rows because null or empty titles are skipped without
     * shifting x. Only the first occurrence of each letter is kept, so ["apple", "Avocado", null,
     * "banana"] gives A to 0 and B to 3.
     */
    private void buildIndex(String[] words)
    {
        // We build a map of first letter->first position
        this.letterIndex = new LinkedHashMap<String, Integer>();

        for (int x = 0; x < words.length; x++)
        {

            String word = words[x];

            if (word == null || word.length() <= 0)
            {
                continue;
            }


            String letter = word.substring(0, 1).toUpperCase();


            if (this.letterIndex.get(letter) == null)
            {
                this.letterIndex.put(letter, x);
            }
        }
    }

    /**
     * Acts on whatever row the adapter's cursor points at, so the caller must position the cursor
     * first. After a successful delete, the file is rescanned so the media store drops its entry,
     * and the list is reloaded. If the file is missing, cannot be deleted, or anything throws, a
     * warning dialog is shown instead.
     */
    final void deleteCurrentFile()
    {
        try
        {
            Cursor cursor = adapter.getCursor();

            filePath = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA));

            File file = new File(filePath);
            if (file.exists() && file.delete())
            {
                scanMediaFile(file);
                loadTracks();

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText("success");
                sweetAlertDialog.setContentText("File deleted !");
                sweetAlertDialog.show();


            }
            else
            {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("Oops...");
                sweetAlertDialog.setContentText("error...");
                sweetAlertDialog.show();
            }
        }
        catch(Exception e)
        {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Oops...");
            sweetAlertDialog.setContentText("error...");
            sweetAlertDialog.show();

            e.printStackTrace();
        }
    }

    private void buildLetterBar()
    {
        try
        {
            LinearLayout letterBar = (LinearLayout) this.findViewById(R.id.letter_bar);
            // Clears the previous letters so that a reload after a delete does not add duplicates.
            letterBar.removeAllViews();

            ArrayList<String> indexList = new ArrayList<String>(this.letterIndex.keySet());
            for (String index : indexList)
            {
                TextView letterView = (TextView) this.getLayoutInflater().inflate(R.layout.letter_item, null);
                letterView.setText(index);
                letterView.setTextColor(Color.WHITE);
                // Each letter sends its click to onClick, which looks the letter text up in
                // letterIndex.
                letterView.setOnClickListener(this);
                letterBar.addView(letterView);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Loads the tracks of the current artist and album
     */
    public final void loadTracks()
    {

        // These views pair by position with the first five columns in from: title, duration,
        // artist, album, and the row id for the cover view, whose content the binder below
        // supplies.
        final int[] toViews = new int[] { R.id.track_title, R.id.track_duration, R.id.track_artist, R.id.track_album, R.id.track_cover };


        final int layout = R.layout.track_item;
        // Create the array to hold the parameters for the search query
        ArrayList<String> args = new ArrayList<String>();
        // The selection has two placeholders, so exactly two arguments are passed, in this order:
        // artist name, then album id text.
        args.add(this.artist);
        args.add(this.albumIdText);

        // Build and run the search query for tracks
        String[] searchArgs = args.toArray(new String[args.size()]);


        String selection = "(" + Audio.Media.ARTIST + " = ?)" + " AND " + "(" + Audio.Media.ALBUM_ID + " = ?)";


        // Each store's rows come back sorted by title ignoring case, but the merge simply appends
        // internal rows after external ones. The whole list is therefore not one sorted sequence,
        // and the letter index points only at a letter's first occurrence.
        Cursor externalCursor = this.managedQuery(Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_EXTERNAL, selection, searchArgs, Audio.Media.TITLE + " COLLATE NOCASE ASC");
        Cursor internalCursor = this.managedQuery(Audio.Media.INTERNAL_CONTENT_URI, PROJECTION_INTERNAL, selection, searchArgs, Audio.Media.TITLE + " COLLATE NOCASE ASC");
        MergeCursor mergedCursor = new MergeCursor(new Cursor[] { externalCursor, internalCursor });


        // Registered with the activity so that it is deactivated and requeried along with the
        // activity lifecycle, like the two managed queries.
        this.startManagingCursor(mergedCursor);
        final String[] from = new String[] { Audio.Media.TITLE, Audio.Media.DURATION, Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media._ID, Audio.Media.ALBUM_ID};
        this.adapter = new SimpleCursorAdapter(this, layout, mergedCursor, from, toViews);


        this.setListAdapter(this.adapter);

        // Returning true tells the adapter the view is fully handled; returning false leaves the
        // default binding, which sets column text on the title, artist and album views.
        this.adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex)
            {

                if (aView.getId() == R.id.track_duration)
                {
                    ((TextView) aView).setText(formatDuration(aCursor.getInt(2)));
                    return true;
                }
                else if (aView.getId() == R.id.track_cover) {
                    // The cover is scaled to 80 density-independent pixels square; on a screen
                    // with density 2.0 that is 160 by 160 pixels.
                    final DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    final CircleImageView img = (CircleImageView) aView;


                    byte[] rawArt;

                    MediaMetadataRetriever retriever = null;
                    try
                    {

                        // Reads the path of the row being bound, overwriting the shared filePath
                        // field.
                        filePath = aCursor.getString(aCursor.getColumnIndexOrThrow(Audio.Media.DATA));

                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(filePath);
                        rawArt = retriever.getEmbeddedPicture();
                        retriever.release();


                    }
                    catch (Exception e)
                    {
                        // Any failure reading the file leaves rawArt null, so the default cover is
                        // used.
                        rawArt = null;
                        e.printStackTrace();
                    }


                    if (rawArt != null)
                    {
                        final byte[] picture = rawArt;
                        try
                        {
                            selectTrackFromAlbum.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    Bitmap decoded = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                                    int size = (int) (80 * metrics.density);
                                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(decoded, size, size, true);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resizedBitmap);
                                    img.setImageDrawable(bitmapDrawable);
                                }
                            });

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);

                        // If the resource cannot be decoded, the view is left untouched.
                        if(defaultCover != null)
                        {
                            int size = (int) (80 * metrics.density);
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(defaultCover, size, size, true);

                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resizedBitmap);
                            img.setImageDrawable(bitmapDrawable);
                        }
                    }



                    return true;


                }

                return false;
            }
        });

        // Attach listener
        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                try
                {


                    Cursor cursor = adapter.getCursor();
                    // The adapter moves this same cursor while drawing rows, so it is placed on
                    // the tapped row before any column is read.
                    cursor.moveToPosition(position);

                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA));


                    trackTitle = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.TITLE));
                    // The duration is read as a string and parsed; a null or non-numeric value
                    // throws, lands in the outer catch, and no dialog appears.
                    durationText = formatDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DURATION))));
                    artistName = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.ARTIST));

                    artistId = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(Audio.Media.ARTIST_ID)));
                    albumId = cursor.getInt(cursor.getColumnIndexOrThrow(Audio.Media.ALBUM_ID));

                    // Item positions in R.array.track_options map to the switch below: 0 selects
                    // the file, 1 edits its tags, 2 deletes it.
                    AlertDialog optionsDialog = new AlertDialog.Builder(selectTrackFromAlbum.this).setTitle(selectTrackFromAlbum.this.getString(R.string.track_options)).setItems(R.array.track_options, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {

                                case 0:
                                {
                                    try
                                    {
                                        // Stores the choice in shared state, then returns it as
                                        // the "fileSelected" extra with RESULT_OK to the picker
                                        // activity if one is registered. It then closes the
                                        // registered caller activity and this list. Each step is
                                        // wrapped separately so that one failure does not stop the
                                        // others.
                                        SelectionState.filePath = filePath;


                                        try
                                        {
                                            if (SelectionState.selectAudioActivity != null)
                                            {
                                                Intent resultIntent = new Intent();
                                                resultIntent.putExtra("fileSelected", SelectionState.filePath);
                                                selectAudio pickerActivity = SelectionState.selectAudioActivity;
                                                pickerActivity.setResult(Activity.RESULT_OK, resultIntent);
                                                pickerActivity.finish();
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        try
                                        {
                                            if (SelectionState.callerActivity != null)
                                            {
                                                SelectionState.callerActivity.finish();
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        finish();


                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    finish();
                                    break;
                                }

                                case 1:
                                {
                                    try
                                    {


                                        // The editor is created once and kept, so onActivityResult
                                        // can reach its dialog when a cover image comes back.
                                        if (selectTrackFromAlbum.this.tagEditor == null)
                                            selectTrackFromAlbum.this.tagEditor = new taguer();


                                        selectTrackFromAlbum.this.tagEditor.show(selectTrackFromAlbum.this, selectTrackFromAlbum.this, filePath, findViewById(android.R.id.content));

                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                }

                                case 2:
                                    // Row binding may have moved the shared cursor since the tap,
                                    // so it is placed back on the chosen row before
                                    // deleteCurrentFile reads it.
                                    adapter.getCursor().moveToPosition(position);
                                    deleteCurrentFile();
                                    break;

                            }
                        }
                    }).create();
                    optionsDialog.show();

                    return;

                }
                catch(Exception e)
                {
                    e.printStackTrace();

                }
            }
        });

        // Walks the whole merged cursor once to collect titles in list order. With no rows,
        // moveToFirst fails, the cursor is already after the last row, and titles stays empty,
        // which gives an empty index and an empty letter bar.
        Cursor titleCursor = adapter.getCursor();

        String[] titles = new String[titleCursor.getCount()];

        titleCursor.moveToFirst();
        int row = 0;
        while (!titleCursor.isAfterLast())
        {
            titles[row] = titleCursor.getString(titleCursor.getColumnIndex(Audio.Media.TITLE));
            row++;
            titleCursor.moveToNext();
        }

        // Build the index
        this.buildIndex(titles);

        // Calculate the letter bar
        this.buildLetterBar();

    }

    /**
     * Asks the media scanner to rescan the file's URI; for a deleted file, this lets the media
     * store remove the track.
     */
    public final void scanMediaFile(File f)
    {
        try
        {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(f));
            this.sendBroadcast(mediaScanIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // Makes sure a tmp folder exists in the app's external files directory; this happens on
        // every result, whatever the request code.
        String tmpImgPath = "";
        {
            String externalFilesPath = getExternalFilesDir(null).toString();
            File tmpDir = new File(externalFilesPath + "/tmp/");
            if (!tmpDir.exists())
            {
                tmpDir.mkdir();
            }
            tmpImgPath = externalFilesPath + "/tmp/";
        }

        if (requestCode == taguer.requestCode)
        {
            // A null intent, as when the image picker returns nothing, leaves the tag editor
            // unchanged.
            if (imageReturnedIntent == null)
            {
                return;
            }
            try
            {
                InputStream in = getContentResolver().openInputStream(imageReturnedIntent.getData());
                Bitmap cover = BitmapFactory.decodeStream(in);
                in.close();

                // Scales to exactly 426 by 240 without filtering, ignoring the source aspect
                // ratio.
                int resizeWidth = 426;
                int resizeHeight = 240;
                cover = Bitmap.createScaledBitmap(cover, resizeWidth, resizeHeight, false);

                BitmapDrawable resized = new BitmapDrawable(getResources(), cover);


                FileOutputStream fos = null;
                try
                {

                    // One fixed file name is reused, so each new cover replaces the previous one.
                    File f = new File(tmpImgPath + "cover.jpg");
                    if (f.exists())
                        f.delete();

                    fos = new FileOutputStream(tmpImgPath + "cover.jpg");
                    cover.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();
                    // The path and preview go to the editor kept from option 1; without that
                    // editor, the image is saved but not attached.
                    if (selectTrackFromAlbum.this.tagEditor != null)
                    {
                        this.tagEditor.artworkPath = tmpImgPath + "cover.jpg";
                        ImageView img = (ImageView) this.tagEditor.dialog.findViewById(R.id.metadataPicture);
                        img.setBackground(resized);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View aView)
    {
        TextView selectedIndex = (TextView) aView;
        // Looks the letter text up in letterIndex to find the first row with that letter, and
        // scrolls the list there.
        this.getListView().setSelection(this.letterIndex.get(selectedIndex.getText()));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        item.getMenuInfo();
        // Ids 3 and 4 are the ones added in onCreateContextMenu; 4 deletes the file at the
        // cursor's current row.
        switch (item.getItemId()) {
            case 3:
                return true;
            case 4:
                deleteCurrentFile();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears any path left in the shared selection state from an earlier visit, so a stale
        // file is not returned.
        SelectionState.filePath = "";
        // Reads the same four extras the tab host passes on; any missing one is null.
        this.album = this.getIntent().getStringExtra("mAlbum");
        this.artist = this.getIntent().getStringExtra("mArtist");
        this.coverPath = this.getIntent().getStringExtra("mCoverPath");
        this.albumIdText = this.getIntent().getStringExtra("mAlbumID");

        this.setContentView(R.layout.activity_select_track);

        findViewById(R.id.root_layout);

        // Show the album name as title
        this.setTitle(this.album);

        try
        {
            // Rebuild the data-set
            this.loadTracks();
        }
        catch(SecurityException e)
        {
            // Query failures from a missing permission or a bad argument are only logged, and the
            // activity stays open.
            Log.e("MP3 Converter", e.toString());
        }
        catch(IllegalArgumentException e)
        {
            Log.e("MP3 Converter", e.toString());
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Cursor c = adapter.getCursor();
        // The menu title comes from whatever row the shared cursor currently points at.
        menu.setHeaderTitle(c.getString(c.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE)));
        menu.add(0, 3, 0, "Edit Tag");
        menu.add(0, 4, 0, "Delete");

    }

}
