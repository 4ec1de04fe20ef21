/*
 * Declares the protocol's data holders as public nested classes with public fields and no
 * behavior. Requests carry arguments, answers bundle a result with the users and chats it
 * mentions, and models such as User, Chat and Message are shared by both. ConnectionsManager
 * serializes whatever object is sent, and callers tell an answer apart by its class: TL_error for
 * a failure, TL_boolTrue for a plain success. Lists start out empty rather than null, so a freshly
 * made request can be filled with add calls right away.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * The messaging protocol's types: models, requests (named after their method) and answers. Each is a plain
 * TLObject; ConnectionsManager carries it to the messaging server and back.
 */
public class TLRPC {

    /**
     * Code -1 with text NETWORK_ERROR is what ConnectionsManager makes locally for a failed send
     * or a lost socket; other values come from the server.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    /**
     * A yes or no answer; only the subclass carries the result, so readers test the type.
     */
    public static class Bool extends TLObject {
    }

    public static class TL_boolTrue extends Bool {
    }

    public static class TL_boolFalse extends Bool {
    }

    /**
     * id is the number other objects carry as user_id, from_id or Peer.user_id, and the one
     * UserConfig reports for the signed-in account.
     */
    public static class User extends TLObject {
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public boolean bot;
        public UserProfilePhoto photo;
    }

    /**
     * Shared fields of TL_chat and TL_channel; readers tell the two apart by class, and megagroup
     * matters only on a TL_channel.
     */
    public static class Chat extends TLObject {
        public int id;
        public String title;
        public String username;
        public int flags;
        public boolean megagroup;
        public boolean left;
        public boolean kicked;
        public boolean deactivated;
        public int participants_count;
        public ChatPhoto photo;
        /** Whether the account that asked made the group. */
        public boolean creator;
    }

    /** Where a photo file lies on the server's file store. */
    public static class FileLocation extends TLObject {
        public long volume_id;
        public int local_id;
    }

    /**
     * Points to its small and big pictures by FileLocation, like ChatPhoto for groups.
     */
    public static class UserProfilePhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    /** A secret chat with one user. */
    public static class EncryptedChat extends TLObject {
        public int id;
        public int user_id;
    }

    public static class TL_userFull extends TLObject {
        public User user;
        public String about;
        public boolean phone_calls_available;
        /** Whether the account blocked the user. */
        public boolean blocked;
    }

    /** A user, a basic group or a channel (a supergroup too), in requests and messages. */
    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChat extends Peer {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class MessageFwdHeader extends TLObject {
        public int from_id;
        public int channel_id;
        public Peer saved_from_peer;
    }

    /** A text message; out is set when the account that asked sent it, post for a channel's own post. */
    public static class Message extends TLObject {
        public int id;
        public int from_id;
        public Peer to_id;
        public int date;
        public String message;
        public boolean out;
        public boolean post;
        public MessageFwdHeader fwd_from;
    }

    /**
     * A chat of the list: id is the user's id for a private chat and (1 << 32 | chat id) for a group or channel, as
     * the screens decode it; top_message is the id of its last message.
     */
    public static class TL_dialog extends TLObject {
        /**
         * Worked through as a long: a private chat with user 7 has id 7, while group 7 has id
         * 4294967296 | 7 = 4294967303.
         */
        public long id;
        public Peer peer;
        public int top_message;
        public int unread_count;
    }

    public static class TL_messages_getDialogs extends TLObject {
        public int offset_date;
        public int limit;
    }

    public static class TL_messages_dialogs extends TLObject {
        public ArrayList<TL_dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** The last messages of a chat, newest first, older than offset_id when it is set. */
    public static class TL_messages_getHistory extends TLObject {
        public Peer peer;
        public int offset_id;
        public int limit;
    }

    public static class TL_messages_messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Sends a text message; answered with the message as the server keeps it. */
    public static class TL_messages_sendMessage extends TLObject {
        public Peer peer;
        public String message;
    }

    public static class TL_messages_getChats extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messages_chats extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** Answered with a Vector of the users. */
    public static class TL_users_getUsers extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class Vector extends TLObject {
        public ArrayList<Object> objects = new ArrayList<>();
    }

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public Peer peer;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Public users, groups and channels whose username or name holds q. */
    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    /**
     * results names the matches as Peers; their details sit in chats and users, looked up by id.
     */
    public static class TL_contacts_found extends TLObject {
        public ArrayList<Peer> results = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** A basic group. */
    public static class TL_chat extends Chat {
    }

    /** A channel, or a supergroup when megagroup is set. */
    public static class TL_channel extends Chat {
    }

    /** Asks for a login code sent to the number; answered with TL_auth_sentCode. */
    public static class TL_auth_sendCode extends TLObject {
        public String phone_number;
    }

    /** Asks for the code of an earlier sendCode again; answered with TL_auth_sentCode. */
    public static class TL_auth_resendCode extends TLObject {
        public String phone_number;
        public String phone_code_hash;
    }

    public static class TL_auth_sentCode extends TLObject {
        public boolean phone_registered;
        public String phone_code_hash;
        /** Seconds before another code may be asked for. */
        public int timeout;
    }

    public static class TL_auth_signIn extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
    }

    public static class TL_auth_signUp extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
        public String first_name;
        public String last_name;
    }

    public static class TL_auth_authorization extends TLObject {
        public User user;
    }

    /** The two-step password check: SHA-256 of current_salt, the password's UTF-8 bytes and current_salt. */
    public static class TL_auth_checkPassword extends TLObject {
        public byte[] password_hash;
    }

    /** Sends a recovery code to the account's e-mail; answered with TL_auth_passwordRecovery. */
    public static class TL_auth_requestPasswordRecovery extends TLObject {
    }

    public static class TL_auth_passwordRecovery extends TLObject {
        public String email_pattern;
    }

    /** Signs in with the e-mailed recovery code, dropping the two-step password. */
    public static class TL_auth_recoverPassword extends TLObject {
        public String code;
    }

    public static class TL_auth_logOut extends TLObject {
    }

    public static class TL_account_getPassword extends TLObject {
    }

    public static class TL_account_password extends TLObject {
        /**
         * The salt that goes on both sides of the password bytes in TL_auth_checkPassword.
         */
        public byte[] current_salt;
        public String hint;
        public boolean has_recovery;
        public String email_unconfirmed_pattern;
    }

    public static class TL_account_deleteAccount extends TLObject {
        public String reason;
    }

    public static class TL_help_getConfig extends TLObject {
    }

    /**
     * Its date minus the local clock at arrival becomes ConnectionsManager's timeDifference.
     */
    public static class TL_config extends TLObject {
        /** The server's time, unix seconds. */
        public int date;
    }

    public static class TL_contacts_getBlocked extends TLObject {
        public int offset;
        public int limit;
    }

    public static class TL_contactBlocked extends TLObject {
        public int user_id;
        public int date;
    }

    public static class TL_contacts_blocked extends TLObject {
        public ArrayList<TL_contactBlocked> blocked = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** The account's contacts on the messaging server; answered with TL_contacts_contacts. */
    public static class TL_contacts_getContacts extends TLObject {
        public int hash;
    }

    public static class TL_contact extends TLObject {
        public int user_id;
        public boolean mutual;
    }

    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<TL_contact> contacts = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Blocks the user (id); answered with TL_boolTrue. */
    public static class TL_contacts_block extends TLObject {
        public int id;
    }

    public static class TL_contacts_unblock extends TLObject {
        public int id;
    }

    /** The user (id) with what only the profile shows; answered with TL_userFull. */
    public static class TL_users_getFullUser extends TLObject {
        public int id;
    }

    /** Which of the groups (chat ids) are VIP groups, an app request; answered with TL_groups_vipInfo. */
    public static class TL_groups_getVipInfo extends TLObject {
        public ArrayList<Integer> chat_ids = new ArrayList<>();
    }

    public static class TL_groups_vipInfo extends TLObject {
        /**
         * The subset of the asked chat_ids that the server reports as VIP; a chat missing here is
         * not one.
         */
        public ArrayList<Integer> vip_chat_ids = new ArrayList<>();
    }

    /** The account joins the public group or channel; answered with TL_messages_chats holding it. */
    public static class TL_channels_joinChannel extends TLObject {
        public int channel_id;
    }

    /** A channel (or supergroup) in a request. */
    public static class InputChannel extends TLObject {
        public int channel_id;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    /** A group's invite link; answered to the export requests below. */
    public static class ExportedChatInvite extends TLObject {
        public String link;
    }

    public static class TL_chatInviteExported extends ExportedChatInvite {
    }

    /** The invite link of a channel or supergroup; answered with TL_chatInviteExported. */
    public static class TL_channels_exportInvite extends TLObject {
        public InputChannel channel;
    }

    /** The invite link of a basic group; answered with TL_chatInviteExported. */
    public static class TL_messages_exportChatInvite extends TLObject {
        public int chat_id;
    }

    /** The account joins the group of the invite link's hash; answered with TL_messages_chats holding it. */
    public static class TL_messages_importChatInvite extends TLObject {
        public String hash;
    }

    /** A person of the address book (or a scanned QR code) by number; client_id is the caller's own id of the entry. */
    public static class TL_inputPhoneContact extends TLObject {
        /**
         * client_id comes back unchanged in TL_importedContact, which is how an answer entry is
         * matched to the entry that was sent.
         */
        public long client_id;
        public String phone;
        public String first_name;
        public String last_name;
    }

    /** Adds the people to the account's contacts; answered with TL_contacts_importedContacts. */
    public static class TL_contacts_importContacts extends TLObject {
        public ArrayList<TL_inputPhoneContact> contacts = new ArrayList<>();
    }

    public static class TL_importedContact extends TLObject {
        public int user_id;
        /**
         * Pairs the account's user_id with the client_id of the sent entry; entries whose number
         * is no account's are absent.
         */
        public long client_id;
    }

    /** The entries whose number is an account's (imported), and those accounts' users. */
    public static class TL_contacts_importedContacts extends TLObject {
        public ArrayList<TL_importedContact> imported = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** Removes the users (ids) from the account's contacts; answered with TL_boolTrue. */
    public static class TL_contacts_deleteContacts extends TLObject {
        public ArrayList<Integer> id = new ArrayList<>();
    }
}
