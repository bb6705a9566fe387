/*
 * Variant of the list dialog that adds a title, uses its own theme, layouts and row layout, and is
 * centred vertically. The title text is held in a field so it can be set before creation and
 * applied in bindContent, or pushed straight into the view once it exists. A tap on the root
 * layout dismisses the dialog.
 */
package com.allaren.dinosaur.dialog.alert;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.allaren.dinosaur.R;

public class TitledListDialog extends ListDialog {

    private TextView titleView;
    private String title;

    public TitledListDialog(Context context) {
        super(context, R.style.theme_dialog_dinosaur);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dinosaur_list;
    }

    /**
     * This is a separate private method, not an override of the parent's, and it dismisses without
     * firing a cancel listener.
     */
    private void onCancelClick(View view) {
        this.dismiss();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.dialog_dinosaur_list_item;
    }

    @Override
    protected void bindContent(ViewGroup parent) {
        // The parent binds first so the adapter and cancel button are wired before the title is
        // looked up.
        super.bindContent(parent);

        titleView = parent.findViewById(R.id.tv_title);
        titleView.setText(title);

        // Taps on the root that are not taken by a child view close the dialog.
        parent.setOnClickListener(view -> onCancelClick(view));
    }

    @Override
    protected void configureWindow(Window w) {
        w.setGravity(Gravity.CENTER_VERTICAL);
        w.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setTitleText(String title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The window title feature is removed, so setTitle is redirected to the layout's own title
     * view.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        setTitleText(getContext().getResources().getString(resId));
    }
}
