/*
 * Shows a splash screen, gets write access to external storage, fills the shared AppPaths output,
 * preset and temporary folders, and then opens mainList. onCreate starts a fade-in-scale
 * animation, and the end of that animation launches StartupTask. The task either finds the
 * permission already granted and builds the folders itself, or requests it and polls until
 * onRequestPermissionsResult reports back. The volatile permissionDone flag and storageGranted are
 * the state shared between the main thread and the background task. After a refusal an error
 * dialog is shown, and the splash closes only when its button is pressed.
 */
package com.dralatro.mp3converter;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.Random;

import unnamed.AppPaths;
import androidx.core.app.ActivityCompat;

public class launchScreenActivity extends AppCompatActivity {

    ImageView splashImage;
    SharedPreferences prefs;
    Animation welcomeFadeInScale;
    private Animation welcomeFadeIn, welcomeFadeOut;
    /**
     * Set on whichever thread learns that storage access is granted; onPostExecute reads it to
     * decide whether to open mainList.
     */
    private boolean storageGranted = false;
    /**
     * Written on the main thread by the request-101 result and polled by doInBackground; volatile
     * so the background loop sees the change. Because it is written after storageGranted and
     * setupDirectories, a reader that sees true also sees their effects.
     */
    private volatile boolean permissionDone = false;

    /**
     * Fills AppPaths.outputDir, presetDir and tmpDir, each ending in "/" so callers can append file
     * names directly. It is called only once storage permission is known to be granted. Any
     * exception is printed and leaves the AppPaths fields as they were set so far.
     */
    private void setupDirectories() {
        try {
            // From API 30 the folders go under the public Documents directory and the app-specific
            // external files directory. Older versions use a folder tree under the external
            // storage root and read the FOLDER_APP preference.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                // Makes sure the app-specific movies folder is created
                getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // Provisional value; every branch below assigns outputDir again.
                AppPaths.outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
                // Output Directory
                File outputStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter");
                // If the MP3Converter folder cannot be created, AppPaths.outputDir falls back to the Documents
                // folder itself.
                if (!outputStorageDir.exists()) {
                    if (!outputStorageDir.mkdirs()) {
                        Log.d("MP3 Converter :: ", "Problem creating  folder");
                        AppPaths.outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
                    } else {
                        AppPaths.outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter" + "/";
                    }
                } else {
                    AppPaths.outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter" + "/";
                }

                // Preset Output Directory
                File presetStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter" + "/" + "preset" + "/");
                // Same scheme as the output folder, but a failed mkdirs makes presetDir the bare
                // Documents folder, not the MP3Converter folder.
                if (!presetStorageDir.exists()) {
                    if (!presetStorageDir.mkdirs()) {
                        Log.d("MP3 Converter :: ", "Problem creating  folder");
                        AppPaths.presetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
                    } else {
                        AppPaths.presetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter" + "/" + "preset" + "/";
                    }
                } else {
                    AppPaths.presetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + "MP3Converter" + "/" + "preset" + "/";
                }

                Log.d("MP3Converter", "***********************************");
                String tmpDirSrc = getExternalFilesDir(null).toString();
                Log.d("MP3Converter", tmpDirSrc);
                Log.d("MP3Converter", "***********************************");
                // App-specific files directory
                File mediaStorageTmpDir = new File(tmpDirSrc);
                if (!mediaStorageTmpDir.exists()) {
                    if (!mediaStorageTmpDir.mkdirs()) {
                        Log.d("MP3Converter :: ", "Problem creating  folder");
                    }
                }
                // mkdir creates one level only, so it depends on the parent made just above;
                // tmpDir is set to this path even if creation fails.
                File tmpSubDir = new File(tmpDirSrc + "/" + "tmp" + "/");
                if (!tmpSubDir.exists())
                    tmpSubDir.mkdir();
                AppPaths.tmpDir = tmpDirSrc + "/" + "tmp" + "/";
            } else {
                //noinspection ResultOfMethodCallIgnored
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/");
                // Each level is made with mkdir, which creates no parents, so the folders must be
                // made in this outer-to-inner order.
                if (!file.exists())
                    file.mkdir();
                //noinspection ResultOfMethodCallIgnored
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/");
                if (!file.exists())
                    file.mkdir();
                //noinspection ResultOfMethodCallIgnored
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/tmp/");
                if (!file.exists())
                    file.mkdir();
                //noinspection ResultOfMethodCallIgnored
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/preset/");
                if (!file.exists())
                    file.mkdir();

                this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                AppPaths.outputDir = prefs.getString("FOLDER_APP", Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/");
                AppPaths.presetDir = Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/preset/";
                AppPaths.tmpDir = Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/tmp/";

                // A stored FOLDER_APP path that is not an existing directory is replaced by the
                // default app folder. presetDir and tmpDir never read the preference.
                if (!new File(AppPaths.outputDir).isDirectory()) {
                    AppPaths.outputDir = Environment.getExternalStorageDirectory().getPath() + "/ExampleSoft/MP3Converter/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind a transparent status bar; these flags and setStatusBarColor
        // exist from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_splash);
        splashImage = findViewById(R.id.image);
        // nextInt(2) yields 0 or 1 with equal odds, so each of the two splash images shows about
        // half the time.
        if ((new Random()).nextInt(2) == 1)
            this.splashImage.setImageResource(R.drawable.entrance1);
        else
            this.splashImage.setImageResource(R.drawable.entrance2);

        welcomeFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        welcomeFadeIn.setDuration(500);
        welcomeFadeIn.setFillAfter(true);

        welcomeFadeInScale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);
        welcomeFadeInScale.setDuration(2000);
        welcomeFadeInScale.setFillAfter(true);

        welcomeFadeOut = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_out);
        welcomeFadeOut.setDuration(5000);

        // Only this animation is started here. Its end listener below starts StartupTask, so the
        // splash stays up for at least these 2000 ms.
        splashImage.startAnimation(welcomeFadeInScale);

        welcomeFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                splashImage.startAnimation(welcomeFadeInScale);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        welcomeFadeInScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // From here the permission check and the folder setup run off the main thread.
                new StartupTask().execute();
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        welcomeFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 101, the storage request made by StartupTask, changes state; codes 102
        // to 104 just log the outcome.
        switch (requestCode) {
            case 101:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageGranted = true;
                    // Runs on the main thread before permissionDone is set, so the folders are
                    // ready before doInBackground stops waiting.
                    setupDirectories();
                    Log.i("permission", "REQUEST_STORAGE: Permission has been granted by user");
                } else {
                    Log.i("permission", "REQUEST_STORAGE: Permission has been denied by user");
                    // On denial, the dialog's button closes the activity. storageGranted stays
                    // false, so onPostExecute neither starts mainList nor closes the dialog.
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.permission_refused))
                            .setContentText(getString(R.string.permission_refused_ex))
                            .setConfirmText(getString(R.string.close))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public final void onClick(SweetAlertDialog dialog) {
                                    finish();
                                }
                            })
                            .show();

                }
                // Set for both outcomes. This releases the polling loop in doInBackground, and
                // onPostExecute follows.
                permissionDone = true;
                return;
            case 104:
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("permission", "REQUEST_AUDIO: Permission has been granted by user");
                } else {
                    Log.i("permission", "REQUEST_AUDIO: Permission has been denied by user");
                }
                break;
            case 103:
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("permission", "REQUEST_VIEW: Permission has been granted by user");
                } else {
                    Log.i("permission", "REQUEST_VIEW: Permission has been denied by user");
                }
                break;
            case 102:
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("permission", "REQUEST_SETTINGS: Permission has been granted by user");
                } else {
                    Log.i("permission", "REQUEST_SETTINGS: Permission has been denied by user");
                }
                break;
            default:
                break;
        }
    }

    /**
     * onPreExecute builds the mainList intent on the main thread. doInBackground checks or waits
     * for the storage permission and prepares the folders. onPostExecute starts mainList only if
     * storage was granted and finishes the splash, unless the refusal dialog is left to do it.
     */
    final class StartupTask extends AsyncTask {
        Intent launchIntent;

        private StartupTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            try {
                launchScreenActivity activity = launchScreenActivity.this;

                boolean alreadyGranted;
                // Below API 23 storage permission is granted at install time, so no runtime check
                // is made.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.v("MP3 Converter", "Permission is granted");
                        alreadyGranted = true;
                    } else {
                        Log.v("MP3 Converter", "Permission is revoked");
                        // The request is asynchronous; its answer arrives later in
                        // onRequestPermissionsResult with code 101.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        alreadyGranted = false;
                    }
                } else {
                    Log.v("MP3 Converter", "Permission is granted");
                    alreadyGranted = true;
                }
                // When the user must answer, setupDirectories runs from the permission callback
                // and not here, and the loop checks permissionDone every 100 ms.
                if (!alreadyGranted) {
                    // Wait until the permission dialog has been answered
                    while (!permissionDone) {
                        Thread.sleep(100);
                    }
                } else {
                    storageGranted = true;
                    setupDirectories();
                }
                // Keeps the splash up for one more second on either path.
                Thread.sleep(1000);
            } catch (Exception e) {
                // An exception, such as an interrupted sleep, still lets onPostExecute run with
                // whatever flags were set by then.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Granted: storageGranted is true, so mainList starts and the splash finishes.
            // Refused: storageGranted is false and permissionDone is true, so nothing happens
            // here. If the task ended early with neither flag set, the splash finishes without
            // opening mainList.
            if (storageGranted)
                startActivity(launchIntent);

            // After a refusal the error dialog stays up until its button finishes the splash.
            if (storageGranted || !permissionDone)
                finish();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread before doInBackground starts, so the intent is ready when
            // onPostExecute needs it.
            launchIntent = new Intent(launchScreenActivity.this, mainList.class);
        }
    }
}
