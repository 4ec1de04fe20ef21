// Stand-in for the messaging backend's data (accounts, login codes, sessions, groups, messages), part of the
// replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the messaging server (MessagingServer) holds in memory: the accounts by phone number (digits, country code
 * first), the login codes it "sent" by SMS and e-mail, the sessions, the groups and the messages. The codes a user
 * would read on the phone or in the mailbox are kept in sms and emails, newest last. The public settings are the
 * server's rules. data.json's "messaging" brings the service bot and the public groups.
 */
public final class MessagingState {

    public static final class Account {
        public int id;
        public String phone;
        public String firstName;
        public String lastName;
        /** The two-step password: its salt and SHA-256(salt + password + salt); null when there is none. */
        public byte[] salt;
        public byte[] passwordHash;
        public String hint;
        /** The recovery e-mail of the password, or null. */
        public String email;
        /** When a reset of the account (forgotten password) was asked for and when the password was last used, ms. */
        public long resetRequestedAt;
        public long passwordConfirmedAt;
        public final Set<Integer> blocked = ConcurrentHashMap.newKeySet();
        /** The ids of the account's contacts. */
        public final Set<Integer> contacts = ConcurrentHashMap.newKeySet();
        /** The profile's bio. */
        public String about = "";
        /** Whether others may call the account (its privacy setting); a user it blocked never may. */
        public boolean callsAllowed = true;
        /** The public name (tbox://resolve?domain=), or null. */
        public String username;
        public boolean bot;
    }

    /** A supergroup, or a channel when broadcast; public (found by search and resolve, readable) with a username. */
    public static final class Group {
        public int id;
        public String title;
        public String username;
        public boolean broadcast;
        public final Set<Integer> members = ConcurrentHashMap.newKeySet();
        /** The hash of the group's invite link (tbox://join?invite=), made when a member first asks for it. */
        public String inviteHash;
        /** The member who made the group (0: the server's own). */
        public int creatorId;
    }

    /** A text message to a user (toUserId) or a group (toGroupId); date in unix seconds. */
    public static final class Message {
        public int id;
        public int fromId;
        public int toUserId;
        public int toGroupId;
        public int date;
        public String text;
    }

    /** A login code sent to a number: the hash the client sends back with it, and until when it holds. */
    static final class Code {
        String hash;
        String code;
        long expiresAt;
    }

    /** One client install: the account it is signed in to, or the account waiting for its two-step password. */
    static final class Session {
        int userId;
        String passwordPhone;
        String recoveryCode;
    }

    /** Seconds before a client may ask for a code again (TL_auth_sentCode.timeout). */
    public volatile int codeTimeoutSeconds = 60;
    /** How long a login code holds, ms. */
    public volatile long codeLifetimeMillis = 5 * 60 * 1000;
    /** Codes a number may get in an hour; more are refused with FLOOD_WAIT_3600. */
    public volatile int codesPerHour = 5;
    /** The wait before an account with a forgotten two-step password can be reset, seconds. */
    public volatile int resetWaitSeconds = 7 * 24 * 3600;

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Text messages by phone number, the login codes the server sent. */
    public final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    /** Mails by address, the password recovery codes the server sent. */
    public final Map<String, List<String>> emails = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, List<Long>> codeTimes = new ConcurrentHashMap<>();
    final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /** The chat ids of the VIP groups (data.json's groupTags groups with vip 1). */
    public final Set<Integer> vipChats = ConcurrentHashMap.newKeySet();
    public final Map<Integer, Group> groups = new ConcurrentHashMap<>();
    /** Every message, oldest first. */
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 100000;
    private int lastGroupId = 5000;
    private int lastMessageId;

    /** The service bot and the public groups of data.json's "messaging". */
    void seed(JsonObject messaging) {
        if (messaging == null) {
            return;
        }
        JsonObject bot = messaging.getAsJsonObject("bot");
        Account account = new Account();
        account.id = bot.get("id").getAsInt();
        account.phone = bot.get("phone").getAsString();
        account.firstName = bot.get("firstName").getAsString();
        account.lastName = "";
        account.username = bot.get("username").getAsString();
        account.bot = true;
        accounts.put(account.phone, account);
        for (JsonElement group : messaging.getAsJsonArray("publicGroups")) {
            JsonObject data = group.getAsJsonObject();
            addGroup(data.get("title").getAsString(), data.get("username").getAsString(), data.get("broadcast").getAsBoolean());
        }
    }

    /** Creates a group of these members (the first is its creator). */
    public synchronized Group addGroup(String title, String username, boolean broadcast, int... memberIds) {
        Group group = new Group();
        group.id = ++lastGroupId;
        group.title = title;
        group.username = username;
        group.broadcast = broadcast;
        group.creatorId = memberIds.length > 0 ? memberIds[0] : 0;
        for (int id : memberIds) {
            group.members.add(id);
        }
        groups.put(group.id, group);
        return group;
    }

    /** Keeps a message from fromId to a user or (toGroupId not 0) a group, sent now. */
    public synchronized Message addMessage(int fromId, int toUserId, int toGroupId, String text) {
        Message message = new Message();
        message.id = ++lastMessageId;
        message.fromId = fromId;
        message.toUserId = toUserId;
        message.toGroupId = toGroupId;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.text = text;
        messages.add(message);
        return message;
    }

    /** The last login code sent to the number, as its owner reads it in the SMS; null when none came. */
    public String lastSms(String phone) {
        List<String> list = sms.get(phone);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The last recovery code mailed to the address; null when none came. */
    public String lastEmail(String address) {
        List<String> list = emails.get(address);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Creates an account, with a two-step password when password is not null. */
    public synchronized Account addAccount(String phone, String firstName, String lastName, String password, String hint, String email) {
        Account account = new Account();
        account.id = ++lastUserId;
        account.phone = phone;
        account.firstName = firstName;
        account.lastName = lastName;
        if (password != null) {
            account.salt = randomBytes(8);
            account.passwordHash = passwordHash(account.salt, password);
            account.hint = hint;
            account.email = email;
        }
        accounts.put(phone, account);
        return account;
    }

    static byte[] passwordHash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            return digest.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    Account accountById(int id) {
        for (Account account : accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    static void deliver(Map<String, List<String>> box, String to, String text) {
        box.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(text);
    }

    static List<Long> recent(List<Long> times, long since) {
        List<Long> kept = new ArrayList<>();
        for (Long time : times) {
            if (time >= since) {
                kept.add(time);
            }
        }
        return kept;
    }
}
