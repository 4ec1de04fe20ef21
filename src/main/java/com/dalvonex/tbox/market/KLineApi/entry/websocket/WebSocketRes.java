/*
 * Base for the websocket messages, holding the ch string and the ts long that every subclass
 * shares.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

public class WebSocketRes {

    public String ch;

    public long ts;

}
