package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** The store of the users and chats the server sent, kept in memory for the running app. */
public class MessagesStorage {

    private static final MessagesStorage Instance = new MessagesStorage();

    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();

    public static MessagesStorage getInstance() {
        return Instance;
    }

    /** Empties the store; isLogin tells that a new account comes next. */
    public void cleanup(boolean isLogin) {
        users.clear();
        chats.clear();
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        if (users != null) {
            for (TLRPC.User user : users) {
                this.users.put(user.id, user);
            }
        }
        if (chats != null) {
            for (TLRPC.Chat chat : chats) {
                this.chats.put(chat.id, chat);
            }
        }
    }

    public TLRPC.User getUser(int id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(int id) {
        return chats.get(id);
    }
}
