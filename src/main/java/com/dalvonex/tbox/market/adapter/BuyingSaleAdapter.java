/*
 * Renders BuyingSale rows, each with a right-aligned colored bar sized by the item's scale plus
 * price and quantity texts. Full binds reach updateView through convert, and binds carrying
 * payloads call updateView directly with the item at that position, so both paths draw the row the
 * same way. The item's isType flag picks the buying or the sale colors for the bar and both texts
 * together.
 */
package com.dalvonex.tbox.market.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvonex.tbox.market.transactions.api.entity.BuyingSale;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

@Deprecated
public class BuyingSaleAdapter extends BaseQuickAdapter<BuyingSale, BaseViewHolder> {
    public BuyingSaleAdapter(int layoutResId, @Nullable List<BuyingSale> data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Without payloads the two-argument bind runs the library's normal path, which ends in
        // convert; any payload, whatever it holds, triggers the same redraw of bar and texts.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateView(holder, getItem(position), holder.getView(R.id.rl_container_scale));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyingSale item) {
        updateView(helper, item, helper.getView(R.id.rl_container_scale));
    }

    private void updateView(BaseViewHolder helper, BuyingSale item, RelativeLayout layout) {
        // Rows are recycled, so the bar added by an earlier bind is removed first; without this
        // each bind would stack another bar in the container.
        layout.removeAllViews();
        View view = new View(ApplicationLoader.applicationContext);
        // The bar's width is the item's scale passed through AndroidUtilities.dp, while its height
        // fills the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AndroidUtilities.dp(item.getScale()), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(item.isType() ? R.color.scale_bg_buying2 : R.color.scale_bg_sale2);
        layout.addView(view);

        // The price id comes from the klinelib R class while the others come from the app's R, so
        // the row layout must contain both.
        helper.setText(com.guoziwei.klinelib.R.id.tv_price, String.valueOf(item.getPrice()))
                .setTextColor(com.guoziwei.klinelib.R.id.tv_price, item.isType() ? ContextCompat.getColor(ApplicationLoader.applicationContext, R.color.scale_bg_buying) : ContextCompat.getColor(ApplicationLoader.applicationContext, R.color.scale_bg_sale))
                .setText(R.id.tv_quantity, String.valueOf(item.getQuantity()))
                .setTextColor(R.id.tv_quantity, item.isType() ? ContextCompat.getColor(ApplicationLoader.applicationContext, R.color.scale_bg_buying) : ContextCompat.getColor(ApplicationLoader.applicationContext, R.color.scale_bg_sale));
    }
}
