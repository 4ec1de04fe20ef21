/*
 * Feeds an AdapterView with SymbolInfo tags, inflating tag_coin_hot rows and showing each base
 * currency uppercased. The adapter holds the list it was given rather than a copy, so
 * clearAndAddAll changes the caller's list too.
 */
package com.dalvonex.tbox.market.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;

import java.util.List;

import org.telegram.messenger.R;

public class HistoryCoinAdapter extends BaseAdapter {
    private List<SymbolInfo> mTags;

    public HistoryCoinAdapter(List<SymbolInfo> list) {
        mTags = list;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public SymbolInfo getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null){
            convertView = View.inflate(parent.getContext(),R.layout.tag_coin_hot,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        SymbolInfo bean = mTags.get(position);
        holder.mTvCoinType.setText(bean.base_currency.toUpperCase());
        return convertView;
    }

    /**
     * Passing the adapter's own list would clear it before copying, leaving it empty.
     */
    public void clearAndAddAll(List<SymbolInfo> list){
        mTags.clear();
        mTags.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item across data changes.
        return position;
    }

    private class ViewHolder {
        public TextView mTvCoinType;
        public ViewHolder(View view){
            mTvCoinType = (TextView) view.findViewById(R.id.tv_coin_type);
        }

    }
}
