/*
 * Binds trading pair rows: the uppercased base and quote currencies, a tv_gains button whose
 * background and text follow the item's notice flag, and, when market detail exists, the 24-hour
 * amount, closing price and RMB price. tv_gains clicks go to the adapter's child click listener so
 * the host can react. Number texts get one custom font on each bind.
 */
package com.dalvonex.tbox.market.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class FriedCoinAdapter extends BaseQuickAdapter<SymbolInfo, BaseViewHolder> {
    public FriedCoinAdapter(int layoutResId, @Nullable List<SymbolInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SymbolInfo item) {
        // An empty or null currency shows as blank, so a missing quote currency still renders as a
        // lone slash.
        helper.setText(R.id.tv_base_currency, TextUtils.isEmpty(item.base_currency) ? "" : item.base_currency.toUpperCase())
        .setText(R.id.tv_quote_currency, String.format("/%s",TextUtils.isEmpty(item.quote_currency) ? "": item.quote_currency.toUpperCase()));


        setTypeface(helper, R.id.tv_quote_currency);
        setTypeface(helper, R.id.tv_base_currency);
        setTypeface(helper, R.id.tv_price_precision);
        setTypeface(helper, R.id.tv_rmb_price);
        setTypeface(helper, R.id.tv_gains);


        // A notice of 0 selects the up background and the open label; any other value selects the
        // down background and the close label.
        helper.setBackgroundRes(R.id.tv_gains, item.notice == 0 ? R.drawable.bg_gains_up_btn : R.drawable.bg_gains_down_btn)
        .setText(R.id.tv_gains, item.notice == 0 ? LocaleController.getString("market_helper_open", R.string.market_helper_open) : LocaleController.getString("market_helper_close", R.string.market_helper_close))
        .addOnClickListener(R.id.tv_gains);

        KLineItem detail = item.market_detail;
        // Without market detail the amount and prices are blank, not what this holder last showed.
        if (detail == null) {
            helper.setText(R.id.tv_amount, "").setText(R.id.tv_price_precision, "").setText(R.id.tv_rmb_price, "");
            return;
        }
    // One instance is reused, so the order matters: the amount is formatted with no fraction
    // digits before the limit is raised to 15 for the close price; 12345.6 becomes 12,346 in an
    // English locale and 0.000123 stays 0.000123.
    NumberFormat numberInstance = NumberFormat.getInstance();

    numberInstance.setMaximumFractionDigits(0);
    String amount = numberInstance.format(detail.amount);

    numberInstance.setMaximumFractionDigits(15);
    String priceFormat = numberInstance.format(detail.close);

    helper.setText(R.id.tv_amount,String.format("%s %s", LocaleController.getString("twenty_four_hour_amount", R.string.twenty_four_hour_amount),amount))
        .setText(R.id.tv_price_precision,  priceFormat)
        .setText(R.id.tv_rmb_price, String.format("¥ %s", format(detail.rmb_price)));

    }

    /**
     * Always two decimals with grouping in the default locale, so 1234.5 is shown as 1,234.50.
     */
    private String format(Double price){
        DecimalFormat format = new DecimalFormat("#,##0.00");
        return format.format(price);
    }

    /**
     * The null check lets layouts without one of these ids bind without failing.
     */
    private void setTypeface(BaseViewHolder helper, int id){
        TextView view = helper.getView(id);
        if (view != null)
            view.setTypeface(AndroidUtilities.getTypeface("fonts/dinmittelschrift.ttf"));
    }
}
