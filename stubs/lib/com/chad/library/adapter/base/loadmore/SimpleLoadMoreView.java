// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x: the default load-more footer, drawn with the app's load-more layout.
package com.chad.library.adapter.base.loadmore;

import org.telegram.messenger.R;

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.custom_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end;
    }
}
