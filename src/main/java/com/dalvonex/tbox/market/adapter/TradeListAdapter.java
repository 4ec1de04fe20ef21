/*
 * Lists recent trades with time, direction, price and amount, using decimal counts for price and
 * amount fixed at construction.
 */
package com.dalvonex.tbox.market.adapter;

import android.support.v4.content.ContextCompat;

import com.dalvonex.tbox.market.KLineApi.entry.TradeItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.telegram.messenger.R;

public class TradeListAdapter extends BaseQuickAdapter<TradeItem.Item,BaseViewHolder> {
    String  priceFormat;
    String  amountFormat;
    public TradeListAdapter(String amountFormatStr, String priceFormatStr) {
        super(R.layout.trade_list_item);

        this.priceFormat = String.format("%%.%sf",priceFormatStr);
        this.amountFormat = String.format("%%.%sf", amountFormatStr);
    }

    @Override
    protected void convert(BaseViewHolder helper, TradeItem.Item item) {
        // ts is read as epoch milliseconds and shown as hours, minutes and seconds in the device's
        // default time zone.
        helper.setText(R.id.trade_item_time,new SimpleDateFormat("HH:mm:ss").format(new Date(item.ts)));
        // Only the exact string "buy" gets the first label and the green color; any other
        // direction gets the second label in red, and a null direction would throw.
        helper.setText(R.id.trade_item_direction, item.direction.equals("buy")?"买入":"卖出");
        helper.setTextColor(R.id.trade_item_direction,(item.direction.equals("buy")? ContextCompat.getColor(mContext,R.color.main_color_green): ContextCompat.getColor(mContext,R.color.main_color_red)));

        helper.setText(R.id.trade_item_price,String.format(priceFormat, item.price));
        helper.setText(R.id.trade_item_amount, String.format(amountFormat, item.amount));

    }
}
