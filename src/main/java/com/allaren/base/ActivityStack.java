/*
 * Tracks the live activities of one registered Application through its lifecycle callbacks, and
 * counts the started ones to report foreground changes. The stack is pushed on create and pruned
 * on destroy or when an activity is finished through this class, so getTopActivity gives the
 * newest live activity. The started count rises on start and falls on stop. Listeners hear true
 * when it reaches 1 and false when it returns to 0, so moving between two of the app's own
 * activities fires nothing: the next one starts before the previous one stops. register must run
 * before any activity is tracked.
 */
package com.allaren.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.allaren.base.util.ActivityLifecycleBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the app's live activities in creation order (top = newest) and reports foreground and
 * background when the count of started activities moves between 0 and 1.
 */
public class ActivityStack extends ActivityLifecycleBase {

    /**
     * Created eagerly, so every caller shares one stack and one count.
     */
    private static final ActivityStack instance = new ActivityStack();

    private final Stack<Activity> activities = new Stack<>();
    private final List<ForegroundListener> listeners = new ArrayList<>();
    private int startedCount;
    private Application application;

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * Tracks the activities of this application; registering another one starts afresh.
     */
    public synchronized void register(Application app) {
        // Registering the same application again does nothing, which keeps the callbacks from
        // being added twice.
        if (app != null && app != application) {
            application = app;
            activities.clear();
            startedCount = 0;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * This is the live stack, not a copy; changing it changes what this class tracks.
     */
    public Stack<Activity> getActivities() {
        return activities;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    public void finishActivity(Activity activity) {
        // Removed first so the activity leaves the stack at once; onActivityDestroyed later
        // removes it again, which then does nothing.
        activities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    /**
     * Finishes every activity of this class.
     */
    public void finishActivity(Class<?> clz) {
        // Iterates a copy because finishActivity removes from the stack being walked. Only the
        // exact class matches; subclasses are left alone.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == clz) finishActivity(a);
        }
    }

    public void finishAll() {
        for (Activity a : new ArrayList<>(activities)) {
            finishActivity(a);
        }
    }

    /**
     * Finishes every activity except those of this class.
     */
    public void finishOthers(Class<?> clz) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() != clz) finishActivity(a);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) notifyForeground(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative for a stop whose start came before
        // register.
        if (startedCount > 0 && --startedCount == 0) notifyForeground(false);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    private void notifyForeground(boolean foreground) {
        for (ForegroundListener listener : listeners) {
            listener.onForeground(foreground);
        }
    }

    public interface ForegroundListener {
        void onForeground(boolean foreground);
    }
}
