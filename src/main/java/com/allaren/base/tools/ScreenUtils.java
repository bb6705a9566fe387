/*
 * Screen-size lookups cached in static fields, a lazily loaded asset typeface, and a debounce that
 * makes a view unclickable for a while. The view is restored later through a shared Handler
 * message with what 1000.
 */
package com.allaren.base.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.allaren.base.BaseApplication;

import java.lang.ref.WeakReference;

public class ScreenUtils
{

    /**
     * Zero means "not measured". Once set, the first measured size is returned for the rest of the
     * process, even after rotation.
     */
    private static int screenWidthCache, screenHeightCache;
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class,
     * and views are re-enabled on that thread.
     */
    private static Handler clickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1000:
                    // The view is reached through a weak reference so that a pending message does
                    // not keep a destroyed view in memory. A view that has been collected is
                    // skipped.
                    if (msg.obj instanceof WeakReference)
                    {
                        View view = (View) ((WeakReference) msg.obj).get();
                        if (view != null)
                            view.setClickable(true);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    public static Typeface customTypeface;

    public static int getScreenWidth()
    {
        return getScreenWidth(BaseApplication.appContext);
    }

    public static int getScreenWidth(Context context)
    {
        if (screenWidthCache > 0)
            return screenWidthCache;

        return screenWidthCache = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }


    @Nullable
    private static Typeface loadTypeface(Context context, String path)
    {
        Typeface typeface = null;
        try
        {
            // createFromAsset throws when the file cannot be loaded. The exception is logged and
            // null is returned.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return typeface;
    }

    public static void disableClickTemporarily(View view)
    {
        disableClickFor(view, 300);
    }

    public static void disableClickFor(View view, long time)
    {
        if (view == null)
            return;

        // Each call queues its own message, so with overlapping calls the earliest one to fire
        // restores clickability. For example, calls for 300 ms and 1000 ms re-enable the view at
        // 300 ms.
        view.setClickable(false);
        Message message = Message.obtain();
        message.obj = new WeakReference<View>(view);
        message.what = 1000;

        clickHandler.sendMessageDelayed(message, time);
    }

    public static int getScreenHeight()
    {
        return getScreenHeight(BaseApplication.appContext);
    }

    public static int getScreenHeight(Context context)
    {
        if (screenHeightCache > 0)
            return screenHeightCache;

        return screenHeightCache = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }


    public static Typeface getCustomTypeface(Context context)
    {
        // A failed load leaves the field null, so the asset is tried again on the next call.
        if (customTypeface == null)
            customTypeface = loadTypeface(context, "fonts/custom.ttf");

        return customTypeface;
    }
}
