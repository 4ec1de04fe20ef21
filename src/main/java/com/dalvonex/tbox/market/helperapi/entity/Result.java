/*
 * Holds code and msg behind read-only getters, and subclasses add their data. parseResult passes
 * the text to APIResult's shared parser.
 */
package com.dalvonex.tbox.market.helperapi.entity;

import com.dalvonex.wallet.api.entity.APIResult;

/**
 * The envelope of the market-helper answers and of the coin list and search answers of the same
 * server; code 0 is success, -5 on notice/add means the notice limit is reached.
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

    public static <T> T parseResult(String json, Class<T> clazz) {
        return APIResult.Companion.parseResult(json, clazz);
    }
}
