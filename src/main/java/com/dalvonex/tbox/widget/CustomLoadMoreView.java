/*
 * Supplies the load-more footer layout and the ids of its loading, failed and end views; the ids
 * come from two resource packages, so the layout must contain all three.
 */
package com.dalvonex.tbox.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.telegram.messenger.R;

public class CustomLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.custom_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return com.vm.shadowsocks.R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return com.vm.shadowsocks.R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end;
    }
}
