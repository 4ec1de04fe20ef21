/*
 * Read-only pair of a category's id and the name shown on its tab.
 */
package com.dalvonex.tbox.contact.api.entity;

/**
 * A category of recommended groups (user/tag/list): one tab of the group search, its groups loaded by id.
 */
public class GroupRecommendTag {
    private int id;
    private String tag_name;

    public int getId() {
        return id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
