/*
 * Renders one red-packet chat message. setRedPacketMsg takes the text after the last "?" in the
 * message, Base64-decodes it, and splits it at ";" into fields that fill the labels. It then
 * resolves the avatar source through updateCurrentUserAndChat, places the bubble on the left or
 * right by sender, and maps RedPacketManager's status for the packet id to a status text and a
 * normal or gray background. mIsValid records whether that pass finished, and callers read it
 * together with getRedPacketId and getSenderId. onTouchEvent turns a press and release on the
 * avatar into a delegate callback.
 */
package com.dalvonex.tbox.redpacket.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonex.tbox.redpacket.RedPacketManager;
import com.dalvonex.tbox.util.CompatUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class ChatRedPacketCell extends RelativeLayout {
    Context mContext;
    BackupImageView mIvAvatar;
    LinearLayout mPacketView;
    TextView mTvDesc, mTvStatus, mTvFrom;

    String mRedPacketId;
    /**
     * True only after setRedPacketMsg reaches its end; set false on a missing field or any
     * exception.
     */
    public boolean mIsValid;
    /**
     * Message owner's from_id; compared with the client user id to decide whether the packet is
     * the user's own.
     */
    int mSenderId;
    /**
     * Set only by the (Context, boolean) constructor; the other constructors leave it false. It
     * hides the avatar and selects the single-chat status lookup.
     */
    private boolean mIsSingleChat;

    private MessageObject currentMessageObject;
    private ChatRedPacketCellDelegate delegate;
    private TLRPC.User currentUser;
    private TLRPC.Chat currentChat;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP, so the delegate fires only for a tap that starts
     * on the avatar.
     */
    private boolean avatarPressed;


    public interface ChatRedPacketCellDelegate {
        void didPressedUserAvatar(ChatRedPacketCell cell, TLRPC.User user);
    }

    public void setDelegate(ChatRedPacketCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The chained constructor inflates the layout first; the flag is assigned afterwards and must
     * be in place before setRedPacketMsg runs.
     */
    public ChatRedPacketCell(Context context, boolean isSingleChat) {
        this(context, null);
        mIsSingleChat = isSingleChat;
    }


    public String getRedPacketId() {
        return mRedPacketId;
    }

    public ChatRedPacketCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRedPacketCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // attachToRoot is true, so the inflated children become this view's children and the
        // lookups below find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_red_packet_cell_layout,
                this, true);
        mTvDesc = view.findViewById(R.id.tv_desc);
        mTvStatus = view.findViewById(R.id.tv_status);
        mTvFrom = view.findViewById(R.id.tv_from);
        mPacketView = view.findViewById(R.id.ll_packet);
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mIvAvatar.setRoundRadius(AndroidUtilities.dp(21));
    }

    public int getSenderId() {
        return mSenderId;
    }

    /**
     * Same extraction as setRedPacketMsg but without touching views, and decoded with DEFAULT
     * flags. If the decoded text is "id1;x;name;phone;desc", it returns "id1". It returns null for
     * empty text or no "?". A decode failure is not caught here.
     */
    public static String parseRedPacketId(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            int begin = msg.lastIndexOf("?");
            if (begin != -1) {
                String base64Str = msg.substring(begin + 1);
                String originalStr = new String(Base64.decode(base64Str, Base64.DEFAULT));
                String[] dataArr = originalStr.split(";");
                if (dataArr.length > 0) {
                    return dataArr[0];
                }
            }
        }
        return null;
    }

    /**
     * Expected field order: index 0 is the packet id, 2 the sender name, 3 the phone, 4 the
     * description; index 1 is not read. A payload with fewer than five fields throws on indexing,
     * is caught below, and leaves mIsValid false.
     */
    public void setRedPacketMsg(MessageObject messageObject) {

        currentMessageObject = messageObject;
        // Resolved before parsing, so currentUser and currentChat match this message even when
        // parsing returns early.
        updateCurrentUserAndChat();

        try {
            String msg = messageObject.messageText.toString();
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // lastIndexOf makes the payload everything after the final "?", so an earlier "?" in
            // the text does not cut it short.
            int begin = msg.lastIndexOf("?");
            if (begin == -1) {
                return;
            }

            String base64Str = msg.substring(begin + 1);
            String originalStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));


            final String[] dataArr = originalStr.split(";");
            if (dataArr.length > 0) {
                mRedPacketId = dataArr[0];
            }

            if (TextUtils.isEmpty(mRedPacketId)) {
                mIsValid = false;
                return;
            }

            // Set before the field checks, so getSenderId reflects this message even when the
            // payload is rejected.
            mSenderId = messageObject.messageOwner.from_id;

            String senderRealName = dataArr[2];
            if (TextUtils.isEmpty(senderRealName)) {
                mIsValid = false;
                return;
            }
            String senderPhone = dataArr[3];
            if (TextUtils.isEmpty(senderPhone)) {
                mIsValid = false;
                return;
            }

            String desc = dataArr[4];
            if (TextUtils.isEmpty(desc)) {
                mIsValid = false;
                return;
            }

            // The sender name and phone are placed into the fixed template for the source label.
            String source = String.format("来自%s的%s红包", senderRealName, senderPhone);
            mTvFrom.setText(source);
            mTvDesc.setText(desc);

            boolean isSendByMe = false;
            if (mSenderId == UserConfig.getClientUserId()) {
                isSendByMe = true;
            }

            // The avatar appears only for other people's packets in group chats; GONE keeps it
            // from taking space otherwise.
            if (!isSendByMe && !mIsSingleChat) {
                mIvAvatar.setVisibility(View.VISIBLE);
                AvatarDrawable avatarDrawable = new AvatarDrawable();

                TLRPC.MessageFwdHeader fwd_from = messageObject.messageOwner.fwd_from;
                TLRPC.FileLocation photo = null;
                // Source order is the resolved user, then the resolved chat, and otherwise a
                // placeholder keyed by from_id. A null photo leaves only the drawable.
                if (currentUser != null) {
                    if (currentUser.photo != null) {
                        photo = currentUser.photo.photo_small;
                    }
                    avatarDrawable.setInfo(currentUser);
                } else if (currentChat != null) {
                    if (currentChat.photo != null) {
                        photo = currentChat.photo.photo_small;
                    }
                    avatarDrawable.setInfo(currentChat);
                } else {
                    avatarDrawable.setInfo(messageObject.messageOwner.from_id, null, null, false);
                }
                mIvAvatar.setImage(photo, "50_50", avatarDrawable);
            } else {
                mIvAvatar.setVisibility(View.GONE);
            }

            // received packets sit on the left, own packets on the right
            if (!isSendByMe) {
                // Layout params survive rebinding, so the opposite rule is cleared (0 removes it)
                // to stop left and right alignment from both applying. The 54dp left margin leaves
                // room for the avatar.
                RelativeLayout.LayoutParams packetLp = (LayoutParams) mPacketView.getLayoutParams();
                packetLp.addRule(ALIGN_PARENT_LEFT);
                packetLp.addRule(ALIGN_PARENT_RIGHT, 0);
                packetLp.leftMargin = CompatUtils.dp2px(mContext, 54);
                mPacketView.setLayoutParams(packetLp);

                LinearLayout.LayoutParams fromLp = (LinearLayout.LayoutParams) mTvFrom.getLayoutParams();
                fromLp.leftMargin = CompatUtils.dp2px(mContext, 10);
                mTvFrom.setLayoutParams(fromLp);
            } else {
                // Mirror of the branch above: right-aligned with no left margins, since own
                // packets show no avatar.
                RelativeLayout.LayoutParams packetLp = (LayoutParams) mPacketView.getLayoutParams();
                packetLp.addRule(ALIGN_PARENT_RIGHT);
                packetLp.addRule(ALIGN_PARENT_LEFT, 0);
                packetLp.leftMargin = CompatUtils.dp2px(mContext, 0);
                mPacketView.setLayoutParams(packetLp);

                LinearLayout.LayoutParams fromLp = (LinearLayout.LayoutParams) mTvFrom.getLayoutParams();
                fromLp.leftMargin = CompatUtils.dp2px(mContext, 0);
                mTvFrom.setLayoutParams(fromLp);
            }

            boolean isOver = false;
            // Finished states set isOver, which grays the background. For example, GRAB_TIME_OUT
            // shows the timeout text with a gray bubble, while SINGLE_WAITING_GRABING keeps the
            // normal bubble. Any code not listed falls to the default grab prompt.
            final int preStatus = RedPacketManager.get().getRedPacketStatus(mRedPacketId, mIsSingleChat);
            switch (preStatus) {
                case RedPacketManager.GRAB_END_HAS_GRABED:
                case RedPacketManager.NOT_GRAB_END_HAS_GRABED:
                    mTvStatus.setText(R.string.hasGrab);
                    isOver = true;
                    break;
                case RedPacketManager.GRAB_END_NOT_GRAB:
                    mTvStatus.setText(R.string.grabEnd);
                    isOver = true;
                    break;
                case RedPacketManager.SINGLE_WAITING_GRABING:
                    mTvStatus.setText(R.string.wait_friend_grab);
                    break;
                case RedPacketManager.SINGLE_HAS_GRABED:
                    mTvStatus.setText(R.string.friend_has_grabed);
                    isOver = true;
                    break;
                case RedPacketManager.GRAB_TIME_OUT:
                    mTvStatus.setText(R.string.grabTimeout);
                    isOver = true;
                    break;
                default:
                    mTvStatus.setText(R.string.grabRedPacket);
                    break;
            }

            int resId = 0;
            // Side and status together pick one of four backgrounds; for example, an own packet
            // that is over gets the gray right-hand bubble.
            if (isSendByMe) {
                if (isOver) {
                    resId = R.drawable.red_packet_msg_right_bg_gray;
                } else {
                    resId = R.drawable.red_packet_msg_right_bg;
                }
            } else {
                if (isOver) {
                    resId = R.drawable.red_packet_msg_left_bg_gray;
                } else {
                    resId = R.drawable.red_packet_msg_left_bg;
                }
            }
            mPacketView.setBackgroundResource(resId);

            mIsValid = true;
        } catch (Exception e) {
            mIsValid = false;
        }

    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a DOWN outside the avatar means the rest of that gesture is not
        // delivered here. The UP branch therefore only acts after a DOWN that landed on the
        // avatar.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mIvAvatar.getVisibility() == VISIBLE) {
            Rect rect = new Rect(0, 0, mIvAvatar.getWidth(), mIvAvatar.getHeight());
            avatarPressed = rect.contains((int) event.getX(), (int) event.getY());
            return avatarPressed;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect(0, 0, mIvAvatar.getWidth(), mIvAvatar.getHeight());
            boolean releasedInside = rect.contains((int) event.getX(), (int) event.getY());
            // The delegate receives currentUser as resolved for this message; without a delegate
            // the event falls through to the superclass.
            if (avatarPressed && releasedInside) {
                if (delegate != null) {
                    delegate.didPressedUserAvatar(this, currentUser);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Picks the avatar source; the first matching branch wins. Both fields are cleared first, so
     * only the field of the matching branch holds a value. A dialog id equal to the own user id
     * marks the chat with oneself, where forwarded headers decide the source.
     */
    private void updateCurrentUserAndChat() {
        currentUser = null;
        currentChat = null;
        TLRPC.MessageFwdHeader fwd_header = currentMessageObject.messageOwner.fwd_from;
        int clientUserId = UserConfig.getClientUserId();
        // A channel post forwarded into the chat with oneself takes the channel as its source.
        if (fwd_header != null && fwd_header.channel_id != 0 && currentMessageObject.getDialogId() == clientUserId) {
            currentChat = MessagesController.getInstance().getChat(fwd_header.channel_id);
        } else if (fwd_header != null && fwd_header.saved_from_peer != null) {
            if (fwd_header.saved_from_peer.user_id != 0) {
                if (fwd_header.from_id != 0) {
                    currentUser = MessagesController.getInstance().getUser(fwd_header.from_id);
                } else {
                    currentUser = MessagesController.getInstance().getUser(fwd_header.saved_from_peer.user_id);
                }
            } else if (fwd_header.saved_from_peer.channel_id != 0) {
                if (currentMessageObject.isSavedFromMegagroup() && fwd_header.from_id != 0) {
                    currentUser = MessagesController.getInstance().getUser(fwd_header.from_id);
                } else {
                    currentChat = MessagesController.getInstance().getChat(fwd_header.saved_from_peer.channel_id);
                }
            } else if (fwd_header.saved_from_peer.chat_id != 0) {
                if (fwd_header.from_id != 0) {
                    currentUser = MessagesController.getInstance().getUser(fwd_header.from_id);
                } else {
                    currentChat = MessagesController.getInstance().getChat(fwd_header.saved_from_peer.chat_id);
                }
            }
        } else if (fwd_header != null && fwd_header.from_id != 0 && fwd_header.channel_id == 0 && currentMessageObject.getDialogId() == clientUserId) {
            currentUser = MessagesController.getInstance().getUser(fwd_header.from_id);
        } else if (currentMessageObject.isFromUser()) {
            currentUser = MessagesController.getInstance().getUser(currentMessageObject.messageOwner.from_id);
        } else if (currentMessageObject.messageOwner.from_id < 0) {
            currentChat = MessagesController.getInstance().getChat(-currentMessageObject.messageOwner.from_id);
        } else if (currentMessageObject.messageOwner.post) {
            currentChat = MessagesController.getInstance().getChat(currentMessageObject.messageOwner.to_id.channel_id);
        }
    }
}
