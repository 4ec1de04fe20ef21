// Stand-in backend state: what the replacement server holds in memory.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The replacement server's state: the reference data of data.json and what the app has sent so far, in memory.
 */
public final class State {

    /** Reference data, read once. */
    public final JsonObject data;
    /** data.json's walletCoins: the coins of the wallet, in their order. */
    public final List<JsonObject> walletCoins = new ArrayList<>();
    /** Profiles by user id (the phone number): userName, avatar. */
    public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    /** Registered devices by device_id: the parameters of the last registration. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Usage statistics events in arrival order: the beacon's parameters. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** Pay passwords by phone digits: the MD5 hex the client sent, lower case. */
    public final Map<String, String> payPasswords = new ConcurrentHashMap<>();
    /** Wallet accounts by phone digits (server balances, chosen coins, lock, SMS code, history): see account(). */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** On-chain balances by wallet address (lower case) and coin name. */
    public final Map<String, Map<String, BigDecimal>> chain = new ConcurrentHashMap<>();
    /** Transfers accepted from each wallet address (lower case): its nonce. */
    public final Map<String, Integer> nonces = new ConcurrentHashMap<>();
    /** Red packets by id. */
    public final Map<String, RedPacket> redPackets = new ConcurrentHashMap<>();
    /** The text messages the server "sent", as its log: "phone: text". */
    public final List<String> smsLog = new CopyOnWriteArrayList<>();
    /** Paths below a route's prefix that fail with HTTP 500, as when that part of the backend is down. */
    public final Set<String> outages = ConcurrentHashMap.newKeySet();
    /** Guide phases by user id (the phone number), as setVeteran stored them. */
    public final Map<String, Integer> phases = new ConcurrentHashMap<>();
    /** The messaging server's accounts, login codes and sessions. */
    public final MessagingState messaging = new MessagingState();
    /** The group directory: labels, tagged groups and categories (data.json's "groupTags" and what came since). */
    public final GroupTags groupTags;
    /** The exchange: symbols, order books, trades, likes and notices (data.json's "market" and what came since). */
    public final Market market;

    State(String dataFile) throws IOException {
        try (Reader in = new FileReader(dataFile)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement coin : data.getAsJsonArray("walletCoins")) {
            walletCoins.add(coin.getAsJsonObject());
        }
        messaging.seed(data.getAsJsonObject("messaging"));
        groupTags = new GroupTags(data.getAsJsonObject("groupTags"), messaging);
        for (GroupTags.Group group : groupTags.groups.values()) {
            if (group.vip == 1) {
                messaging.vipChats.add(group.id);
            }
        }
        market = new Market(data.getAsJsonObject("market"));
    }

    /** The wallet coin of the name, in any letter case; null when there is none. */
    public JsonObject walletCoin(String name) {
        for (JsonObject coin : walletCoins) {
            if (coin.get("name").getAsString().equalsIgnoreCase(name)) {
                return coin;
            }
        }
        return null;
    }

    /** The account of a phone, made empty on first use. */
    public Account account(String phone) {
        return accounts.computeIfAbsent(phone, Account::new);
    }

    /** The on-chain balances of a wallet address, made empty on first use. */
    public Map<String, BigDecimal> chain(String address) {
        return chain.computeIfAbsent(address.toLowerCase(Locale.ROOT), a -> new ConcurrentHashMap<>());
    }
}
