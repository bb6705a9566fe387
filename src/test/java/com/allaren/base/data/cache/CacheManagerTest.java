/*
 * Checks that CacheManager keeps a list beyond the instance that stored it. One instance puts the
 * list, a fresh instance loads the same list and then removes it, and a third instance finds
 * nothing. BaseApplication.appContext is pointed at the Robolectric application for the test and
 * restored in finally, so other tests keep their own value.
 */
package com.allaren.base.data.cache;

import android.app.Application;
import android.content.Context;

import com.allaren.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    @Test
    public void listOutlivesTheInstanceUntilRemoved() {
        Context before = BaseApplication.appContext;
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        try {
            new CacheManager().put("OnLineStat42", Arrays.asList("a", "b"));

            CacheManager restarted = new CacheManager();
            assertEquals(Arrays.asList("a", "b"), restarted.load("OnLineStat42", String.class));
            restarted.remove("OnLineStat42");
            assertNull(new CacheManager().load("OnLineStat42", String.class));
        } finally {
            BaseApplication.appContext = before;
        }
    }
}
