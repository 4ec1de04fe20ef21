/*
 * Binds the coin list to rows that show an icon, a short name and a checkbox. The user's toggles
 * are stored in a SparseBooleanArray keyed by position. isChecked lays those toggles over each
 * coin's stored isAddToWallet flag. The adapter never writes to CoinData; AddAssetsActivity does
 * that on confirm.
 */
package com.dalvonex.tbox.wallet;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvonex.wallet.CoinData;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;

public class AddAssetsAdapter extends RecyclerView.Adapter<AddAssetsAdapter.ViewHolder>
{
    /**
     * The list is shared, not copied. Positions stored in checked match rows only while this list
     * keeps its order and size.
     */
    private List<CoinData> coinDataList;
    /** The toggles by position, kept while their rows are off screen; untouched rows keep isAddToWallet. */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public AddAssetsAdapter(List<CoinData> coinDataList)
    {
        this.coinDataList = coinDataList;
    }

    @Override
    public int getItemCount()
    {
        return coinDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_assets_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        CoinData coinData = coinDataList.get(position);
        Glide.with(holder.iv_coin_image.getContext())
                .load(coinData.getIconRes())
                .dontAnimate()
                .into(holder.iv_coin_image);
        holder.tv_coin_name.setText(coinData.getShortName());
        // The checkbox starts from isAddToWallet, or from the row's toggle; AddAssetsActivity reads
        // them through isChecked(position) on confirm.
        holder.check_box.setChecked(isChecked(position));

        // The checkbox ignores taps of its own. The whole row is the touch target and toggles the
        // box through performClick.
        holder.check_box.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // performClick still toggles the box even though it is not clickable. The new
                // state is then stored under the holder's current adapter position.
                holder.check_box.performClick();
                checked.put(holder.getAdapterPosition(), holder.check_box.isChecked());
            }
        });
    }

    public boolean isChecked(int position)
    {
        // A coin with isAddToWallet true and no toggle reads true. After one tap on its row,
        // checked holds false for that position, and it reads false.
        return checked.get(position, coinDataList.get(position).isAddToWallet());
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView iv_coin_image;
        private TextView tv_coin_name;
        private CheckBox check_box;

        public boolean isChecked()
        {
            return  check_box.isChecked();
        }

        public ViewHolder(View itemView)
        {
            super(itemView);
            iv_coin_image = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.iv_coin_image);
            tv_coin_name = itemView.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_name);
            check_box = itemView.findViewById(R.id.ck_select);
        }
    }
}
