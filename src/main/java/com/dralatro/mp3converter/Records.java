/*
 * Builds a browsable list of converted audio files: onCreate reads AppPaths.outputDir through
 * loadRecords, sorts the items and binds them to RecordAdapter, which shares the very same
 * ArrayList. Tapping a row stores the choice in selectedItem, selectedFile and the adapter's
 * highlight index, then opens mediainfo for that path with request code 5; coming back clears the
 * choice and recreates the activity. The button handlers clickPlay, clickShare, clickRemove,
 * clickRemoveAll and clickInfo all read selectedFile, and the deleting ones edit records and
 * refresh the list. Without premium, a banner is shown and an interstitial may come before
 * playback, with onInterstitialDismissed finishing the deferred play.
 */
package com.dralatro.mp3converter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatro.mp3converter.infomedia.mediainfo;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import unnamed.AppPaths;
import unnamed.SuffixFileFilter;
import unnamed.RecordItem;
import unnamed.ConvertUtils;

/**
 * Lists the audio files in AppPaths.outputDir and lets the user play, share, inspect or delete
 * them. Actions work on selectedFile, and an empty string means nothing is selected.
 */
public class Records extends AppCompatActivity implements AbsListView.OnScrollListener, InterstitialAdListener {
    /**
     * Stays null when loadRecords returned null, since it is looked up only inside the records
     * null check in onCreate.
     */
    ListView recordsList;
    /**
     * Replaced in onCreate by loadRecords' result, which is null when the folder could not be
     * listed. The adapter wraps this exact list, so remove and clear here change the rows once
     * notifyDataSetChanged runs.
     */
    ArrayList records = new ArrayList();
    /**
     * The RecordItem of the last tapped row; single deletion removes this object from records.
     */
    RecordItem selectedItem;
    /**
     * Copied into adapter.selectedIndex at the moment of the tap.
     */
    int selectedPosition;
    AlertDialog dialog;
    String selectedFile = "";
    RecordAdapter adapter;
    /**
     * The bundle given to onCreate, kept so reloadRunnable can call onCreate again with it.
     */
    Bundle savedState;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Incremented on each RecordAdapter.getView call.
     */
    int viewCount = 0;

    private final Handler handler = new Handler();

    /**
     * Only names ending in one of these suffixes reach loadRecords' own name checks.
     */
    private static final SuffixFileFilter audioFileFilter = new SuffixFileFilter(new String[]{".mp3", ".aac", ".m4a",".flac",".wav",".ogg",".vorbis",".mpc",".mp2",".aiff",".wma", ".ape"});


    final Handler uiHandler = new Handler();

    final Runnable reloadRunnable = new Runnable() {
        public void run() {
            onCreate(savedState);
        }
    };

    /**
     * Requests a fresh interstitial after a load error, so a later clickPlay can show one once it
     * has loaded.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }


    /**
     * Stamps the shared last-shown time that clickPlay compares with AppPaths.adIntervalMillis.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        AppPaths.lastAdOpenedTime = System.currentTimeMillis();
    }

    /**
     * Playback that clickPlay put off by showing the ad happens here, after the user closes it; a
     * new ad is requested first for the next play.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialAd.loadAd();
        openSelectedFile();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Requests a new interstitial after the shown one is clicked.
        interstitialAd.loadAd();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Code 5 is the one used when a row opens mediainfo. The result code is ignored, so any
     * return, including back, clears the selection and rebuilds the screen, which lists the folder
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            selectedFile = "";
            recreate();

        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Paths are built by plain concatenation, so AppPaths.outputDir has to end with a separator
            // for the name to resolve.
            File file = new File(AppPaths.outputDir + selectedFile);
            if (file.exists()) {
                file.delete();
            }


            records.remove(selectedItem);

            adapter.notifyDataSetChanged();
            recordsList.invalidateViews();
            dialog.dismiss();
            selectedFile = "";
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };


    /**
     * Two try blocks split the work. A failure in the first (listing, layout, header) is only
     * printed, while any failure in the second (list, ads, path label) shows a toast and closes
     * the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        try {
            savedState = savedInstanceState;

        // This is null when AppPaths.outputDir is not a directory or cannot be listed. In that case the
        // list setup below is skipped.
        records = loadRecords(new File(AppPaths.outputDir));

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.records2);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            try {
                // A failure to install the toolbar is printed and the header setup goes on.
                setSupportActionBar(toolbar);

            } catch (Exception e) {
                e.printStackTrace();
            }


            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Zero scroll flags keep the app bar from collapsing when the list scrolls.
            params.setScrollFlags(0);
            // A blank title leaves the header to the image chosen below.
            collapsingToolbar.setTitle(" ");
            // nextInt(3) returns 0, 1 or 2: 1 picks mainheader, 2 picks headerlibrary1, and 0
            // falls through to headerlibrary2, so each has a one-in-three chance.
            int photo = new Random().nextInt(3);

            if (photo == 1) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.mainheader));
            } else if (photo == 2) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary1));
            } else {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary2));
            }




       }catch(Exception ex){

            // Toolbar or header errors end up here, and onCreate still goes on to the list.
            ex.printStackTrace();
        }


        try {
            // With no listing there is no adapter and no click handler, but the ads and path label
            // below are still set up.
            if (records != null) {


                // Sorts by RecordItem's natural ordering before the adapter sees the list, so rows
                // follow that order.
                Collections.sort(records);


                recordsList = (ListView) findViewById(R.id.mylistRecords);
                adapter = new RecordAdapter(this, records);

                recordsList.setAdapter(adapter);

                recordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                       @Override
                                                       public void onItemClick(AdapterView parent, View view, int position, long id) {

                                                           try {
                                                               // Reads the item from the adapter over the sorted
                                                               // list, so the position matches the row shown.
                                                               selectedItem = (RecordItem) recordsList.getAdapter().getItem(position);
                                                               selectedPosition = position;
                                                               // Redraws the rows so the tapped one gets the
                                                               // highlight color.
                                                               adapter.selectedIndex = selectedPosition;
                                                               adapter.notifyDataSetChanged();
                                                               selectedFile = selectedItem.fileName;


                                                               Intent intent = new Intent(Records.this, mediainfo.class);
                                                               Bundle b = new Bundle();
                                                               // The path goes under the "FileToAdd" key, built by
                                                               // concatenation like the other paths here.
                                                               b.putString("FileToAdd", AppPaths.outputDir + selectedFile);

                                                               intent.putExtras(b);

                                                               // Request code 5 is what onActivityResult checks
                                                               // for.
                                                               startActivityForResult(intent, 5);

                                                           } catch (Exception ex) {
                                                               ex.printStackTrace();
                                                           }
                                                       }
                                                   }

                );


            }


        // Premium users get the ad container hidden; others get a banner added to it and loaded.
        if (!AppPaths.premiumUnlocked) {
            bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            RelativeLayout layoutPub = (RelativeLayout) findViewById(R.id.layoutPub);
            layoutPub.addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            bannerAd.loadAd();
        } else {
            RelativeLayout layoutPub = (RelativeLayout) findViewById(R.id.layoutPub);
            layoutPub.setVisibility(View.GONE);
        }


        // The interstitial is created and loaded in both cases, but only the non-premium branch of
        // clickPlay shows it.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();

        TextView detailspath = (TextView) findViewById(R.id.textDetailPath);
        // Shows the folder the list was read from.
        detailspath.setText(AppPaths.outputDir);


        }catch(Exception ex){
            // Errors from the list, ad or label setup land here: logged, a toast shown, and the
            // activity finished.
            Log.e("Records.java", String.valueOf(ex));
            Toast.makeText(this,"Unexpected error", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }


    private void openSelectedFile() {

        Intent myIntent = new Intent();
        myIntent.setAction(android.content.Intent.ACTION_VIEW);

        File file = new File(AppPaths.outputDir + selectedFile);

        String extension = extensionOf(selectedFile);

        // Pick the MIME type from the file extension
        if (extension.compareToIgnoreCase("mp3") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else if (extension.compareToIgnoreCase("aac") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/aac");
        } else if (extension.compareToIgnoreCase("m4a") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/aac");
        } else if (extension.compareToIgnoreCase("wma") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else if (extension.compareToIgnoreCase("ogg") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else if (extension.compareToIgnoreCase("ac3") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else if (extension.compareToIgnoreCase("mp2") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else if (extension.compareToIgnoreCase("flac") == 0) {
            myIntent.setDataAndType(Uri.fromFile(file), "audio/mp3");
        } else {
            // Any extension not listed here, such as wav or ogg-vorbis, is sent as audio of any type.
            myIntent.setDataAndType(Uri.fromFile(file), "audio/*");
        }

        // startActivity throws ActivityNotFoundException when no installed app handles this
        // intent.
        startActivity(myIntent);

    }

    /**
     * Vibrates 40 ms, then shows an error dialog when nothing is selected. Without premium, the
     * interstitial is shown only if one is loaded and the interval has passed, and playback then
     * waits for onInterstitialDismissed; otherwise the file opens at once.
     */
    public void clickPlay(View view) {

        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else {
            if (!AppPaths.premiumUnlocked) {
                // With an interval of 60000 ms and an ad last shown 45000 ms ago, 45000 >= 60000
                // is false, so the file opens without an ad.
                boolean passedTime = (System.currentTimeMillis() - AppPaths.lastAdOpenedTime) >= AppPaths.adIntervalMillis ? true : false;

                if (interstitialAd.isAdLoaded() && passedTime) {
                    interstitialAd.show();
                } else {
                    openSelectedFile();
                }

            } else {
                openSelectedFile();
            }

        }

    }

    /**
     * Returns null when dir is not a directory or listFiles fails, but an empty list for a
     * readable folder with no matches, and onCreate only builds the list in the second case.
     */
    private static ArrayList loadRecords(File dir) {
        ArrayList result = null;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles(audioFileFilter);
            if (files != null) {
                result = new ArrayList();
                for (int i = 0; i < files.length; i++) {
                    // Skips config.dat and any name containing lowercase "tmp" anywhere, such as
                    // "song_tmp.mp3"; the check is case-sensitive, so "TMP.mp3" is kept.
                    if (!"config.dat".equals(files[i].getName()) && !files[i].getName().contains("tmp")) {
                        // Folders whose names end in an audio suffix also pass the filter, so they
                        // are dropped here.
                        if (!files[i].isDirectory()) {
                            RecordItem item = new RecordItem();
                            item.fileName = files[i].getName();
                            // The date comes from the last-modified time and is shown in each
                            // row's bottom line.
                            item.date = new Date(files[i].lastModified());

                            // The size text is computed once here, not on every redraw.
                            item.sizeText = ConvertUtils.formatFileSize(files[i].length());
                            result.add(item);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns the text after the last dot: "a.b.mp3" gives "mp3". With no dot, lastIndexOf returns
     * -1, so the whole name comes back; "song." gives an empty string.
     */
    private static String extensionOf(String filename) {
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
    }

    /**
     * adapter.clear() also empties records, which is the same list. Both ads are destroyed before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.clear();

        System.gc();

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Sends the selected file through a chooser, using ACTION_SEND with the file Uri in
     * EXTRA_STREAM. The Uri is built with File(parent, child), which adds a separator when
     * outputDir has none, unlike the concatenated paths elsewhere.
     */
    public void clickShare(View view) {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else {

            StringBuffer message = new StringBuffer(getString(R.string.hi));
            message.append(getString(R.string.sharetext));
            message.append(getString(R.string.sharetext2));

            // The text/plain type set here is replaced by the extension chain below, whose
            // branches all set audio/mp3.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");


            String extension = extensionOf(selectedFile);

            if (extension.compareToIgnoreCase("mp3") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("aac") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("wma") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("ogg") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("ac3") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("mp2") == 0) {
                emailIntent.setType("audio/mp3");
            } else if (extension.compareToIgnoreCase("flac") == 0) {
                emailIntent.setType("audio/mp3");
            } else {
                emailIntent.setType("audio/mp3");
            }


            Uri uri = Uri.fromFile(new File(AppPaths.outputDir, selectedFile));

            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the receiving app each time, titled with the sendmail
            // string.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sendmail)));


        }
    }

    /**
     * After a warning dialog, confirming deletes the file if it exists, removes selectedItem from
     * records and refreshes the list. The item is removed even when the file was already gone, and
     * the same dialog then turns into a success message.
     */
    public void clickRemove(View view) {

        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.areyousure))
                    .setContentText(getString(R.string.noablerecover) + " " + selectedFile)
                    .setConfirmText(getString(R.string.yesdelete))
                    .setCancelText(getString(R.string.cancel))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            // Cancel only closes the dialog; the file and the selection stay as
                            // they were.
                            sDialog.cancel();

                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            File file = new File(AppPaths.outputDir + selectedFile);
                            if (file.exists()) {
                                file.delete();
                            }


                            records.remove(selectedItem);

                            adapter.notifyDataSetChanged();
                            recordsList.invalidateViews();
                            // Clearing the selection makes the other actions ask for a new choice.
                            selectedFile = "";

                            // With the confirm listener cleared, pressing OK on the success view
                            // no longer repeats the delete.
                            sDialog.setTitleText(getString(R.string.deleted))
                                    .setContentText(getString(R.string.deletedconfirmation))
                                    .setConfirmText(getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        }
                    }).show();

        }

    }

    /**
     * Deletes every entry in AppPaths.outputDir except names ending in ".dat". This includes non-audio and
     * "tmp" files that the list never shows.
     */
    public void clickRemoveAll(View view) {

        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.recordDeleteAll))
                .setContentText(getString(R.string.areyousurewarning))
                .setConfirmText(getString(R.string.yesdeleteall))
                .setCancelText(getString(R.string.cancel))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.cancel();

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {


                        File dir = new File(AppPaths.outputDir);
                        // A missing or unreadable folder lists as null: nothing to delete.
                        File[] files = dir.listFiles();
                        // Every entry is tried, files and folders alike.
                        for (File f : files != null ? files : new File[0]) {
                            // Names ending in ".dat" are kept, so config.dat survives.
                            if (!f.getName().endsWith(".dat")) {
                                // Media store rows are removed only after the file itself is gone.
                                // The audio and video tables are cleaned in separate try blocks,
                                // so a failure in one still runs the other.
                                if (f.delete()) {
                                    try {
                                        ContentResolver contentResolver = getContentResolver();

                                        try {
                                            // Matches rows whose DATA column equals the file's
                                            // absolute path.
                                            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        try {
                                            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }


                                } else {
                                    // A failed delete, such as on a non-empty folder, is printed
                                    // and the loop goes on.
                                    System.out.println("Failed to delete " + f);


                                }
                            }


                        }

                        // This also clears the adapter's list, which is the same object. There is
                        // no adapter when the folder could not be listed at start.
                        if (adapter != null) {
                            records.clear();
                            adapter.notifyDataSetChanged();
                            recordsList.invalidateViews();
                        }
                        // Cleared even when there is no adapter.
                        selectedFile = "";


                        // Turns the same dialog into the success view, as clickRemove does.
                        sDialog.setTitleText(getString(R.string.deleted))
                                .setContentText(getString(R.string.deletedconfirmation))
                                .setConfirmText(getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                    }
                }).show();


    }


    /**
     * Shows a dialog with the file name, audio stream text and duration read by metaVideoRetriever
     * for the selected path; with nothing selected, an error dialog appears instead.
     */
    public void clickInfo(View view) {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        if (selectedFile.length() == 0) {
            ConvertUtils.showErrorDialog(Records.this, getString(R.string.please_select_first));
        } else {


            metaVideoRetriever meta = new metaVideoRetriever();
            // audioStream and duration are read only after retrieveVideoInfo() has run on the full path.
            meta.retrieveVideoInfo(AppPaths.outputDir + selectedFile);

            // The OK button has an empty handler and only closes the dialog.
            new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                    .setTopColorRes(R.color.greenDark)
                    .setTitle(ConvertUtils.getFileName(AppPaths.outputDir + selectedFile))
                    .setMessage("Audio : " + meta.audioStream + "\nDuration : " + meta.duration)
                    .setIcon(R.drawable.notificon)
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();


        }

    }

    /**
     * Adapter over the shared records list; it also keeps items, the same list, for getView to
     * read by position.
     */
    final class RecordAdapter extends ArrayAdapter {

        private ArrayList items;

        /**
         * -1 means no row is highlighted; the item click handler sets it.
         */
        int selectedIndex = -1;

        public RecordAdapter(Context context, ArrayList items) {
            super(context, R.layout.rowrecords, items);

            try {
                this.items = items;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Reuses convertView when given and otherwise inflates rowrecords. Each call opens the
         * file with MediaMetadataRetriever to read its duration, so this work repeats every time a
         * row is drawn, not once per file.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            viewCount = viewCount + 1;

            if (v == null) {
                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.rowrecords, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If inflation fails, v is still null and null is returned.
                    return v;
                }
            }

            try {


                LinearLayout layout = (LinearLayout) v.findViewById(R.id.LLRow);

                // The selected row gets a translucent tint and all others a fully transparent
                // color. The reset is needed because recycled views keep their last color.
                if (selectedIndex == position) {

                    layout.setBackgroundColor(0x187E8F96);
                } else {

                    layout.setBackgroundColor(0x00000000);
                }
                RecordItem item = (RecordItem) items.get(position);

                if (item != null) {
                    ImageView iconView = (ImageView) v.findViewById(R.id.icon);

                    MediaMetadataRetriever metaRetriever;
                    metaRetriever = new MediaMetadataRetriever() ;
                    String duration="";
                    long dur=0;
                    try
                    {


                        // The path is built by concatenation, as elsewhere.
                        metaRetriever.setDataSource(AppPaths.outputDir+item.fileName);
                        // The duration comes back as a millisecond string; if setDataSource
                        // throws, duration stays "".
                        duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    }
                    catch(Exception ex)
                    {

                    }
                    finally
                    {
                        // Released in finally, so the retriever is freed even when reading fails.
                        try { metaRetriever.release(); } catch (Exception ex) { }
                    }

                    String durationText = "";
                    int millis;
                    try {
                        // An empty string skips parsing, so dur stays 0 and the row shows
                        // formatShortTime(0). A null from extractMetadata makes length() throw,
                        // and the catch leaves the text empty.
                        if (duration.length()>0)
                        {
                            dur = Long.parseLong(duration);
                        }
                        // "215000" becomes 215000 ms; values above Integer.MAX_VALUE ms, about
                        // 24.8 days, would wrap.
                        millis =(int) dur;
                        durationText= ConvertUtils.formatShortTime(millis);
                    } catch (Exception ex) {
                        durationText = "";
                        ex.printStackTrace();
                    }


                    // Same text-after-last-dot rule as extensionOf.
                    String extension = item.fileName.substring(item.fileName.lastIndexOf(".") + 1, item.fileName.length());

                    boolean printicon = false;

                    if (extension.compareToIgnoreCase("mp3") == 0) {
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("aac") == 0) {
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("m4a") == 0) {
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("wma") == 0){
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("ogg") == 0){
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("ac3") == 0) {
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("mp2") == 0) {
                        printicon = true;
                    } else if (extension.compareToIgnoreCase("flac") == 0) {
                        printicon = true;
                    }


                    // Every row shows the same audio icon
                        iconView.setImageResource(R.drawable.audio);



                    TextView toptext = (TextView) v.findViewById(R.id.toptext);
                    TextView centerText = (TextView) v.findViewById(R.id.centerText);
                    TextView bottomtext = (TextView) v.findViewById(R.id.bottomtext);
                    // The null checks let the row layout leave out any of the three text views.
                    if (toptext != null) {
                        toptext.setText(item.fileName);
                    }

                    if (bottomtext != null) {
                        // Formats as year/month/day followed by 24-hour time.
                        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        String newDateStr = postFormater.format(item.date);
                        // The labels are made bold through Html.fromHtml; duration and date share
                        // the bottom line.
                        bottomtext.setText(Html.fromHtml("<b>" + getString(R.string.duration) + "</b> " + durationText + " <b>" + getString(R.string.date) + "</b> " + newDateStr));
                    }

                    if (centerText != null) {
                        // The size text was formatted once in loadRecords.
                        centerText.setText(Html.fromHtml("<b>" + getString(R.string.size) + "</b> " + item.sizeText));
                    }
                }
            } catch (Exception ex) {
                // Any error while filling a row is printed, and the partly filled view is still
                // returned.
                ex.printStackTrace();
            }
            return v;
        }
    }

}
