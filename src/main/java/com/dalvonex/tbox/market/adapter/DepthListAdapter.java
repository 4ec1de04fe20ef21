/*
 * Shows ranked depth rows from lists of six doubles: indexes 0 and 1 fill the buy price and
 * amount, 2 and 3 the sell price and amount, and 4 and 5 set the two fill bars. Decimal counts for
 * prices and amounts are fixed when the adapter is built, as a "%.Nf" pattern.
 */
package com.dalvonex.tbox.market.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.R;

public class DepthListAdapter  extends BaseQuickAdapter<List<Double>,BaseViewHolder> {

    String  priceFormat;
    String  amountFormat;
    public DepthListAdapter(String amountFormatStr, String priceFormatStr) {
        super(R.layout.depth_list_item);

        this.priceFormat = String.format("%%.%sf",priceFormatStr);
        this.amountFormat = String.format("%%.%sf", amountFormatStr);
    }

    @Override
    protected void convert(BaseViewHolder helper, List<Double> item) {
        // Both sides show the same rank, the adapter position plus one, so the first row reads 1.
        helper.setText(R.id.buy_label,String.valueOf(helper.getAdapterPosition()+1));
        helper.setText(R.id.buy_market_amount_tv, String.format(amountFormat, item.get(1)));
        helper.setText(R.id.buy_market_price_tv,String.format(priceFormat, item.get(0)));
        helper.setText(R.id.sell_label,String.valueOf(helper.getAdapterPosition()+1));
        helper.setText(R.id.sell_market_amount_tv, String.format(amountFormat, item.get(3)));
        helper.setText(R.id.sell_market_price_tv,String.format(priceFormat, item.get(2)));

        ImageView buyProgress = helper.getView(R.id.buy_progress);
        // Fractions map to drawable levels 0 to 10000; 0.4 gives 4000.
        buyProgress.getDrawable().setLevel((int)(item.get(4)*10000));
        ImageView sellProgress = helper.getView(R.id.sell_progress);
        sellProgress.getDrawable().setLevel((int)(item.get(5)*10000));
    }
}
