/*
 * Fills each transaction-record row from a CoinHistory item through BaseQuickAdapter's convert
 * callback. The row layout is passed to the super constructor.
 */
package com.dalvonex.tbox.wallet;

import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.telegram.messenger.R;

public class CoinHistoryAdapter extends BaseQuickAdapter<CoinHistoryResult.CoinHistory, BaseViewHolder> {
    public CoinHistoryAdapter() {
        super(R.layout.coin_transaction_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinHistoryResult.CoinHistory item) {
        helper.setText(R.id.tvDesc1, item.getInfoText());
        // A propertytype above 0 gives a plus sign; 0 or below gives a minus. The quantity always
        // has eight decimals, so 0.5 with type 1 shows +0.50000000.
        helper.setText(R.id.tvNum,(item.getPropertytype() > 0 ? "+":"-") + String.format("%.8f", item.getQuantity()));
        // createtime is treated as milliseconds since the epoch. It is shown as month-day
        // hour:minute in the device's default time zone and locale.
        String date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(item.getCreatetime()));

        helper.setText(R.id.tvTime, date);
        helper.setText(R.id.tvDesc2, item.getMessage());
    }
}
