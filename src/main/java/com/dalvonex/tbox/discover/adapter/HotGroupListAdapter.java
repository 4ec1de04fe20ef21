/*
 * Renders each GroupInfo as a list row with its title, a VIP badge and an avatar. If the messenger
 * cache already holds the chat, the avatar comes from the chat's small photo. Otherwise a
 * placeholder avatar is drawn from the group's id and title, and a server search by group_name is
 * started. When that search reports back, its delegate finds the row by id through findItem and
 * calls notifyItemChanged, so convert runs again and finds the chat cached.
 */
package com.dalvonex.tbox.discover.adapter;

import com.dalvonex.tbox.contact.api.entity.GroupInfo;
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

public class HotGroupListAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {

    public HotGroupListAdapter() {
        super(R.layout.hot_group_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        helper.setText(R.id.tvName, item.group_title);
        TLRPC.Chat chat = MessagesController.getInstance().getChat(item.id);
        // setGone shows the badge when isGroupVip is true and removes it from the layout
        // otherwise, and it is re-read on every bind.
        helper.setGone(R.id.ivVip, MessagesController.getInstance().isGroupVip(item.id));
        if (chat != null) {
            setChat(helper, chat);
        } else {
            setInfo(helper, item);
            // Every bind of a row whose chat is not cached starts its own request, so rebinding
            // such a row before the chat arrives issues another search.
            getGroupInfo(item);
        }
    }

    /**
     * A fresh SearchAdapterHelper is created per call, and its delegate only refreshes the row
     * once the chat is actually present in MessagesController.
     */
    private void getGroupInfo(final GroupInfo groupInfo) {
        SearchAdapterHelper searchAdapterHelper = new SearchAdapterHelper();
        searchAdapterHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataSetChanged() {
                TLRPC.Chat chat = MessagesController.getInstance().getChat(groupInfo.id);
                if (chat != null) {
                    // The position is looked up again by id because the list may have been
                    // replaced or extended since the request began; -1 means the group is no
                    // longer shown.
                    int index = findItem(groupInfo.id);
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }
            }

            @Override
            public void onSetHashtags(ArrayList<SearchAdapterHelper.HashtagObject> arrayList, HashMap<String, SearchAdapterHelper.HashtagObject> hashMap) {

            }
        });
        // The search uses group_name, the same handle the fragment turns into a resolve link,
        // rather than the display title.
        searchAdapterHelper.queryServerSearch(groupInfo.group_name, true,true, true, true, groupInfo.id, false);
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1; for ids [5, 9, 9] and
     * chatId 9 it returns 1. The fragment also uses it to refresh rows on VIP updates.
     */
    public int findItem(int chatId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).id == chatId) {
                return i;
            }
        }
        return -1;
    }

    private void setChat(BaseViewHolder helper, TLRPC.Chat chat) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(chat);
        TLRPC.FileLocation avatar = null;
        // A chat without a photo leaves avatar null, so only the generated AvatarDrawable is
        // shown.
        if (chat != null && chat.photo != null) {
            avatar = chat.photo.photo_small;
        }
        BackupImageView ivIcon = helper.getView(R.id.iv_group_image);
        ivIcon.setImage(avatar, "40_40", avatarDrawable);
    }

    private void setInfo(BaseViewHolder helper, GroupInfo groupInfo) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        // No chat object exists yet, so the drawable is built from the id and title alone.
        avatarDrawable.setInfo(groupInfo.id, groupInfo.group_title, null, false);
        BackupImageView ivIcon = helper.getView(R.id.iv_group_image);
        ivIcon.setImage("", "40_40", avatarDrawable);
    }

}
