/*
 * Fills one list row per GroupMsgInfo: avatar, group title, send time, unread badge, and a
 * "sender：message" line whose sender part is coloured. convert binds the avatar first, then calls
 * getGroupInfo. If the chat is not yet known to MessagesController, getGroupInfo starts a server
 * search. When that search returns, the row is rebound through notifyItemChanged, which runs
 * convert again. The early return in getGroupInfo, taken once the chat is known, is what stops
 * this cycle.
 */
package com.dalvonex.tbox.guide.adapter;

import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.guide.api.entity.GroupMsgInfo;
import com.dalvonex.tbox.util.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class SimulationGroupAdapter extends BaseQuickAdapter<GroupMsgInfo, BaseViewHolder> {

    /**
     * Passes the row layout and the initial list straight to BaseQuickAdapter, which owns mData
     * and calls convert for each visible row.
     */
    public SimulationGroupAdapter(int layoutResId, @Nullable List<GroupMsgInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GroupMsgInfo item) {
        setInfo(helper, item);
        // Runs on every bind, so a row whose chat is still unknown starts a new search each time
        // it is bound.
        getGroupInfo(item);
        TextView tvGroupName = helper.getView(R.id.tv_group_name);
        TextView tvMsgContent = helper.getView(R.id.tv_user_chat);
        TextView tvTime = helper.getView(R.id.tv_send_time);
        TextView tvUnread = helper.getView(R.id.tv_unread_count);
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so rows with and
        // without unread counts line up the same way.
        tvUnread.setVisibility(item.getUnread_count() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (item.getUnread_count() > 0) {
            tvUnread.setText(String.valueOf(item.getUnread_count()));
        }
        tvGroupName.setText(item.getTitle());
        tvTime.setText(DateUtils.getHHmmTimeZoneStr(item.getDate()));

        String name;
        // A non-empty username wins over the display name, so the coloured prefix shows the
        // username when one exists.
        if (TextUtils.isEmpty(item.getUsername())) {
            name = item.getName();
        } else {
            name = item.getUsername();
        }
        // Uses a full-width colon; for name "Ann" and message "hi" this gives "Ann：hi".
        String formatMsg = String.format(Locale.getDefault(), "%s：%s", name, item.getMessage());
        SpannableString strMsg = new SpannableString(formatMsg);
        // The span runs from 0 to name.length() + 1, covering the name plus the one-character
        // colon; for "Ann：hi" that is characters 0 to 4, so "Ann：" is blue. The name must be
        // non-null here because its length is read.
        strMsg.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blueText)), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvMsgContent.setText(strMsg);
    }


    /**
     * Asks the server about a group's channel so it becomes known locally, then refreshes that
     * group's row once the result arrives.
     */
    private void getGroupInfo(GroupMsgInfo groupInfo) {
        // A chat known locally needs no search; its reply would rebind the row and search again.
        if (MessagesController.getInstance().getChat(groupInfo.getChannel_id()) != null) {
            return;
        }
        // A fresh helper and delegate are created per call; the delegate captures groupInfo so the
        // reply is matched to this row.
        SearchAdapterHelper searchAdapterHelper = new SearchAdapterHelper();
        searchAdapterHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            public void onDataSetChanged() {
                // Only rebinds if the search actually made the chat known; otherwise the row stays
                // as it is and no further search is triggered from here.
                if (MessagesController.getInstance().getChat(groupInfo.getChannel_id()) != null) {
                    int index = mData.indexOf(groupInfo);
                    // indexOf returns -1 when the item has left mData since the search started,
                    // and then no row is refreshed.
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }
            }

            public void onSetHashtags(ArrayList<SearchAdapterHelper.HashtagObject> arrayList, HashMap<String, SearchAdapterHelper.HashtagObject> hashMap) {
            }
        });
        // The channel name is the search text, and the channel id is passed along with it.
        searchAdapterHelper.queryServerSearch(groupInfo.getChannel_name(), true, true, true, true, groupInfo.getChannel_id(), false);
    }

    private void setInfo(BaseViewHolder helper, GroupMsgInfo item) {
        try {
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            // Falls back to the channel id as a string when the item has no photo, so setImage
            // always receives a non-empty key.
            String photo = String.valueOf(item.getChannel_id());
            if (!TextUtils.isEmpty(item.getPhoto())) {
                photo = item.getPhoto();
            }
            avatarDrawable.setInfo(item.getChannel_id(), item.getTitle(), null, false);
            BackupImageView avatarImage = helper.getView(R.id.tv_group_avatar);
            avatarImage.setImage(photo, "50_50", avatarDrawable);
        } catch (Exception e) {
        }
    }

}
