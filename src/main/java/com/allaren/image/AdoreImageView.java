/*
 * Shows a remote image in an ImageView. A bitmap already in ImageLoader's memory cache is set at
 * once; otherwise the loading placeholder is shown and a download starts, and its result arrives
 * on the main thread. The options object belongs to the view and is read on each display and draw,
 * so changes made through getOptions take effect on the next displayImage or redraw.
 */
package com.allaren.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.allaren.image.option.ImageOptions;

/**
 * ImageView that loads its image from a URL through ImageLoader, showing the loading image
 * meanwhile and the error image when the load fails. A stroke in the options draws a border.
 */
public class AdoreImageView extends ImageView {

    private final ImageOptions options = new ImageOptions();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String url;

    public AdoreImageView(Context context) {
        super(context);
    }

    public AdoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageOptions getOptions() {
        return options;
    }

    /**
     * A later call wins: a result for an earlier URL is dropped.
     */
    public void displayImage(String url) {
        // Stored before anything else so that the callback below can compare against the newest
        // request.
        this.url = url;
        ImageLoader loader = ImageLoader.with(getContext());
        // A null url skips the cache lookup, which would otherwise be handed a null key.
        Bitmap cached = url == null ? null : loader.getCached(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        if (options.getLoadingImage() != 0) setImageResource(options.getLoadingImage());
        // A null url never reaches the loader; the error image replaces the loading image if one
        // is set, and otherwise the loading image stays.
        if (url == null) {
            showError();
            return;
        }
        loader.load(url, new ImageLoader.Callback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                // Drops stale results. After displayImage(A) then displayImage(B), A's callback
                // finds url equal to B and returns without touching the view.
                if (!loadedUrl.equals(AdoreImageView.this.url)) return;
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    showError();
                }
            }
        });
    }

    private void showError() {
        if (options.getErrorImage() != 0) setImageResource(options.getErrorImage());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = options.getStrokeWidth();
        if (width > 0) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(options.getStrokeColor());
            strokePaint.setStrokeWidth(width);
            // A stroke is centred on its path, so the rectangle is inset by half the width. With
            // width 4 it runs from 2 to getWidth() - 2, and the whole 4 px band falls inside the
            // view.
            canvas.drawRect(width / 2f, width / 2f, getWidth() - width / 2f, getHeight() - width / 2f, strokePaint);
        }
    }
}
