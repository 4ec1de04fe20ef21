/*
 * Runs one contact search request at a time against the server and keeps the latest result list
 * for an adapter to read. Each new query cancels the request in flight, and a counter stamps each
 * request so a reply to an older query is dropped. Replies are handled on the UI thread, where the
 * users and chats are stored and filtered into a new list before the delegate is told.
 */
package org.telegram.ui.Adapters;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server search of the search lists: the public users, groups and channels whose username or name holds the
 * query. The users and chats found go to MessagesController; the delegate hears when the results changed.
 */
public class SearchAdapterHelper {

    /** A hashtag of the local search; the server search finds none. */
    public static class HashtagObject {
    }

    public interface SearchAdapterHelperDelegate {
        void onDataSetChanged();

        void onSetHashtags(ArrayList<HashtagObject> arrayList, HashMap<String, HashtagObject> hashMap);
    }

    private SearchAdapterHelperDelegate delegate;
    /**
     * Replaced, never edited, on each search, so a list taken earlier from getGlobalSearch keeps
     * the old results.
     */
    private ArrayList<TLObject> globalSearch = new ArrayList<>();
    /**
     * Id of the request in flight, 0 when none; cancelRequest needs it.
     */
    private int reqId;
    private int lastReqId;

    public void setDelegate(SearchAdapterHelperDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Searches the server for query. allowUsername false asks nothing; allowChats, allowBots and allowSelf keep
     * groups, bots and the user himself among the results. A channel's members (channelId, kicked) are not
     * searched: the messaging server keeps no member lists to search.
     */
    public void queryServerSearch(String query, boolean allowUsername, final boolean allowChats, final boolean allowBots,
                                  final boolean allowSelf, int channelId, boolean kicked) {
        // Cancelled before the empty check, so clearing the query also stops the previous search.
        if (reqId != 0) {
            ConnectionsManager.getInstance().cancelRequest(reqId, true);
            reqId = 0;
        }
        if (query == null || query.length() == 0 || !allowUsername) {
            globalSearch = new ArrayList<>();
            // Resetting the counter makes any reply still arriving mismatch and be dropped.
            lastReqId = 0;
            if (delegate != null) {
                delegate.onDataSetChanged();
            }
            return;
        }
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = query;
        req.limit = 50;
        // E.g. typing "a" then "ab" stamps 1 and 2; a late reply to 1 finds lastReqId 2 and is
        // ignored.
        final int currentReqId = ++lastReqId;
        reqId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentReqId != lastReqId) {
                            return;
                        }
                        reqId = 0;
                        // An error or another response type keeps the previous results and sends
                        // no notice.
                        if (!(response instanceof TLRPC.TL_contacts_found)) {
                            return;
                        }
                        TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                        ArrayList<TLObject> found = new ArrayList<>();
                        for (TLRPC.Chat chat : res.chats) {
                            // Every chat and user is stored even when the flags keep it out of the
                            // list; chats come before users in the results.
                            MessagesController.getInstance().putChat(chat, false);
                            if (allowChats) {
                                found.add(chat);
                            }
                        }
                        for (TLRPC.User user : res.users) {
                            MessagesController.getInstance().putUser(user, false);
                            if ((allowBots || !user.bot) && (allowSelf || user.id != UserConfig.getClientUserId())) {
                                found.add(user);
                            }
                        }
                        globalSearch = found;
                        if (delegate != null) {
                            delegate.onDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /** The users and chats of the last search. */
    public ArrayList<TLObject> getGlobalSearch() {
        return globalSearch;
    }
}
