/*
 * Request body pairing a type string with a single msg string, both assigned by the constructor.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

public class WebSocketRequest {

    public String type;


    public String msg;

    public WebSocketRequest(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
