// Stand-in for the market host's exchange data (/exchange/api/1.0 and the market WebSocket), part of the replacement
// server: its symbols, order books, recorded trades, likes, notices and the tokens of the exchange account calls.
package com.dalvonex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The exchange as the replacement server holds it: the symbols, coins, adverts and helper text of data.json, an order
 * book per symbol and its trade tape (the recorded trades of data.json, then those recorded since). Everything the
 * client reads is computed from these: 24-hour details, k-line buckets, depth and trade records. Likes and notices
 * are kept per telegram_id. A recorded trade is handed to the pusher (the market socket) for its subscribers.
 */
public final class Market {

    /** One executed trade; direction is the taker's side, "buy" or "sell". */
    public static final class Trade {
        public final long id;
        public final long ts;
        public final double price;
        public final double amount;
        public final String direction;

        Trade(long id, long ts, double price, double amount, String direction) {
            this.id = id;
            this.ts = ts;
            this.price = price;
            this.amount = amount;
            this.direction = direction;
        }
    }

    /** Receives each trade recorded after start, with its symbol; knows the subscribed topics. */
    interface Pusher {
        void tradeRecorded(String symbol, Trade trade);

        boolean subscribed(String topic);
    }

    /** The k-line periods the client asks for, with their bucket length in seconds (1mon: calendar months, UTC). */
    static final Map<String, Long> PERIODS = new LinkedHashMap<>();

    static {
        PERIODS.put("1min", 60L);
        PERIODS.put("5min", 300L);
        PERIODS.put("15min", 900L);
        PERIODS.put("30min", 1800L);
        PERIODS.put("60min", 3600L);
        PERIODS.put("4hour", 14400L);
        PERIODS.put("1day", 86400L);
        PERIODS.put("1week", 604800L);
        PERIODS.put("1mon", 0L);
    }

    private static final long DAY_MS = 24 * 3600 * 1000L;
    private static final int DEPTH_LEVELS = 20;
    private static final int RECORD_COUNT = 20;
    private static final int KLINE_COUNT = 300;

    final JsonObject data;
    final int noticeLimit;
    /** Symbol name to its data.json description, in the configured order. */
    private final Map<String, JsonObject> symbols = new LinkedHashMap<>();
    private final Map<String, List<double[]>> bids = new LinkedHashMap<>();
    private final Map<String, List<double[]>> asks = new LinkedHashMap<>();
    private final Map<String, List<Trade>> trades = new LinkedHashMap<>();
    /** Liked symbols per telegram_id, oldest like first. */
    public final Map<String, LinkedHashSet<String>> likes = new LinkedHashMap<>();
    /** Symbols with a price notice on, per telegram_id. */
    public final Map<String, Set<String>> notices = new LinkedHashMap<>();
    /** Exchange tokens that getToken issued, by phone digits. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    private long nextTradeId = 1;
    private Pusher pusher;

    Market(JsonObject data) {
        this.data = data;
        noticeLimit = data.get("noticeLimit").getAsInt();
        long now = System.currentTimeMillis();
        for (JsonElement symbol : data.getAsJsonArray("symbols")) {
            String name = symbol.getAsJsonObject().get("symbol").getAsString();
            symbols.put(name, symbol.getAsJsonObject());
            JsonObject book = data.getAsJsonObject("books").getAsJsonObject(name);
            bids.put(name, levels(book == null ? null : book.getAsJsonArray("bids")));
            asks.put(name, levels(book == null ? null : book.getAsJsonArray("asks")));
            List<Trade> tape = new ArrayList<>();
            JsonArray recorded = data.getAsJsonObject("trades").getAsJsonArray(name);
            if (recorded != null) {
                // [seconds before start, price, amount, direction]
                for (JsonElement trade : recorded) {
                    JsonArray t = trade.getAsJsonArray();
                    tape.add(new Trade(nextTradeId++, now - t.get(0).getAsLong() * 1000, t.get(1).getAsDouble(),
                            t.get(2).getAsDouble(), t.get(3).getAsString()));
                }
            }
            trades.put(name, tape);
        }
    }

    private static List<double[]> levels(JsonArray array) {
        List<double[]> levels = new ArrayList<>();
        if (array != null) {
            for (JsonElement level : array) {
                levels.add(new double[]{level.getAsJsonArray().get(0).getAsDouble(), level.getAsJsonArray().get(1).getAsDouble()});
            }
        }
        return levels;
    }

    synchronized void setPusher(Pusher pusher) {
        this.pusher = pusher;
    }

    /** Whether an open connection of the market socket has subscribed the topic. */
    public boolean subscribed(String topic) {
        Pusher target;
        synchronized (this) {
            target = pusher;
        }
        return target != null && target.subscribed(topic);
    }

    public synchronized boolean hasSymbol(String symbol) {
        return symbols.containsKey(symbol);
    }

    synchronized List<String> symbolNames() {
        return new ArrayList<>(symbols.keySet());
    }

    /** Records an executed trade now, and pushes it to the subscribers of its symbol's topics. */
    public Trade recordTrade(String symbol, double price, double amount, String direction) {
        Trade trade;
        Pusher target;
        synchronized (this) {
            trade = new Trade(nextTradeId++, System.currentTimeMillis(), price, amount, direction);
            trades.get(symbol).add(trade);
            target = pusher;
        }
        if (target != null) {
            target.tradeRecorded(symbol, trade);
        }
        return trade;
    }

    private static double round(double value) {
        return Math.round(value * 1e8) / 1e8;
    }

    private double lastPrice(String symbol) {
        List<Trade> tape = trades.get(symbol);
        return tape == null || tape.isEmpty() ? 0 : tape.get(tape.size() - 1).price;
    }

    /** The CNY price of one unit of a currency: the configured rate for USDT, the USDT market's last price otherwise. */
    synchronized double cny(String currency) {
        double rate = data.get("cnyPerUsdt").getAsDouble();
        if ("usdt".equalsIgnoreCase(currency)) {
            return rate;
        }
        return lastPrice(currency.toLowerCase() + "usdt") * rate;
    }

    /** The 24-hour detail of a symbol (a KLineItem), or null when it never traded. */
    synchronized Map<String, Object> detail(String symbol) {
        List<Trade> tape = trades.get(symbol);
        if (tape == null || tape.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        List<Trade> window = new ArrayList<>();
        for (Trade trade : tape) {
            if (trade.ts >= now - DAY_MS && trade.ts <= now) {
                window.add(trade);
            }
        }
        Map<String, Object> item;
        if (window.isEmpty()) {
            double last = lastPrice(symbol);
            item = bucket(now / 1000, last, last, last, last, 0, 0, 0);
        } else {
            item = aggregate(now / 1000, window);
        }
        double open = (Double) item.get("open");
        double close = (Double) item.get("close");
        item.put("rmb_price", round(close * cny(symbols.get(symbol).get("quote_currency").getAsString())));
        item.put("gains", open == 0 ? 0 : round((close - open) / open));
        return item;
    }

    private static Map<String, Object> aggregate(long id, List<Trade> trades) {
        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        double amount = 0;
        double vol = 0;
        for (Trade trade : trades) {
            high = Math.max(high, trade.price);
            low = Math.min(low, trade.price);
            amount += trade.amount;
            vol += trade.price * trade.amount;
        }
        return bucket(id, trades.get(0).price, trades.get(trades.size() - 1).price, high, low, amount, vol, trades.size());
    }

    private static Map<String, Object> bucket(long id, double open, double close, double high, double low,
                                              double amount, double vol, long count) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("open", open);
        item.put("close", close);
        item.put("high", high);
        item.put("low", low);
        item.put("amount", round(amount));
        item.put("vol", round(vol));
        item.put("count", count);
        return item;
    }

    /** The start (epoch seconds) of the period's bucket that holds the time. */
    static long bucketStart(String period, long ts) {
        long seconds = ts / 1000;
        long length = PERIODS.get(period);
        if (length > 0) {
            return seconds - Math.floorMod(seconds, length);
        }
        ZonedDateTime time = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(seconds), ZoneOffset.UTC);
        return time.withDayOfMonth(1).toLocalDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** The non-empty buckets of a period, newest first (at most 300). */
    synchronized List<Map<String, Object>> kline(String symbol, String period) {
        Map<Long, List<Trade>> buckets = new LinkedHashMap<>();
        for (Trade trade : trades.get(symbol)) {
            buckets.computeIfAbsent(bucketStart(period, trade.ts), k -> new ArrayList<>()).add(trade);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<Long, List<Trade>> bucket : buckets.entrySet()) {
            items.add(0, aggregate(bucket.getKey(), bucket.getValue()));
        }
        return items.size() > KLINE_COUNT ? new ArrayList<>(items.subList(0, KLINE_COUNT)) : items;
    }

    /** The bucket of a period that holds the trade's time, as it stands. */
    synchronized Map<String, Object> currentBucket(String symbol, String period, long ts) {
        long start = bucketStart(period, ts);
        List<Trade> in = new ArrayList<>();
        for (Trade trade : trades.get(symbol)) {
            if (bucketStart(period, trade.ts) == start) {
                in.add(trade);
            }
        }
        return aggregate(start, in);
    }

    /**
     * Bids price-descending, asks price-ascending, at most 20 levels; null when either side is empty. The client
     * reads an ask for each bid it shows, so the bids are cut to the number of asks.
     */
    synchronized Map<String, Object> depth(String symbol) {
        List<double[]> bidLevels = new ArrayList<>(bids.get(symbol));
        List<double[]> askLevels = new ArrayList<>(asks.get(symbol));
        if (bidLevels.isEmpty() || askLevels.isEmpty()) {
            return null;
        }
        bidLevels.sort((a, b) -> Double.compare(b[0], a[0]));
        askLevels.sort((a, b) -> Double.compare(a[0], b[0]));
        int askCount = Math.min(askLevels.size(), DEPTH_LEVELS);
        Map<String, Object> depth = new LinkedHashMap<>();
        depth.put("bids", new ArrayList<>(bidLevels.subList(0, Math.min(bidLevels.size(), askCount))));
        depth.put("asks", new ArrayList<>(askLevels.subList(0, askCount)));
        return depth;
    }

    /** The latest 20 trades, newest first, each as a batch of one (TradeItem). */
    synchronized List<Map<String, Object>> record(String symbol) {
        List<Trade> tape = trades.get(symbol);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = tape.size() - 1; i >= 0 && items.size() < RECORD_COUNT; i--) {
            items.add(tradeItem(tape.get(i)));
        }
        return items;
    }

    static Map<String, Object> tradeItem(Trade trade) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("direction", trade.direction);
        data.put("amount", trade.amount);
        data.put("price", trade.price);
        data.put("ts", trade.ts);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", trade.id);
        item.put("ts", trade.ts);
        List<Object> batch = new ArrayList<>();
        batch.add(data);
        item.put("data", batch);
        return item;
    }

    /** A SymbolInfo as the telegram_id sees it (its like and notice flags). */
    synchronized Map<String, Object> symbolInfo(String symbol, String telegramId) {
        JsonObject description = symbols.get(symbol);
        Map<String, Object> info = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : description.entrySet()) {
            info.put(field.getKey(), field.getValue().getAsString());
        }
        info.put("symbol_name", (description.get("base_currency").getAsString() + "/"
                + description.get("quote_currency").getAsString()).toUpperCase());
        info.put("like", likes.getOrDefault(telegramId, new LinkedHashSet<>()).contains(symbol) ? 1 : 0);
        info.put("notice", notices.getOrDefault(telegramId, new LinkedHashSet<>()).contains(symbol) ? 1 : 0);
        info.put("market_detail", detail(symbol));
        return info;
    }

    synchronized List<Map<String, Object>> symbolInfos(List<String> names, String telegramId) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (String name : names) {
            infos.add(symbolInfo(name, telegramId));
        }
        return infos;
    }

    /** The symbols quoted in a currency, in the configured order. */
    synchronized List<String> quotedIn(String currency) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonObject> symbol : symbols.entrySet()) {
            if (symbol.getValue().get("quote_currency").getAsString().equalsIgnoreCase(currency)) {
                names.add(symbol.getKey());
            }
        }
        return names;
    }

    /** Symbols whose base currency starts with the text, whose name holds it, or whose BASE/QUOTE name holds it. */
    synchronized List<String> search(String text) {
        String key = text.toLowerCase();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonObject> symbol : symbols.entrySet()) {
            String base = symbol.getValue().get("base_currency").getAsString();
            String pair = base + "/" + symbol.getValue().get("quote_currency").getAsString();
            if (base.startsWith(key) || symbol.getKey().contains(key) || pair.contains(key)) {
                names.add(symbol.getKey());
            }
        }
        return names;
    }

    /** The liked symbols of a telegram_id, most recently liked first. */
    synchronized List<String> liked(String telegramId) {
        List<String> names = new ArrayList<>(likes.getOrDefault(telegramId, new LinkedHashSet<>()));
        java.util.Collections.reverse(names);
        return names;
    }

    public synchronized void like(String telegramId, String symbol, boolean like) {
        LinkedHashSet<String> liked = likes.computeIfAbsent(telegramId, k -> new LinkedHashSet<>());
        if (like) {
            liked.add(symbol);
        } else {
            liked.remove(symbol);
        }
    }

    /** Turns a notice on or off; false when the telegram_id already has the most notices allowed. */
    public synchronized boolean notice(String telegramId, String symbol, boolean on) {
        Set<String> noticed = notices.computeIfAbsent(telegramId, k -> new LinkedHashSet<>());
        if (on && !noticed.contains(symbol) && noticed.size() >= noticeLimit) {
            return false;
        }
        if (on) {
            noticed.add(symbol);
        } else {
            noticed.remove(symbol);
        }
        return true;
    }

    /** A coin of the catalogue as the client reads it (white_paper under both its spellings), or null. */
    synchronized Map<String, Object> coin(String name) {
        for (JsonElement coin : data.getAsJsonArray("coins")) {
            if (coin.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                Map<String, Object> info = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : coin.getAsJsonObject().entrySet()) {
                    info.put(field.getKey(), field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isNumber()
                            ? field.getValue().getAsInt() : field.getValue().getAsString());
                }
                info.put("name", ((String) info.get("name")).toUpperCase());
                info.put("wihte_paper", info.get("white_paper"));
                return info;
            }
        }
        return null;
    }

    synchronized List<Map<String, Object>> coins(boolean hotOnly) {
        List<Map<String, Object>> coins = new ArrayList<>();
        for (JsonElement coin : data.getAsJsonArray("coins")) {
            if (!hotOnly || coin.getAsJsonObject().get("hot").getAsInt() == 1) {
                coins.add(coin(coin.getAsJsonObject().get("name").getAsString()));
            }
        }
        return coins;
    }
}
