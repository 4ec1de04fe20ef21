// Stand-in for the market host's REST API (/exchange/api/1.0/, over http and https), part of the replacement server.
package com.dalvonex.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The market host's /exchange/api/1.0/ group, answered from the Market: symbol info and lists, k-lines, depth,
 * 24-hour amount, trade records, currency info, adverts, likes, the price helper's text and notices, coin search.
 * Every answer carries code and status; a failure is a non-zero code with status false.
 */
final class MarketHandler implements ReplacementServer.Handler {

    /** The keys of the signed calls: the like, notice and helper calls, and the favourites page of the markets. */
    private static final String APP_KEY = "exchange_server.appkey";
    private static final String LIKES_KEY = "APP_KEY_PLACEHOLDER";

    private final Market market;

    MarketHandler(State state) {
        this.market = state.market;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        String symbol = call.param("symbol");
        String telegramId = call.param("telegram_id");
        switch (call.path) {
            case "user/symbol/info":
                if (!market.hasSymbol(symbol)) {
                    return ReplacementServer.answer(1, "no such symbol: " + symbol);
                }
                return with("symbol_info", market.symbolInfo(symbol, telegramId));
            case "user/symbol/list":
                return with("symbol_infos", market.symbolInfos(market.symbolNames(), telegramId));
            case "user/symbol/currencys":
                return with("symbol_infos", market.symbolInfos(page(market.quotedIn(call.param("currency_name")), call), telegramId));
            case "user/symbol/search":
                return with("symbol_infos", market.symbolInfos(market.search(call.param("currency_name")), telegramId));
            case "user/symbol/likes":
                if (!signed(call, APP_KEY) && !signed(call, LIKES_KEY)) {
                    return ReplacementServer.answer(1, "sign error");
                }
                return with("symbol_infos", market.symbolInfos(page(market.liked(telegramId), call), telegramId));
            case "user/symbol/like":
            case "user/symbol/unlike":
                if (!signed(call, APP_KEY)) {
                    return ReplacementServer.answer(1, "sign error");
                }
                if (!market.hasSymbol(symbol)) {
                    return ReplacementServer.answer(1, "no such symbol: " + symbol);
                }
                market.like(telegramId, symbol, call.path.endsWith("/like"));
                return ReplacementServer.ok();
            case "user/notice/add":
            case "user/notice/cancel":
                if (!signed(call, APP_KEY)) {
                    return ReplacementServer.answer(1, "sign error");
                }
                if (!market.hasSymbol(symbol)) {
                    return ReplacementServer.answer(1, "no such symbol: " + symbol);
                }
                if (!market.notice(telegramId, symbol, call.path.endsWith("/add"))) {
                    return ReplacementServer.answer(-5, "at most " + market.noticeLimit + " notices");
                }
                return ReplacementServer.ok();
            case "user/market/kline": {
                if (!market.hasSymbol(symbol) || !Market.PERIODS.containsKey(call.param("period"))) {
                    return ReplacementServer.answer(1, "no such symbol or period");
                }
                return with("data", market.kline(symbol, call.param("period")));
            }
            case "user/market/depth": {
                Map<String, Object> depth = market.hasSymbol(symbol) ? market.depth(symbol) : null;
                if (depth == null) {
                    return ReplacementServer.answer(1, "no depth");
                }
                Map<String, Object> answer = with("data", depth);
                answer.put("id", System.currentTimeMillis() / 1000);
                answer.put("ts", System.currentTimeMillis());
                return answer;
            }
            case "user/market/amount": {
                Map<String, Object> detail = market.hasSymbol(symbol) ? market.detail(symbol) : null;
                if (detail == null) {
                    return ReplacementServer.answer(1, "no trade yet");
                }
                return with("data", detail);
            }
            case "user/market/record":
                if (!market.hasSymbol(symbol)) {
                    return ReplacementServer.answer(1, "no such symbol: " + symbol);
                }
                return with("data", market.record(symbol));
            case "user/currency/info": {
                Map<String, Object> coin = market.coin(call.param("name"));
                if (coin == null) {
                    return ReplacementServer.answer(1, "no such currency: " + call.param("name"));
                }
                return with("currency_info", coin);
            }
            case "user/currency/hots":
                return with("currency_infos", market.coins(true));
            case "user/currency/list":
                return with("currency_infos", market.coins(false));
            case "user/adver/list":
                return with("adver_infos", market.data.get("adverts"));
            case "user/copywriter/friedcoin":
                return with("data", market.data.get("copywriting"));
            default:
                return null;
        }
    }

    private static Map<String, Object> with(String key, Object value) {
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put(key, value);
        return answer;
    }

    private static boolean signed(ReplacementServer.Call call, String key) {
        return ReplacementServer.validSign(call.param("sign"), call.param("telegram_id"), call.param("timestamp"), key);
    }

    /** The start offset and limit of a paged call; all items without a limit. */
    private static List<String> page(List<String> names, ReplacementServer.Call call) {
        int start = call.param("start").isEmpty() ? 0 : Integer.parseInt(call.param("start"));
        int limit = call.param("limit").isEmpty() ? names.size() : Integer.parseInt(call.param("limit"));
        return new ArrayList<>(names.subList(Math.min(start, names.size()), Math.min(start + limit, names.size())));
    }
}
