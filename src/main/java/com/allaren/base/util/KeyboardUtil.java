/*
 * Hides the soft keyboard from a view's window through one InputMethodManager, fetched on the
 * first call and cached statically.
 */
package com.allaren.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
    private static InputMethodManager inputMethodManager = null;

    private static synchronized void ensureInputMethodManager(Context context)
    {
        // An activity is swapped for its application context before the lookup, so the cached
        // manager is not obtained from a short-lived activity.
        if (context instanceof Activity) context = context.getApplicationContext();

        if (inputMethodManager == null)
        {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    public static void hideSoftInput(Context context, View view)
    {
        ensureInputMethodManager(context);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
