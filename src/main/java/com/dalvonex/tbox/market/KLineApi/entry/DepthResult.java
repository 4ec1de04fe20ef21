/*
 * Result holding a DepthData order book together with an id and a ts value.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class DepthResult extends Result {

    public long id;

    public long ts;

    public DepthData data;

    public DepthResult(int code, String message) {
        super(code, message);
    }
}
