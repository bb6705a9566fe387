/*
 * Builds a loading spinner dialog entirely in code. The window is transparent and filled by a
 * centring layout. That layout holds a 52dp circular background, which in turn centres a 32dp
 * inflated loading view. Nothing in this class dismisses the dialog, so callers control when it
 * closes.
 */
package com.allaren.dinosaur.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.allaren.dinosaur.R;
import com.allaren.dinosaur.common.DeviceUtils;

public class LoadingDialog extends Dialog {

    /**
     * Stored by the constructor because onCreate builds the layouts from this context.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.theme_transparent_dialog);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The outer layout fills the window and only centres the circle.
        LinearLayout parent = new LinearLayout(context);
        parent.setGravity(Gravity.CENTER);

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundResource(R.drawable.bg_circle_loading);
        // view_loading is inflated with a null root, so its size comes only from the 32dp params
        // given here.
        content.addView(
                getLayoutInflater().inflate(R.layout.view_loading, null),
                new LinearLayout.LayoutParams((int) DeviceUtils.dpToPx(32), (int) DeviceUtils.dpToPx(32)));

        parent.addView(
                content,
                new ViewGroup.LayoutParams((int) DeviceUtils.dpToPx(52), (int) DeviceUtils.dpToPx(52)));

        // Filling the window in both directions lets the centring gravity place the circle in the
        // middle of the screen.
        this.setContentView(parent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
