/*
 * Group record holding an id, two names, a joined flag and a numeric vip value.
 */
package com.dalvonex.tbox.contact.api.entity;

public class GroupInfo {
    public int id;
    public String group_name;
    public String group_title;
    //是否已加入群
    public boolean isIn;
    private int vip;

    /**
     * True only when vip equals 1; any other value gives false.
     */
    public boolean isVip() {
        return vip == 1;
    }
}
