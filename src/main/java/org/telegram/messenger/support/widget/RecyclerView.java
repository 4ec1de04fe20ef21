/*
 * Subclasses the support RecyclerView so this package's type can appear in layouts and code,
 * forwarding the three standard constructors unchanged. Its OnScrollListener narrows the scroll
 * callback to this type.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

/** The list view of the red-packet and wallet screens; Adapter, ViewHolder and the rest are recyclerview-v7's. */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A scroll listener whose callback receives this RecyclerView type. */
    public abstract static class OnScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {

        /**
         * Subclasses override this to get scrolls with this package's type; the default does
         * nothing.
         */
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrolled(@NonNull android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            // Only scrolls of this package's RecyclerView are forwarded; scrolls of a plain
            // support RecyclerView reach no callback.
            if (recyclerView instanceof RecyclerView) {
                onScrolled((RecyclerView) recyclerView, dx, dy);
            }
        }
    }
}
