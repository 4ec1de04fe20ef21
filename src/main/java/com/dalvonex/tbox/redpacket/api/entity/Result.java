/*
 * Holds code and msg behind read-only getters. The subclasses in this package add their data and
 * call this constructor.
 */
package com.dalvonex.tbox.redpacket.api.entity;

/**
 * The envelope of the /vtserver answers: code 0 is success, msg tells why otherwise.
 */
public class Result {
    private int code;
    private String msg;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
