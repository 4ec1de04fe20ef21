// Stand-in for the market host's WebSocket (port 1234, /ws), part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market host's push socket (ws://host:1234/ws): keeps each connection's topics from create_topics and
 * cancel_topics text frames. The market pushes are registered by the market's own work.
 */
final class MarketSocket extends WebSocketServer {

    /** The subscribed topics of each open connection. */
    final Map<WebSocket, Set<String>> topics = new ConcurrentHashMap<>();

    MarketSocket(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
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
