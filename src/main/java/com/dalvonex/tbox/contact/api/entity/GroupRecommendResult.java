/*
 * Extends Result with one page of groups; the code-and-message constructor sets only the envelope,
 * so such a result also reports row_count 0.
 */
package com.dalvonex.tbox.contact.api.entity;

import java.util.List;

/**
 * One page of a category's groups; row_count is how many the category holds in all. The list stays null after a
 * request error.
 */
public class GroupRecommendResult extends Result {
    private List<GroupRecommendInfo> list;
    private int row_count;

    public GroupRecommendResult(int code, String msg) {
        super(code, msg);
    }

    public List<GroupRecommendInfo> getList() {
        return list;
    }

    public int getRow_count() {
        return row_count;
    }
}
