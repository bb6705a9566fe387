/*
 * Configures a WebView on construction with JavaScript, default caching, file access, a wide
 * viewport and no zoom. It picks a hardware layer from KitKat on and a software layer before.
 * Touches go to a gesture detector that hides the keyboard on scroll and tap, and on long press
 * asks the page for the touched image; the reply reaches a handler that passes its url to the
 * ImageSaveListener. destroy tears the page down once, detaches the view from its parent and then
 * destroys the WebView.
 */
package com.allaren.base.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.allaren.base.util.KeyboardUtil;

public class AdoreWebView extends WebView
{

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Both thresholds are half the width set in onSizeChanged: a 1080 px wide view needs
            // more than 540 px of horizontal travel and more than 540 px/s. Returning false leaves
            // the fling unconsumed.
            if (e1.getX() - e2.getX() > flingDistance && Math.abs(velocityX) > flingVelocity)
            {
                // Fling left
            } else if (e2.getX() - e1.getX() > flingDistance && Math.abs(velocityX) > flingVelocity)
            {
                // Fling right
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // Only queries the page when a listener is set.
            requestImageSave();
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            KeyboardUtil.hideSoftInput(getContext(), AdoreWebView.this);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            KeyboardUtil.hideSoftInput(getContext(), AdoreWebView.this);
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Lower-case prefixes compared against the lower-cased url in isHttpUrl.
     */
    private final String[] schemes = new String[]{"http://", "https://"};
    private GestureDetector gestureDetector;
    private int scrollY = 0;

    private ImageSaveListener callback;

    /**
     * Receives the message requestImageRef sends back; only what 100 with a non-empty "url" string
     * in its data reaches the callback, and super still runs for normal handling.
     */
    private final Handler messageHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            if (msg != null && msg.what == 100)
            {
                Bundle msgData = msg.getData();
                if (msgData != null)
                {
                    String url = msgData.getString("url");
                    if (!TextUtils.isEmpty(url) && callback != null)
                    {
                        callback.onSaveImage(url);
                    }
                }
            }
            super.dispatchMessage(msg);
        }
    };

    private float flingVelocity;
    /**
     * Zero until the first size change.
     */
    private float flingDistance;

    public AdoreWebView(Context context)
    {
        super(context);
        init(context);
    }

    public AdoreWebView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context);
    }

    public AdoreWebView(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);
        init(context);
    }

    /**
     * Makes releaseWebView act once even when destroy is called again.
     */
    private boolean destroyed;

    private void releaseWebView()
    {
        if (!destroyed)
        {
            destroyed = true;
            stopLoading();
            // Blocks images, drops both clients and disables JavaScript so the page cannot keep
            // loading or calling back while being destroyed.
            getSettings().setBlockNetworkImage(true);
            setWebChromeClient(null);
            setWebViewClient(null);
            getSettings().setJavaScriptEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                clearCache(true);
            }
        }
    }

    private void init(Context context)
    {
        gestureDetector = new GestureDetector(context, gestureListener);
        configureSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else
        {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void configureZoom(WebSettings settings)
    {
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
    }

    private void configureSettings()
    {
        WebSettings settings = getSettings();
        configureLayout(settings);
        configureCache(settings);
        configureJavaScript(settings);
        configureZoom(settings);
    }

    private void configureLayout(WebSettings settings)
    {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
    }

    private void requestImageSave()
    {
        if (callback != null)
        {
            // Tagged with what 100 and targeted at messageHandler so the reply comes back to
            // dispatchMessage.
            Message msg = new Message();
            msg.what = 100;
            msg.setTarget(messageHandler);
            requestImageRef(msg);
        }
    }

    private void configureCache(WebSettings settings)
    {
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
    }

    private void configureJavaScript(WebSettings settings)
    {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public boolean isHttpUrl(String url)
    {
        boolean result = false;
        if (url != null)
        {
            String lowerUrl = url.toLowerCase();
            for (String scheme : schemes)
            {
                result = lowerUrl.startsWith(scheme);
                if (result)
                {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void destroy()
    {

        releaseWebView();

        // Removed from its parent before super.destroy so the hierarchy no longer holds it.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(this);
        }
        // Exceptions from tearing down children or the WebView are printed and not passed to the
        // caller.
        try
        {
            removeAllViews();
            super.destroy();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getCurrentY()
    {
        return scrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Tracks the latest vertical offset, which getCurrentY returns.
        scrollY = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh)
    {
        super.onSizeChanged(w, h, ow, oh);
        // Integer division happens before the float store: a width of 1081 gives 540.
        flingVelocity = w / 2;
        flingDistance = w / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector's result is ignored and super always handles the event, so scrolling and
        // links work as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * A null listener turns off the long-press image query.
     */
    public void setSupportSavePhoto(ImageSaveListener callback)
    {
        this.callback = callback;
    }

    public interface ImageSaveListener
    {
        void onSaveImage(String url);
    }

}
