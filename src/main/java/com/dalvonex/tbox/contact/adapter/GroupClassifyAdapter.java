/*
 * Lists the groups of one recommendation category. Each bind looks the group up in the
 * MessagesController chat cache by id: a cached chat gives its real avatar, otherwise a
 * placeholder from the info is shown and a server search starts whose callback refreshes the row,
 * so the next bind finds the chat and takes the first branch. After the search, rows are found
 * again by object identity; findItem finds them by id.
 */
package com.dalvonex.tbox.contact.adapter;

import com.dalvonex.tbox.contact.api.entity.GroupRecommendInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class GroupClassifyAdapter extends BaseQuickAdapter<GroupRecommendInfo, BaseViewHolder> {

    public GroupClassifyAdapter() {
        super(R.layout.grade_group_list_item_classify);
    }

    /**
     * Uses the chat if MessagesController already has it. Otherwise it draws a placeholder from
     * the recommendation info and queries the server, and that query rebinds the row once the chat
     * arrives.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupRecommendInfo info) {
        baseViewHolder.setText(R.id.tvName, info.getGroup_title());
        // The badge shows only when vip is exactly 1.
        baseViewHolder.setVisible(R.id.ivVip, info.getVip() == 1);
        // Cache lookup by the recommendation's id; the same id is passed to the search below and
        // compared in findItem.
        TLRPC.Chat chat = MessagesController.getInstance().getChat(info.getId());
        if (chat != null) {
            setChat(baseViewHolder, chat);
        } else {
            setInfo(baseViewHolder, info);
            // The placeholder goes in first, so a recycled view does not keep the previous row's
            // avatar while the search runs.
            getGroupInfo(info);

        }
    }

    private int findGroupInfoIndex(GroupRecommendInfo info) {
        // GroupRecommendInfo defines no equals of its own, so indexOf finds the very object that
        // was bound, not another row with the same id.
        return mData.indexOf(info);
    }

    /**
     * Each bind of a row whose chat is still missing creates a new helper and sends another query.
     */
    private void getGroupInfo(GroupRecommendInfo info) {
        SearchAdapterHelper searchAdapterHelper = new SearchAdapterHelper();
        searchAdapterHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataSetChanged() {
                // Runs when the search reports new data; the row is refreshed only if that data
                // put this group's chat into the cache.
                TLRPC.Chat chat = MessagesController.getInstance().getChat(info.getId());
                if (chat != null) {
                    // Looks the position up again because the list may have changed while the
                    // query ran; -1 means the item is gone, so nothing is refreshed.
                    int index = findGroupInfoIndex(info);
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }
            }

            @Override
            public void onSetHashtags(ArrayList<SearchAdapterHelper.HashtagObject> arrayList, HashMap<String, SearchAdapterHelper.HashtagObject> hashMap) {
            }
        });
        // The search is by the group's public name, with its id passed as well.
        searchAdapterHelper.queryServerSearch(info.getGroup_name(), true, true, true, true, info.getId(), false);
    }

    private void setChat(BaseViewHolder baseViewHolder, TLRPC.Chat chat) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(chat);
        TLRPC.FileLocation fileLocation = null;
        // A chat without a photo passes a null location, leaving the avatar drawable as the only
        // image source.
        if (chat != null && chat.photo != null) {
            fileLocation = chat.photo.photo_small;
        }
        BackupImageView backupImageView = baseViewHolder.getView(R.id.iv_group_image);
        backupImageView.setImage(fileLocation, "50_50", avatarDrawable);
    }

    private void setInfo(BaseViewHolder baseViewHolder, GroupRecommendInfo info) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(info.getId(), info.getGroup_title(), null, false);
        BackupImageView backupImageView = baseViewHolder.getView(R.id.iv_group_image);
        // With an empty path the row relies on the avatar drawn from the id and title.
        backupImageView.setImage("", "50_50", avatarDrawable);
    }

    /**
     * Matches on the raw id and returns -1 when no row has it.
     */
    public int findItem(int dialogId) {
        for (int i = 0; i < mData.size(); i++) {
            GroupRecommendInfo item = mData.get(i);
            if (item.getId() == dialogId) {
                return i;
            }
        }
        return -1;
    }
}
