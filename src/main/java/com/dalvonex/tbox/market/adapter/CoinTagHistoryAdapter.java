/*
 * Lists SymbolInfo entries as uppercased base currency tags, and lets callers swap the whole data
 * set at once.
 */
package com.dalvonex.tbox.market.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.R;

public class CoinTagHistoryAdapter extends BaseQuickAdapter<SymbolInfo, BaseViewHolder> {
    public CoinTagHistoryAdapter(int layoutResId, @Nullable List<SymbolInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SymbolInfo item) {
        TextView tv_coin_type = helper.getView(R.id.tv_coin_type);
        // base_currency must be non-null here, since it is uppercased without a check.
        tv_coin_type.setText(item.base_currency.toUpperCase());
    }

    /**
     * Replaces the contents of the adapter's own list in place and redraws every row; passing that
     * same list would clear it before copying, leaving it empty.
     */
    public void clearAddAll(List<SymbolInfo> list){
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }
}
