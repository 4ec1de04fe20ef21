/*
 * Extends Result with per-group rows and one unread total across them; the code-and-message
 * constructor leaves unread_count at 0, so an error result reports no unread messages.
 */
package com.dalvonex.tbox.guide.api.entity;

import com.dalvonex.tbox.contact.api.entity.Result;

import java.util.List;

/**
 * The hot-group feed (chat/infonmsg) and its refresh (chat/idmessage): a row per group and the
 * unread count of them all. data stays null when the result comes from a request error.
 */
public class GroupNewMsgCountInfo extends Result {
    private int unread_count;
    private List<GroupMsgInfo> data;

    public GroupNewMsgCountInfo(int code, String msg) {
        super(code, msg);
    }

    public int getUnread_count() {
        return unread_count;
    }

    public List<GroupMsgInfo> getData() {
        return data;
    }
}
