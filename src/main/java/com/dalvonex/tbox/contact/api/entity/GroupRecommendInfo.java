/*
 * Read-only category row: id keys the chat cache, the search and findItem in GroupClassifyAdapter,
 * group_name is what the search looks up, and vip drives the badge.
 */
package com.dalvonex.tbox.contact.api.entity;

/**
 * A group of a category (user/tag_group/list): group_name is its public username, vip 1 marks a VIP group.
 */
public class GroupRecommendInfo {
    private int id;
    private String group_name;
    private String group_title;
    private int vip;

    public int getId() {
        return id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_title() {
        return group_title;
    }

    public int getVip() {
        return vip;
    }
}
