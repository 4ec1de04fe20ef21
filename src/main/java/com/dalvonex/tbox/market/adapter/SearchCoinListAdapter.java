/*
 * Binds search results for trading pairs: uppercased base and quote currencies in a custom font,
 * and, when market detail exists, the 24-hour amount, closing price, RMB price and a percentage
 * gain whose sign picks the up or down background. The currency texts are set on every bind, but a
 * null market_detail leaves the amount, price, RMB and gain views as they were.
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
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class SearchCoinListAdapter extends BaseQuickAdapter<SymbolInfo, BaseViewHolder> {
    public SearchCoinListAdapter(int layoutResId, @Nullable List<SymbolInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SymbolInfo item) {
        // Empty or null currencies become blank text, so only the slash remains for a missing
        // quote currency.
        helper.setText(R.id.tv_quote_currency, String.format("/%s",TextUtils.isEmpty(item.quote_currency) ? "": item.quote_currency.toUpperCase()))
                .setText(R.id.tv_base_currency, String.format("%s", TextUtils.isEmpty(item.base_currency) ? "" : item.base_currency.toUpperCase()));

        setTypeface(helper, R.id.tv_quote_currency);
        setTypeface(helper, R.id.tv_base_currency);
        setTypeface(helper, R.id.tv_price_precision);
        setTypeface(helper, R.id.tv_rmb_price);
        setTypeface(helper, R.id.tv_gains);

        updateView(helper, item);
    }

    private void updateView(BaseViewHolder helper, SymbolInfo item) {
        KLineItem detail = item.market_detail;
        if (detail == null) {
            return;
        }

        // The amount is formatted before the fraction limit is raised, since the instance is
        // shared; prices keep up to 10 fraction digits, so 0.12345678901 shows as 0.123456789 in
        // an English locale.
        NumberFormat numberInstance = NumberFormat.getInstance();
        numberInstance.setMaximumFractionDigits(0);
        String amount = numberInstance.format(detail.amount);


        numberInstance.setMaximumFractionDigits(10);
        String priceFormat = numberInstance.format(detail.close);


        // Gains are a fraction: 0.0123 shows as +1.23% on the up background, while 0 or below gets
        // the down background and no plus, so -0.05 shows as -5.00%.
        helper.setText(R.id.tv_amount, String.format("%s %s", LocaleController.getString("twenty_four_hour_amount", R.string.twenty_four_hour_amount),amount))
                .setText(R.id.tv_price_precision,  priceFormat)
                .setText(R.id.tv_rmb_price, String.format("¥ %s", format(detail.rmb_price)))
                .setBackgroundRes(R.id.tv_gains, detail.gains > 0 ? R.drawable.bg_gains_up_btn : R.drawable.bg_gains_down_btn)
                 .setText(R.id.tv_gains, String.format(Locale.getDefault(), "%s%s%s",detail.gains > 0 ? "+" : "",format(detail.gains*100),"%"));

    }

    private String format(Double price){
        DecimalFormat format = new DecimalFormat("#,##0.00");
        return format.format(price);
    }

    private void setTypeface(BaseViewHolder helper, int id){
        TextView view = helper.getView(id);
        if (view != null)
            view.setTypeface(AndroidUtilities.getTypeface("fonts/dinmittelschrift.ttf"));
    }
}
