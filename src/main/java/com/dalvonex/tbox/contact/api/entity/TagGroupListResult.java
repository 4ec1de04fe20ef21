package com.dalvonex.tbox.contact.api.entity;

import java.util.List;

/**
 * Result carrying a list of GroupInfo and a row_count number, both read as they are.
 */
public class TagGroupListResult extends Result {

    private List<GroupInfo> group_list;

    private int row_count;

    /**
     * Returns group_list under another name; the constructor does not set it, so it is null on
     * that path.
     */
    public List<GroupInfo> getData() {
        return group_list;
    }

    public TagGroupListResult(int code, String msg) {
        super(code, msg);
    }

    public int getRow_count() {
        return row_count;
    }
}
