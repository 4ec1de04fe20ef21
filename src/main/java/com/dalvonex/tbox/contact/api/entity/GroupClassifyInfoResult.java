/*
 * Result that also carries a list of GroupRecommendTag items, read and replaced through a plain
 * getter and setter.
 */
package com.dalvonex.tbox.contact.api.entity;

import java.util.List;

public class GroupClassifyInfoResult extends Result {

    private List<GroupRecommendTag> list;

    /**
     * The list stays null here until setList is called.
     */
    public GroupClassifyInfoResult(int code, String msg) {
        super(code, msg);
    }

    public List<GroupRecommendTag> getList() {
        return list;
    }

    public void setList(List<GroupRecommendTag> list) {
        this.list = list;
    }
}
