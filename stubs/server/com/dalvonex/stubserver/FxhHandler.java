// Stand-in for the coin price service app.fxh.io (/api/coin/search and /api/coin/coininfo), part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The price service the wallet asks for a coin's yuan price, answered from the coins the server holds
 * (walletCoins in data.json): search finds coins whose name holds the keyword, coininfo gives a coin's price_cny.
 */
final class FxhHandler implements ReplacementServer.Handler {

    private final State state;

    FxhHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        switch (call.path) {
            case "search": {
                String keyword = call.param("keyword").toLowerCase(Locale.ROOT);
                List<Map<String, String>> data = new ArrayList<>();
                for (JsonObject coin : state.walletCoins) {
                    String name = coin.get("name").getAsString();
                    if (!keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword)) {
                        Map<String, String> item = new LinkedHashMap<>();
                        item.put("code", name.toLowerCase(Locale.ROOT));
                        item.put("name", name);
                        item.put("market", "");
                        item.put("platform", "");
                        data.add(item);
                    }
                }
                Map<String, Object> answer = ReplacementServer.ok();
                answer.put("data", data);
                return answer;
            }
            case "coininfo": {
                JsonObject coin = state.walletCoin(call.param("code"));
                if (coin == null) {
                    return ReplacementServer.answer(1, "unknown coin");
                }
                Map<String, Object> answer = ReplacementServer.ok();
                answer.put("data", Collections.singletonMap("price_cny", coin.get("cnyPrice")));
                return answer;
            }
            default:
                return null;
        }
    }
}
