/*
 * Holds the code, status and msg that the market answers share, and subclasses add their own data
 * fields. The two-argument constructor makes a result without any server text, and parseResult
 * hands the text to APIResult's parser.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import com.dalvonex.wallet.api.entity.APIResult;

/**
 * The envelope of every market answer. Some screens test status, others code == 0; a failed call
 * built from code and message leaves status false.
 */
public class Result {

    public int code;

    public boolean status;

    public String msg;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Gson over the whole text; also used for the WebSocket frames, which are not Results.
     */
    public static <T> T parseResult(String json, Class<T> clazz) {
        return APIResult.Companion.parseResult(json, clazz);
    }
}
