/*
 * Singleton ActivityStack listener that forwards each foreground change to the package-private
 * BaseApplication.onForeground; initComponents subscribes it.
 */
package com.allaren.base;

final class ForegroundCallback implements ActivityStack.ForegroundListener {

    private static final ForegroundCallback instance = new ForegroundCallback();

    private ForegroundCallback() {
    }

    public static ActivityStack.ForegroundListener getInstance() {
        return instance;
    }

    @Override
    public void onForeground(boolean foreground) {
        BaseApplication.onForeground(foreground);
    }
}
