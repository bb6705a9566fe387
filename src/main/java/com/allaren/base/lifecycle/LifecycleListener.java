package com.allaren.base.lifecycle;

/**
 * Lifecycle events of one activity, as ActivityLifecycleTracker forwards them. onRelease follows
 * onDestroy.
 */
public interface LifecycleListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRelease();
}
