/*
 * Wraps a server message with the text the screens draw, and works out which chat it belongs to.
 * The static getDialogId gives the id under which MessagesController files chats and last
 * messages, and isSavedFromMegagroup asks it for the source chat.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** A message as the chat screens show it: the server's message and its text. */
public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
        // A message with no text, such as media only, gets an empty string, so messageText is
        // never null.
        messageText = message.message != null ? message.message : "";
    }

    /** The dialog id of the message's chat: the other user's id in a private chat, (1 << 32 | id) in a group. */
    public static long getDialogId(TLRPC.Message message) {
        TLRPC.Peer peer = message.to_id;
        if (peer.chat_id != 0 || peer.channel_id != 0) {
            // For example chat_id 5 gives 4294967301; MessagesController.getPeer reads the high
            // half back as 1 and the low half as 5.
            return (1L << 32) | (peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
        }
        // When the message was sent to this account, the chat is named after the sender instead,
        // so both sides of a private chat share one dialog id.
        return peer.user_id == UserConfig.getClientUserId() ? message.from_id : peer.user_id;
    }

    public long getDialogId() {
        return getDialogId(messageOwner);
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    public boolean isFromUser() {
        // A positive sender id that is not marked as a post counts as coming from a user.
        return messageOwner.from_id > 0 && !messageOwner.post;
    }

    /** A message forwarded to the saved messages from a supergroup. */
    public boolean isSavedFromMegagroup() {
        if (messageOwner.fwd_from == null || messageOwner.fwd_from.saved_from_peer == null
                || messageOwner.fwd_from.saved_from_peer.channel_id == 0) {
            return false;
        }
        TLRPC.Chat chat = MessagesController.getInstance().getChat(messageOwner.fwd_from.saved_from_peer.channel_id);
        return chat != null && chat.megagroup;
    }
}
