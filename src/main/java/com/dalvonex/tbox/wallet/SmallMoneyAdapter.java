/*
 * Shows one row per server balance, reusing the wallet asset row layout. Each bind looks up the
 * coin's CoinData in WalletManager by name, to get the icon, the unit price and the estimated
 * value. The balance list is kept as given. getItem exposes it to SmallMoneyActivity's click
 * handler, which makes the same name lookup.
 */
package com.dalvonex.tbox.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.wallet.CoinData;
import com.bumptech.glide.Glide;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;

/**
 * 小金额转换资产适配器
 */

public class SmallMoneyAdapter extends RecyclerView.Adapter<SmallMoneyAdapter.ViewHolder>
{
    private List<GetBalanceResult.Balance> mBalanceList;

    public SmallMoneyAdapter(List<GetBalanceResult.Balance> balanceList)
    {
        this.mBalanceList = balanceList;
    }

    @Override
    public int getItemCount()
    {
        return mBalanceList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_assets_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Rows are matched to CoinData by name for the icon and unit price. If there is no match,
        // the row shows the balance's name and amount with no icon or price.
        GetBalanceResult.Balance balance = mBalanceList.get(position);
        // The lookup runs on every bind, so price changes in WalletManager show on the next
        // rebind.
        CoinData coinData = WalletManager.get().getCoinDataByName(balance.getBitcoinName());
        if (coinData != null)
        {
            Glide.with(holder.iv_coin_image.getContext())
                    .load(coinData.getIconRes())
                    .dontAnimate()
                    .into(holder.iv_coin_image);
            holder.tv_coin_name.setText(balance.getBitcoinName());
            // The unit price is appended to a fixed prefix in Java's default number text.
            holder.tv_coin_price_cny.setText("\uffe5 " + coinData.getPrice());
            holder.tv_balance_num.setText(String.valueOf(balance.getBitcoinNum()));
            // The value is the balance amount times the unit price, computed at bind time. A
            // balance of 2 at a price of 3.5 shows 7.0 after the prefix.
            holder.tv_balance_cny.setText("\u2248\uffe5 " + balance.getBitcoinNum() * coinData.getPrice());
        }
        else
        {
            // Clearing cancels any icon load still pending for this recycled view, so a previous
            // row's icon cannot arrive after the image is emptied.
            Glide.clear(holder.iv_coin_image);
            holder.iv_coin_image.setImageDrawable(null);
            holder.tv_coin_name.setText(balance.getBitcoinName());
            holder.tv_coin_price_cny.setText("");
            holder.tv_balance_num.setText(String.valueOf(balance.getBitcoinNum()));
            holder.tv_balance_cny.setText("");
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iv_coin_image;
        private TextView tv_coin_name;
        private TextView tv_coin_price_cny;
        private TextView tv_balance_num;
        private TextView tv_balance_cny;

        public ViewHolder(View itemView)
        {
            super(itemView);
            iv_coin_image = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.iv_coin_image);
            tv_coin_name = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_name);
            tv_coin_price_cny = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_price_cny);
            tv_balance_num = itemView.findViewById(R.id.tv_balance_num);
            tv_balance_cny = itemView.findViewById(R.id.tv_balance_cny);
        }
    }

    /**
     * Direct access by position into the held list, with only the list's own bounds check.
     */
    public GetBalanceResult.Balance getItem(int position)
    {
        return mBalanceList.get(position);
    }
}
