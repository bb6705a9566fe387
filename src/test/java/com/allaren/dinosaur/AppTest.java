package com.allaren.dinosaur;

import android.app.Activity;

import com.allaren.base.ActivityStack;
import com.allaren.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appFromManifestTracksActivitiesAndForeground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.appContext);
        assertFalse(BaseApplication.debugMode);

        final List<Boolean> foreground = new ArrayList<>();
        ActivityStack.getInstance().addListener(foreground::add);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), ActivityStack.getInstance().getTopActivity());
        assertEquals(1, foreground.size());
        assertTrue(foreground.get(0));

        controller.pause().stop().destroy();
        assertNull(ActivityStack.getInstance().getTopActivity());
        assertEquals(2, foreground.size());
        assertFalse(foreground.get(1));
    }
}
