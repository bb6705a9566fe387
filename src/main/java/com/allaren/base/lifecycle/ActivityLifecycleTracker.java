/*
 * Keeps one process-wide tracker that receives activity lifecycle callbacks once it is registered
 * with the Application. It forwards start, resume, pause, stop and destroy to the
 * LifecycleListener list stored for that activity. Each callback first runs the base class
 * handler, then looks up the activity's list, and does nothing if there is none. Destroy ends an
 * entry: every listener gets onDestroy and then onRelease, and the list is emptied and dropped
 * from the map.
 */
package com.allaren.base.lifecycle;

import android.app.Activity;
import android.app.Application;

import com.allaren.base.util.ActivityLifecycleBase;

import java.util.List;

public class ActivityLifecycleTracker extends ActivityLifecycleBase
{

    private static ActivityLifecycleTracker instance;
    /**
     * Listener lists keyed by activity; this class removes an entry only in onActivityDestroyed,
     * so each entry keeps its activity referenced until then.
     */
    private android.support.v4.util.ArrayMap<Activity, List<LifecycleListener>> activityListeners;
    /**
     * Set under the lock in register so the callbacks are added to the application at most once.
     */
    private boolean registered;

    private ActivityLifecycleTracker()
    {
        activityListeners = new android.support.v4.util.ArrayMap<Activity, List<LifecycleListener>>();
    }

    public static ActivityLifecycleTracker getInstance()
    {
        // The outer test skips locking once the instance exists; the inner one stops a second
        // thread that also passed the outer test from building another.
        if (instance == null)
        {
            synchronized (ActivityLifecycleTracker.class)
            {
                if (instance == null)
                {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    private List<LifecycleListener> getListeners(Activity activity)
    {
        return activityListeners.get(activity);
    }

    public synchronized void register(Application app)
    {
        // A null application is ignored and leaves registered false, so a later call with a real
        // one still registers.
        if (app != null && !registered)
        {
            registered = true;

            app.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        super.onActivityDestroyed(activity);

        List<LifecycleListener> listeners = getListeners(activity);
        if (listeners != null)
        {
            for (LifecycleListener listener : listeners)
            {
                listener.onDestroy();
                listener.onRelease();
            }

            // Emptied only after the loop, since clearing the list being iterated would disturb
            // the for-each; removing the entry means later callbacks for this activity find
            // nothing.
            listeners.clear();
            activityListeners.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
        List<LifecycleListener> listeners = getListeners(activity);
        if (listeners != null)
        {
            for (LifecycleListener listener : listeners)
            {
                listener.onPause();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        List<LifecycleListener> listeners = getListeners(activity);
        if (listeners != null)
        {
            for (LifecycleListener listener : listeners)
            {
                listener.onResume();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        super.onActivityStarted(activity);
        List<LifecycleListener> listeners = getListeners(activity);
        if (listeners != null)
        {
            for (LifecycleListener listener : listeners)
            {
                listener.onStart();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        super.onActivityStopped(activity);
        List<LifecycleListener> listeners = getListeners(activity);
        if (listeners != null)
        {
            for (LifecycleListener listener : listeners)
            {
                listener.onStop();
            }
        }
    }
}
