/*
 * Binds GroupInfo rows with a checkbox, an avatar and a VIP marker, using the chat cached in
 * MessagesController when there is one. When the chat is not cached, the row gets a placeholder
 * avatar and a server search starts. When that search reports new data and the chat is now cached,
 * the row is found by id and rebound, and this time it takes the cached path. A delegate owns the
 * selection state, while binding writes each item's isIn flag, which isAllSelected later reads.
 */
package com.dalvonex.tbox.contact.adapter;

import com.dalvonex.tbox.contact.api.entity.GroupInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class TagGroupListAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {

    public interface TagGroupListAdapterDelegate {
        boolean isSelected(GroupInfo item);
    }

    TagGroupListAdapterDelegate mTagGroupListAdapterDelegate;

    public TagGroupListAdapter(TagGroupListAdapterDelegate tagGroupListAdapterDelegate) {
        super(R.layout.tag_group_list_item);
        mTagGroupListAdapterDelegate = tagGroupListAdapterDelegate;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        helper.setText(R.id.tvName, item.group_title);
        TLRPC.Chat chat = MessagesController.getInstance().getChat(item.id);
        // This checked state stays only when the chat is not cached, because the cached branch
        // below sets it again.
        helper.setChecked(R.id.ck_select, mTagGroupListAdapterDelegate.isSelected(item));
        helper.setGone(R.id.ivVip, MessagesController.getInstance().isGroupVip(item.id));
        if (chat != null) {
            setChat(helper, chat);
            // isIn is refreshed only while a cached chat is bound, so isAllSelected sees the value
            // from that item's latest cached bind.
            item.isIn = !ChatObject.isNotInChat(chat);
            // A group the user is already in shows as checked, and its checkbox is disabled so it
            // cannot be unchecked.
            helper.setChecked(R.id.ck_select, mTagGroupListAdapterDelegate.isSelected(item) || item.isIn);
            helper.getView(R.id.ck_select).setEnabled(!item.isIn);
        } else {
            setInfo(helper, item);
            getGroupInfo(item);
        }
    }

    /**
     * Each call creates a new search helper. Its callback ignores hashtags and refreshes this one
     * item only once the chat is in the cache.
     */
    private void getGroupInfo(GroupInfo groupInfo) {
        SearchAdapterHelper helper = new SearchAdapterHelper();
        helper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataSetChanged() {
                TLRPC.Chat chat = MessagesController.getInstance().getChat(groupInfo.id);
                if (chat != null) {
                    // The position is looked up again because the list may have changed since the
                    // query began; -1 means the item is no longer present.
                    int i = findItem(groupInfo.id);
                    if (i != -1) {
                        notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onSetHashtags(ArrayList<SearchAdapterHelper.HashtagObject> arrayList, HashMap<String, SearchAdapterHelper.HashtagObject> hashMap) {
            }
        });
        helper.queryServerSearch(groupInfo.group_name, true, true, true, true, groupInfo.id, false);
    }

    private void setChat(BaseViewHolder helper, TLRPC.Chat chat) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(chat);
        TLRPC.FileLocation photo = null;
        if (chat != null && chat.photo != null) {
            photo = chat.photo.photo_small;
        }
        BackupImageView backupImageView = helper.getView(R.id.iv_group_image);
        backupImageView.setImage(photo, "40_40", avatarDrawable);
    }

    private void setInfo(BaseViewHolder helper, GroupInfo groupInfo) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(groupInfo.id, groupInfo.group_title, null, false);
        BackupImageView backupImageView = helper.getView(R.id.iv_group_image);
        backupImageView.setImage("", "40_40", avatarDrawable);
    }

    /**
     * Returns true when every item is either already joined or selected. An empty list also
     * returns true.
     */
    public boolean isAllSelected() {
        for (GroupInfo group : mData) {
            if (!group.isIn && !mTagGroupListAdapterDelegate.isSelected(group)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search that returns the first position whose id matches, or -1 when none does.
     */
    public int findItem(int groupId) {
        for (int i = 0; i < mData.size(); i++) {
            GroupInfo item = mData.get(i);
            if (item.id == groupId) {
                return i;
            }
        }
        return -1;
    }
}
