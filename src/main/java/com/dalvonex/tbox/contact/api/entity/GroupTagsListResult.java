package com.dalvonex.tbox.contact.api.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result holding a list of GroupTag, read from the label_list key.
 */
public class GroupTagsListResult extends Result {
    @SerializedName("label_list")
    List<GroupTag> data;

    /**
     * Returns null for results built through the constructor, since nothing there sets the list.
     */
    public List<GroupTag> getData() {
        return data;
    }

    public GroupTagsListResult(int code, String msg) {
        super(code, msg);
    }
}
