// Stand-in for the messaging server that ConnectionsManager connects to, part of the replacement server.
package com.dalvonex.stubserver;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messaging server on 127.0.0.1:5222, in ConnectionsManager's carriage: a client opens a TCP socket and sends its
 * session id (a long), then each request as its id (int) and the TLObject in Java serialization; the answer goes
 * back as the same id and a TLObject, a TLRPC.TL_error for an error. handle() dispatches a request by its type: a
 * new request of the app is a TLRPC class there and a case here. The data lives in MessagingState. A signed-in
 * session also gets its chat list, a chat's history (a public group's too), sends text messages, resolves and
 * searches public names, and looks up users and groups; a group is a channel or supergroup to the client, its
 * dialog id (1 << 32 | id). A scanned user is imported as a contact by number and deleted again; a member gets a
 * group's invite link, and the link's hash joins a user to the group.
 */
public final class MessagingServer {

    public static final int PORT = 5222;

    private final MessagingState state;

    MessagingServer(MessagingState state) {
        this.state = state;
    }

    /** Listens on the port (waiting a while for another test JVM that still holds it) and serves each client. */
    void start(int port) throws Exception {
        ServerSocket listener = null;
        for (int attempt = 0; listener == null; attempt++) {
            try {
                listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        final ServerSocket server = listener;
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket), "messaging-client");
                } catch (IOException e) {
                    return;
                }
            }
        }, "messaging-server");
    }

    private static void daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            // Requests arrive as Java-serialized objects on a bare socket in this stub, whereas
            // Telegram's servers take the TL binary encoding inside the encrypted MTProto
            // transport.
            ObjectInputStream in = new AppClassesInputStream(new BufferedInputStream(s.getInputStream()));
            long sessionId = in.readLong();
            while (true) {
                int token = in.readInt();
                Object request = in.readObject();
                TLObject answer;
                synchronized (state) {
                    MessagingState.Session session = state.sessions.computeIfAbsent(sessionId, k -> new MessagingState.Session());
                    answer = handle(session, (TLObject) request);
                }
                out.writeInt(token);
                out.writeObject(answer);
                out.reset();
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** The answer to one request of a session. */
    TLObject handle(MessagingState.Session session, TLObject request) {
        if (request instanceof TLRPC.TL_auth_sendCode) {
            return sendCode(((TLRPC.TL_auth_sendCode) request).phone_number, null);
        } else if (request instanceof TLRPC.TL_auth_resendCode) {
            TLRPC.TL_auth_resendCode req = (TLRPC.TL_auth_resendCode) request;
            MessagingState.Code code = state.codes.get(String.valueOf(req.phone_number));
            if (code == null || !code.hash.equals(req.phone_code_hash)) {
                return error(400, "PHONE_CODE_EXPIRED");
            }
            return sendCode(req.phone_number, code.hash);
        } else if (request instanceof TLRPC.TL_auth_signIn) {
            TLRPC.TL_auth_signIn req = (TLRPC.TL_auth_signIn) request;
            TLRPC.TL_error error = checkCode(req.phone_number, req.phone_code_hash, req.phone_code);
            if (error != null) {
                return error;
            }
            MessagingState.Account account = state.accounts.get(req.phone_number);
            if (account == null) {
                return error(400, "PHONE_NUMBER_UNOCCUPIED");
            }
            if (account.passwordHash != null) {
                session.passwordPhone = account.phone;
                session.recoveryCode = null;
                return error(401, "SESSION_PASSWORD_NEEDED");
            }
            return authorize(session, account);
        } else if (request instanceof TLRPC.TL_auth_signUp) {
            TLRPC.TL_auth_signUp req = (TLRPC.TL_auth_signUp) request;
            TLRPC.TL_error error = checkCode(req.phone_number, req.phone_code_hash, req.phone_code);
            if (error != null) {
                return error;
            }
            if (req.first_name == null || req.first_name.trim().isEmpty()) {
                return error(400, "FIRSTNAME_INVALID");
            }
            if (state.accounts.containsKey(req.phone_number)) {
                return error(400, "PHONE_NUMBER_OCCUPIED");
            }
            return authorize(session, state.addAccount(req.phone_number, req.first_name.trim(),
                    req.last_name == null ? "" : req.last_name.trim(), null, null, null));
        } else if (request instanceof TLRPC.TL_account_getPassword) {
            MessagingState.Account account = passwordAccount(session);
            if (account == null) {
                return error(401, "AUTH_KEY_UNREGISTERED");
            }
            TLRPC.TL_account_password password = new TLRPC.TL_account_password();
            password.current_salt = account.salt;
            password.hint = account.hint;
            password.has_recovery = account.email != null;
            password.email_unconfirmed_pattern = "";
            return password;
        } else if (request instanceof TLRPC.TL_auth_checkPassword) {
            MessagingState.Account account = passwordAccount(session);
            if (account == null) {
                return error(401, "AUTH_KEY_UNREGISTERED");
            }
            if (!Arrays.equals(account.passwordHash, ((TLRPC.TL_auth_checkPassword) request).password_hash)) {
                return error(400, "PASSWORD_HASH_INVALID");
            }
            account.passwordConfirmedAt = System.currentTimeMillis();
            return authorize(session, account);
        } else if (request instanceof TLRPC.TL_auth_requestPasswordRecovery) {
            MessagingState.Account account = passwordAccount(session);
            if (account == null) {
                return error(401, "AUTH_KEY_UNREGISTERED");
            }
            if (account.email == null) {
                return error(400, "PASSWORD_RECOVERY_NA");
            }
            session.recoveryCode = state.randomDigits(6);
            MessagingState.deliver(state.emails, account.email, session.recoveryCode);
            System.out.println("[messaging server] e-mail to " + account.email + ": recovery code " + session.recoveryCode);
            TLRPC.TL_auth_passwordRecovery recovery = new TLRPC.TL_auth_passwordRecovery();
            int at = account.email.indexOf('@');
            recovery.email_pattern = account.email.charAt(0) + "***" + account.email.substring(Math.max(at, 1));
            return recovery;
        } else if (request instanceof TLRPC.TL_auth_recoverPassword) {
            MessagingState.Account account = passwordAccount(session);
            if (account == null) {
                return error(401, "AUTH_KEY_UNREGISTERED");
            }
            if (session.recoveryCode == null) {
                return error(400, "PASSWORD_RECOVERY_EXPIRED");
            }
            if (!session.recoveryCode.equals(((TLRPC.TL_auth_recoverPassword) request).code)) {
                return error(400, "CODE_INVALID");
            }
            account.salt = null;
            account.passwordHash = null;
            account.hint = null;
            account.email = null;
            return authorize(session, account);
        } else if (request instanceof TLRPC.TL_account_deleteAccount) {
            return deleteAccount(session);
        } else if (request instanceof TLRPC.TL_auth_logOut) {
            session.userId = 0;
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_help_getConfig) {
            TLRPC.TL_config config = new TLRPC.TL_config();
            // Only the date is filled in this stub's config, unlike Telegram's help.getConfig,
            // which also returns the data-centre options and the server's limits.
            config.date = (int) (System.currentTimeMillis() / 1000);
            return config;
        } else if (request instanceof TLRPC.TL_groups_getVipInfo) {
            TLRPC.TL_groups_vipInfo info = new TLRPC.TL_groups_vipInfo();
            for (Integer chatId : ((TLRPC.TL_groups_getVipInfo) request).chat_ids) {
                if (state.vipChats.contains(chatId)) {
                    info.vip_chat_ids.add(chatId);
                }
            }
            return info;
        }
        MessagingState.Account me = state.accountById(session.userId);
        if (me == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        if (request instanceof TLRPC.TL_contacts_getBlocked) {
            TLRPC.TL_contacts_blocked blocked = new TLRPC.TL_contacts_blocked();
            for (Integer id : me.blocked) {
                TLRPC.TL_contactBlocked contact = new TLRPC.TL_contactBlocked();
                contact.user_id = id;
                blocked.blocked.add(contact);
                MessagingState.Account other = state.accountById(id);
                if (other != null) {
                    blocked.users.add(user(other));
                }
            }
            return blocked;
        } else if (request instanceof TLRPC.TL_contacts_getContacts) {
            TLRPC.TL_contacts_contacts contacts = new TLRPC.TL_contacts_contacts();
            for (Integer id : me.contacts) {
                MessagingState.Account other = state.accountById(id);
                if (other != null) {
                    TLRPC.TL_contact contact = new TLRPC.TL_contact();
                    contact.user_id = id;
                    contact.mutual = other.contacts.contains(me.id);
                    contacts.contacts.add(contact);
                    contacts.users.add(user(other));
                }
            }
            return contacts;
        } else if (request instanceof TLRPC.TL_contacts_block || request instanceof TLRPC.TL_contacts_unblock) {
            boolean block = request instanceof TLRPC.TL_contacts_block;
            int id = block ? ((TLRPC.TL_contacts_block) request).id : ((TLRPC.TL_contacts_unblock) request).id;
            if (state.accountById(id) == null || id == me.id) {
                return error(400, "CONTACT_ID_INVALID");
            }
            if (block) {
                me.blocked.add(id);
            } else {
                me.blocked.remove(id);
            }
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_users_getFullUser) {
            MessagingState.Account other = state.accountById(((TLRPC.TL_users_getFullUser) request).id);
            if (other == null) {
                return error(400, "USER_ID_INVALID");
            }
            TLRPC.TL_userFull full = new TLRPC.TL_userFull();
            full.user = user(other);
            full.about = other.about;
            full.blocked = me.blocked.contains(other.id);
            full.phone_calls_available = other.id != me.id && other.callsAllowed && !other.blocked.contains(me.id);
            return full;
        } else if (request instanceof TLRPC.TL_channels_joinChannel) {
            MessagingState.Group group = state.groups.get(((TLRPC.TL_channels_joinChannel) request).channel_id);
            if (group == null) {
                return error(400, "CHANNEL_INVALID");
            }
            return join(group, me.id);
        } else if (request instanceof TLRPC.TL_messages_getDialogs) {
            return dialogs(me, ((TLRPC.TL_messages_getDialogs) request).limit);
        } else if (request instanceof TLRPC.TL_messages_getHistory) {
            TLRPC.TL_messages_getHistory req = (TLRPC.TL_messages_getHistory) request;
            return history(me, req.peer, req.offset_id, req.limit);
        } else if (request instanceof TLRPC.TL_messages_sendMessage) {
            TLRPC.TL_messages_sendMessage req = (TLRPC.TL_messages_sendMessage) request;
            if (req.message == null || req.message.trim().isEmpty()) {
                return error(400, "MESSAGE_EMPTY");
            }
            int groupId = groupId(req.peer);
            if (groupId != 0) {
                MessagingState.Group group = state.groups.get(groupId);
                if (group == null) {
                    return error(400, "CHANNEL_INVALID");
                }
                if (!group.members.contains(me.id)) {
                    return error(403, "CHAT_WRITE_FORBIDDEN");
                }
            } else if (state.accountById(req.peer.user_id) == null) {
                return error(400, "PEER_ID_INVALID");
            }
            // This stub answers a sent message with the stored message itself, unlike Telegram's
            // messages.sendMessage, which answers with Updates.
            return message(state.addMessage(me.id, req.peer.user_id, groupId, req.message), me.id);
        } else if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            String name = ((TLRPC.TL_contacts_resolveUsername) request).username;
            TLRPC.TL_contacts_resolvedPeer resolved = new TLRPC.TL_contacts_resolvedPeer();
            for (MessagingState.Group group : state.groups.values()) {
                if (group.username != null && group.username.equalsIgnoreCase(name)) {
                    resolved.peer = groupPeer(group);
                    resolved.chats.add(chat(group, me.id));
                    return resolved;
                }
            }
            for (MessagingState.Account account : state.accounts.values()) {
                if (account.username != null && account.username.equalsIgnoreCase(name)) {
                    resolved.peer = new TLRPC.TL_peerUser();
                    resolved.peer.user_id = account.id;
                    resolved.users.add(user(account));
                    return resolved;
                }
            }
            return error(400, "USERNAME_NOT_OCCUPIED");
        } else if (request instanceof TLRPC.TL_contacts_search) {
            String q = String.valueOf(((TLRPC.TL_contacts_search) request).q).toLowerCase();
            TLRPC.TL_contacts_found found = new TLRPC.TL_contacts_found();
            for (MessagingState.Group group : state.groups.values()) {
                if (group.username != null && (group.username.toLowerCase().contains(q) || group.title.toLowerCase().contains(q))) {
                    found.results.add(groupPeer(group));
                    found.chats.add(chat(group, me.id));
                }
            }
            for (MessagingState.Account account : state.accounts.values()) {
                if (account.username != null && account.username.toLowerCase().contains(q)) {
                    TLRPC.Peer peer = new TLRPC.TL_peerUser();
                    peer.user_id = account.id;
                    found.results.add(peer);
                    found.users.add(user(account));
                }
            }
            return found;
        } else if (request instanceof TLRPC.TL_users_getUsers) {
            TLRPC.Vector users = new TLRPC.Vector();
            for (Integer id : ((TLRPC.TL_users_getUsers) request).id) {
                MessagingState.Account account = state.accountById(id);
                if (account != null) {
                    users.objects.add(user(account));
                }
            }
            return users;
        } else if (request instanceof TLRPC.TL_messages_getChats) {
            TLRPC.TL_messages_chats chats = new TLRPC.TL_messages_chats();
            for (Integer id : ((TLRPC.TL_messages_getChats) request).id) {
                MessagingState.Group group = state.groups.get(id);
                if (group != null) {
                    chats.chats.add(chat(group, me.id));
                }
            }
            return chats;
        } else if (request instanceof TLRPC.TL_channels_exportInvite || request instanceof TLRPC.TL_messages_exportChatInvite) {
            MessagingState.Group group = state.groups.get(request instanceof TLRPC.TL_channels_exportInvite
                    ? ((TLRPC.TL_channels_exportInvite) request).channel.channel_id : ((TLRPC.TL_messages_exportChatInvite) request).chat_id);
            if (group == null || !group.members.contains(me.id)) {
                return error(400, "CHANNEL_PRIVATE");
            }
            if (group.inviteHash == null) {
                group.inviteHash = bytesToHex(state.randomBytes(8));
            }
            TLRPC.TL_chatInviteExported invite = new TLRPC.TL_chatInviteExported();
            invite.link = "tbox://join?invite=" + group.inviteHash;
            return invite;
        } else if (request instanceof TLRPC.TL_messages_importChatInvite) {
            for (MessagingState.Group group : state.groups.values()) {
                if (group.inviteHash != null && group.inviteHash.equals(((TLRPC.TL_messages_importChatInvite) request).hash)) {
                    return join(group, me.id);
                }
            }
            return error(400, "INVITE_HASH_INVALID");
        } else if (request instanceof TLRPC.TL_contacts_importContacts) {
            // the entries whose number is an account's become contacts of the account
            TLRPC.TL_contacts_importedContacts imported = new TLRPC.TL_contacts_importedContacts();
            for (TLRPC.TL_inputPhoneContact contact : ((TLRPC.TL_contacts_importContacts) request).contacts) {
                MessagingState.Account other = state.accounts.get(String.valueOf(contact.phone).replaceAll("[^0-9]", ""));
                if (other != null && other.id != me.id) {
                    me.contacts.add(other.id);
                    TLRPC.TL_importedContact entry = new TLRPC.TL_importedContact();
                    entry.user_id = other.id;
                    entry.client_id = contact.client_id;
                    imported.imported.add(entry);
                    imported.users.add(user(other));
                }
            }
            return imported;
        } else if (request instanceof TLRPC.TL_contacts_deleteContacts) {
            me.contacts.removeAll(((TLRPC.TL_contacts_deleteContacts) request).id);
            return new TLRPC.TL_boolTrue();
        }
        return error(400, "METHOD_INVALID");
    }

    /** The account's chats: its groups and the users it wrote with, the one with the newest message first. */
    private TLObject dialogs(MessagingState.Account me, int limit) {
        Map<Long, MessagingState.Message> last = new LinkedHashMap<>();
        for (MessagingState.Group group : state.groups.values()) {
            if (group.members.contains(me.id)) {
                last.put((1L << 32) | group.id, null);
            }
        }
        for (MessagingState.Message message : state.messages) {
            if (message.toGroupId != 0 ? last.containsKey((1L << 32) | message.toGroupId) : message.fromId == me.id || message.toUserId == me.id) {
                last.put(message.toGroupId != 0 ? (1L << 32) | message.toGroupId : message.fromId == me.id ? message.toUserId : message.fromId, message);
            }
        }
        List<Map.Entry<Long, MessagingState.Message>> entries = new ArrayList<>(last.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue() == null ? 0 : b.getValue().id, a.getValue() == null ? 0 : a.getValue().id));
        TLRPC.TL_messages_dialogs dialogs = new TLRPC.TL_messages_dialogs();
        Set<Integer> userIds = new LinkedHashSet<>();
        for (Map.Entry<Long, MessagingState.Message> entry : entries.subList(0, Math.min(entries.size(), limit > 0 ? limit : entries.size()))) {
            long id = entry.getKey();
            TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
            dialog.id = id;
            if ((int) (id >> 32) == 1) {
                MessagingState.Group group = state.groups.get((int) id);
                dialog.peer = groupPeer(group);
                dialogs.chats.add(chat(group, me.id));
            } else {
                dialog.peer = new TLRPC.TL_peerUser();
                dialog.peer.user_id = (int) id;
                userIds.add((int) id);
            }
            if (entry.getValue() != null) {
                dialog.top_message = entry.getValue().id;
                dialogs.messages.add(message(entry.getValue(), me.id));
                userIds.add(entry.getValue().fromId);
            }
            dialogs.dialogs.add(dialog);
        }
        addUsers(dialogs.users, userIds);
        return dialogs;
    }

    /** A chat's messages newest first, older than offsetId when it is set; a group's when the account is in it or it is public. */
    private TLObject history(MessagingState.Account me, TLRPC.Peer peer, int offsetId, int limit) {
        TLRPC.TL_messages_messages history = new TLRPC.TL_messages_messages();
        int groupId = groupId(peer);
        if (groupId != 0) {
            MessagingState.Group group = state.groups.get(groupId);
            if (group == null || group.username == null && !group.members.contains(me.id)) {
                return error(400, "CHANNEL_PRIVATE");
            }
            history.chats.add(chat(group, me.id));
        } else if (state.accountById(peer.user_id) == null) {
            return error(400, "PEER_ID_INVALID");
        }
        Set<Integer> userIds = new LinkedHashSet<>();
        if (groupId == 0) {
            userIds.add(peer.user_id);
        }
        for (int i = state.messages.size() - 1; i >= 0 && (limit <= 0 || history.messages.size() < limit); i--) {
            MessagingState.Message message = state.messages.get(i);
            boolean inChat = groupId != 0 ? message.toGroupId == groupId
                    : message.toGroupId == 0 && (message.fromId == me.id && message.toUserId == peer.user_id || message.fromId == peer.user_id && message.toUserId == me.id);
            if (inChat && (offsetId == 0 || message.id < offsetId)) {
                history.messages.add(message(message, me.id));
                userIds.add(message.fromId);
            }
        }
        addUsers(history.users, userIds);
        return history;
    }

    private void addUsers(ArrayList<TLRPC.User> users, Set<Integer> ids) {
        for (Integer id : ids) {
            MessagingState.Account account = state.accountById(id);
            if (account != null) {
                users.add(user(account));
            }
        }
    }

    private static int groupId(TLRPC.Peer peer) {
        return peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
    }

    private static TLRPC.Peer groupPeer(MessagingState.Group group) {
        TLRPC.Peer peer = new TLRPC.TL_peerChannel();
        peer.channel_id = group.id;
        return peer;
    }

    /** A group as the account sees it: a channel, or a supergroup (megagroup) when it is not broadcast. */
    /** The user joins the group (by its channel id or an invite link's hash): the group, or the refusal of a member. */
    private static TLObject join(MessagingState.Group group, int userId) {
        // Both ways of joining, by channel id and by invite hash, answer with a messages.Chats in
        // this stub, whereas Telegram's channels.joinChannel and messages.importChatInvite answer
        // with Updates.
        if (!group.members.add(userId)) {
            return error(400, "USER_ALREADY_PARTICIPANT");
        }
        TLRPC.TL_messages_chats chats = new TLRPC.TL_messages_chats();
        chats.chats.add(chat(group, userId));
        return chats;
    }

    static TLRPC.Chat chat(MessagingState.Group group, int viewerId) {
        TLRPC.Chat chat = new TLRPC.TL_channel();
        chat.id = group.id;
        chat.title = group.title;
        chat.username = group.username;
        chat.flags = group.username != null ? 64 : 0;
        chat.megagroup = !group.broadcast;
        chat.left = !group.members.contains(viewerId);
        chat.participants_count = group.members.size();
        chat.creator = group.creatorId != 0 && group.creatorId == viewerId;
        return chat;
    }

    static TLRPC.Message message(MessagingState.Message kept, int viewerId) {
        TLRPC.Message message = new TLRPC.Message();
        message.id = kept.id;
        message.from_id = kept.fromId;
        if (kept.toGroupId != 0) {
            message.to_id = new TLRPC.TL_peerChannel();
            message.to_id.channel_id = kept.toGroupId;
        } else {
            message.to_id = new TLRPC.TL_peerUser();
            message.to_id.user_id = kept.toUserId;
        }
        message.date = kept.date;
        message.message = kept.text;
        message.out = kept.fromId == viewerId;
        return message;
    }

    /** Makes a code for the number and "sends" it: the SMS box of the number and the log get it. */
    private TLObject sendCode(String phone, String hash) {
        if (phone == null || !phone.matches("[0-9]{5,15}")) {
            return error(400, "PHONE_NUMBER_INVALID");
        }
        long now = System.currentTimeMillis();
        List<Long> times = MessagingState.recent(state.codeTimes.getOrDefault(phone, new ArrayList<>()), now - 3600 * 1000);
        if (times.size() >= state.codesPerHour) {
            return error(420, "FLOOD_WAIT_3600");
        }
        times.add(now);
        state.codeTimes.put(phone, times);
        MessagingState.Code code = new MessagingState.Code();
        code.hash = hash != null ? hash : bytesToHex(state.randomBytes(8));
        code.code = state.randomDigits(5);
        code.expiresAt = now + state.codeLifetimeMillis;
        state.codes.put(phone, code);
        MessagingState.deliver(state.sms, phone, code.code);
        System.out.println("[messaging server] SMS to +" + phone + ": login code " + code.code);
        TLRPC.TL_auth_sentCode sent = new TLRPC.TL_auth_sentCode();
        sent.phone_registered = state.accounts.containsKey(phone);
        sent.phone_code_hash = code.hash;
        sent.timeout = state.codeTimeoutSeconds;
        return sent;
    }

    /** The code's error, or null when the code holds. It holds until a sign-in or sign-up with it succeeds. */
    private TLRPC.TL_error checkCode(String phone, String hash, String phoneCode) {
        if (phoneCode == null || phoneCode.isEmpty()) {
            return error(400, "PHONE_CODE_EMPTY");
        }
        MessagingState.Code code = state.codes.get(String.valueOf(phone));
        if (code == null || !code.hash.equals(hash) || System.currentTimeMillis() > code.expiresAt) {
            return error(400, "PHONE_CODE_EXPIRED");
        }
        if (!code.code.equals(phoneCode)) {
            return error(400, "PHONE_CODE_INVALID");
        }
        return null;
    }

    private MessagingState.Account passwordAccount(MessagingState.Session session) {
        return session.passwordPhone == null ? null : state.accounts.get(session.passwordPhone);
    }

    private TLObject authorize(MessagingState.Session session, MessagingState.Account account) {
        session.userId = account.id;
        session.passwordPhone = null;
        session.recoveryCode = null;
        state.codes.remove(account.phone);
        TLRPC.TL_auth_authorization authorization = new TLRPC.TL_auth_authorization();
        authorization.user = user(account);
        return authorization;
    }

    /**
     * A signed-in account is deleted at once. One waiting for its forgotten password is deleted after the reset
     * wait, counted from the first ask (2FA_CONFIRM_WAIT_seconds left); a password login since then cancels the
     * reset (2FA_RECENT_CONFIRM). The login code stays valid, so the number can sign up again.
     */
    private TLObject deleteAccount(MessagingState.Session session) {
        MessagingState.Account account = state.accountById(session.userId);
        if (account == null) {
            account = passwordAccount(session);
            if (account == null) {
                return error(401, "AUTH_KEY_UNREGISTERED");
            }
            long now = System.currentTimeMillis();
            if (account.resetRequestedAt == 0) {
                account.resetRequestedAt = now;
                return error(420, "2FA_CONFIRM_WAIT_" + state.resetWaitSeconds);
            }
            if (account.passwordConfirmedAt > account.resetRequestedAt) {
                account.resetRequestedAt = 0;
                return error(400, "2FA_RECENT_CONFIRM");
            }
            long left = account.resetRequestedAt + state.resetWaitSeconds * 1000L - now;
            if (left > 0) {
                return error(420, "2FA_CONFIRM_WAIT_" + (left + 999) / 1000);
            }
        }
        state.accounts.remove(account.phone);
        for (MessagingState.Session other : state.sessions.values()) {
            if (other.userId == account.id) {
                other.userId = 0;
            }
        }
        session.passwordPhone = null;
        return new TLRPC.TL_boolTrue();
    }

    static TLRPC.User user(MessagingState.Account account) {
        TLRPC.User user = new TLRPC.User();
        user.id = account.id;
        user.phone = account.phone;
        user.first_name = account.firstName;
        user.last_name = account.lastName;
        user.username = account.username;
        user.bot = account.bot;
        return user;
    }

    static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Reads the app's classes with the server's class loader, whichever thread reads. */
    private static final class AppClassesInputStream extends ObjectInputStream {
        AppClassesInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            return Class.forName(desc.getName(), false, MessagingServer.class.getClassLoader());
        }
    }
}
