/*
 * Shows an array of strings as a tappable list, anchored to the bottom of the window by default.
 * In onCreate the title is removed, configureWindow styles the window, the layout is inflated, and
 * bindContent attaches the shared adapter, the item click handler and an optional cancel button.
 * The content is then set with a width from DialogUtils and a wrapped height. Tapping an item
 * reports its position to the listener and then cancels the dialog. Subclasses change the layouts,
 * window placement, binding and layout params through the protected hooks. The adapter reads the
 * items and colours fields each time it lays out, so values set before the dialog is shown take
 * effect.
 */
package com.allaren.dinosaur.dialog.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.allaren.base.widget.font.TextView;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.common.DialogUtils;

public class ListDialog extends Dialog {

    private Context context;

    public ListDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Tapping outside the window cancels the dialog.
        this.setCanceledOnTouchOutside(true);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.dialog_list;
    }

    @LayoutRes
    protected int getItemLayoutId() {
        return R.layout.dialog_list_item;
    }

    /**
     * Uses cancel rather than dismiss, so a registered Dialog cancel listener runs before the
     * dialog closes.
     */
    private void onCancelClick(View view) {
        cancel();
    }

    //region ----------------------------------------------------内容初始化---------------------------------------------------------------

    private String[] items;
    /**
     * Colours run parallel to items: entry i colours row i, and rows past the end of the array
     * keep the layout's text colour.
     */
    private int[] itemColors;

    /**
     * Set in onCreate. Once set, the findViewById override below searches this view.
     */
    protected ViewGroup contentView;

    /**
     * The layout must contain list_view, or setAdapter fails. The btn_cancel button is optional.
     */
    protected void bindContent(ViewGroup parent) {
        ListView listView = parent.findViewById(R.id.list_view);

        View view = parent.findViewById(R.id.btn_cancel);
        if (view != null) {
            view.setOnClickListener(v -> onCancelClick(v));
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> onListItemClick(adapterView, itemView, position, id));
    }

    protected void configureWindow(Window w) {
        w.setGravity(Gravity.BOTTOM);
        w.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The listener is told the position before the dialog is cancelled, so it still runs while the
     * dialog is showing.
     */
    final void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemListener != null) {
            itemListener.onItemSelected(position);
        }

        cancel();
    }

    //endregion

    //region ----------------------------------------------------列表条目---------------------------------------------------------------

    BaseAdapter adapter = new BaseAdapter() {

        public String getItemText(int position) {
            // Returns null when there are no items. Otherwise it indexes items directly, so
            // position must be below its length.
            return getCount() > 0 ? items[position] : null;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;

            String text = getItemText(position);
            if (TextUtils.isEmpty(text)) {
                result = null;
            } else {
                ViewGroup vg;
                // Reuses a recycled row when the ListView passes one in, and inflates a new row
                // only otherwise.
                if (convertView == null) {
                    vg = (ViewGroup) getLayoutInflater().inflate(getItemLayoutId(), null);
                } else {
                    vg = (ViewGroup) convertView;
                }

                TextView tv = vg.findViewById(R.id.tv_text);
                // Made non-clickable so the tap is not consumed by the text and reaches the
                // ListView item click listener.
                tv.setClickable(false);
                tv.setText(text);
                // For example, with two colours, rows 0 and 1 are coloured and row 3 keeps its
                // current colour.
                if (itemColors != null && itemColors.length > position) {
                    tv.setTextColor(itemColors[position]);
                }

                result = vg;
            }

            return result;
        }
    };

    private ItemSelectListener itemListener;

    //endregion

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * The array is stored as given. Nothing notifies the adapter here, so the list picks it up on
     * its next layout.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    @NonNull
    protected ViewGroup.LayoutParams createLayoutParams() {
        // The width comes from DialogUtils and the height wraps the list.
        return new ViewGroup.LayoutParams(DialogUtils.getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View findViewById(@IdRes int id) {
        // Before onCreate has inflated the layout, lookups fall back to the normal Dialog search.
        return contentView != null ? contentView.findViewById(id) : super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView further down, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        configureWindow(getWindow());

        contentView = (ViewGroup) getLayoutInflater().inflate(getLayoutId(), null);

        bindContent(contentView);

        ViewGroup.LayoutParams params = createLayoutParams();
        this.setContentView(contentView, params);
    }

    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position);
    }
}
