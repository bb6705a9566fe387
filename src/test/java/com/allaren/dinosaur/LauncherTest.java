/*
 * Checks the cold start with no session: the manifest's launcher intent opens SplashActivity,
 * which starts LoginActivity once until has run the looper. The login screen is then built from
 * that intent and must have a content view.
 */
package com.allaren.dinosaur;

import android.app.Activity;
import android.content.Intent;

import com.allaren.dinosaur.ui.other.SplashActivity;
import com.allaren.dinosaur.ui.reg.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ServerTestBase {

    @Test
    public void launcherWithoutSessionLandsOnLogin() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().windowFocusChanged(true).get();
        // until idles the main looper until the splash has started an activity, failing after 30
        // s.
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
