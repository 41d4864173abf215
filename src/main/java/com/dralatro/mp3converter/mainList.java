/*
 * Runs the converter's main screen. It asks for storage write permission, builds the toolbar, the
 * buttons and a list backed by the shared AppPaths.entries, and sends picked files to mediainfo
 * when there is one file, or to optionconvert when there are several files or a scanned folder.
 * onActivityResult routes the results: request codes 1, 2, 12 and 124 come back from pickers, and
 * code 11 turns the returned format into one ConversionEntry for each path in batchFilePaths.
 * onStart registers a broadcast receiver and binds the converter service, whose proxy is kept in
 * AppPaths, and onStop undoes both. Billing callbacks set premiumUnlocked and hide the premium
 * button.
 */
package com.dralatro.mp3converter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dralatro.audiolibrary.selectAudio;
import com.dralatro.mp3converter.directorypicker.DirectoryPicker;
import com.dralatro.mp3converter.infomedia.mediainfo;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.ConversionEntry;
import unnamed.ConversionFormat;
import unnamed.ConversionListAdapter;
import unnamed.ConvertUtils;
import unnamed.IConverterService;
import unnamed.MediaEntry;
import unnamed.NoThanksListener;
import unnamed.RateNowListener;
import unnamed.RemindLaterListener;
import unnamed.ServiceBinder;
import unnamed.SuffixFileFilter;
import unnamed.UrlPingTask;
import androidx.core.app.ActivityCompat;
import unnamed.ky;
import unnamed.kz;
import unnamed.la;
import unnamed.lc;
import unnamed.ld;
import unnamed.le;
import unnamed.lg;
import unnamed.lh;
import unnamed.li;
import unnamed.lj;
import unnamed.lk;
import unnamed.ll;

/**
 * The scroll listener callbacks further down are empty. Most list and service state lives in
 * static AppPaths fields, so it outlives this instance, and a recreate() rebuilds the views around
 * the same entries.
 */
public class mainList
        extends AppCompatActivity
        implements AbsListView.OnScrollListener
{
    /**
     * Application context taken at the start of onCreate. It is passed to each ConversionEntry
     * built for a batch and to the error dialogs raised from the options menu.
     */
    private Context appContext;
    /**
     * Token returned by ServiceBinder.bind in onStart and handed back to ServiceBinder.unbind in
     * onStop. If bind returns null, onStart finishes the activity.
     */
    private ServiceBinder.BindToken serviceHandle;
    /**
     * Created in initViews, so it stays null when storage permission has not yet been granted.
     * loadAd wraps its calls in a try block, so a null ad only prints a stack trace.
     */
    private InterstitialAd interstitialAd;
    private ListView listView;
    /**
     * Default shared preferences, assigned in loadPreferences. registerFirstLaunch writes through
     * it, so loadPreferences must run first.
     */
    SharedPreferences prefs;
    /**
     * Index of the last tapped row. The item click handler copies it into the adapter so the
     * adapter can mark that row.
     */
    int selectedPosition;
    /**
     * Built in setupBilling, then used for the catalogue and purchase queries, the acknowledgement
     * call and the purchase flow launched from the premium dialogs.
     */
    la billingClient;
    /**
     * Set to 2 each time a file chooser is started, from any of the paths that start it.
     */
    int pickerMode;
    boolean hasRatedPrompt = false;
    boolean firstLaunch = false;
    /**
     * Input path of the entry the user last tapped, taken from entry.options.inputPath.
     */
    String selectedFilePath = "";
    /**
     * Set to true by both billing callbacks when they find a matching purchase. The purchases
     * callback resets it to false before scanning, and a failing setupBilling also clears it.
     * AppPaths.premiumUnlocked mirrors it for other screens.
     */
    boolean premiumUnlocked = false;
    private String pendingPath = "";

    /**
     * Suffix filter used only by scanDirectory. Its twelve extensions leave out amr, which the
     * multi-file chooser pattern accepts, so a folder scan and a multi-select can pick up
     * different files from the same folder.
     */
    private static final SuffixFileFilter audioExtensionFilter = new SuffixFileFilter(new String[] { ".mp3", ".aac", ".m4a", ".flac", ".wav", ".ogg", ".vorbis", ".mpc", ".mp2", ".aiff", ".wma", ".ape" });

    /**
     * Must match the case label in onRequestPermissionsResult, or the grant never reaches
     * initViews.
     */
    private static final int REQUEST_STORAGE = 101;

    /**
     * Resolves a content Uri, such as the one the media picker returns for request code 1, to a
     * file path by reading the MediaStore DATA column of the first row.
     */
    private static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            // The query can return null. The next line then throws NullPointerException, which
            // reaches the caller's catch block.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            // Throws IllegalArgumentException when the provider has no DATA column. The exception
            // propagates to the caller after the finally block runs.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            // The return value of moveToFirst is not checked. With an empty cursor, getString
            // throws and the exception propagates, so callers must catch it, as onActivityResult
            // does.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // Closes the cursor on both the return path and the exception path. The null check
            // covers a query that returned null.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final int[] mp3HeaderIcons = { R.drawable.mp3header128, R.drawable.mp3header128 };
    private final int[] mp3HeaderIconsAlt = { R.drawable.mp3header128, R.drawable.mp3header128p1 };
    private int scanProgress = 0;
    private final int timeoutMs = 1000;
    private boolean keepSourceFiles = false;
    private boolean autoConvertEnabled = false;
    boolean lollipopExeEnabled = false;
    private int batchCounter = 0;
    private boolean showRatePrompt = false;
    private boolean pendingAudioPick = false;
    /**
     * Paths of the current batch. scanDirectory and the multi-select chooser result fill it, and
     * the request-code-11 result reads it. It must stay unchanged between starting optionconvert
     * and receiving its result, or the wrong files are queued.
     */
    ArrayList<String> batchFilePaths = new ArrayList<String>();
    /**
     * Listens for the four actions registered in onStart. Only updatelist has an effect: it
     * refreshes the shared adapter so progress drawn by the list catches up with the service.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts are ignored while no service proxy is held, which is the case before
                // the first connection and after onStop clears AppPaths.converterService.
                if ((AppPaths.converterService == null)) {
                    return;
                }
                String action = intent.getAction();
                // The action is never null here, because the receiver only gets the actions added
                // to its filter in onStart.
                if (action.equals("com.dralatro.mp3converter.updatelist")) {
                    if (AppPaths.conversionAdapter != null) {
                        AppPaths.conversionAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals("com.dralatro.mp3converter.apprater")) {
                } else if (action.equals("com.dralatro.mp3converter.converting")) {
                } else if (action.equals("com.dralatro.mp3converter.stopconverting")) {
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Connection passed to ServiceBinder.bind. It publishes the service proxy through static
     * AppPaths fields so that other code can reach it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            try {
                // Both AppPaths fields receive the same proxy. onServiceDisconnected clears only
                // converterService, so boundService keeps the old proxy after a disconnect.
                AppPaths.boundService = AppPaths.converterService = IConverterService.Stub.asInterface(service);
                Log.v("ServiceConnection", "On Service connected !!");
                if (AppPaths.converterService != null) {
                    // The queue is started on every connection, including each rebind from onStart
                    // after the activity returns to the foreground.
                    AppPaths.converterService.startQueue();
                    AppPaths.converterService.isRunning();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onServiceDisconnected(ComponentName name)
        {
            // Clearing the field makes the receiver and onStop skip service calls until the next
            // connection.
            AppPaths.converterService = null;
        }
    };
    /**
     * Filled by the catalogue query in setupBilling, keyed by each result's a() value. The buy
     * buttons look up "premium" here and do nothing while the map is empty.
     */
    Map<String, lj> skuDetailsMap = new HashMap();
    /**
     * Callback passed with each acknowledgement request made in the purchases callback. It only
     * writes a debug log line.
     */
    kz purchaseAckListener = new kz() {
        public final void a() {
            Log.d("FormatFactory", "IAB Purchase acknowledged");
        }
    };
    private boolean adLoadRequested = false;
    private boolean pendingFileChooser = false;
    private boolean pendingLibrary = false;
    private boolean pendingSelectAudio = false;

    /**
     * Collects every file in the folder that passes audioExtensionFilter and opens optionconvert
     * in batch mode with request code 11. For example, "/sdcard/Music/" holding a.mp3 and
     * notes.txt gives batchList [".../a.mp3"], FileType 2 and batchmode 1. A folder with no match
     * shows main_no_audio_file followed by the path.
     */
    private void scanDirectory(String directoryPath)
    {
        try {
            // listFiles returns null when the path is not a readable directory. files.length then
            // throws NullPointerException after the batch list has been cleared, and the catch at
            // the end only prints it.
            File[] files = new File(directoryPath).listFiles(audioExtensionFilter);
            this.batchFilePaths.clear();
            int i = 0;
            for (int j = 0; i < files.length; j++) {
                File file = files[i];
                // Absolute paths are stored, so the request-11 handler can build entries without
                // knowing the folder.
                this.batchFilePaths.add(file.getAbsolutePath());
                i++;
            }
            // The launch happens only when at least one file matched, so optionconvert never
            // receives an empty batchList from here.
            if (this.batchFilePaths.size() > 0) {
                Intent intent = new Intent(this, optionconvert.class);
                Bundle extras = new Bundle();
                extras.putString("batchPath", directoryPath);
                extras.putStringArrayList("batchList", this.batchFilePaths);
                extras.putInt("FileType", 2);
                extras.putInt("batchmode", 1);
                intent.putExtras(extras);
                // Request code 11 brings the chosen ConversionFormat back to onActivityResult,
                // which turns batchFilePaths into queue entries.
                startActivityForResult(intent, 11);
            } else {
                ConvertUtils.showErrorDialog(this, getString(R.string.main_no_audio_file) + " \n" + directoryPath);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Requests a new interstitial only when none is loading or loaded, so the repeated calls from
     * click handlers, onAdClosed and onConfigurationChanged do not stack up requests.
     */
    private void loadAd() {
        try {
        if ((!this.interstitialAd.isLoading()) && (!this.interstitialAd.isLoaded())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(adRequest);
        }} catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up billing through the builder and client types used here. A purchase-update listener
     * goes in builder.b, and the client is then started with a callback. Only when that callback's
     * result has a() equal to 0 does it query the "premium" catalogue entry into skuDetailsMap and
     * list existing "inapp" purchases, which sets the premium flags.
     */
    private void setupBilling()
    {
        la.a builder = la.a(getBaseContext());
        li localBillingBroadcastManager = new li()
        {
            // Purchase-update callback. It acts only when the result's a field is 0 and the list
            // is non-null, and unlike the purchases callback below it also shows a thank-you
            // dialog.
            public final void a(le paramAnonymousBillingResult, List<lg> paramAnonymousList)
            {
                if ((paramAnonymousBillingResult.a == 0) && (paramAnonymousList != null)) {
                    Iterator localIterator = paramAnonymousList.iterator();
                    for (;;) {
                        if (!localIterator.hasNext()) {
                            break;
                        }
                        lg localPurchase = (lg)localIterator.next();
                        // A purchase counts only when the first entry of its c() list is "premium"
                        // and its a() value is 1. Any other purchase in the list is skipped.
                        if ("premium".equals(((String)localPurchase.c().get(0)))) {
                            if (localPurchase.a() == 1) {
                                Log.d("MP3 Converter", "Purchase is premium upgrade. Congratulating user.");
                                ConvertUtils.showSuccessDialog(mainList.this, getString(R.string.main_thanks_msg));
                                mainList.this.premiumUnlocked = true;
                                AppPaths.premiumUnlocked = true;
                                // 8 is View.GONE, so the premium button disappears once premium is
                                // found. The try block keeps a missing view from aborting the
                                // callback.
                                try {
                                    ((LinearLayout)mainList.this.findViewById(R.id.tbPremium)).setVisibility(8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        };
        // The purchase-update listener must be stored on the builder before builder.a() builds the
        // client, or purchases made later would not reach it.
        builder.b = localBillingBroadcastManager;
        builder.a = true;
        this.billingClient = builder.a();
        // Everything below runs inside this callback, so the catalogue and purchase queries start
        // only after the client reports a result whose a field is 0.
        this.billingClient.a(new lc()
        {
            public final void a(le paramAnonymousBillingResult)
            {
                if (paramAnonymousBillingResult.a == 0) {
                    Log.d("MP3 Converter", "****************************querySkuDetails******************************");
                    // Builds a query for the single id "premium" with type "inapp". The handler
                    // for that query stores each returned detail in skuDetailsMap for the buy
                    // buttons.
                    lk.a params = lk.a();
                    ArrayList<String> localObject = new ArrayList();
                    localObject.add("premium");
                    params.a(localObject);
                    params.a = "inapp";
                    mainList.this.billingClient.a(params.a(), new ll()
                    {
                        public final void a(le paramAnonymousBillingResult, List<lj> paramAnonymousList)
                        {
                            if (paramAnonymousBillingResult.a == 0) {
                                // The list is iterated without a null check. Only the a field
                                // being 0 guards this loop.
                                Iterator localIterator = paramAnonymousList.iterator();
                                for (;;)
                                {
                                    if (!localIterator.hasNext()) {
                                        break;
                                    }
                                    lj localObject = (lj)localIterator.next();
                                    String str1 = localObject.b.optString("price").toString();
                                    Log.d("my tag", "IAB SKU price=" + str1);
                                    String str2 = localObject.a().toString();
                                    Log.d("my tag", "IAB SKU name=" + str2);
                                    String str3 = localObject.b();
                                    Log.d("my tag", "IAB SKU type=" + str3);
                                    // The key is the same a() value that is logged as the name,
                                    // and the buy handlers expect it to be "premium".
                                    mainList.this.skuDetailsMap.put(localObject.a(), localObject);
                                }
                            }
                        }
                    });
                    la localClient = mainList.this.billingClient;
                    // Purchases callback. It recomputes premiumUnlocked from scratch, so only a
                    // matching purchase in this list sets it back to true.
                    // AppPaths.premiumUnlocked is not reset here, so an earlier true value stays.
                    lh localObject2 = new lh()
                    {
                        public final void a(List<lg> paramAnonymousList1)
                        {
                            mainList.this.premiumUnlocked = false;
                            // The list is iterated without a null check, so a null list throws
                            // inside the callback.
                            Iterator localIteratorPurchases = paramAnonymousList1.iterator();
                            for (;;) {
                                if (!localIteratorPurchases.hasNext()) {
                                    break;
                                }
                                lg localPurchase = (lg)localIteratorPurchases.next();
                                Log.d("MP3 Converter", "*************************************************");
                                Log.d("MP3 Converter", " Handle purchase ");
                                Log.d("MP3 Converter", "*************************************************");
                                if ("premium".equals(((String)localPurchase.c().get(0)))) {
                                    if (localPurchase.a() == 1) {
                                        Log.d("MP3 Converter", "Purchase is premium upgrade. Congratulating user.");
                                        mainList.this.premiumUnlocked = true;
                                        AppPaths.premiumUnlocked = true;
                                        // When d() is false, a ky request is built from the
                                        // purchase's b() value and sent with purchaseAckListener.
                                        // When d() is true, the purchase is only logged.
                                        if (!localPurchase.d()) {
                                            Log.d("MP3 Converter", "IAB try to acknoledge purchase - " + ((String)localPurchase.c().get(0)).toString());
                                            ky.a ack = ky.a();
                                            ack.a = localPurchase.b();
                                            ky built = ack.a();
                                            mainList.this.billingClient.a(built, mainList.this.purchaseAckListener);
                                        } else {
                                            Log.d("MP3 Converter", "IAB purchase is already acknoledged - " + ((String)localPurchase.c().get(0)).toString());
                                        }
                                        // Hides the premium button for each matching purchase. The
                                        // extra hide after the loop does the same job for every
                                        // call of this callback.
                                        try {
                                            ((LinearLayout)mainList.this.findViewById(R.id.tbPremium)).setVisibility(8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (1 != 0) {
                                ((LinearLayout)mainList.this.findViewById(R.id.tbPremium)).setVisibility(8);
                            }
                        }

                    };
                    // Lists purchases of type "inapp" with the callback above. It is issued right
                    // after the catalogue query, without waiting for that query's answer.
                    localClient.a("inapp", localObject2);
                }
            }
        });
    }

    /**
     * Builds the whole screen. It runs from onCreate when permission is already held, or from
     * onRequestPermissionsResult after a grant. Preferences load before registerFirstLaunch uses
     * them, and setContentView runs before any findViewById.
     */
    private void initViews()
    {
        // The click handlers call AppPaths.vibrator.vibrate without a null check, so they depend
        // on this assignment having run.
        AppPaths.vibrator = ((Vibrator)getSystemService("vibrator"));
        loadPreferences();
        registerFirstLaunch();
        setContentView(R.layout.maininterface);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        try {
            setSupportActionBar(myToolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CollapsingToolbarLayout ctl = findViewById(R.id.toolbar_layout);
        AppBarLayout.LayoutParams params =(AppBarLayout.LayoutParams) ctl.getLayoutParams();
        // Pins the collapsing toolbar so it does not scroll away with the list.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        // Each of the four toolbar buttons forwards to the public click method of the same name.
        // The one local listener variable is reused for each button.
        LinearLayout localObject1 = (LinearLayout)findViewById(R.id.tbAddFile);
        LinearLayout.OnClickListener addfile = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                try {
                mainList.this.clickAddFile(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        localObject1.setOnClickListener(addfile);
        localObject1 = (LinearLayout)findViewById(R.id.tbLibrary);
        addfile= new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                mainList.this.clickMyLibrary(view);
            }
        };
        localObject1.setOnClickListener(addfile);
        localObject1 = (LinearLayout)findViewById(R.id.tbBatch);
        addfile= new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                mainList.this.clickBatch(view);
            }
        };
        localObject1.setOnClickListener(addfile);
        localObject1 = (LinearLayout)findViewById(R.id.tbPremium);
        addfile= new View.OnClickListener()
        {
            public final void onClick(View paramAnonymousView)
            {
                mainList.this.clickMyPremium(paramAnonymousView);
            }
        };
        localObject1.setOnClickListener(addfile);
        this.listView = ((ListView)findViewById(R.id.mylist));
        // A new adapter wraps the shared AppPaths.entries list each time the views are built. It
        // is stored in AppPaths so the receiver and the service code can refresh it.
        AppPaths.conversionAdapter = new ConversionListAdapter(this, AppPaths.entries);
        this.listView.setAdapter(AppPaths.conversionAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    Log.v("MP3Converter", "onListItemClick");
                    // The tapped entry is captured as final so the action dialog's callback can
                    // act on it after the dialog has been shown.
                    final ConversionEntry entry = (ConversionEntry)mainList.this.listView.getAdapter().getItem(position);
                    mainList.this.selectedPosition = position;
                    AppPaths.conversionAdapter.selectedPosition = mainList.this.selectedPosition;
                    AppPaths.conversionAdapter.notifyDataSetChanged();
                    mainList.this.selectedFilePath = entry.options.inputPath;
                    // The actions are R.array.actionMainList, and the which indexes 0 to 6 below
                    // follow that array's order. Reordering the array changes what each choice
                    // does.
                    new AlertDialog.Builder(mainList.this)
                            .setTitle(R.string.recordActions)
                        .setItems(R.array.actionMainList, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Choice 0 calls recreate(). initViews then rebuilds the views
                                // around the same static entries.
                                if (which == 0) {
                                    try {
                                        mainList.this.recreate();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Choice 1 cancels the entry but leaves it in the list.
                                if (which == 1) {
                                    entry.cancel();
                                }
                                // Choice 2 cancels the entry, waits for it to stop if it is marked
                                // finished but still running, deletes the image file whose path
                                // ConvertUtils.uniqueFileName builds from the output folder, the
                                // entry's uuid and ".jpg", then removes the entry and redraws the
                                // list.
                                if (which == 2) {
                                    try {
                                        entry.cancel();
                                        if (entry.finished)
                                        {
                                            // Polls every 50 ms on the calling thread until the
                                            // entry's running flag clears. An interrupt is printed
                                            // and the polling goes on.
                                            while (entry.running) {
                                                try {
                                                    Thread.sleep(50L);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        String imagePath = ConvertUtils.uniqueFileName(AppPaths.outputDir, entry.uuid, ".jpg");
                                        File imageFile = new File(imagePath);
                                        if (imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                        AppPaths.entries.remove(entry);
                                        AppPaths.conversionAdapter.notifyDataSetChanged();
                                        mainList.this.listView.invalidateViews();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Choice 3 cancels every entry but keeps them all listed. Choice 4
                                // goes further and clears the list and the output folder.
                                if (which == 3) {
                                    for(int i = 0; i < AppPaths.entries.size(); i++) {
                                        AppPaths.entries.get(i).cancel();
                                    }
                                }
                                if (which == 4) {
                                    mainList.this.clickCancelAll(null);
                                }
                                // Choice 5 reopens the options screen for just this entry's input,
                                // with batchmode 0 and request code 10. The code-10 result is
                                // accepted and ignored.
                                if (which == 5) {
                                    Intent intent = new Intent(mainList.this, optionconvert.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("FileToAdd", entry.options.inputPath);
                                    extras.putInt("FileType", entry.options.fileType);
                                    extras.putInt("batchmode", 0);
                                    intent.putExtras(extras);
                                    mainList.this.startActivityForResult(intent, 10);
                                }
                                // Choice 6 opens mediainfo on the output file with request code 5,
                                // but only for a finished entry that has not failed and whose
                                // output still exists. Each other case shows its own error dialog.
                                if (which == 6) {
                                    if (entry.finished) {
                                        if (entry.failed) {
                                            ConvertUtils.showErrorDialog(mainList.this, getString(R.string.conversion_failed));
                                        } else {
                                            try {
                                                File outputFile = new File(entry.outputPath);
                                                if (!outputFile.exists())
                                                {
                                                    ConvertUtils.showErrorDialog(mainList.this, "File not found. Maybe deleted...");
                                                }
                                                else
                                                {
                                                Intent intent = new Intent(mainList.this, mediainfo.class);
                                                Bundle extras = new Bundle();
                                                extras.putString("FileToAdd", entry.outputPath);
                                                intent.putExtras(extras);
                                                mainList.this.startActivityForResult(intent, 5);
                                                 }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } else {
                                        ConvertUtils.showErrorDialog(mainList.this, mainList.this.getString(R.string.not_yet_converter));
                                    }
                                }
                            }
                        }).create().show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The ad is created, then a first load is requested, then its listener is set. The
        // listener's callbacks drive the deferred navigation and the ad timestamps.
        try {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            loadAd();
            this.interstitialAd.setAdListener(new AdListener()
            {
                public final void onAdClosed()
                {
                    // After an ad closes, a new one is requested, then each pending flag is
                    // checked, cleared and acted on. A flag is cleared before its screen starts,
                    // so it cannot fire twice.
                    try {
                        mainList.this.loadAd();
                        if (mainList.this.pendingFileChooser) {
                            mainList.this.pendingFileChooser = false;
                            mainList.this.pickerMode = 2;
                            Intent intent = new Intent(mainList.this, FileChooserActivity.class);
                            String multiSelectionKey = FileChooserActivity._MultiSelection, hiddenFilesKey = FileChooserActivity._DisplayHiddenFiles, filenameFilterKey = FileChooserActivity._RegexFilenameFilter;
                            intent.putExtra(multiSelectionKey, false);
                            intent.putExtra(hiddenFilesKey, false);
                            // Unlike the single-file pattern in clickAddFile, this one also
                            // accepts amr files.
                            intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A|amr|AMR)$");
                            mainList.this.startActivityForResult(intent, 2);
                        }
                        if (mainList.this.pendingLibrary) {
                            mainList.this.pendingLibrary = false;
                            mainList.this.startActivity(new Intent(mainList.this, ConvertedList.class));
                        }
                        if (mainList.this.pendingSelectAudio) {
                            mainList.this.pendingSelectAudio = false;
                            try {
                            Intent intent = new Intent(mainList.this , selectAudio.class);
                            mainList.this.startActivityForResult(intent, 12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mainList.this.pendingAudioPick) {
                            mainList.this.pendingAudioPick = false;
                            // Opens the system picker over external audio media with request code
                            // 1. onActivityResult resolves the returned Uri through
                            // getFilePathFromUri.
                            Intent audioPickIntent = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                            mainList.this.startActivityForResult(audioPickIntent, 1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public final void onAdFailedToLoad(int errorCode)
                {
                }

                public final void onAdLeftApplication()
                {
                }

                public final void onAdLoaded()
                {
                    // Stores the time of the latest load in a static field.
                    AppPaths.lastAdLoadedTime = System.currentTimeMillis();
                }

                public final void onAdOpened()
                {
                    // The open time stored here is what the click handlers compare against
                    // AppPaths.adIntervalMillis before showing another ad. The open counter is
                    // reset at the same moment.
                    AppPaths.adOpenCount = 0L;
                    AppPaths.lastAdOpenedTime = System.currentTimeMillis();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If billing setup throws, both premium flags are forced to false so the screen falls back
        // to the non-premium state.
        try {
        setupBilling();
        } catch (Exception e) {
            e.printStackTrace();
            this.premiumUnlocked = false;
            AppPaths.premiumUnlocked = false;
        }
        try {
            // Runs the rating tracker at the end of setup. Its failures are only printed, so they
            // do not stop the screen from opening.
            AppRater.trackLaunchAndPrompt(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per install. While chkFirstLaunch is false, it starts a background ping to a fixed
     * address and stores chkFirstLaunch as true. For example, a first run reads false, pings and
     * saves true, and every later run reads true and skips the ping.
     */
    private void registerFirstLaunch()
    {
        if (!this.firstLaunch)
        {
            UrlPingTask pingTask = new UrlPingTask();
            pingTask.url = "http://www.converter.example/setup.php?soft=MP3Converter";
            pingTask.execute(new Void[0]);
            this.firstLaunch = true;
            try {
            // commit writes the preference synchronously, so the flag is saved before the screen
            // finishes building.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("chkFirstLaunch", this.firstLaunch);
            editor.commit();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Must run before registerFirstLaunch, which reads firstLaunch and writes through prefs. The
     * LollipopExe value is kept in lollipopExeEnabled.
     */
    private void loadPreferences()
    {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        this.firstLaunch = this.prefs.getBoolean("chkFirstLaunch", false);
        this.lollipopExeEnabled = this.prefs.getBoolean("LollipopExe", false);
    }

    /**
     * Opens the single-file chooser with request code 2 and returns. In onActivityResult a
     * one-file result goes to mediainfo.
     */
    public void clickAddFile(View view)
    {
        String multiSelectionKey = FileChooserActivity._MultiSelection;
        String hiddenFilesKey = FileChooserActivity._DisplayHiddenFiles;
        String filenameFilterKey = FileChooserActivity._RegexFilenameFilter;
        Log.v("MAINLIST", "ADD File");
        // A 15 ms haptic tap. It needs AppPaths.vibrator from initViews, or it throws before the
        // chooser opens.
        AppPaths.vibrator.vibrate(15L);
        boolean bool = AppPaths.premiumUnlocked;
        if (1 == 1) {
            this.pickerMode = 2;
            try {
                Intent intent = new Intent(this, FileChooserActivity.class);
                intent.putExtra(multiSelectionKey, false);
                intent.putExtra(hiddenFilesKey, false);
                // (?si) makes the match case-insensitive and lets the dot span lines, so
                // "Song.Mp3" matches too. This pattern leaves out amr, which the multi-file
                // chooser accepts.
                intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A)$");
                startActivityForResult(intent, 2);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        int adAllowed = 0;
        if (System.currentTimeMillis() - AppPaths.lastAdOpenedTime >= AppPaths.adIntervalMillis) {
            adAllowed = 1;
        }
        loadAd();
        if (adAllowed != 0) {
            if (this.interstitialAd.isLoaded()) {
                this.pendingFileChooser = true;
                try {
                this.interstitialAd.show();
                } catch (Exception ex) {
                    Intent intent = new Intent(this, FileChooserActivity.class);
                    intent.putExtra(multiSelectionKey, false);
                    intent.putExtra(hiddenFilesKey, false);
                    intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A)$");
                    startActivityForResult(intent, 2);
                    ex.printStackTrace();
                }
            } else {
                this.pickerMode = 2;
                try {
                    Intent intent = new Intent(this, FileChooserActivity.class);
                    intent.putExtra(multiSelectionKey, false);
                    intent.putExtra(hiddenFilesKey, false);
                    intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A)$");
                    startActivityForResult(intent, 2);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            return;
        }
        this.pickerMode = 2;
        try {
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.putExtra(multiSelectionKey, false);
        intent.putExtra(hiddenFilesKey, false);
        intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A)$");
        startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a borderless dialog with two batch sources: a directory scan through DirectoryPicker
     * with request code 124, or a multi-select file chooser with request code 2. Each choice
     * starts its screen before dismissing the dialog.
     */
    public void clickBatch(View view)
    {
        try{
            AppPaths.vibrator.vibrate(15L);
            boolean bool = this.premiumUnlocked;
            if (1 == 0) {
                ((LovelyStandardDialog) new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                        .setTopColorRes(R.color.premiumback)
                        .setTitle(getString(R.string.batch_premium_title))
                        .setMessage(getString(R.string.batch_premium_message))
                        .setIcon(R.drawable.premium_header)
                        .setPositiveButton(getString(R.string.buy_now), new View.OnClickListener()
                {
                    public final void onClick(View paramAnonymousView)
                    {
                        if ((mainList.this.skuDetailsMap != null) && (mainList.this.skuDetailsMap.size() > 0)) {
                            Log.d("MP3 Converter", "launch purchase flow");
                            ld localObject2 = ld.a().a((lj)mainList.this.skuDetailsMap.get("premium")).a();
                            mainList.this.billingClient.a(mainList.this, localObject2);
                        }
                    }
                }).setButtonsColorRes(R.color.picturebackground).setCancelable(false)).setNegativeButton(getString(R.string.no_thanks), new View.OnClickListener()
                {
                    public final void onClick(View paramAnonymousView)
                    {
                    }
                }).show();
                return;
            }
            // Any failure while building this dialog is caught by the outer try block, so the tap
            // simply does nothing.
            final Dialog dialog = new Dialog(this);
            try {
                // The feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            dialog.setContentView(R.layout.batchchoice);
            try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // The choice dialog spans the width and is centred.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // WRAP_CONTENT lets the height follow the batchchoice layout, so the two options show
            // with no empty space.
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setTitle("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((LinearLayout)dialog.findViewById(R.id.layoutDirectoryScan))
                    .setOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View view)
                {
                    try {
                    // pickDirectory is 0. The chosen folder comes back under "chosenDir" for
                    // request code 124.
                    Intent intent = new Intent(mainList.this, DirectoryPicker.class);
                    Bundle extras = new Bundle();
                    extras.putInt("pickDirectory", 0);
                    intent.putExtras(extras);
                    mainList.this.startActivityForResult(intent, 124);
                    dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((LinearLayout)dialog.findViewById(R.id.layoutMultipleFiles))
                    .setOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View view)
                {
                    try {
                    mainList.this.pickerMode = 2;
                    Intent intent = new Intent(mainList.this, FileChooserActivity.class);
                    String multiSelectionKey = FileChooserActivity._MultiSelection, hiddenFilesKey = FileChooserActivity._DisplayHiddenFiles, filenameFilterKey = FileChooserActivity._RegexFilenameFilter;
                    // _MultiSelection is the only extra that differs from the single-file chooser: true here,
                    // false there. The pattern also accepts amr.
                    intent.putExtra(multiSelectionKey, true);
                    // Request code 2 is shared with the single-file chooser. onActivityResult
                    // tells them apart by how many files come back.
                    intent.putExtra(hiddenFilesKey, false);
                    intent.putExtra(filenameFilterKey, "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A|amr|AMR)$");
                    mainList.this.startActivityForResult(intent, 2);
                    dialog.dismiss();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the whole queue. It cancels and removes every entry, deletes each file in the output
     * folder except those ending in .dat, then refreshes the list.
     */
    public void clickCancelAll(View view)
    {
        try {
            Log.v("MAINLIST", "REMOVEALL ASKED");
            // If vibrating fails, for example because initViews has not run, the method returns
            // before touching the queue.
            AppPaths.vibrator.vibrate(15L);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
        // Always takes index 0, because each pass removes the entry it took. The loop ends when
        // the shared list is empty.
        while (AppPaths.entries.size() > 0) {
            ConversionEntry entry = AppPaths.entries.get(0);
            entry.cancel();
            // Entries marked finished but still running are waited for in 50 ms steps on this
            // thread before they are removed.
            if (entry.finished) {
                while (entry.running) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            AppPaths.entries.remove(entry);
        }
        try {
        // listFiles returns null when the output folder is missing. The inner catch absorbs the
        // resulting exception, so the list is still refreshed below.
        File[] files = new File(AppPaths.outputDir).listFiles();
        int fileCount = files.length;
        int k;
        for (k = 0; k < fileCount; k++) {
            File file = files[k];
            // Files ending in .dat are kept. Everything else, such as ".jpg" images and converted
            // outputs, is deleted, and failures are only printed.
            if (!file.getName().endsWith(".dat")) {
                boolean deleted = file.delete();
                if (!deleted) {
                    System.out.println("Failed to delete " + file);
                }
            }
        }} catch (Exception ex) {
            ex.printStackTrace();
        }
        AppPaths.conversionAdapter.notifyDataSetChanged();
        this.listView.invalidateViews();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
                ConvertUtils.showErrorDialog(this, "Unknown internal error");
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Opens ConvertedList directly and returns.
     */
    public void clickMyLibrary(View view)
    {
        Log.v("MAINLIST", "LIBRARY ASKED");
        boolean bool = AppPaths.premiumUnlocked;
        if (1 == 1) {
            startActivity(new Intent(this, ConvertedList.class));
            return;
        }
        int adAllowed = 0;
        if (System.currentTimeMillis() - AppPaths.lastAdOpenedTime >= AppPaths.adIntervalMillis) {
            adAllowed = 1;
        }
        loadAd();
        if (adAllowed != 0) {
            if (this.interstitialAd.isLoaded()) {
                this.pendingLibrary = true;
                try {
                this.interstitialAd.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    startActivity(new Intent(this, ConvertedList.class));
                }
            } else {
                startActivity(new Intent(this, ConvertedList.class));
            }
        } else {
            startActivity(new Intent(this, ConvertedList.class));
        }
    }

    /**
     * Vibrates, then shows the premium_already message in a plain alert with a single OK button.
     * An exception while building it prints the trace, and the outer catch shows an internal-error
     * dialog.
     */
    public void clickMyPremium(View paramView)
    {
        AppPaths.vibrator.vibrate(15L);
        try{
            boolean bool = this.premiumUnlocked;
            if (1 == 0) {
                ((LovelyStandardDialog) new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                        .setTopColorRes(R.color.premiumback)
                        .setTitle(getString(R.string.premium_message))
                        .setMessage(getString(R.string.premium_message2))
                        .setIcon(R.drawable.premium_header)
                        .setPositiveButton(getString(R.string.buy_now), new View.OnClickListener()
                {

                    public final void onClick(View paramAnonymousView)
                    {
                        if ((mainList.this.skuDetailsMap != null) && (mainList.this.skuDetailsMap.size() > 0)) {
                            Log.d("MP3 Converter", "launch purchase flow");
                            ld localObject2 = ld.a().a((lj)mainList.this.skuDetailsMap.get("premium")).a();
                            mainList.this.billingClient.a(mainList.this, localObject2);
                        }
                    }
                }).setButtonsColorRes(R.color.picturebackground).setCancelable(false)).setNegativeButton(getString(R.string.no_thanks), new View.OnClickListener()
                {
                    public final void onClick(View paramAnonymousView)
                    {
                    }
                }).show();
                return;
            } else {
                // The message text is also written to the debug log before the alert is shown.
                String str = getString(R.string.premium_already);
                try {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                localBuilder.setMessage(str);
                localBuilder.setNeutralButton(getString(R.string.main_ok_btn), null);
                    Log.d("MP3Converter", "Alert: " + str);
                localBuilder.create().show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ConvertUtils.showErrorDialog(this, "internal error");
            ex.printStackTrace();
        }
    }

    /**
     * Handles results from every screen this activity starts, choosing by request code. Request
     * code 10001 is skipped entirely. Any exception that escapes the inner handlers ends in a
     * general error alert.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != 10001) {
            try {
                // Directory picker result. Only RESULT_OK is handled, so cancelling the picker
                // does nothing.
                if ((requestCode == 124) && (resultCode == RESULT_OK)) {
                    try {
                        Bundle extras = data.getExtras();
                        String chosenDir = (String)extras.get("chosenDir");
                        // Makes sure the folder ends with a slash, so "/sdcard/Music" becomes
                        // "/sdcard/Music/". An empty string makes substring throw, which shows
                        // scan_dir_error, as does a missing extra.
                        String lastChar = chosenDir.substring(chosenDir.length() - 1, chosenDir.length());
                        if (lastChar.compareTo("/") != 0) {
                            chosenDir = chosenDir + "/";
                        }
                        scanDirectory(chosenDir);
                    } catch (Exception e) {
                        ConvertUtils.showErrorDialog(this, getString(R.string.scan_dir_error));
                    }
                } else if (requestCode == 1) {
                    if (data != null) {
                        try {
                            String filePath = getFilePathFromUri(this, data.getData());
                            // A null path from the DATA column throws here, and the catch below
                            // only prints it.
                            if (filePath.length() > 0) {
                                Intent intent = new Intent(this, mediainfo.class);
                                Bundle extras = new Bundle();
                                extras.putString("FileToAdd", filePath);
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == 2) {
                    // A cancelled chooser leaves everything unchanged.
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    try {
                        data.getSerializableExtra(FileChooserActivity._Rootpath);
                        data.getBooleanExtra(FileChooserActivity._SaveDialog, false);
                        // The chooser's selection comes back under _Results. A null list throws
                        // and lands in the catch below.
                        List<File> files = (List)data.getSerializableExtra(FileChooserActivity._Results);
                        String filePath = "";
                        // More than one file goes to optionconvert as a batch with request code
                        // 11. Exactly one file goes straight to mediainfo. An empty list leaves
                        // filePath empty, so nothing happens.
                        if (files.size() > 1) {
                            // Replacing the shared batch list here means the request-11 result
                            // converts these files and not an earlier folder scan.
                            this.batchFilePaths.clear();
                            for (File file : files) {
                                this.batchFilePaths.add(file.getAbsolutePath());
                            }
                            if (this.batchFilePaths.size() > 0) {
                                Intent intent = new Intent(this, optionconvert.class);
                                Bundle extras = new Bundle();
                                extras.putString("batchPath", "");
                                extras.putStringArrayList("batchList", this.batchFilePaths);
                                extras.putInt("FileType", 2);
                                extras.putInt("batchmode", 1);
                                intent.putExtras(extras);
                                startActivityForResult(intent, 11);
                            } else {
                                ConvertUtils.showErrorDialog(this, getString(R.string.main_no_audio_file));
                            }
                        }
                        else {
                            // Takes only the first file. The loop breaks right after the first
                            // assignment.
                            for (File file : files) {
                                filePath = file.getAbsolutePath();
                                break;
                            }
                            if (filePath.length() > 0) {
                                File inputFile = new File(filePath);
                                // File.length() is 0 both for an empty file and for one that does
                                // not exist, so either case shows the empty-file alert.
                                if (inputFile.length() > 0L) {
                                    Intent intent = new Intent(this, mediainfo.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("FileToAdd", filePath);
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                } else {
                                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.error_empty_file))
                                            .setContentText(getString(R.string.error_empty_file_size))
                                            .setConfirmText(getString(R.string.close))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                public final void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 10) {
                    if (resultCode == RESULT_OK) {
                    }
                } else if (requestCode == 12) {
                    // Audio library result. The path arrives under "fileSelected". An empty string
                    // shows general_error, and a missing extra throws into the same error dialog.
                    if ((resultCode == RESULT_OK) && (data != null)) {
                        try {
                            Bundle extrasFilename = data.getExtras();
                            String fileSelected = extrasFilename.getString("fileSelected");
                            if (fileSelected.length() > 0) {
                                Intent intent = new Intent(this, mediainfo.class);
                                Bundle extras = new Bundle();
                                extras.putString("FileToAdd", fileSelected);
                                intent.putExtras(extras);
                                startActivity(intent);
                            } else {
                                ConvertUtils.showErrorDialog(this, getString(R.string.general_error));
                            }
                        } catch (Exception e) {
                            ConvertUtils.showErrorDialog(this, getString(R.string.general_error));
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Batch options result. Each path in batchFilePaths gets its own clone of the
                    // returned format, and a ConversionEntry is added through the shared adapter.
                    // A null format adds nothing.
                    if (requestCode == 11) {
                        if (resultCode == RESULT_OK) {
                            ConversionFormat format = (ConversionFormat) data.getSerializableExtra("conversionEntryFormat");
                            if (this.batchFilePaths != null)
                                if (this.batchFilePaths.size() > 0) {
                                    for(int i = 0; i  < this.batchFilePaths.size(); i++) {
                                        // A new retriever reads each file's duration, which feeds
                                        // both the MediaEntry and the format's length in seconds.
                                        metaVideoRetriever retriever = new metaVideoRetriever();
                                        retriever.retrieveVideoInfo(this.batchFilePaths.get(i));
                                        MediaEntry entry = new MediaEntry();
                                        entry.duration = retriever.duration;
                                        entry.inputPath = this.batchFilePaths.get(i);
                                        String[] timeParts;
                                        if (format != null) {
                                            try {
                                            // Cloning keeps the per-file inputPath, startTime and
                                            // duration from changing the format shared by the
                                            // other files in the batch.
                                            ConversionFormat fileFormat = format.clone();
                                            fileFormat.inputPath = this.batchFilePaths.get(i);
                                            fileFormat.startTime = 0L;
                                            // Defaults to 1 second and is overwritten only when
                                            // the duration has three colon-separated parts.
                                            fileFormat.durationSeconds = 1L;
                                            timeParts = retriever.duration.split(":");
                                            if (timeParts.length == 3) {
                                                // For example, "0:03:25" gives 0*3600 + 3*60 + 25 =
                                                // 205 seconds. A part that is not a number throws
                                                // NumberFormatException, and the catch skips only
                                                // that file.
                                                fileFormat.durationSeconds = (Long.valueOf(timeParts[0]) * 3600L + Long.valueOf(timeParts[1]) * 60L + Long.valueOf(timeParts[2]));
                                            }
                                            ConversionEntry conversionEntry = new ConversionEntry(entry, fileFormat, this.appContext);
                                            // With no adapter the entry is built but never queued.
                                            // Going through the adapter adds it to the list that
                                            // the adapter wraps.
                                            if (AppPaths.conversionAdapter != null) {
                                                AppPaths.conversionAdapter.add(conversionEntry);
                                            }
                                            } catch(Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        }
                    }
                }
            } catch (Exception ex) {
                // Shown for any exception outside the inner handlers, such as a null data intent
                // for request code 11.
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.general_error))
                        .setContentText(getString(R.string.general_error_file))
                        .setConfirmText(getString(R.string.close))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public final void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Uses the back press for the rating prompt. While "dontshowagain" is false, each press adds 1
     * to launch_count, records the first-launch time once, and shows the dialog instead of
     * leaving. Only once that flag is set does back leave the screen.
     */
    public void onBackPressed()
    {
        try {
        SharedPreferences raterPrefs = getSharedPreferences("apprater", MODE_PRIVATE);
        boolean dontShowAgain = raterPrefs.getBoolean("dontshowagain", false);
        int shown = 0;
        if (!dontShowAgain) {
            SharedPreferences.Editor editor = raterPrefs.edit();
            // This counter grows on every back press while the prompt is still enabled.
            editor.putLong("launch_count", raterPrefs.getLong("launch_count", 0L) + 1L);
            // A zero value means the time was never recorded, so the current time is stored only
            // once.
            if (raterPrefs.getLong("date_firstlaunch", 0L) == 0L) {
                editor.putLong("date_firstlaunch", Long.valueOf(System.currentTimeMillis()));
            }
            // The rate and no-thanks listeners receive this same editor, so what they write goes
            // into this preferences file.
            new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                    .setTopColorRes(R.color.greenDark)
                    .setTitle(getString(R.string.APPRATER_textRate) + " MP3 Converter" + getString(R.string.APPRATER_textRateb))
                    .setMessage(getString(R.string.APPRATER_textRatec))
                    .setIcon(R.drawable.ratemeheader)
                    .setPositiveButton(getString(R.string.APPRATER_ratenow), new RateNowListener(this, editor))
                    .setButtonsColorRes(R.color.picturebackground)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.APPRATER_remindLater), new RemindLaterListener(this))
                    .setNeutralButton(getString(R.string.APPRATER_noThanks), new NoThanksListener(editor, this))
                    .show();
            // Commits the count and the date right after the dialog is shown. Any commit the
            // listeners make later is a separate write.
            editor.commit();
            shown = 1;
        }
        // super.onBackPressed runs only when no dialog was shown, so the activity stays open while
        // the prompt is up.
        if (shown != 1) {
            super.onBackPressed();
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Asks for an interstitial after rotation and other handled configuration changes. loadAd
        // does nothing if one is already loading or loaded.
        loadAd();
    }

    /**
     * Checks storage write permission before building anything. When the permission is already
     * granted, initViews runs here. Otherwise it runs from onRequestPermissionsResult after the
     * user grants it.
     */
    public void onCreate(Bundle savedInstanceState)
    {

        int permissionWriteOK = 0;
        this.appContext = getApplicationContext();
        try {
            // Initialises the ads SDK with the application context before any InterstitialAd is
            // created in initViews.
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runtime permission checks apply only from API 23. Older versions count the permission as
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                Log.v("FormatFactory","Permission is revoked");
                // The result arrives in onRequestPermissionsResult under REQUEST_STORAGE, and the
                // screen is built there.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE);
            } else {
                Log.v("FormatFactory","Permission is granted");
                permissionWriteOK = 1;
            }
        } else {
            Log.v("FormatFactory","Permission is granted");
            permissionWriteOK = 1;
        }
        if (permissionWriteOK == 1) {
            initViews();
        }
        super.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if inflation failed, so the menu is still shown, possibly empty.
        return true;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Menu items reuse the toolbar click methods, so clear, records and add file behave the same
     * from either place.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear)
        {
            clickCancelAll(null);
            return true;
        }
        if (id == R.id.action_records)
        {
            clickMyLibrary(null);
            return true;
        }
        if (id == R.id.action_AddFile)
        {
            clickAddFile(null);
            return true;
        }
        if (id == R.id.action_rateme)
        {
            try {
            // Opens the store listing. If no activity handles the intent, the exception is caught
            // and an error dialog is shown.
            startActivity(new Intent("android.intent.action.VIEW" , Uri.parse("market://details?id=com.dralatro.mp3converter")));
            } catch (Exception e) {
                e.printStackTrace();
                ConvertUtils.showErrorDialog(this.appContext,"Unknown internal error");
            }
            return true;
        }
        if (id == R.id.action_privacy)
        {
            try {
            startActivity(new Intent("android.intent.action.VIEW" , Uri.parse("http://www.converter.example/privacy_policy/mp3converter.html")));
            } catch (Exception e) {
                e.printStackTrace();
                ConvertUtils.showErrorDialog(this.appContext,"Unknown internal error");
            }
            return true;
        }
        if ( id == R.id.action_AddAudioFromLib) {
            Intent intent = new Intent(this , selectAudio.class);
            // Request code 12 brings the chosen audio back under "fileSelected" to
            // onActivityResult.
            startActivityForResult(intent, 12);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Completes the start-up that onCreate deferred: a storage grant builds the views, and a
     * denial shows a dialog whose button finishes the activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty result array means the request was interrupted, so it is treated the
                // same as a denial.
                if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Views are built only after this grant, so no click handler can run before
                    // the vibrator and adapter exist.
                    Log.i("permission", "REQUEST_STORAGE: Permission has been granted by user");
                    initViews();
                    return;
                } else {
                    Log.i("permission", "REQUEST_STORAGE: Permission has been denied by user");
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.permission_refused))
                            .setContentText(getString(R.string.permission_refused_ex))
                            .setConfirmText(getString(R.string.close))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public final void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Closing the dialog ends the activity, because the screen cannot work
                            // without storage access.
                            finish();
                        }
                    }).show();
                    return;
                }
            // Codes 102, 103 and 104 only log the outcome. No other action follows a grant or a
            // denial.
            case 102:
                if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i("permission", "REQUEST_SETTINGS: Permission has been granted by user");
                    return;
                }
                Log.i("permission", "REQUEST_SETTINGS: Permission has been denied by user");
                return;
            case 103:
                if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i("permission", "REQUEST_VIEW: Permission has been granted by user");
                    return;
                }
                Log.i("permission", "REQUEST_VIEW: Permission has been denied by user");
                return;
            case 104:
                if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i("permission", "REQUEST_AUDIO: Permission has been granted by user");
                    break;
                }
                Log.i("permission", "REQUEST_AUDIO: Permission has been denied by user");
                return;
            default:
                break;
        }
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    public void onStart()
    {
        // Each start registers the receiver and binds the service again, which balances the
        // unregister and unbind in onStop.
        super.onStart();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dralatro.mp3converter.updatelist");
            intentFilter.addAction("com.dralatro.mp3converter.apprater");
            intentFilter.addAction("com.dralatro.mp3converter.converting");
            intentFilter.addAction("com.dralatro.mp3converter.stopconverting");
            // Registers a copy of the filter holding the four actions. Only updatelist changes
            // anything in the receiver.
            registerReceiver(this.updateReceiver, new IntentFilter(intentFilter));
            this.serviceHandle = ServiceBinder.bind(this, this.serviceConnection);
            // A null token means binding failed, and the activity closes because the queue cannot
            // be reached.
            if (this.serviceHandle == null) {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the queue only when the service reports it is not running, then unregisters the
     * receiver, unbinds and clears the proxy. Clearing it makes updates that arrive late ignored
     * until the next onStart.
     */
    public void onStop()
    {
        try {
            if (AppPaths.converterService != null) {
                // A RemoteException from either service call is caught on its own, so the cleanup
                // below still runs.
                boolean running = AppPaths.converterService.isRunning();
                if (!running) {
                    AppPaths.converterService.stopQueue();
                }
            }
        }
        catch (RemoteException pe) {
            pe.printStackTrace();
        }
        
        try {
            unregisterReceiver(this.updateReceiver);
            ServiceBinder.unbind(this.serviceHandle);
            // Cleared here as well as in onServiceDisconnected, because an explicit unbind does
            // not trigger that callback.
            AppPaths.converterService = null;
        }
        catch (Exception pe) {
            pe.printStackTrace();
        }

        super.onStop();
    }
}
