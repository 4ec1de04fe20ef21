/*
 * Keeps the account's state in memory and turns screen actions into server requests. Users, chats,
 * full users, VIP flags and the chat list sit in concurrent maps; each response moves to the UI
 * thread, stores the users and chats it carries first, then updates the maps and posts a
 * NotificationCenter event that screens listen for. The chat list is kept twice: dialogs_dict
 * holds every known dialog, and sortDialogs rebuilds the dialogs list from it, using dialogMessage
 * for the dates. getPeer turns a dialog id back into a request peer.
 */
package org.telegram.messenger;

import android.os.Bundle;

import com.dalvonex.tbox.wallet.WalletManager;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users and chats the client knows, as the messaging server sent them, the account's chat list and messages,
 * and the account's sign-out.
 */
public class MessagesController {

    /**
     * Created once when the class loads, so every caller shares the same maps.
     */
    private static final MessagesController Instance = new MessagesController();

    /**
     * Keyed by user id; a later copy of the same user replaces the earlier one.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /** Ids of the users the account blocked, as getBlockedUsers last loaded them. */
    public ArrayList<Integer> blockedUsers = new ArrayList<>();
    /** What only a profile shows of a user, as loadFullUser last loaded it. */
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>();
    /** Whether a group (chat id) is a VIP group, as batchGetVipInfo last learned it. */
    private final ConcurrentHashMap<Integer, Boolean> groupVip = new ConcurrentHashMap<>();
    /** The account's chats, the one with the newest message first (see TLRPC.TL_dialog for the ids). */
    public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    /**
     * The full set of known dialogs by dialog id; dialogs is only a sorted copy of its values, so
     * add here, then call sortDialogs.
     */
    public final ConcurrentHashMap<Long, TLRPC.TL_dialog> dialogs_dict = new ConcurrentHashMap<>();
    /** The last message of each chat, by dialog id. */
    public final ConcurrentHashMap<Long, MessageObject> dialogMessage = new ConcurrentHashMap<>();
    /** Secret chats by id; the messaging server makes none. */
    private final ConcurrentHashMap<Integer, TLRPC.EncryptedChat> encryptedChats = new ConcurrentHashMap<>();

    public static MessagesController getInstance() {
        return Instance;
    }

    /**
     * A null id gives null rather than a map lookup.
     */
    public TLRPC.User getUser(Integer id) {
        if (id == null) {
            return null;
        }
        TLRPC.User user = users.get(id);
        if (user != null) {
            return user;
        }
        TLRPC.User current = UserConfig.getCurrentUser();
        // Falls back to the signed-in user from UserConfig, so it is found even when no server
        // response has stored it yet.
        return current != null && current.id == id ? current : null;
    }

    /**
     * fromCache is not used; null is skipped, and an existing entry for the id is overwritten.
     */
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

    public TLRPC.EncryptedChat getEncryptedChat(Integer id) {
        return id == null ? null : encryptedChats.get(id);
    }

    /**
     * The group's invite link as its full info holds it. The client keeps no full chat info, so there is none:
     * QRCodeActivity then asks the server for the link.
     */
    public TLRPC.ExportedChatInvite getExportedInvite(int chatId) {
        return null;
    }

    /**
     * Builds a new input channel carrying only the id on each call; nothing is looked up.
     */
    public static TLRPC.InputChannel getInputChannel(int chatId) {
        TLRPC.InputChannel channel = new TLRPC.TL_inputChannel();
        channel.channel_id = chatId;
        return channel;
    }

    /**
     * Called first in every response handler, so the users and chats a notification refers to can
     * already be found with getUser and getChat.
     */
    private void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        for (TLRPC.User user : users) {
            putUser(user, false);
        }
        for (TLRPC.Chat chat : chats) {
            putChat(chat, false);
        }
    }

    /** Forgets what the last account loaded. */
    public void cleanup() {
        // groupVip and encryptedChats are left as they are.
        users.clear();
        chats.clear();
        // The lists get new instances instead of being cleared, so a list that a screen already
        // holds keeps its old contents.
        blockedUsers = new ArrayList<>();
        fullUsers.clear();
        ContactsController.getInstance().cleanup();
        WalletManager.get().clear();
        dialogs = new ArrayList<>();
        dialogs_dict.clear();
        dialogMessage.clear();
    }

    /** The peer of a dialog id, for the requests about that chat. */
    public TLRPC.Peer getPeer(long dialogId) {
        // The cast keeps the low 32 bits, the user or chat id.
        int lowerId = (int) dialogId;
        TLRPC.Peer peer;
        // A high half of exactly 1 marks a group: 4294967301 gives 1 here and chat id 5; anything
        // else is read as a user id. ChatObject.isChannel chooses channel or basic group.
        if ((int) (dialogId >> 32) == 1) {
            if (ChatObject.isChannel(lowerId)) {
                peer = new TLRPC.TL_peerChannel();
                peer.channel_id = lowerId;
            } else {
                peer = new TLRPC.TL_peerChat();
                peer.chat_id = lowerId;
            }
        } else {
            peer = new TLRPC.TL_peerUser();
            peer.user_id = lowerId;
        }
        return peer;
    }

    /** Loads the chat list; dialogsNeedReload tells the screens. */
    public void loadDialogs(int count) {
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.limit = count;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                // A failed or unexpected response is dropped without any notification, so the
                // screens keep the old list.
                if (!(response instanceof TLRPC.TL_messages_dialogs)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
                        putUsersAndChats(res.users, res.chats);
                        for (TLRPC.Message message : res.messages) {
                            // Each last message is filed under the same id its dialog uses, which
                            // is what lastDate looks up when sorting.
                            dialogMessage.put(MessageObject.getDialogId(message), new MessageObject(message));
                        }
                        for (TLRPC.TL_dialog dialog : res.dialogs) {
                            // Dialogs are merged into the map, never replaced, so ones added
                            // earlier through putDialog or sendMessage remain.
                            dialogs_dict.put(dialog.id, dialog);
                        }
                        // Sorting only after both loops means every dialog's last message is
                        // already there for its date.
                        sortDialogs();
                    }
                });
            }
        });
    }

    /** Adds a chat that the server's list does not hold (a public group to look at) to the chat list. */
    public void putDialog(TLRPC.Chat chat) {
        // The same group id rule as MessageObject.getDialogId, so a group that is already listed
        // is neither duplicated nor sorted again.
        long dialogId = (1L << 32) | chat.id;
        if (!dialogs_dict.containsKey(dialogId)) {
            addDialog(dialogId);
            sortDialogs();
        }
    }

    /** Puts a new dialog of the id, with no message yet, into dialogs_dict. */
    private TLRPC.TL_dialog addDialog(long dialogId) {
        TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
        dialog.id = dialogId;
        dialog.peer = getPeer(dialogId);
        // The new dialog has no last message, so sortDialogs gives it date 0 until one arrives.
        dialogs_dict.put(dialogId, dialog);
        return dialog;
    }

    private void sortDialogs() {
        // Sorts a copy of the map values, so the map is never changed while sorting.
        ArrayList<TLRPC.TL_dialog> sorted = new ArrayList<>(dialogs_dict.values());
        Collections.sort(sorted, new Comparator<TLRPC.TL_dialog>() {
            @Override
            public int compare(TLRPC.TL_dialog a, TLRPC.TL_dialog b) {
                // Arguments are swapped to sort newest first: dates 100 and 200 put the 200 chat
                // on top; chats with no message count as 0 and go last.
                return Integer.compare(lastDate(b), lastDate(a));
            }
        });
        // The whole list is swapped in at once, so a reader sees either the old or the new order,
        // never a half-sorted one.
        dialogs = sorted;
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    private int lastDate(TLRPC.TL_dialog dialog) {
        MessageObject message = dialogMessage.get(dialog.id);
        // The date comes from dialogMessage rather than from the dialog itself.
        return message != null ? message.messageOwner.date : 0;
    }

    /** Loads the last count messages of a chat; messagesDidLoaded brings them, oldest first. */
    public void loadMessages(final long dialogId, int count, final int classGuid) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getPeer(dialogId);
        req.limit = count;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // Unlike loadDialogs, this always posts: an error or unexpected response arrives
                // as a null list, which screens must handle.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<MessageObject> messages = null;
                        if (response instanceof TLRPC.TL_messages_messages) {
                            TLRPC.TL_messages_messages res = (TLRPC.TL_messages_messages) response;
                            putUsersAndChats(res.users, res.chats);
                            messages = new ArrayList<>();
                            for (TLRPC.Message message : res.messages) {
                                // Inserting each at index 0 reverses the server's order; three
                                // messages listed as C, B, A come out as A, B, C.
                                messages.add(0, new MessageObject(message));
                            }
                        }
                        // classGuid goes back with the result so each listening screen can tell
                        // its own request from another's.
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesDidLoaded, dialogId, messages, classGuid);
                    }
                });
            }
        });
    }

    /**
     * Sends a text message to a chat. The message the server keeps comes back as didReceivedNewMessages and becomes
     * the chat's last message; a refusal comes as messageSendError.
     */
    public void sendMessage(final String text, final long dialogId) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = getPeer(dialogId);
        req.message = text;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error or unexpected response reports the dialog, the unsent text and
                        // the server's error text, or an empty string when there is none.
                        if (!(response instanceof TLRPC.Message)) {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.messageSendError, dialogId, text,
                                    error != null ? error.text : "");
                            return;
                        }
                        MessageObject message = new MessageObject((TLRPC.Message) response);
                        // Filed under the dialogId asked for, not one worked out from the
                        // response.
                        dialogMessage.put(dialogId, message);
                        TLRPC.TL_dialog dialog = dialogs_dict.get(dialogId);
                        if (dialog == null) {
                            // The first message to a chat that is not listed yet creates its
                            // dialog, so the chat appears in the list.
                            dialog = addDialog(dialogId);
                        }
                        dialog.top_message = message.messageOwner.id;
                        ArrayList<MessageObject> messages = new ArrayList<>();
                        messages.add(message);
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedNewMessages, dialogId, messages);
                        // The list is sorted after the chat screen has been told, so the chat just
                        // written to moves to the top.
                        sortDialogs();
                    }
                });
            }
        });
    }

    /** Loads the user or chat of a dialog id the client does not know yet; updateInterfaces tells the screens. */
    public void loadPeer(long dialogId) {
        TLObject req;
        // The same high-half test as getPeer picks a chat lookup for groups and a user lookup
        // otherwise; either sends only the low 32 bits.
        if ((int) (dialogId >> 32) == 1) {
            TLRPC.TL_messages_getChats getChats = new TLRPC.TL_messages_getChats();
            getChats.id.add((int) dialogId);
            req = getChats;
        } else {
            TLRPC.TL_users_getUsers getUsers = new TLRPC.TL_users_getUsers();
            getUsers.id.add((int) dialogId);
            req = getUsers;
        }
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response instanceof TLRPC.TL_messages_chats) {
                            putUsersAndChats(new ArrayList<TLRPC.User>(), ((TLRPC.TL_messages_chats) response).chats);
                        } else if (response instanceof TLRPC.Vector) {
                            for (Object user : ((TLRPC.Vector) response).objects) {
                                // Every object in the vector is cast to a user.
                                putUser((TLRPC.User) user, false);
                            }
                        } else {
                            // A failed lookup returns without notifying, so screens keep waiting.
                            return;
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 1 | 2);
                    }
                });
            }
        });
    }

    /** Whether the chat of the arguments ("user_id", "chat_id" or "enc_id") may be opened. */
    public static boolean checkCanOpenChat(Bundle bundle, BaseFragment fragment) {
        // A zero id counts as absent, so at least one of the three keys must be nonzero.
        return bundle != null && fragment != null
                && (bundle.getInt("user_id", 0) != 0 || bundle.getInt("chat_id", 0) != 0 || bundle.getInt("enc_id", 0) != 0);
    }

    /**
     * Opens the chat with the user, or with the group when chat is given (ScanUserInfoActivity's add button); any type
     * opens the chat, and closeLast closes the calling screen.
     */
    public static void openChatOrProfileWith(TLRPC.User user, TLRPC.Chat chat, BaseFragment fragment, int type, boolean closeLast) {
        // && binds tighter than ||, so this returns when both user and chat are null, or when
        // there is no fragment.
        if (user == null && chat == null || fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        // A chat wins when both are given.
        if (chat != null) {
            args.putInt("chat_id", chat.id);
        } else {
            args.putInt("user_id", user.id);
        }
        fragment.presentFragment(new ChatActivity(args), closeLast);
    }

    /**
     * Opens the chat of a public username (tbox://resolve?domain=): the server resolves it to a user or group; an
     * unknown name is told in an alert.
     */
    public void openByUserName(final String username, final BaseFragment fragment) {
        if (username == null || username.length() == 0 || fragment == null) {
            return;
        }
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = username;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure, not only an unknown name, gives the not-found alert,
                        // including a network error.
                        if (!(response instanceof TLRPC.TL_contacts_resolvedPeer)) {
                            fragment.showAlert(LocaleController.getString("NoUsernameFound", R.string.NoUsernameFound));
                            return;
                        }
                        TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                        putUsersAndChats(res.users, res.chats);
                        Bundle args = new Bundle();
                        // A nonzero user id opens the private chat; otherwise the basic group id,
                        // or the channel id when that is zero.
                        if (res.peer.user_id != 0) {
                            args.putInt("user_id", res.peer.user_id);
                        } else {
                            args.putInt("chat_id", res.peer.chat_id != 0 ? res.peer.chat_id : res.peer.channel_id);
                        }
                        // Unlike openChatOrProfileWith, the calling screen is always kept open.
                        fragment.presentFragment(new ChatActivity(args));
                    }
                });
            }
        });
    }

    /**
     * Joins the group of an invite link (tbox://join?invite=) and opens its chat; the server's refusal (an unknown
     * hash, a member already) is told in an alert.
     */
    public void importChatInvite(final String hash, final BaseFragment fragment) {
        if (hash == null || hash.length() == 0 || fragment == null) {
            return;
        }
        TLRPC.TL_messages_importChatInvite req = new TLRPC.TL_messages_importChatInvite();
        req.hash = hash;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(response instanceof TLRPC.TL_messages_chats)) {
                            // The alert puts the server's error text on a second line, or leaves
                            // it blank when no error came.
                            fragment.showAlert(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + (error != null ? error.text : ""));
                            return;
                        }
                        // Only the first returned chat is stored and opened.
                        TLRPC.Chat chat = ((TLRPC.TL_messages_chats) response).chats.get(0);
                        putChat(chat, false);
                        // The joined group is added to the chat list only when not already there,
                        // and no request loads its messages.
                        putDialog(chat);
                        openChatOrProfileWith(null, chat, fragment, 0, false);
                    }
                });
            }
        });
    }

    /**
     * Loads the blocked users from the server (there is no disk cache to read first, whatever cache says), keeps
     * them and tells the screens with blockedUsersDidLoaded.
     */
    public void getBlockedUsers(boolean cache) {
        TLRPC.TL_contacts_getBlocked req = new TLRPC.TL_contacts_getBlocked();
        req.offset = 0;
        // Only the first 200 blocked users are asked for; there is no paging beyond them.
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
                        // The new list replaces the old one wholesale rather than merging into it.
                        blockedUsers = ids;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
                    }
                });
            }
        });
    }

    public TLRPC.TL_userFull getUserFull(int userId) {
        // Null until loadFullUser has answered for this user.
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
                // A failure is dropped, so no userInfoDidLoaded is posted.
                if (!(response instanceof TLRPC.TL_userFull)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) response;
                        putUser(userFull.user, false);
                        // Filed under the id that was asked for, not the id inside the response.
                        fullUsers.put(user.id, userFull);
                        // Brings blockedUsers in line with the profile's flag, notifying only on a
                        // change; a user found blocked but missing from the list is added.
                        if (userFull.blocked != blockedUsers.contains(user.id)) {
                            if (userFull.blocked) {
                                blockedUsers.add(user.id);
                            } else {
                                // The cast makes this remove(Object), the id itself; an int would
                                // be taken as a list index.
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
        // Already blocked: nothing is posted or sent again.
        if (blockedUsers.contains(userId)) {
            return;
        }
        blockedUsers.add(userId);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
        TLRPC.TL_contacts_block req = new TLRPC.TL_contacts_block();
        req.id = userId;
        // With no delegate the server's answer is ignored, so a refusal leaves the user listed as
        // blocked.
        ConnectionsManager.getInstance().sendRequest(req, null);
    }

    public void unblockUser(int userId) {
        // remove(Object) returns false when the id was not listed, which stops the notification
        // and the request.
        if (!blockedUsers.remove((Integer) userId)) {
            return;
        }
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.blockedUsersDidLoaded);
        TLRPC.TL_contacts_unblock req = new TLRPC.TL_contacts_unblock();
        req.id = userId;
        ConnectionsManager.getInstance().sendRequest(req, null);
    }

    /**
     * Adds the user to the group: the signed-in user joins it (the app adds no one else). The group joins the chat
     * list and updateInterfaces tells the screens; a refusal is only logged.
     */
    public void addUserToChat(int chatId, TLRPC.User user, TLObject info, int countFwd, String botHash, BaseFragment fragment) {
        // Any other user is ignored silently, with no request or notification.
        if (user == null || user.id != UserConfig.getClientUserId()) {
            return;
        }
        // chatId is sent as a channel id, so this join covers channels and supergroups.
        TLRPC.TL_channels_joinChannel req = new TLRPC.TL_channels_joinChannel();
        req.channel_id = chatId;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(response instanceof TLRPC.TL_messages_chats)) {
                            FileLog.e("addUserToChat: " + (error != null ? error.text : ""));
                            return;
                        }
                        // Every chat returned is stored and listed, not just the first.
                        for (TLRPC.Chat chat : ((TLRPC.TL_messages_chats) response).chats) {
                            putChat(chat, false);
                            putDialog(chat);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 0);
                    }
                });
            }
        });
    }

    public boolean isGroupVip(int chatId) {
        // Boolean.TRUE.equals returns false for a group never asked about, whose lookup gives
        // null.
        return Boolean.TRUE.equals(groupVip.get(chatId));
    }

    /** Asks which of the groups are VIP groups; updateGroupVipInfo then tells the screens of each, by chat id. */
    public void batchGetVipInfo(final ArrayList<Integer> chatIds) {
        if (chatIds == null || chatIds.isEmpty()) {
            return;
        }
        final TLRPC.TL_groups_getVipInfo req = new TLRPC.TL_groups_getVipInfo();
        // The ids are copied, so the caller changing its list later does not change which groups
        // get recorded.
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
                        // Loops over the ids that were asked, not those returned, so a group
                        // missing from the answer is stored as not VIP: asking 3 and 7 with 7
                        // returned stores 3 false and 7 true, with one notification for each.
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
            // Fire-and-forget: the sign-out goes on locally whether or not the server answers.
            ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_auth_logOut(), null);
        }
        // In-memory state is dropped before the stored config, and appDidLogout is posted only
        // after both, so screens never see a signed-out config alongside old cached data.
        cleanup();
        UserConfig.clearConfig();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.appDidLogout);
    }
}
