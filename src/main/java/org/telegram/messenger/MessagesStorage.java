/*
 * Keeps one shared instance whose cleanup and putUsersAndChats take their arguments and do nothing
 * with them, so callers can hand it users and chats without changing any state.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * The messaging core's store of the users and chats the server sent. The client reads them from MessagesController
 * alone, so this store keeps nothing.
 */
public class MessagesStorage {

    private static final MessagesStorage Instance = new MessagesStorage();

    public static MessagesStorage getInstance() {
        return Instance;
    }

    public void cleanup(boolean isLogin) {
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
    }
}
