/*
 * Binds each GroupListItem's dialog to a row showing an avatar, a name and a VIP badge, resolving
 * the peer from the dialog id through MessagesController. The 64-bit id packs a lower and a high
 * 32-bit part. A nonzero lower part names a user when positive or a chat when negative, and with
 * high part 1 it names a chat by positive id. A zero lower part means the high part is an
 * encrypted chat id, and that chat's user is shown. findItem maps a chat id back to a row position
 * using the same encodings.
 */
package com.dalvonex.tbox.contact.adapter;

import android.widget.TextView;

import com.dalvonex.tbox.contact.entity.GroupListItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class GroupListAdapter extends BaseQuickAdapter<GroupListItem, BaseViewHolder> {

    public GroupListAdapter() {
        super(R.layout.group_list_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupListItem item) {
        // Rows without a dialog are left as the recycled view last showed them.
        TLRPC.TL_dialog dialog = item.dialog;
        if (dialog == null) {
            return;
        }
        BackupImageView backupImageView = baseViewHolder.getView(R.id.iv_group_image);
        TextView textView = baseViewHolder.getView(R.id.tv_group_name);
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        boolean isChat = false;
        boolean isGroupVip = false;

        // The cast keeps the low 32 bits and the shift the high 32, e.g. id -42 gives lower -42
        // and high -1, so chat 42 is looked up.
        int lower_part = (int) dialog.id;
        int high_id = (int) (dialog.id >> 32);
        TLRPC.Chat chat = null;
        TLRPC.User user = null;
        String name = "";
        TLRPC.FileLocation fileLocation = null;
        if (lower_part != 0) {
            if (high_id == 1) {
                chat = MessagesController.getInstance().getChat(lower_part);
            } else {
                if (lower_part > 0) {
                    user = MessagesController.getInstance().getUser(lower_part);
                } else {
                    chat = MessagesController.getInstance().getChat(-lower_part);
                }
            }
            // Set for every nonzero lower part, users included, so the VIP check below also
            // requires a non-null chat.
            isChat = true;
        } else {
            TLRPC.EncryptedChat encryptedChat = MessagesController.getInstance().getEncryptedChat(high_id);
            if (encryptedChat != null) {
                user = MessagesController.getInstance().getUser(encryptedChat.user_id);
            }
        }

        // A user takes precedence over a chat; the self and Telebox users get special avatars and
        // no photo location.
        if (user != null) {
            avatarDrawable.setInfo(user);
            if (UserObject.isUserSelf(user)) {
                avatarDrawable.setSavedMessages(1);
            } else if (UserObject.isTelebox(user)) {
                avatarDrawable.setTeleboxMessages(1);
            } else {
                if (user.photo != null) {
                    fileLocation = user.photo.photo_small;
                }
            }
            name = UserObject.getUserName(user);
        } else if (chat != null) {
            if (chat.photo != null) {
                fileLocation = chat.photo.photo_small;
            }
            avatarDrawable.setInfo(chat);
            name = chat.title;
        }
        backupImageView.setImage(fileLocation, "40_40", avatarDrawable);
        textView.setText(name);
        isGroupVip = isChat && (chat != null && MessagesController.getInstance().isGroupVip(chat.id));
        // setGone shows the VIP badge when the flag is true and hides it otherwise.
        baseViewHolder.setGone(R.id.ivVip, isGroupVip);
    }

    /**
     * Scans the rows in order and returns the first match, or -1 when none matches.
     */
    public int findItem(int id) {
        for (int i = 0; i < getData().size(); i++) {
            GroupListItem item = mData.get(i);
            // Chat ids are stored negated in dialog.id, so chat 42 matches dialog id -42, or with the high part 1.
            if (item.dialog.id == -id || item.dialog.id == ((1L << 32) | id)) {
                return i;
            }
        }
        return -1;
    }

}
