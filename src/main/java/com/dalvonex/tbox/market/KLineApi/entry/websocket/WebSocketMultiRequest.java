/*
 * Request body pairing a type string with a list of msg strings, so one message carries several
 * entries; the constructor sets both public fields.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

import java.util.List;

public class WebSocketMultiRequest {

    public String type;

    public List<String> msg;

    public WebSocketMultiRequest(String type, List<String> msg) {
        this.type = type;
        this.msg = msg;
    }
}
