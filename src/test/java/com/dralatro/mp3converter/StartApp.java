package com.dralatro.mp3converter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.dralatro.mp3converter.service.serviceconverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command: runs the app under Robolectric from its launcher activity, grants storage as
 * a user tapping Allow would, and prints each screen it reaches; in native graphics mode (set by
 * the robolectric.graphicsMode property) it also draws each one into target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final boolean NATIVE = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));

    /** Starts the launcher activity and answers its storage request; returns the next screen. */
    public static Activity launch(boolean allow, boolean show) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        hostService(app);
        // As on a device, the storage root holds the public folders (Music, Documents…) that the
        // choosers browse; Robolectric gives the two separate temp folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(intent, show);
        Intent next = null;
        for (int i = 0; i < 300 && next == null && !splash.isFinishing(); i++) {
            idle(100);
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (request != null && started != null && started.getComponent() == null) {
                // The system's permission dialog: answer it.
                if (allow) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            } else {
                next = started;
            }
        }
        return next == null ? splash : start(next, show);
    }

    /** Lets the screens bind the converter service, as Android would. */
    public static serviceconverter hostService(Application app) {
        serviceconverter service = Robolectric.buildService(serviceconverter.class).create().get();
        // As on Android, a connection that unbinds hears no disconnect.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceconverter.class),
                service.onBind(new Intent(app, serviceconverter.class)));
        return service;
    }

    /** Builds and shows the activity that the intent names. */
    public static Activity start(Intent intent, boolean show) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        if (show) {
            System.out.println("Screen: " + cls.getSimpleName());
            if (NATIVE) {
                draw(activity, new File("target/" + cls.getSimpleName() + ".png"));
            }
        }
        return activity;
    }

    /** Runs the main looper for the given time, giving background threads a moment too. */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void draw(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        if (!NATIVE) {
            System.out.println("Default graphics mode: no PNG is drawn (native graphics loads on Linux x86_64).");
        }
        launch(true, true);
    }
}
