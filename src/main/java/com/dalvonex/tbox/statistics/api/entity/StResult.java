/*
 * Holds a statistics answer's code, msg and data in package-private fields with no getters.
 */
package com.dalvonex.tbox.statistics.api.entity;

public class StResult {
    int code;
    String msg;
    StData data;

    public StResult(int code, String msg, StData data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
