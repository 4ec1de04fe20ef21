/*
 * Static checks on chat objects from the messaging layer.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** What kind of chat a chat is and whether the user is in it. */
public class ChatObject {

    /** A channel or a supergroup (megagroup), as against a basic group. */
    public static boolean isChannel(TLRPC.Chat chat) {
        return chat instanceof TLRPC.TL_channel;
    }

    public static boolean isChannel(int chatId) {
        // A chat that MessagesController does not hold comes back null and so is not a channel.
        return isChannel(MessagesController.getInstance().getChat(chatId));
    }

    public static boolean isNotInChat(TLRPC.Chat chat) {
        // A null chat counts as one the user is not in.
        return chat == null || chat.left || chat.kicked || chat.deactivated;
    }
}
