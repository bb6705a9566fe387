/*
 * Checks how the manifest's App sets up the base application. It covers the static context and
 * debug flag, and the ActivityStack tracking the top activity and reporting foreground changes to
 * listeners. It also checks that isAppInForeground follows the importance of the app's own
 * process.
 */
package com.allaren.dinosaur;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.allaren.base.ActivityStack;
import com.allaren.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appFromManifestTracksActivitiesAndForeground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.appContext);
        assertFalse(BaseApplication.debugMode);

        final List<Boolean> foreground = new ArrayList<>();
        // Each foreground change is appended, true on entering and false on leaving.
        ActivityStack.getInstance().addListener(foreground::add);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // After setup the built activity is on top, and one foreground event, true, has arrived.
        assertSame(controller.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals(1, foreground.size());
        assertTrue(foreground.get(0));

        // Running the activity to destroyed empties the stack and brings a second event, false.
        controller.pause().stop().destroy();
        assertNull(ActivityStack.getInstance().getTopActivity());
        assertEquals(2, foreground.size());
        assertFalse(foreground.get(1));
    }

    @Test
    public void inForegroundOnlyWhileItsProcessIs() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // the app's task is still alive, with its own activity on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task's top activity belongs to this app's package.
        task.topActivity = new ComponentName(app, "com.allaren.dinosaur.ui.MainActivity");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        // A process with the app's package name and this process's pid, registered as the only
        // running one.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        shadowOf(manager).setProcesses(Collections.singletonList(process));

        // Only the importance changes between the two checks, so it alone decides the answer.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(BaseApplication.isAppInForeground());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(BaseApplication.isAppInForeground());
    }
}
