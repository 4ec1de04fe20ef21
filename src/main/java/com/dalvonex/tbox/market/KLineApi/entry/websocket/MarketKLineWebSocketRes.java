/*
 * Websocket message whose tick is one KLineItem candle, beside the inherited ch and ts.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;

public class MarketKLineWebSocketRes extends WebSocketRes {

    public KLineItem tick;
}
