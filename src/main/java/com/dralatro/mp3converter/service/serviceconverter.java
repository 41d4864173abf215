/*
 * Runs a queue of audio conversions in the background as a bound service, driven through its
 * binder. startQueue() posts a foreground notification and starts one polling thread. Once a
 * second that thread scans the shared AppPaths.entries list and starts a ConversionWorker for the
 * first waiting entry when fewer than two are running. It also refreshes the notification, holds
 * or releases a partial wake lock and sends sticky broadcasts. stopQueue() sets the static
 * stopRequested flag and drops foreground state; the thread exits at its next check and clears
 * serviceActive. On pre-8 releases the notification code reads the static appContext, so onCreate
 * must have run before startQueue().
 */
package com.dralatro.mp3converter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.mainList;

import java.lang.ref.WeakReference;

import unnamed.AppPaths;
import unnamed.ConversionEntry;
import unnamed.ConversionWorker;
import unnamed.IConverterService;
import androidx.core.app.NotificationCompat;

public class serviceconverter extends Service {


    private static boolean foregroundStarted = false;
    /**
     * Set only on the Android 8+ path of startQueue(); showNotification posts through it on those
     * releases, so startQueue() must run first there.
     */
    NotificationManager notificationManager;
    /**
     * Set to the service itself in onCreate; the pre-8 notification paths read the package name
     * from it, so they depend on onCreate having run.
     */
    static Context appContext;
    /**
     * Holds the last notification built by the pre-8 branch of showNotification, or the one built
     * on 8+ in startQueue(); its contentIntent is assigned after build.
     */
    Notification notification;
    /**
     * One binder object per service instance; onBind hands this same object to every client.
     */
    private final IBinder binder = new ConverterBinder(this);
    String channelId = "my_channel_01";
    private String pendingText = "";
    /**
     * Built on each startQueue() call on Android 8+ and changed in place by each showNotification
     * call, so updates keep the channel id, ongoing flag and category set there.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Counts entries whose running flag was set at the start of the current poll. It is recomputed
     * from zero each second and also picks the icon in showNotification; a worker started during
     * the same poll is not yet counted.
     */
    int activeCount = 0;
    /**
     * Holds the finished count at the last forced update. Each poll compares it with the fresh
     * count, so the block that updates notification, broadcasts and wake lock runs again only when
     * the number grows.
     */
    int lastConvertedCount = 0;


    // WAKE LOCK
    PowerManager.WakeLock wakeLock;

    /**
     * Shared by all instances. The polling loop exits at its next check once this is true, and
     * startQueue() sets it back to false before starting a new loop.
     */
    public static boolean stopRequested = false;
    /**
     * Client interface of the service, generated from IConverterService. It holds the service only
     * weakly, so a binder still held by a client does not by itself keep the service object
     * reachable; each method fetches it with get() when called.
     */
    static final class ConverterBinder extends IConverterService.Stub {

        WeakReference<serviceconverter> serviceRef;

        ConverterBinder(serviceconverter service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final boolean isRunning() {
            serviceconverter s = serviceRef.get();

            // Answers from the shared entry list through the static scan, not from serviceActive
            // or converting: true as soon as any entry has its running flag set.
            return(hasActiveConversion());
        }

        /**
         * Does nothing; queue processing starts only through startQueue().
         */
        @Override
        public final void start() {
        }

        /**
         * Posts the foreground notification and starts the polling thread. serviceActive keeps a
         * second call from starting another thread while one is still looping, and the thread
         * clears it on exit. A loop that a stopQueue() asked to exit but that still sleeps is kept
         * going instead: the notification is posted again and stopRequested cleared.
         */
        @Override
        public final void startQueue() {
            serviceconverter s = serviceRef.get();

            // Read before serviceActive is set true below, so it tells whether a thread was
            // already looping. Example: stopQueue() then startQueue() within the same second gives
            // serviceActive true and stopRequested true. The block runs with looping true, so no
            // second thread starts, and clearing stopRequested lets the sleeping loop carry on.
            boolean looping = s.serviceActive;
            if(s.serviceActive==false || stopRequested) {

                s.serviceActive=true;


                // A tap on the notification opens mainList.
                Intent notificationIntent = new Intent(s, mainList.class);



                // SINGLE_TOP makes a tap reuse mainList when it is already at the top of its task
                // instead of stacking another copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent;
                // Android 12 and later require a PendingIntent to declare its mutability, so
                // FLAG_IMMUTABLE is passed there; earlier releases get no flags.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(s, 0,
                            notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(s, 0,
                            notificationIntent, 0);
                }
                // Android 8 and later need a notification channel; creating one with an id that
                // already exists on a repeat call does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                    String NOTIFICATION_CHANNEL_ID = "com.dralatro.mp3converter";
                    String channelName = "Converter Service";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                    NotificationManager notificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    notificationManager.createNotificationChannel(notificationChannel);

                    // Stored on the service because showNotification reuses it. setOngoing keeps
                    // the user from swiping the notification away while the queue runs.
                    s.notificationBuilder = new NotificationCompat.Builder(s, NOTIFICATION_CHANNEL_ID);
                    s.notificationBuilder.setOngoing(true);
                    NotificationCompat.Builder builder = s.notificationBuilder.setSmallIcon(R.drawable.convert_anim01)
                            .setContentTitle(s.getString(R.string.app_name))
                            .setContentText(s.getString(R.string.service_running));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setCategory("service");


                    s.notification = builder.build();


                    // contentIntent is assigned on the built object here; showNotification later
                    // sets it through setContentIntent on the builder instead.
                    s.notification.contentIntent = pendingIntent;


                    // Puts the service in the foreground under this notification. Every later
                    // update in showNotification posts with the same id, so it replaces this
                    // notification rather than adding another.
                    s.startForeground(654254628, s.notification);
                    s.notificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
                    s.notificationManager.notify(654254628, s.notification);
                }
                else
                {
                    // Before Android 8 a custom layout with a title and a subtitle line is used;
                    // the package name comes from appContext, so onCreate must have run.
                    RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.customnotification);

                    remoteViews.setTextViewText(R.id.txt_title, s.getString(R.string.app_name));
                    remoteViews.setTextViewText(R.id.txt_subtitle, s.getString(R.string.service_running));



                    Notification notification = new Notification.Builder(s).setContentTitle(s.getString(R.string.app_name)).setContentText(s.getString(R.string.service_running)).setContent(remoteViews).setSmallIcon(R.drawable.convert_anim01).build();

                    notification.contentIntent = pendingIntent;
                    s.startForeground(654254628, notification);
                }



                // Reset here so a new loop runs after an earlier stopQueue(). lastConvertedCount
                // starts at 0 so the first finished entry triggers an update.
                stopRequested = false;
                s.lastConvertedCount = 0;

                // The anonymous thread reads and writes service fields through s and the entry
                // list through AppPaths.
                if (!looping) new Thread(new Runnable() {



                    Handler handler = new Handler();
                    public void run() {
                        // Runs the polling thread at display-urgent priority, above normal
                        // background threads.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                        // Once a second: count entries, start at most one waiting entry, update
                        // the notification and send broadcasts. onDestroy clears serviceActive,
                        // which ends the loop of that instance.
                        while (stopRequested==false && s.serviceActive) {

                            try {
                                Thread.sleep(1000);



                                // Counts are recomputed from zero on every pass.
                                // currentElapsedTime ends as the text of the last running entry in
                                // list order: with entries 0 and 2 running, it shows entry 2's
                                // elapsed time and duration.
                                s.activeCount = 0;
                                String currentElapsedTime = "";
                                int nbConverted = 0;

                                for (int i = 0; i < AppPaths.entries.size(); i++) {
                                    ConversionEntry entry = AppPaths.entries.get(i);


                                    if (entry.running == true) {
                                        s.activeCount++;
                                        currentElapsedTime = entry.elapsedTime + "/" + entry.durationText;
                                    }

                                    if (entry.finished == true) {
                                        nbConverted++;
                                    }
                                }

                                if (s.activeCount == 0)
                                {
                                    s.converting = false;
                                }
                                else
                                {
                                    s.converting = true;
                                }



                                // Checked again after the sleep, so a stopQueue() or onDestroy during
                                // the sleep stops any new conversion from starting.
                                if (stopRequested == false && s.serviceActive)
                                {

                                    boolean forceNotificationActualisation = false;

                                    // A worker is started only while fewer than two entries were
                                    // counted running, and the break below limits it to one start
                                    // per pass. Example: one running and two waiting starts one
                                    // now; the other starts only on a later pass that counts fewer
                                    // than two.
                                    if (s.activeCount < 2) {
                                        for (int i = 0; i < AppPaths.entries.size(); i++) {
                                            final ConversionEntry curConv = AppPaths.entries.get(i);

                                            // Waiting means not running, not finished and not
                                            // failed, so entries marked failed are skipped and
                                            // never restarted by this loop.
                                            if (curConv.running == false && curConv.finished == false && curConv.failed == false)
                                            {
                                                ConversionWorker conversionWorker = new ConversionWorker(curConv);
                                                conversionWorker.start();

                                                s.converting = true;

                                                forceNotificationActualisation = true;


                                                // Counts started workers across passes; on the fifth
                                                // start the apprater broadcast goes out and the
                                                // counter resets, so it fires on starts 5, 10, 15
                                                // and so on.
                                                s.startedCount++;

                                                if (s.startedCount >= 5) {
                                                    Intent in = new Intent("com.dralatro.mp3converter.apprater");
                                                    in.putExtra("id", 0);
                                                    s.sendStickyBroadcast(in);
                                                    s.startedCount = 0;
                                                }
                                                break;

                                            }

                                        }
                                    }

                                    // Posts a progress update each second while anything is
                                    // counted running. Example: 3 finished of 7 entries gives the
                                    // conversion_done text followed by 3 / 7. The detail is
                                    // elapsedTime/durationText, which only the pre-8 layout shows.
                                    if (s.activeCount > 0) {
                                        String msg = "";
                                        if (AppPaths.entries.size() > 0) {
                                            msg = s.getString(R.string.conversion_done) + " " + String.valueOf(nbConverted) + " / " + String.valueOf(AppPaths.entries.size());
                                        } else {
                                            msg = s.getString(R.string.service_running);
                                        }

                                        s.showNotification(msg, currentElapsedTime, forceNotificationActualisation);
                                    }



                                    Log.d("Mp3Converter", "forceNotificationActualisation=" + Boolean.toString(forceNotificationActualisation));
                                    Log.d("Mp3Converter", "nbConverted=" + String.valueOf(nbConverted));
                                    // Updates once more when a conversion was just started, more
                                    // entries have finished than last time, or the wake lock does not
                                    // match what runs (a running entry was removed, or a new loop
                                    // found one running). Storing lastConvertedCount keeps this from
                                    // repeating every second.
                                    if (forceNotificationActualisation == true || nbConverted > s.lastConvertedCount || (s.activeCount > 0) != (s.wakeLock != null)) {



                                        // Stored before the broadcasts go out, so the same
                                        // finished count does not trigger this block again on the
                                        // next pass.
                                        s.lastConvertedCount = nbConverted;
                                        String msg = "";
                                        if (AppPaths.entries.size() > 0) {
                                            msg = s.getString(R.string.conversion_done) + " " + String.valueOf(nbConverted) + " / " + String.valueOf(AppPaths.entries.size());
                                        } else {
                                            msg = s.getString(R.string.service_running);
                                        }
                                        // Second update in the same pass, with the app name as
                                        // detail; on the pre-8 layout this replaces the
                                        // elapsed-time line until the next progress update.
                                        s.showNotification(msg, s.getString(R.string.app_name), forceNotificationActualisation);


                                        // A worker started in this pass is not in activeCount yet,
                                        // so forceNotificationActualisation counts as converting
                                        // too; otherwise the result follows activeCount.
                                        boolean isConverting = true;
                                        if (s.activeCount == 0) {
                                            isConverting = false;
                                        }
                                        if(forceNotificationActualisation) {
                                            isConverting = true;
                                        }

                                        if (isConverting == true) {
                                            Intent in = new Intent("com.dralatro.mp3converter.converting");
                                            in.putExtra("id", 0);
                                            s.sendStickyBroadcast(in);

                                            // WAKE LOCK
                                            try {
                                                Log.d("LocalService", "MP3 Converter - Acquire WakeLock");
                                                // Any lock from an earlier update is released before
                                                // a new one is made, so at most one is held.
                                                // acquire() has no timeout, so the lock stays until
                                                // released here, in the stop branch, or when the
                                                // loop exits.
                                                if (s.wakeLock != null) {
                                                    s.wakeLock.release();
                                                    s.wakeLock = null;
                                                }
                                                PowerManager pm = (PowerManager) s.getSystemService(Context.POWER_SERVICE);
                                                s.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "conversionTask");
                                                s.wakeLock.acquire();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Nothing is counted running and nothing was started
                                            // in this pass, so stopconverting is broadcast and the
                                            // wake lock dropped.
                                            Intent in = new Intent("com.dralatro.mp3converter.stopconverting");
                                            in.putExtra("id", 0);
                                            s.sendStickyBroadcast(in);

                                            // WAKE LOCK
                                            try {
                                                if (s.wakeLock != null) {
                                                    s.wakeLock.release();
                                                    s.wakeLock = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // While conversions run, updatelist goes out on every pass.
                                    if (s.activeCount > 0) {

                                        Intent in = new Intent("com.dralatro.mp3converter.updatelist");
                                        in.putExtra("id", 0);
                                        s.sendStickyBroadcast(in);
                                    } else {
                                        //update list if file started
                                        for (int i = 0; i < AppPaths.entries.size(); i++) {
                                            // With nothing running, only the first entry whose
                                            // started flag is set is cleared and announced per
                                            // pass; with three such entries, three passes send
                                            // three broadcasts.
                                            final ConversionEntry curConv = AppPaths.entries.get(i);

                                            if (curConv.started == true) {
                                                curConv.started = false;


                                                Intent in = new Intent("com.dralatro.mp3converter.updatelist");
                                                in.putExtra("id", 0);
                                                s.sendStickyBroadcast(in);

                                                break;
                                            }





                                        }
                                    }
                                }


                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged; the loop goes on and checks
                                // its conditions again.
                                e.printStackTrace();
                            }
                        }

                        // Lets a later startQueue() call start a new loop; the wake lock is not kept past
                        // the loop that manages it.
                        try {
                            if (s.wakeLock != null) {
                                s.wakeLock.release();
                                s.wakeLock = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        s.serviceActive=false;
                    }


                }).start();
            }
        }
        @Override
        public final void stopQueue() {
            serviceconverter s = serviceRef.get();
            // stopRequested is static, so the polling loop of any instance stops at its next
            // check. Nothing here changes AppPaths.entries or the workers already started.
            stopRequested = true;
            // Removes the foreground notification along with foreground status.
            s.stopForeground(true);
            }
        }
    boolean converting = false;
    /**
     * Static scan of the shared entry list. Any exception during the scan is logged and the value
     * found so far returned, so the answer is false unless a running entry was seen first.
     */
    public static boolean hasActiveConversion()
    {
        boolean returnVal = false;

        try
        {
            for( int i=0; i< AppPaths.entries.size();i++)
            {

                ConversionEntry entry = AppPaths.entries.get(i);

                if(entry.running==true)
                {

                    returnVal=true;
                    break;
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return returnVal;



    }
    /**
     * Counts workers started since the last apprater broadcast; it goes back to 0 at five.
     */
    int startedCount = 0;
    /**
     * Refreshes the single service notification. On Android 8+ it reuses notificationBuilder and
     * notificationManager from startQueue() and ignores msgDetail; before 8 it builds a new
     * notification each call. Every exception is caught and logged, so a failed update does not
     * reach the polling loop.
     */
    public final void showNotification(String msgTitle, String msgDetail, boolean forceNotificationActualisation) {
        try
        {

            Intent notificationIntent = new Intent(this, mainList.class);

            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);
            }



            // Icon is anim_back when something is counted running or a worker was just started,
            // else notificon. Example: activeCount 0 with the force flag false gives notificon;
            // activeCount 0 with it true gives anim_back.
            int icon = R.drawable.notificon;
            if(activeCount==0) {
                icon = R.drawable.notificon;
            }else
            {
                icon = R.drawable.anim_back;
            }

            if(forceNotificationActualisation==true)
            {
                icon = R.drawable.anim_back;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {




                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(msgTitle);

                notificationBuilder.setSmallIcon(icon);
                notificationBuilder.setContentIntent(pendingIntent);

                notificationManager.notify(654254628, notificationBuilder.build());  //Post Notification
            } else {
                // The custom layout shows msgDetail on its title line and msgTitle below it; from
                // the polling loop that is elapsed/duration above the finished count.
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.customnotification);
                remoteViews.setTextViewText(R.id.txt_title, msgDetail);
                remoteViews.setTextViewText(R.id.txt_subtitle, msgTitle);

                notification = new Notification.Builder(appContext)
                        .setContentTitle(getString(R.string.app_name)).setContentText(msgTitle)
                        .setContent(remoteViews)
                        .setSmallIcon(icon).build();

                notification.contentIntent = pendingIntent;


                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(654254628, notification);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



    }

    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.v("TAG", "onBind-> "+ "servicerecorderLollipop");
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is static, so the most recently created instance is the one the pre-8
        // notification code uses.
        this.appContext = this;
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts the sticky service after a kill, intent may be null; here it is
        // only logged.
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
        }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the guard on this instance only; the polling thread of this instance sees it and
        // exits, releasing the wake lock.
        serviceActive=false;
    }
    /**
     * Guards the polling thread: set in startQueue(), cleared by the thread when it exits and by
     * onDestroy. It is per instance, unlike stopRequested.
     */
    boolean serviceActive = false;
}
