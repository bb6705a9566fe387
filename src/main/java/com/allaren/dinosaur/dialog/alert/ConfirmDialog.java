/*
 * Shows a single message with confirm and cancel buttons, using the base class's default behaviour
 * of dismissing on either button. The message is kept from construction and applied when the base
 * class asks for the content view, and that step also caches the buttons for setButtonText.
 */
package com.allaren.dinosaur.dialog.alert;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.base.widget.font.TextView;
import com.allaren.dinosaur.R;

public class ConfirmDialog extends BaseAlertDialog {

    private TextView messageView;
    private CharSequence message;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * The resource is resolved to text at once, so later configuration changes do not update it.
     */
    public ConfirmDialog(Context context, @StringRes int resId) {
        this(context, context.getResources().getString(resId));
    }

    public ConfirmDialog(Context context, CharSequence message) {
        super(context);

        this.message = message;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // attachToRoot is false because the base class adds the returned view to the frame itself.
        final View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
        messageView = view.findViewById(R.id.tv_text);
        messageView.setText(message);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);

        return view;
    }

    /**
     * Use this only after createContentView has run, which happens during the dialog's onCreate,
     * because the button fields are assigned there. If either text is null or empty, both labels
     * stay unchanged.
     */
    public ConfirmDialog setButtonText(CharSequence confirm, CharSequence cancel) {
        if (TextUtils.isEmpty(confirm) || TextUtils.isEmpty(cancel)) {
            return this;
        }

        confirmButton.setText(confirm);
        cancelButton.setText(cancel);

        return this;
    }
}
