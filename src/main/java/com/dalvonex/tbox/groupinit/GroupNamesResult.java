/*
 * Stands apart from Result with its own code and msg, which have setters; data has only a getter,
 * so it is filled by whatever builds the answer.
 */
package com.dalvonex.tbox.groupinit;

import java.util.List;

/**
 * The answer of user/group/init: the default group names of the channel.
 */
public class GroupNamesResult {
    private int code;
    private String msg;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getData() {
        return data;
    }
}
