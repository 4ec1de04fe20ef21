package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** The users the client knows: here the signed-in user (UserConfig) is the one it holds. */
public class MessagesController {

    private static final MessagesController Instance = new MessagesController();

    public static MessagesController getInstance() {
        return Instance;
    }

    public TLRPC.User getUser(Integer id) {
        TLRPC.User current = UserConfig.getCurrentUser();
        return current != null && id != null && current.id == id ? current : null;
    }

    /** Signs the account out: the current user is dropped and saved so, and appDidLogout tells the screens. */
    public void performLogout(boolean byUser) {
        UserConfig.clearConfig();
        UserConfig.saveConfig(false);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.appDidLogout);
    }
}
