package com.dalvonex.tbox.contact.api.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable pair of an integer id and a tag name.
 */
public class GroupTag implements Serializable {
    public int id;
    /**
     * Gson reads and writes this field under the JSON key label_name.
     */
    @SerializedName("label_name")
    public String name;

    public GroupTag(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
