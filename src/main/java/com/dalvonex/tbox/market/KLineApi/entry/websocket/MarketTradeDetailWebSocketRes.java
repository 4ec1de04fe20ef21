/*
 * Websocket message whose tick is a TradeItem batch of trades, with the inherited ch and ts.
 */
package com.dalvonex.tbox.market.KLineApi.entry.websocket;

import com.dalvonex.tbox.market.KLineApi.entry.TradeItem;

public class MarketTradeDetailWebSocketRes extends WebSocketRes {

    public TradeItem tick;
}
