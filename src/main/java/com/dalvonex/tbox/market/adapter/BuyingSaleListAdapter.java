/*
 * Shows one buy and sell depth row per list of six doubles, formatting prices and amounts with
 * decimal counts fixed at construction and drawing two fill bars from drawable levels.
 */
package com.dalvonex.tbox.market.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.R;

public class BuyingSaleListAdapter extends BaseQuickAdapter<List<Double>, BaseViewHolder> {

    private String priceFormat;
    private String amountFormat;

    public BuyingSaleListAdapter(String amountFormatStr, String priceFormatStr) {
        super(R.layout.item_buying_sale_list);
        // The argument is the number of decimals: "4" gives the pattern "%.4f", so 1.5 is shown as
        // 1.5000.
        this.priceFormat = String.format("%%.%sf", priceFormatStr);
        this.amountFormat = String.format("%%.%sf", amountFormatStr);
    }

    @Override
    protected void convert(BaseViewHolder helper, List<Double> item) {
        // Indexes 0 to 3 hold buy price, buy amount, sell price and sell amount, matching the
        // views they fill.
        helper.setText(R.id.buy_market_price_tv, String.format(priceFormat, item.get(0)));
        helper.setText(R.id.buy_market_amount_tv, String.format(amountFormat, item.get(1)));
        helper.setText(R.id.sell_market_price_tv, String.format(priceFormat, item.get(2)));
        helper.setText(R.id.sell_market_amount_tv, String.format(amountFormat, item.get(3)));

        ImageView buyProgress = helper.getView(R.id.buy_progress);
        // Indexes 4 and 5 are fractions scaled to the drawable level range of 0 to 10000; 0.25
        // becomes level 2500, and the cast drops any remainder.
        buyProgress.getDrawable().setLevel((int) (item.get(4) * 10000));
        ImageView sellProgress = helper.getView(R.id.sell_progress);
        sellProgress.getDrawable().setLevel((int) (item.get(5) * 10000));
    }
}
