/*
 * Wraps content supplied by a subclass in a shared alert frame and gives it confirm, cancel and
 * single-choice behaviour. In onCreate the window loses its title and is centred on a transparent
 * background, the frame is inflated, and createContentView supplies the inner view. The buttons
 * found by id in that view are routed through the final onConfirmClick and onCancelClick into the
 * overridable onConfirm and onCancel, which dismiss by default. Direct Checkable children are
 * collected into one list so that checking one unchecks the rest.
 */
package com.allaren.dinosaur.dialog.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;

import com.allaren.dinosaur.R;

import java.util.ArrayList;

public abstract class BaseAlertDialog extends Dialog {

    protected View contentView;

    public BaseAlertDialog(Context context) {
        super(context, R.style.theme_alert_dialog);
    }

    /**
     * The default returns null, and then the dialog shows only the empty frame, with no buttons or
     * checkables bound.
     */
    public View createContentView(ViewGroup parent) {
        return null;
    }

    //region ----------------------------------------------------选择模式---------------------------------------------------------------

    private int selectedIndex;

    final ArrayList<Checkable> checkables = new ArrayList<>();

    /**
     * Keeps a single choice: the tapped item is checked first, and every other collected item is
     * then unchecked.
     */
    private void selectItem(Checkable item, View v) {
        item.setChecked(true);

        selectedIndex = checkables.indexOf(item);

        for (Checkable c : checkables) {
            if (c != item) {
                c.setChecked(false);
            }
        }
    }

    /**
     * Scans only the direct children of the content view, so a Checkable nested deeper gets no
     * listener. Each match has any earlier click listener replaced.
     */
    private void bindCheckables(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            if (child instanceof Checkable) {
                final Checkable item = (Checkable) child;
                checkables.add(item);

                child.setOnClickListener(v -> selectItem(item, v));
            }
        }
    }

    //endregion

    //region ----------------------------------------------------取消确定---------------------------------------------------------------

    public void onConfirm(View v) {
        this.dismiss();
    }

    protected void onCancel(View v) {
        this.dismiss();
    }

    final void onConfirmClick(View v) {
        onConfirm(v);
    }

    final void onCancelClick(View v) {
        onCancel(v);
    }

    protected void bindButtons(View view) {
        View confirm = view.findViewById(R.id.btn_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(v -> onConfirmClick(v));
        }

        View cancel = view.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> onCancelClick(v));
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        w.setBackgroundDrawableResource(android.R.color.transparent);

        // Inflated with a null root, so the frame's own layout params are dropped; setContentView
        // below supplies full width and wrapped height.
        ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_alert, null);
        this.contentView = createContentView(parent);
        if (contentView != null) {
            // Buttons are looked up anywhere in the content tree, and either one may be absent.
            bindButtons(contentView);

            if (contentView instanceof ViewGroup) {
                // Cleared so that running onCreate again does not add the same items twice.
                checkables.clear();
                bindCheckables((ViewGroup) contentView);
            }

            parent.addView(contentView);
        }

        this.setContentView(parent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
