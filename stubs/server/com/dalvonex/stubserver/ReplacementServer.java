// Stand-in for the app's backend and the outside HTTP APIs it calls: the replacement server's ports and routing.
package com.dalvonex.stubserver;

import android.content.Context;

import com.dalvonex.base.ApiHostManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.telegram.tgnet.ConnectionsManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend and the outside HTTP APIs it calls, on 127.0.0.1: HTTP on port 80 (the API host's
 * /vtserver, /uploadUserInfo and /telebox/api/1.0, the market host's /exchange/api/1.0, the stats beacon), HTTPS on
 * port 443 (the same routes, certificate server.jks), the market WebSocket on port 1234 at /ws and the messaging
 * server (MessagingServer) on port 5222. The app reaches
 * the names it calls through the hosts file beside this class. State lives in memory (State); reference data comes
 * from data.json. Each path group has one Handler, registered in start().
 */
public final class ReplacementServer {

    /** Where the hosts file, the certificate and the data file live, relative to the project folder. */
    public static final String DIR = "stubs/server/";
    private static final String STORE_PASSWORD = "stubserver";
    /** Writes every JSON answer and socket frame. */
    static final Gson GSON = new Gson();

    /** What a handler reads of a call: the path below its prefix and the parameters of query, form or JSON body. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /**
     * One path group, or one path when its route has no closing slash. Returns the JSON answer (sent with 200), or
     * null for an unknown path (404).
     */
    public interface Handler {
        Object handle(Call call);
    }

    private static State sState;

    /** Starts the server once per JVM and points the app's API, market and messaging server settings at it. */
    public static synchronized State start(Context context) throws Exception {
        State state = start();
        ApiHostManager.getInstance().init(context);
        ApiHostManager.getInstance().setHost("127.0.0.1");
        ApiHostManager.getInstance().setMarketHost("127.0.0.1");
        ConnectionsManager.getInstance().setServerAddress("127.0.0.1", MessagingServer.PORT);
        return state;
    }

    public static synchronized State start() throws Exception {
        if (sState != null) {
            return sState;
        }
        State state = new State(DIR + "data.json");
        Map<String, Handler> routes = new LinkedHashMap<>();
        routes.put("/telebox/api/1.0/", new TeleboxHandler(state));
        routes.put("/uploadUserInfo", new ProfileHandler(state));
        routes.put("/market-new/set", new StatsHandler(state));
        routes.put("/vtserver/", new VtserverHandler(state));
        routes.put("/api/coin/", new FxhHandler(state));
        routes.put("/vtserver/setVeteran", new GuideHandler(state, "setVeteran"));
        routes.put("/vtserver/getVeteran", new GuideHandler(state, "getVeteran"));
        routes.put("/proxy", new GuideHandler(state, "proxy"));
        routes.put("/exchange/api/1.0/", new MarketHandler(state));
        routes.put("/vtserver/getToken", new TokenHandler(state, false));
        routes.put("/vtserver/transfer/getWalletAddress", new TokenHandler(state, true));

        HttpServer http = bind(false);
        HttpsServer https = (HttpsServer) bind(true);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String prefix = route.getKey();
            Handler handler = route.getValue();
            http.createContext(prefix, exchange -> serve(prefix, handler, exchange, state));
            https.createContext(prefix, exchange -> serve(prefix, handler, exchange, state));
        }
        http.start();
        https.start();
        new MarketSocket(new InetSocketAddress("127.0.0.1", 1234), state.market).start();
        new MessagingServer(state.messaging).start(MessagingServer.PORT);
        sState = state;
        return state;
    }

    /** Another test JVM may still hold the ports: wait for it a while. */
    private static HttpServer bind(boolean tls) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                InetSocketAddress address = new InetSocketAddress("127.0.0.1", tls ? 443 : 80);
                HttpServer server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
                server.setExecutor(Executors.newCachedThreadPool());
                return server;
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(DIR + "server.jks")) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(String prefix, Handler handler, HttpExchange exchange, State state) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            } else {
                parseForm(text, params);
            }
            String path = exchange.getRequestURI().getPath().substring(prefix.length());
            // a path of State.outages fails as when that part of the backend is down; "path?start=N" only its page at N
            if (state.outages.contains(path) || state.outages.contains(path + "?start=" + params.get("start"))) {
                throw new IllegalStateException("service unavailable: " + path);
            }
            // a route without a closing slash is one path: nothing may follow it
            Object answer = prefix.endsWith("/") || path.isEmpty() ? handler.handle(new Call(path, params)) : null;
            if (answer == null) {
                status = 404;
            }
            body = answer == null ? "no such path" : GSON.toJson(answer);
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The envelope of a success: code 0, status true (the market screens test one, the others the other). */
    public static Map<String, Object> ok() {
        return answer(0, "ok");
    }

    /** The envelope of every answer; a business error is a non-zero code, still sent with HTTP 200. */
    public static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("status", code == 0);
        answer.put("msg", msg);
        return answer;
    }

    /** A client signature is the hex MD5 of the concatenated parts; its letter case is not fixed. */
    public static boolean validSign(String sign, String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
