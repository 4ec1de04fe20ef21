/*
 * Shows the wallet's coins in the asset row layout, one row per CoinData in the list given to the
 * constructor. The list is shared, not copied. Callers change the data in place, then call
 * updateCoinData with a coin's short name to rebind only the matching rows. Each bind reads the
 * icon, name, price, combined balance and value straight from CoinData.
 */
package com.dalvonex.tbox.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.wallet.CoinData;
import com.bumptech.glide.Glide;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<CoinData> coinDataList;

    public WalletAdapter(List<CoinData> coinDataList)
    {
        this.coinDataList = coinDataList;
    }

    @Override
    public int getItemCount()
    {
        return coinDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses this one layout and holder type, so the instanceof check in
        // onBindViewHolder passes for every holder made here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_assets_item, parent, false);
        return new AssetsItemViewHolder(view);
    }

    /**
     * Refreshes every row whose short name equals coinName, ignoring case. Duplicate names all refresh,
     * and no match does nothing.
     */
    public void updateCoinData(String coinName)
    {
        for (int i = 0; i < coinDataList.size(); i++)
        {
            // Each entry's short name is the receiver, so it must be non-null. A null coinName
            // simply matches nothing.
            if (coinDataList.get(i).getShortName().equalsIgnoreCase(coinName))
            {
                // notifyItemChanged rebinds only that position, so other rows keep their current
                // views.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof AssetsItemViewHolder)
        {
            CoinData coinData = coinDataList.get(position);
            AssetsItemViewHolder assetsItemViewHolder = (AssetsItemViewHolder) holder;
            Glide.with(assetsItemViewHolder.iv_coin_image.getContext())
                    .load(coinData.getIconRes())
                    .dontAnimate()
                    .into(assetsItemViewHolder.iv_coin_image);
            assetsItemViewHolder.tv_coin_name.setText(coinData.getShortName());
            assetsItemViewHolder.tv_coin_price_cny.setText("\uffe5 " + coinData.getPrice());
            // The amount shown is the local balance plus the server-side balance: 1.5 and 0.5 show
            // 2.0.
            assetsItemViewHolder.tv_balance_num.setText(String.valueOf(coinData.getBalance() + coinData.getBalance_on_server()));
            // The value text is the stored getPriceInCurrency result, not recomputed here from the
            // summed balance.
            assetsItemViewHolder.tv_balance_cny.setText("\u2248\uffe5 " + coinData.getPriceInCurrency());
        }
    }

    class AssetsItemViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iv_coin_image;
        private TextView tv_coin_name;
        private TextView tv_coin_price_cny;
        private TextView tv_balance_num;
        private TextView tv_balance_cny;

        public AssetsItemViewHolder(View itemView)
        {
            super(itemView);
            iv_coin_image = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.iv_coin_image);
            tv_coin_name = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_name);
            tv_coin_price_cny = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_price_cny);
            tv_balance_num = itemView.findViewById(R.id.tv_balance_num);
            tv_balance_cny = itemView.findViewById(R.id.tv_balance_cny);
        }
    }
}
