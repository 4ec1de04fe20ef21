package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** The users and chats the client knows, as the messaging server sent them, and the account's sign-out. */
public class MessagesController {

    private static final MessagesController Instance = new MessagesController();

    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /** Ids of the users the account blocked, as getBlockedUsers last loaded them. */
    public ArrayList<Integer> blockedUsers = new ArrayList<>();
    /** What only a profile shows of a user, as loadFullUser last loaded it. */
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>();
    /** Whether a group (chat id) is a VIP group, as batchGetVipInfo last learned it. */
    private final ConcurrentHashMap<Integer, Boolean> groupVip = new ConcurrentHashMap<>();

    public static MessagesController getInstance() {
        return Instance;
    }

    public TLRPC.User getUser(Integer id) {
        if (id == null) {
            return null;
        }
        TLRPC.User user = users.get(id);
        if (user != null) {
            return user;
        }
        TLRPC.User current = UserConfig.getCurrentUser();
        return current != null && current.id == id ? current : null;
    }

    public void putUser(TLRPC.User user, boolean fromCache) {
        if (user != null) {
            users.put(user.id, user);
        }
    }

    public TLRPC.Chat getChat(Integer id) {
        return id == null ? null : chats.get(id);
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat != null) {
            chats.put(chat.id, chat);
        }
    }

    /** Forgets what the last account loaded. */
    public void cleanup() {
        users.clear();
        chats.clear();
        blockedUsers = new ArrayList<>();
        fullUsers.clear();
        ContactsController.getInstance().cleanup();
    }

    /**
     * Loads the blocked users from the server (there is no disk cache to read first, whatever cache says), keeps
     * them and tells the screens with blockedUsersDidLoaded.
     */
    public void getBlockedUsers(boolean cache) {
        TLRPC.TL_contacts_getBlocked req = new TLRPC.TL_contacts_getBlocked();
        req.offset = 0;
        req.limit = 200;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                if (!(response instanceof TLRPC.TL_contacts_blocked)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_contacts_blocked res = (TLRPC.TL_contacts_blocked) response;
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (TLRPC.TL_contactBlocked blocked : res.blocked) {
                            ids.add(blocked.user_id);
                        }
                        for (TLRPC.User user : res.users) {
                            putUser(user, false);
                        }
                        blockedUsers = ids;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
                    }
                });
            }
        });
    }

    public TLRPC.TL_userFull getUserFull(int userId) {
        return fullUsers.get(userId);
    }

    /**
     * Loads what the user's profile shows (the bio, whether calls reach the user, whether the account blocked the
     * user), keeps it for getUserFull and posts userInfoDidLoaded with the user's id and the full user.
     */
    public void loadFullUser(final TLRPC.User user, int classGuid, boolean force) {
        if (user == null) {
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = user.id;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                if (!(response instanceof TLRPC.TL_userFull)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) response;
                        putUser(userFull.user, false);
                        fullUsers.put(user.id, userFull);
                        if (userFull.blocked != blockedUsers.contains(user.id)) {
                            if (userFull.blocked) {
                                blockedUsers.add(user.id);
                            } else {
                                blockedUsers.remove((Integer) user.id);
                            }
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.userInfoDidLoaded, user.id, userFull);
                    }
                });
            }
        });
    }

    /** Blocks the user: at once in blockedUsers (blockedUsersDidLoaded tells the screens), then on the server. */
    public void blockUser(int userId) {
        if (blockedUsers.contains(userId)) {
            return;
        }
        blockedUsers.add(userId);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
        TLRPC.TL_contacts_block req = new TLRPC.TL_contacts_block();
        req.id = userId;
        ConnectionsManager.getInstance().sendRequest(req, null);
    }

    public void unblockUser(int userId) {
        if (!blockedUsers.remove((Integer) userId)) {
            return;
        }
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
        TLRPC.TL_contacts_unblock req = new TLRPC.TL_contacts_unblock();
        req.id = userId;
        ConnectionsManager.getInstance().sendRequest(req, null);
    }

    public boolean isGroupVip(int chatId) {
        return Boolean.TRUE.equals(groupVip.get(chatId));
    }

    /** Asks which of the groups are VIP groups; updateGroupVipInfo then tells the screens of each, by chat id. */
    public void batchGetVipInfo(final ArrayList<Integer> chatIds) {
        if (chatIds == null || chatIds.isEmpty()) {
            return;
        }
        final TLRPC.TL_groups_getVipInfo req = new TLRPC.TL_groups_getVipInfo();
        req.chat_ids = new ArrayList<>(chatIds);
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                if (!(response instanceof TLRPC.TL_groups_vipInfo)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> vip = ((TLRPC.TL_groups_vipInfo) response).vip_chat_ids;
                        for (Integer chatId : req.chat_ids) {
                            groupVip.put(chatId, vip.contains(chatId));
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateGroupVipInfo, chatId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs the account out: the server forgets the session when the user asked for it (byUser), the current user
     * and the caches are dropped and saved so, and appDidLogout tells the screens (LaunchActivity shows the login).
     */
    public void performLogout(boolean byUser) {
        if (byUser && UserConfig.isClientActivated()) {
            ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_auth_logOut(), null);
        }
        ConnectionsManager.getInstance().setUserId(0);
        cleanup();
        MessagesStorage.getInstance().cleanup(false);
        UserConfig.clearConfig();
        UserConfig.saveConfig(false);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.appDidLogout);
    }
}
