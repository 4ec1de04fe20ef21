/*
 * Binds TransOrder rows through the same full-bind and payload paths as the buying and sale
 * adapter, both ending in updateView with the row's rl_container_scale layout. updateView has an
 * empty body, so neither path changes the inflated row views.
 */
package com.dalvonex.tbox.market.adapter;

import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import com.dalvonex.tbox.market.transactions.api.entity.TransOrder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.R;

public class CurrentDelegationAdapter extends BaseQuickAdapter<TransOrder, BaseViewHolder> {
    public CurrentDelegationAdapter(int layoutResId, @Nullable List<TransOrder> data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload goes straight to updateView; an empty one takes the library's
        // normal bind, which calls convert.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateView(holder, getItem(position), holder.getView(R.id.rl_container_scale));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TransOrder item) {
        updateView(helper, item, helper.getView(R.id.rl_container_scale));
    }

    private void updateView(BaseViewHolder helper, TransOrder item, RelativeLayout layout) {

    }
}
