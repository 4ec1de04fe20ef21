/*
 * Binds each history record into a red_packet_history_item row. onBindViewHolder picks between the
 * sent and the received form by mRecordType, which the constructor sets once. The adapter keeps
 * the list it is given as is. Each branch sets the visibility of both the type icon and the grab
 * count, because a reused holder carries whatever the previous row left there.
 */
package com.dalvonex.tbox.redpacket.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.redpacket.activity.RedPacketHistoryActivity;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketGrabHistoryItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;

/**
 * With mRecordType TYPE_SEND, a row shows the packet's kind, amount and grab progress. Any other mRecordType shows the
 * sponsor name and a kind icon instead.
 */
public class GrabRedPacketHistoryAdapter extends RecyclerView.Adapter<GrabRedPacketHistoryAdapter.ViewHolder> {

    private List<RedPacketGrabHistoryItem> mRedPacketGrabHistoryItems;
    /**
     * The TYPE_SEND default is replaced by the constructor argument in every instance.
     */
    int mRecordType = RedPacketHistoryActivity.TYPE_SEND;

    public GrabRedPacketHistoryAdapter(List<RedPacketGrabHistoryItem> list, int recordType) {
        mRedPacketGrabHistoryItems = list;
        mRecordType = recordType;
    }

    @Override
    public int getItemCount() {
        return mRedPacketGrabHistoryItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.red_packet_history_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedPacketGrabHistoryItem item = mRedPacketGrabHistoryItems.get(position);
        if (mRecordType == RedPacketHistoryActivity.TYPE_SEND) {
            holder.iv_type.setVisibility(View.INVISIBLE);
            // A rob type of "random" picks the random label; any other value falls to the normal
            // label.
            holder.tv_user_name.setText(item.getRobType().equals("random") ? holder.tv_user_name.getContext().getString(R.string.randomRedPacket) : holder.tv_user_name.getContext().getString(R.string.normalRedPacket));
            // The pattern has no year and uses the default locale and time zone. initTime is read
            // as epoch milliseconds, so a record from 1 March at 14:05 local time shows "03-01
            // 14:05". A new formatter is built on every bind.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            Date date = new Date(item.getInitTime());
            String dateTxt = sdf.format(date);
            holder.tv_grab_time.setText(dateTxt);
            // Sent rows show getBitcoinNum, while received rows below show getBitcoinCount.
            holder.tv_coin_num.setText(item.getBitcoinNum() + " " + item.getBitcoinName());
            holder.tv_grab_num.setVisibility(View.VISIBLE);
            // The grab-count format gets two integers, person_time and robberTotal, so 3 of 10
            // grabbed fills it with 3 and 10.
            if (item.getLeftCount() != null) {
                String titleHint = holder.tv_grab_num.getContext().getString(R.string.redPacketGrabNum);
                int grabNum = item.getLeftCount().getPerson_time();
                int totalNum = item.getRobberTotal();
                holder.tv_grab_num.setText(String.format(titleHint, grabNum, totalNum));

            } else {
                // Cleared, not left alone, so a reused holder doesn't show another record's count.
                holder.tv_grab_num.setText("");
            }
        } else {
            holder.iv_type.setVisibility(View.VISIBLE);
            holder.iv_type.setImageResource(item.getRobType().equals("random") ? R.drawable.icon_red_packet_random : R.drawable.icon_red_packet_normal);
            String fullName = item.getSponsorName();
            if (TextUtils.isEmpty(fullName)) {
                // Falls back to the action user when the sponsor name is null or empty.
                fullName = item.getActionUser();
            }
            holder.tv_user_name.setText(fullName);

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            Date date = new Date(item.getInitTime());
            String dateTxt = sdf.format(date);

            holder.tv_grab_time.setText(dateTxt);
            holder.tv_coin_num.setText(item.getBitcoinCount() + " " + item.getBitcoinName());
            // INVISIBLE hides the count but keeps its space in the row.
            holder.tv_grab_num.setVisibility(View.INVISIBLE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_type;
        private TextView tv_user_name;
        private TextView tv_grab_time;
        private TextView tv_coin_num;
        private TextView tv_grab_num;


        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_type = itemView.findViewById(R.id.iv_type);
            this.tv_user_name = itemView.findViewById(R.id.tv_user_name);
            this.tv_grab_time = itemView.findViewById(R.id.tv_time);
            this.tv_coin_num = itemView.findViewById(R.id.tv_num);
            this.tv_grab_num = itemView.findViewById(R.id.tv_grab_num);
        }
    }
}
