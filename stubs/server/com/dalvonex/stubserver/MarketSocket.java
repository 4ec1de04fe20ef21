// Stand-in for the market host's WebSocket (port 1234, /ws), part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The market host's push socket (ws://host:1234/ws): keeps each connection's topics from create_topics and
 * cancel_topics text frames, answers a subscription with the topic's current detail, depth or k-line bucket, pushes
 * each trade the Market records to the subscribers of its symbol's topics, and pings every 10 seconds.
 * Frames: {"ch":"market.<symbol>.detail|depth.step0|trade.detail|kline.<period>","ts":ms,"tick":…}, {"type":"ping","msg":ms}.
 */
final class MarketSocket extends WebSocketServer implements Market.Pusher {

    /** The subscribed topics of each open connection. */
    final Map<WebSocket, Set<String>> topics = new ConcurrentHashMap<>();
    private final Market market;

    MarketSocket(InetSocketAddress address, Market market) {
        super(address);
        setReuseAddr(true);
        this.market = market;
        market.setPusher(this);
        ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "market socket pings");
            thread.setDaemon(true);
            return thread;
        });
        pings.scheduleAtFixedRate(() -> {
            Map<String, Object> ping = new LinkedHashMap<>();
            ping.put("type", "ping");
            ping.put("msg", String.valueOf(System.currentTimeMillis()));
            for (WebSocket conn : topics.keySet()) {
                send(conn, ping);
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    /** The connection is open and the frame is sent; a closed connection drops it. */
    private static void send(WebSocket conn, Object frame) {
        if (conn.isOpen()) {
            conn.send(ReplacementServer.GSON.toJson(frame));
        }
    }

    private static Map<String, Object> frame(String topic, Object tick) {
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("ch", topic);
        frame.put("ts", System.currentTimeMillis());
        frame.put("tick", tick);
        return frame;
    }

    /** The topic's tick as it stands (none for trade.detail, an unknown symbol or a symbol without one). */
    private Object snapshot(String topic) {
        String[] parts = topic.split("\\.");
        if (parts.length < 3 || !"market".equals(parts[0]) || !market.hasSymbol(parts[1])) {
            return null;
        }
        String rest = topic.substring(("market." + parts[1] + ".").length());
        if (rest.equals("detail")) {
            return market.detail(parts[1]);
        } else if (rest.equals("depth.step0")) {
            return market.depth(parts[1]);
        } else if (rest.startsWith("kline.") && Market.PERIODS.containsKey(rest.substring(6))) {
            List<Map<String, Object>> kline = market.kline(parts[1], rest.substring(6));
            return kline.isEmpty() ? null : kline.get(0);
        }
        return null;
    }

    @Override
    public boolean subscribed(String topic) {
        for (Map.Entry<WebSocket, Set<String>> connection : topics.entrySet()) {
            if (connection.getKey().isOpen() && connection.getValue().contains(topic)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tradeRecorded(String symbol, Market.Trade trade) {
        String prefix = "market." + symbol + ".";
        for (Map.Entry<WebSocket, Set<String>> connection : topics.entrySet()) {
            for (String topic : new ArrayList<>(connection.getValue())) {
                if (!topic.startsWith(prefix)) {
                    continue;
                }
                String rest = topic.substring(prefix.length());
                Object tick = null;
                if (rest.equals("trade.detail")) {
                    tick = Market.tradeItem(trade);
                } else if (rest.equals("detail")) {
                    tick = market.detail(symbol);
                } else if (rest.startsWith("kline.") && Market.PERIODS.containsKey(rest.substring(6))) {
                    tick = market.currentBucket(symbol, rest.substring(6), trade.ts);
                }
                if (tick != null) {
                    send(connection.getKey(), frame(topic, tick));
                }
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/ws".equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "no such path");
            return;
        }
        topics.put(conn, ConcurrentHashMap.newKeySet());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        topics.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        if (!frame.has("type") || !frame.has("msg")) {
            return;
        }
        String type = frame.get("type").getAsString();
        Set<String> subscribed = topics.get(conn);
        if (subscribed == null || !frame.get("msg").isJsonArray()) {
            return;
        }
        for (JsonElement topic : frame.getAsJsonArray("msg")) {
            if ("create_topics".equals(type)) {
                subscribed.add(topic.getAsString());
                Object tick = snapshot(topic.getAsString());
                if (tick != null) {
                    send(conn, frame(topic.getAsString(), tick));
                }
            } else if ("cancel_topics".equals(type)) {
                subscribed.remove(topic.getAsString());
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("market socket: " + ex);
    }

    @Override
    public void onStart() {
    }
}
