/*
 * Websocket message whose tick holds a DepthData order book, alongside the ch and ts it inherits.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

import com.dalvonex.tbox.market.KLineApi.entry.DepthData;

public class MarketDepthWebSocketRes extends WebSocketRes {

    public DepthData tick;

}
