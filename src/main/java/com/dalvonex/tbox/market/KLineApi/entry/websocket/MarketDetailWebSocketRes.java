/*
 * Websocket message whose tick is a KLineItem market detail, with ch and ts inherited.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;

public class MarketDetailWebSocketRes extends WebSocketRes {

    public KLineItem tick;
}
