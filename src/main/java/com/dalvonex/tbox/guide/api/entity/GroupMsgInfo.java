/*
 * Read-only fields of one feed row. channel_id and msg_id identify the group and its latest
 * message; unread_count belongs to this group alone, unlike the feed-wide total in
 * GroupNewMsgCountInfo.
 */
package com.dalvonex.tbox.guide.api.entity;

/**
 * One row of the guest chat list: a hot group's latest message and how many of its messages the
 * guest has not seen. date is in seconds, as the messenger's message dates are.
 */
public class GroupMsgInfo {
    private int channel_id;
    private int msg_id;
    private int unread_count;
    private String title;
    private String channel_name;
    private String photo;
    private String username;
    private String name;
    private String message;
    /**
     * In seconds, so multiply by 1000L before passing it to APIs that take milliseconds, such as
     * java.util.Date.
     */
    private long date;

    public int getChannel_id() {
        return channel_id;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }
}
