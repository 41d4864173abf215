/*
 * Shows a trim screen for one media file and then cuts the chosen span into a new file. The source
 * path comes from the intent data as a decoded "file:" URI, or else from the "FileToAdd" extra.
 * The path is tagged as audio (2) or video (1) by extension and passed to trimdealer, which builds
 * the trim controls on this screen's content view. Picking the trim menu item opens a progress
 * dialog and starts the polling Handler, then a worker thread reads trimdealer's startMs/endMs and
 * calls AudioCutter.cutAudio. When AudioCutter's static isDone flag turns true, the Handler
 * media-scans the output and finishes with "resultExtraction" and "fileOut" extras.
 */
package com.dralatro.mp3converter.trimvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.metaVideoRetriever;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.net.URLDecoder;

import unnamed.AppPaths;
import unnamed.AudioCutter;
import unnamed.FFmpegRunner;
import unnamed.ConvertUtils;

public class trimActivity extends AppCompatActivity {
    String sourcePath;
    /**
     * Written by the worker thread and read by the Handler on the main thread; volatile makes the
     * new value visible across them.
     */
    volatile String outputPath;

    trimdealer trimDealer;
    AudioCutter cutter;

    /**
     * Length of the selected span, set by the worker thread and used as the divisor of the
     * progress fraction.
     */
    volatile long durationMs = 0;

    SweetAlertDialog progressDialog;
    private metaVideoRetriever metadataRetriever;
    /**
     * 1 means video and 2 means audio; it is passed to trimdealer.setUp as its slider mode.
     */
    private int fileType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_video_activity_dedi);

        try {
            Intent intent = getIntent();
            if (intent.getData() != null) {
                String strInputFile = intent.getData().toString();
                if (strInputFile != null) {
                    sourcePath = strInputFile;
                    sourcePath = sourcePath.replace("file:", "");
                    sourcePath = URLDecoder.decode(sourcePath, "UTF-8");
                }
            }else {
                Bundle extras = getIntent().getExtras();
                // With neither data nor extras, getExtras returns null and the resulting exception
                // reaches the catch that finishes the screen.
                sourcePath = extras.getString("FileToAdd");
            }

            metadataRetriever = new metaVideoRetriever();
            metadataRetriever.retrieveVideoInfo(sourcePath);

            // 1 = video, 2 = audio
            fileType = 1;
            // The comparisons ignore case, so "MP3" and "mp3" both give 2; any extension not
            // listed keeps the video value 1.
            String ext = ConvertUtils.getExtension(this.sourcePath);
            if(ext.compareToIgnoreCase("mp3") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("aac") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("wma") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("ogg") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("ac3") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("mp2") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("flac") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("m4a") == 0){
                    fileType = 2;
            }else if(ext.compareToIgnoreCase("ape") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("wav") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("aiff") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("mpc") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("ape") == 0){
                fileType = 2;
            }else if(ext.compareToIgnoreCase("vorbis") == 0){
                fileType = 2;
            } else if(ext.compareToIgnoreCase("amr") == 0){
                fileType = 2;
            }else{
                fileType = 1;
            }

            cutter = new AudioCutter();

            trimDealer = new trimdealer();

            // setUp looks up its widgets in the content view, so it must run after setContentView;
            // the duration string is turned into milliseconds here.
            trimDealer.setUp(this, sourcePath, ConvertUtils.parseDurationMillis(metadataRetriever.duration), findViewById(android.R.id.content), fileType);
            // Progress loop that posts itself again every 1000 ms until cutter.isDone turns
            // true.
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if(cutter.isDone) {
                        // isDone and hasError are static fields of AudioCutter, so this flag is
                        // cleared here, otherwise a later trim would end its loop on the first
                        // tick.
                        cutter.isDone = false;

                        try{
                            progressDialog.dismiss();
                        }catch (Exception ex){
                            if(ex.getMessage()!= null) ex.printStackTrace();
                        }

                        Intent data = new Intent();

                        if(!cutter.hasError) {
                            addToLibrary(outputPath);

                            data.putExtra("resultExtraction", 1);
                            data.putExtra("fileOut", outputPath);

                        }else {
                            data.putExtra("resultExtraction", 0);
                            data.putExtra("fileOut", "");
                        }
                        // Both outcomes return RESULT_OK; the caller tells success from failure by
                        // "resultExtraction" (1 or 0).
                        setResult(Activity.RESULT_OK,data);

                        finish();
                        return;
                    }

                    progressDialog.setContentText(outputPath+"\n\n" +  getString(R.string.conversion_done) + " " + cutter.currentTimeText);
                    // Example: with currentTimeMs 10 and durationMs 20000, fraction = 10 * 1000 /
                    // 20000 = 0.5.
                    float fraction = ( cutter.currentTimeMs * 1000.0f) / durationMs;

                    progressDialog.getProgressHelper().setInstantProgress(fraction);
                    // Reposting keeps the loop alive; it ends only through the isDone branch
                    // above.
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                }
            };
        }catch (Exception ex){
            // Without a source the screen has nothing to trim, and its trim menu would fail.
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuTrimNow) {
            progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.getProgressHelper().setRimColor(Color.GRAY); // set rim color.

            progressDialog.getProgressHelper().setInstantProgress(0); //set progress initial value.
            progressDialog.setTitleText(getString(R.string.service_running));
            progressDialog.setCancelText(getString(R.string.cancel));
            progressDialog.showCancelButton(true);
            progressDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The cutter is copied to a local before its cancelled flag is set and its
                    // execution is cancelled through FFmpegRunner.
                    AudioCutter runner = cutter;
                    try {
                        // Stop the running ffmpeg execution of the cut.
                        runner.cancelled = true;
                        FFmpegRunner.cancel(runner.executionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissing does not stop the polling loop; that loop ends only when isDone
                    // becomes true.
                    progressDialog.dismiss();
                }
            });
            progressDialog.setCustomImage(R.drawable.ic_action_trim);

            // The dialog cannot be closed by Back or an outside touch, only by its Cancel button.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The polling loop starts before the worker thread, so the dialog updates from the
            // first tick.
            messageHandler.sendEmptyMessage(0);

            new Thread(){
                public void run(){
                    try {
                        File sourceFile = new File(sourcePath);
                        String filename = sourceFile.getName();
                        String foldername = sourceFile.getParent();
                        String outdir = AppPaths.outputDir;

                        long startms = trimDealer.startMs ;
                        long endms = trimDealer.endMs ;

                        // Example: start 5000 and end 12000 give a span of 7000, which cutAudio
                        // receives as a length, not as an end point.
                        durationMs = endms - startms ;
                        // "song.mp3" gives the base name "song_Trim", and the source extension is
                        // added back. A name with no dot makes substring throw, and the catch
                        // below reports the unstarted cut as failed.
                        String baseName = filename.substring(0,filename.lastIndexOf(".")) + "_Trim";
                        // The output name is passed to ConvertUtils.uniqueFileName with
                        // AppPaths.outputDir and the source's own extension.
                        outputPath = ConvertUtils.uniqueFileName(outdir,baseName,"." + ConvertUtils.getExtension(sourcePath));

                        cutter.cutAudio(trimDealer.startMs,durationMs,sourcePath,outputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Ends the progress loop, which otherwise polls for a cut that never runs.
                        AudioCutter.hasError = true;
                        AudioCutter.isDone = true;
                    }
                }
            }.start();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    static Handler messageHandler;
    /**
     * Returns 1 after asking ConvertUtils to scan a non-empty output file, and 0 for an empty or
     * missing file or on an exception; the Handler ignores the value.
     */
    private int addToLibrary(String pathfile) {

        try {
            File sampleFile = new File(pathfile);

            if(sampleFile.length() > 0) {
                ConvertUtils.scanMediaFile(this, sampleFile);
                return 1;
            }else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
