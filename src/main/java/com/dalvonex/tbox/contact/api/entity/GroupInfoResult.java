/*
 * Result carrying one GroupInfo, which stays null unless filled in.
 */
package com.dalvonex.tbox.contact.api.entity;

public class GroupInfoResult extends Result {

    public GroupInfo group_info;

    public GroupInfoResult(int code, String msg) {
        super(code, msg);
    }
}
