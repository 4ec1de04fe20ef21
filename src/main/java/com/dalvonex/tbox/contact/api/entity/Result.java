/*
 * Base envelope of code and message. toString uses the runtime class name, so new
 * GroupRecommendResult(1, "x") prints GroupRecommendResult{code=1, msg=x}.
 */
package com.dalvonex.tbox.contact.api.entity;

/**
 * The envelope of the /telebox/api/1.0 group answers and of the guide's answers: code 0 is
 * success, msg tells why otherwise. The group, tag and guide results extend it.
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
