/*
 * Contract for a pull-to-refresh header: it supplies its view, pixel offsets for triggering and
 * holding a refresh, and a style id, and it receives pull progress and state changes from
 * SwipeRefreshLayout.
 */
package com.allaren.base.widget.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshHeader extends SwipeRefreshLayout.OnScrollListener {

    View createView(ViewGroup parent, Context context);

    void reset();

    int getTriggerOffset();

    int getRefreshOffset();

    int getStyle();

    class HeaderFactory {

        @NonNull
        static RefreshHeader create(Context context, int style) {
            // Every style value currently maps to DefaultRefreshHeader.
            switch (style) {
                default:
                    return new DefaultRefreshHeader(context);
            }
        }

    }

}
