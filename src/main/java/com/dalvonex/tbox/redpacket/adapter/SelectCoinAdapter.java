/*
 * Lists wallet coins with an icon, short name and available balance, ticking the checkbox of the
 * coin that equals mSelectCoin. The selection is set at construction and nothing here changes it.
 * Showing a new choice needs mSelectCoin replaced from within the package, followed by a refresh.
 */
package com.dalvonex.tbox.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.wallet.CoinData;
import com.bumptech.glide.Glide;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;

public class SelectCoinAdapter extends RecyclerView.Adapter<SelectCoinAdapter.ViewHolder> {

    private List<CoinData> coinDataList;
    CoinData mSelectCoin;

    public SelectCoinAdapter(List<CoinData> list, CoinData selectCoin) {
        coinDataList = list;
        mSelectCoin = selectCoin;
    }

    @Override
    public int getItemCount() {
        return coinDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_assets_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CoinData coinData = coinDataList.get(position);

        // dontAnimate drops Glide's fade-in, so icons in reused rows appear at once.
        Glide.with(holder.iv_coin_image.getContext()).load(coinData.getIconRes()).dontAnimate().into(holder.iv_coin_image);

        holder.tv_coin_name.setText(coinData.getShortName());
        // Whether a row is checked comes from CoinData's equals, not from its position in the
        // list.
        holder.check_box.setChecked(mSelectCoin.equals(coinData));
        // A non-clickable checkbox only shows the state and doesn't toggle itself when tapped.
        holder.check_box.setClickable(false);

        holder.tv_balance.setVisibility(View.VISIBLE);
        // The available amount sums local and server balance, so 1.5 and 0.25 give "1.75", which
        // is appended right after the label with no separator.
        String balance = String.valueOf(coinData.getBalance() + coinData.getBalance_on_server());
        String label = holder.tv_balance.getContext().getString(R.string.availableCoin);
        holder.tv_balance.setText(label+balance);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_coin_image;
        private TextView tv_coin_name;
        private TextView tv_balance;
        private CheckBox check_box;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_coin_image = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.iv_coin_image);
            this.tv_coin_name = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_name);
            this.tv_balance = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_balance);
            this.check_box = itemView.findViewById(R.id.ck_select);
        }
    }
}
