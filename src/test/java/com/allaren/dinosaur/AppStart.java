/*
 * Runs the app from its launcher intent against a stub server on a free port, printing diagnostics
 * about how the application set itself up. It then follows started activities one at a time. Each
 * activity is built and focused, and the main looper is idled until another activity is started or
 * the wait runs out. The last activity's decor view is drawn into a bitmap and written as a PNG
 * before the server stops.
 */
package com.allaren.dinosaur;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.allaren.base.BaseApplication;
import com.allaren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): starts the stand-in server, points the app at it and runs the
 * app from its manifest's launcher activity, following each screen it opens until none follows
 * within 5 s; the screen it lands on is saved to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // The app reads its server address from this system property.
        System.setProperty("dinosaur.server", server.getBaseUrl());
        System.out.println("server: " + server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App: " + app.getClass().getName() + ", main process set up: "
                + (BaseApplication.appContext != null) + ", debug mode: " + BaseApplication.debugMode);
        // Static and private fields are read by reflection here, printed only to show how the
        // application set itself up.
        System.out.println("  logger: " + ReflectionHelpers.getStaticField(com.allaren.base.tools.Logger.class, "printer"));
        System.out.println("  activity callbacks: " + ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks"));
        System.out.println("  crash handler: " + Thread.getDefaultUncaughtExceptionHandler());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Builds whichever activity class the intent names, so any screen the app launches is
            // followed.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
            System.out.println("activity: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            // Cleared so the loop ends unless a new start is seen in the wait below.
            intent = null;
            // Up to 100 rounds of 50 ms of looper time and a 10 ms real sleep, letting background
            // threads post their results: 5 s of looper time at most.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor's laid-out size, which the setup and focus above gave it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("landed on " + activity.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
        server.stop();
    }
}
