/*
 * Binds GroupInfo rows as GroupClassifyAdapter binds its own: a cached chat gives the real avatar,
 * otherwise a placeholder from id and title is drawn and a server search by group_name starts,
 * whose callback redraws the row once the chat is cached. The VIP mark here comes from
 * MessagesController.isGroupVip, not from a field of the row. findItem locates a row by id, the
 * search callback by equals.
 */
package com.dalvonex.tbox.contact.adapter;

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

/**
 * Lists recommended groups, drawing each row from the cached chat when there is one and from the
 * GroupInfo fields otherwise.
 */
public class RecommendGroupAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {
    public RecommendGroupAdapter() {
        super(R.layout.grade_group_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        // Rows are recycled, so every view is set on each bind, not only when a value is present.
        helper.setText(R.id.tvName, item.group_title);
        // With this library, true shows the VIP icon and false hides it as GONE.
        helper.setGone(R.id.ivVip, MessagesController.getInstance().isGroupVip(item.id));
        // Chat cache lookup by group id; the same id is passed to the search and compared in
        // findItem.
        TLRPC.Chat chat = MessagesController.getInstance().getChat(item.id);
        if (chat != null) {
            setChat(helper, chat);
        } else {
            // Placeholder first, so a recycled view does not show another group's avatar while the
            // search runs.
            setInfo(helper, item);
            getGroupInfo(item);
        }
    }


    /**
     * Matches by equals(), not by id like findItem(). Returns -1 once the item has left the list.
     */
    private int findGroupInfoIndex(GroupInfo groupInfo) {
        return mData.indexOf(groupInfo);
    }

    private void getGroupInfo(GroupInfo groupInfo) {
        // A new helper and query per bind of an uncached row; scrolling that row back into view
        // before its chat arrives starts another.
        SearchAdapterHelper helper = new SearchAdapterHelper();
        helper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataSetChanged() {
                // Only a callback that put this group's chat into the cache leads to a redraw, and
                // that redraw takes the cached branch of convert.
                TLRPC.Chat chat = MessagesController.getInstance().getChat(groupInfo.id);
                if (chat != null) {
                    int i = findGroupInfoIndex(groupInfo);
                    // The list may have changed while the search ran. Skip items no longer in it.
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
            // A chat without a photo passes a null location, so the avatar drawable is the only
            // image source.
            photo = chat.photo.photo_small;
        }
        BackupImageView backupImageView = helper.getView(R.id.iv_group_image);
        backupImageView.setImage(photo, "50_50", avatarDrawable);
    }

    private void setInfo(BaseViewHolder helper, GroupInfo groupInfo) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(groupInfo.id, groupInfo.group_title, null, false);
        BackupImageView backupImageView = helper.getView(R.id.iv_group_image);
        // With an empty path, the avatar drawn from id and title is all the row shows until the
        // chat arrives.
        backupImageView.setImage("", "50_50", avatarDrawable);
    }

    /**
     * Linear scan by group id. Returns the first match, or -1 if absent.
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
