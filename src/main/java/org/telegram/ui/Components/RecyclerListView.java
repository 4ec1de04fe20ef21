/*
 * A RecyclerView that turns taps on its rows into one item listener call with the row's adapter
 * position. It also swaps its own visibility with an empty view whenever the adapter's item count
 * reaches or leaves zero. The constructor attaches the click handling, and setAdapter wires a data
 * observer that keeps the empty check current.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.support.widget.RecyclerView;

/**
 * A list that reports taps on its rows and shows its empty view in place of the rows while the adapter has none.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private View emptyView;
    private OnItemClickListener onItemClickListener;

    /**
     * Re-checks emptiness on full changes, inserts and removals, the events that can change the
     * item count; range changes are not watched because they leave the count the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows get their click listener when they attach to the window, so recycled and newly
        // created rows are both covered without any change to the adapter.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View child) {
                // A row that already has its own click listener keeps it and never reports to
                // onItemClickListener.
                if (!child.hasOnClickListeners()) {
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is looked up at tap time, and NO_POSITION (for example,
                            // a row being removed) is dropped rather than reported.
                            int position = getChildAdapterPosition(v);
                            if (onItemClickListener != null && position != NO_POSITION) {
                                onItemClickListener.onItemClick(v, position);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(android.support.v7.widget.RecyclerView.Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty; the list goes INVISIBLE rather than GONE, so it keeps
        // its place in the layout while the empty view shows.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }
}
