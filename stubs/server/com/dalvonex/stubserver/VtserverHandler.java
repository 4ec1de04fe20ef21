// Stand-in for the app backend's /vtserver wallet, pay-password and red-packet calls, part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API host's /vtserver/ group, on the accounts of State keyed by phone: the pay password (set, checked, changed
 * with the old one or reset with an SMS code the server logs in State.smsLog; 5 wrong tries in a row lock it for 30
 * minutes with code 5), the coins of walletCoins in data.json and the user's chosen coins, the server balances and
 * their history, red packets (paid from the server balance or from the wallet address, split into their shares when
 * sent, grabbed once per user until none is left or a day has passed, when the rest goes back to the sponsor), the
 * wallet address's nonce and token balances, and the candy campaign.
 */
final class VtserverHandler implements ReplacementServer.Handler {

    static final int NOT_SET = 1;
    static final int ALREADY_SET = 2;
    static final int WRONG_PASSWORD = 3;
    static final int INSUFFICIENT = 4;
    static final int LOCKED = 5;
    static final int BAD_REQUEST = 6;
    static final int NOT_EXIST = 7;
    static final int FINISHED = 8;
    static final int EXPIRED = 9;
    static final int ALREADY_GRABBED = 10;
    static final int WRONG_CODE = 11;
    static final int TOO_FREQUENT = 12;
    static final int BAD_SIGN = 13;

    static final int MAX_TRIES = 5;
    static final long LOCK_MS = 30 * 60 * 1000L;
    static final long EXPIRY_MS = 24 * 60 * 60 * 1000L;
    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long SMS_INTERVAL_MS = 60 * 1000L;
    /** The key the client appends to what it signs (forgetPassword, candy/chalkUpCandy). */
    static final String SIGN_KEY = "company.example";

    private final State state;
    private final SecureRandom random = new SecureRandom();

    VtserverHandler(State state) {
        this.state = state;
    }

    @Override
    public synchronized Object handle(ReplacementServer.Call call) {
        switch (call.path) {
            case "checkPayPassword":
                return state.payPasswords.containsKey(call.param("userId")) ? ReplacementServer.ok()
                        : ReplacementServer.answer(NOT_SET, "pay password not set");
            case "uploadPassword":
                return uploadPassword(call);
            case "updatePassword":
                return updatePassword(call);
            case "forgetPassword":
                return forgetPassword(call);
            case "checkVerifyCode":
                return validCode(call.param("userId"), call.param("verifyCode")) ? ReplacementServer.ok()
                        : ReplacementServer.answer(WRONG_CODE, "wrong or expired verification code");
            case "setNewPasswordBySms":
                return setNewPasswordBySms(call);
            case "getAllDigitalCash":
                return coins(call, false);
            case "getDigitalCashByUser":
                return coins(call, true);
            case "updateFavCashs":
                return updateFavCashs(call);
            case "getUserAllAsset":
                return userAllAsset(call);
            case "getUserBitcoinHistory":
                return history(call);
            case "addRedEnvelopsDirect":
                return send(call, false);
            case "addRedEnvelops":
                return send(call, true);
            case "addRobAction":
                return grab(call);
            case "getRedEnvelops":
                return redPacketInfo(call);
            case "getActionHistory":
                return actionHistory(call);
            case "getNonce":
                return nonce(call);
            case "getBalance":
                return tokenBalances(call);
            case "candy/getCandyUrl":
                return candyUrl(call);
            case "candy/chalkUpCandy":
                return chalkUpCandy(call);
            default:
                return null;
        }
    }

    // ---- pay password

    private Object uploadPassword(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty() || call.param("password").isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId and password are required");
        }
        if (state.payPasswords.containsKey(phone)) {
            return ReplacementServer.answer(ALREADY_SET, "pay password already set");
        }
        state.payPasswords.put(phone, call.param("password").toLowerCase(Locale.ROOT));
        state.account(phone).telegramId = call.param("teletgramId");
        return ReplacementServer.ok();
    }

    /** An empty password only checks the old one (the client's check before a send); else the old one changes it. */
    private Object updatePassword(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        Map<String, Object> refused = checkPassword(state.account(phone), call.param("oldPassword"));
        if (refused != null) {
            return refused;
        }
        if (!call.param("password").isEmpty()) {
            state.payPasswords.put(phone, call.param("password").toLowerCase(Locale.ROOT));
        }
        return ReplacementServer.ok();
    }

    /** Makes a code and "sends" it to the phone: it goes to the log (State.smsLog and standard output). */
    private Object forgetPassword(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        if (!ReplacementServer.validSign(call.param("sign"), "+" + call.param("phone"), call.param("timestamp"), SIGN_KEY)) {
            return ReplacementServer.answer(BAD_SIGN, "bad sign");
        }
        Account account = state.account(phone);
        long now = System.currentTimeMillis();
        if (now - account.smsSentAt < SMS_INTERVAL_MS) {
            return ReplacementServer.answer(TOO_FREQUENT, "a code was sent less than a minute ago");
        }
        account.smsCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        account.smsSentAt = now;
        account.smsExpiresAt = now + SMS_VALID_MS;
        String sms = phone + ": Your TBox verification code is " + account.smsCode;
        state.smsLog.add(sms);
        System.out.println("[replacement server] sms to " + sms);
        return ReplacementServer.ok();
    }

    private boolean validCode(String phone, String code) {
        Account account = state.accounts.get(phone);
        return account != null && account.smsCode != null && account.smsCode.equals(code)
                && System.currentTimeMillis() < account.smsExpiresAt;
    }

    /** Sets the password with a valid code, also when none was set before (the first-time path); the code is used up. */
    private Object setNewPasswordBySms(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (call.param("newPassword").isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "newPassword is required");
        }
        if (!validCode(phone, call.param("verifyCode"))) {
            return ReplacementServer.answer(WRONG_CODE, "wrong or expired verification code");
        }
        Account account = state.account(phone);
        state.payPasswords.put(phone, call.param("newPassword").toLowerCase(Locale.ROOT));
        account.telegramId = call.param("teletgramId");
        account.failCount = 0;
        account.lockedUntil = 0;
        account.smsCode = null;
        return ReplacementServer.ok();
    }

    /** Null when the hash is the account's pay password; else the refusal. Wrong tries count toward the lock. */
    private Map<String, Object> checkPassword(Account account, String hash) {
        String stored = state.payPasswords.get(account.phone);
        if (stored == null) {
            return ReplacementServer.answer(NOT_SET, "pay password not set");
        }
        switch (account.passwordTry(stored.equalsIgnoreCase(hash))) {
            case LOCKED:
                return ReplacementServer.answer(LOCKED, "5 wrong pay passwords: locked for 30 minutes");
            case WRONG_PASSWORD:
                return ReplacementServer.answer(WRONG_PASSWORD, "wrong pay password, " + (MAX_TRIES - account.failCount) + " tries left");
            default:
                return null;
        }
    }

    // ---- coins and balances

    private BigDecimal price(String name) {
        JsonObject coin = state.walletCoin(name);
        return coin == null ? BigDecimal.ZERO : coin.get("cnyPrice").getAsBigDecimal();
    }

    /** Every coin, or the user's chosen ones in their order, with the server and wallet balances. */
    private Object coins(ReplacementServer.Call call, boolean chosen) {
        String phone = call.param("userId");
        String address = call.param("address");
        Account account = phone.isEmpty() ? null : state.account(phone);
        if (chosen && account == null) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        if (account != null && !address.isEmpty()) {
            account.address = address;
        }
        List<JsonObject> coins = state.walletCoins;
        if (chosen) {
            List<JsonObject> mine = new ArrayList<>();
            for (int id : chosenIds(account)) {
                for (JsonObject coin : coins) {
                    if (coin.get("id").getAsInt() == id) {
                        mine.add(coin);
                    }
                }
            }
            coins = mine;
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonObject coin : coins) {
            String name = coin.get("name").getAsString();
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[]{"id", "name", "longname", "erc20", "token", "shortdescribe", "cnyPrice"}) {
                item.put(key, coin.get(key));
            }
            item.put("walletBitcoinNum", address.isEmpty() ? BigDecimal.ZERO
                    : state.chain(address).getOrDefault(name, BigDecimal.ZERO));
            item.put("bitcoinNum", account == null ? BigDecimal.ZERO : account.balance(name));
            data.add(item);
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", data);
        return answer;
    }

    private List<Integer> chosenIds(Account account) {
        if (account.favCoins != null) {
            return account.favCoins;
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonObject coin : state.walletCoins) {
            if (coin.get("default").getAsBoolean()) {
                ids.add(coin.get("id").getAsInt());
            }
        }
        return ids;
    }

    /** favCashs holds the ids as a JSON array of strings or numbers, or comma-separated; unknown ids are left out. */
    private Object updateFavCashs(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        List<Integer> ids = new ArrayList<>();
        Matcher number = Pattern.compile("\\d+").matcher(call.param("favCashs"));
        while (number.find()) {
            int id = Integer.parseInt(number.group());
            for (JsonObject coin : state.walletCoins) {
                if (coin.get("id").getAsInt() == id && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        state.account(phone).favCoins = ids;
        return ReplacementServer.ok();
    }

    /** The coins the server holds for the user (the app's small change). */
    private Object userAllAsset(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        Account account = state.account(phone);
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonObject coin : state.walletCoins) {
            String name = coin.get("name").getAsString();
            if (account.balance(name).signum() > 0) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("bitcoinName", name);
                item.put("bitcoinNum", account.balance(name));
                item.put("cnyPrice", coin.get("cnyPrice"));
                data.add(item);
            }
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", data);
        answer.put("btcCny", price("BTC"));
        return answer;
    }

    private Object history(ReplacementServer.Call call) {
        String phone = call.param("userId");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "userId is required");
        }
        List<Account.Entry> entries = new ArrayList<>();
        for (Account.Entry entry : state.account(phone).history) {
            if (entry.bitcoinName.equalsIgnoreCase(call.param("bitcoinName"))) {
                entries.add(0, entry);
            }
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", entries);
        return answer;
    }

    // ---- red packets

    private Object send(ReplacementServer.Call call, boolean fromWallet) {
        String phone = call.param("sponsor");
        if (phone.isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "sponsor is required");
        }
        Account account = state.account(phone);
        Map<String, Object> refused = checkPassword(account, call.param("password"));
        if (refused != null) {
            return refused;
        }
        String coin = call.param("bitcoinName");
        String type = call.param("robType");
        int count;
        BigDecimal total;
        try {
            count = Integer.parseInt(call.param("robberTotal"));
            total = new BigDecimal(call.param("bitcoinNum"));
        } catch (NumberFormatException e) {
            return ReplacementServer.answer(BAD_REQUEST, "robberTotal and bitcoinNum must be numbers");
        }
        if (state.walletCoin(coin) == null || count < 1 || total.signum() <= 0 || !(type.equals("random") || type.equals("normal"))) {
            return ReplacementServer.answer(BAD_REQUEST, "unknown coin, or bad count, amount or robType");
        }
        coin = state.walletCoin(coin).get("name").getAsString();
        List<BigDecimal> shares = split(total, count, type.equals("random"));
        if (shares == null) {
            return ReplacementServer.answer(BAD_REQUEST, "the amount is too small for " + count + " shares");
        }
        if (fromWallet) {
            if (call.param("transaction_data").isEmpty() || account.address.isEmpty()) {
                return ReplacementServer.answer(BAD_REQUEST, "transaction_data and a known wallet address are required");
            }
            Map<String, BigDecimal> wallet = state.chain(account.address);
            if (wallet.getOrDefault(coin, BigDecimal.ZERO).compareTo(total) < 0) {
                return ReplacementServer.answer(INSUFFICIENT, "insufficient balance");
            }
            wallet.put(coin, wallet.get(coin).subtract(total));
            state.nonces.merge(account.address.toLowerCase(Locale.ROOT), 1, Integer::sum);
        } else {
            if (account.balance(coin).compareTo(total) < 0) {
                return ReplacementServer.answer(INSUFFICIENT, "insufficient balance");
            }
            account.balances.put(coin, account.balance(coin).subtract(total));
        }
        String message = call.param("message");
        account.history.add(new Account.Entry("sendRedEnvelop", coin, "Red packet sent", message, false, total));
        String id = Long.toString(System.currentTimeMillis(), 36) + Integer.toString(random.nextInt(1 << 30), 36);
        state.redPackets.put(id, new RedPacket(id, phone, coin, total, message, count, type,
                fromWallet ? "wallet" : "server", call.param("transaction_data"), shares));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("message", message);
        item.put("bitcoinName", coin);
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", Collections.singletonList(item));
        return answer;
    }

    /**
     * Equal shares (the last takes what division leaves), or random ones of at least 0.01 drawn "double average":
     * each at most twice what is left per share; null when the amount is too small.
     */
    private List<BigDecimal> split(BigDecimal total, int count, boolean randomShares) {
        List<BigDecimal> shares = new ArrayList<>();
        if (!randomShares) {
            BigDecimal share = total.divide(BigDecimal.valueOf(count), 8, RoundingMode.DOWN);
            if (share.signum() == 0) {
                return null;
            }
            for (int i = 0; i < count - 1; i++) {
                shares.add(share);
            }
            shares.add(total.subtract(share.multiply(BigDecimal.valueOf(count - 1))));
            return shares;
        }
        long cents = total.movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        if (cents < count) {
            return null;
        }
        BigDecimal belowCent = total.subtract(BigDecimal.valueOf(cents, 2));
        long left = cents;
        for (int i = 0; i < count - 1; i++) {
            int others = count - i - 1;
            long max = Math.min(2 * left / (others + 1), left - others);
            long share = 1 + (long) (random.nextDouble() * max);
            share = Math.min(share, max);
            shares.add(BigDecimal.valueOf(share, 2));
            left -= share;
        }
        shares.add(BigDecimal.valueOf(left, 2).add(belowCent));
        return shares;
    }

    /** A packet open for a day or more expires: what is left goes back to the sponsor's server balance. */
    private void expire(RedPacket packet) {
        if (packet.status != 0 || System.currentTimeMillis() - packet.initTime < EXPIRY_MS) {
            return;
        }
        packet.status = 2;
        packet.finishTime = System.currentTimeMillis();
        BigDecimal rest = BigDecimal.ZERO;
        for (BigDecimal share : packet.shares) {
            rest = rest.add(share);
        }
        packet.shares.clear();
        Account sponsor = state.account(packet.sponsor);
        sponsor.balances.put(packet.bitcoinName, sponsor.balance(packet.bitcoinName).add(rest));
        sponsor.history.add(new Account.Entry("refund", packet.bitcoinName, "Red packet refund", packet.message, true, rest));
    }

    private Object grab(ReplacementServer.Call call) {
        String phone = call.param("userId");
        RedPacket packet = state.redPackets.get(call.param("redEnvelopId"));
        if (phone.isEmpty() || packet == null) {
            return ReplacementServer.answer(NOT_EXIST, "red packet does not exist");
        }
        expire(packet);
        if (packet.status == 2) {
            return ReplacementServer.answer(EXPIRED, "red packet expired");
        }
        if (packet.grabOf(phone) != null) {
            return ReplacementServer.answer(ALREADY_GRABBED, "already grabbed");
        }
        if (packet.status == 1) {
            return ReplacementServer.answer(FINISHED, "all grabbed");
        }
        BigDecimal share = packet.shares.remove(0);
        Account account = state.account(phone);
        account.balances.put(packet.bitcoinName, account.balance(packet.bitcoinName).add(share));
        account.history.add(new Account.Entry("robRedEnvelop", packet.bitcoinName, "Red packet grabbed", packet.message, true, share));
        packet.grabs.add(new RedPacket.Grab(phone, share));
        if (packet.shares.isEmpty()) {
            packet.status = 1;
            packet.finishTime = System.currentTimeMillis();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bitcoinCount", share);
        data.put("bitcoinName", packet.bitcoinName);
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", data);
        return answer;
    }

    private String userName(String phone) {
        Map<String, String> profile = state.profiles.get(phone);
        return profile == null ? "" : profile.getOrDefault("userName", "");
    }

    private String avatar(String phone) {
        Map<String, String> profile = state.profiles.get(phone);
        return profile == null ? "" : profile.getOrDefault("avatar", "");
    }

    /** An unknown id answers code 0 without a packet, as the client expects. */
    private Object redPacketInfo(ReplacementServer.Call call) {
        Map<String, Object> answer = ReplacementServer.ok();
        RedPacket packet = state.redPackets.get(call.param("redEnvelopId"));
        if (packet == null) {
            return answer;
        }
        expire(packet);
        Map<String, Object> envelop = new LinkedHashMap<>();
        envelop.put("id", packet.id);
        envelop.put("sponsor", packet.sponsor);
        envelop.put("bitcoinName", packet.bitcoinName);
        envelop.put("bitcoinNum", packet.bitcoinNum);
        envelop.put("message", packet.message);
        envelop.put("robberTotal", packet.robberTotal);
        envelop.put("robType", packet.robType);
        envelop.put("initTime", packet.initTime);
        envelop.put("finishTime", packet.finishTime);
        answer.put("redEnvelop", envelop);
        Map<String, Object> sponsor = new LinkedHashMap<>();
        sponsor.put("userName", userName(packet.sponsor));
        sponsor.put("avatar", avatar(packet.sponsor));
        answer.put("sponsor", sponsor);
        List<Map<String, Object>> grabs = new ArrayList<>();
        for (RedPacket.Grab grab : packet.grabs) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("initTime", grab.time);
            item.put("bitcoinCount", grab.amount);
            item.put("actionUser", grab.phone);
            item.put("userName", userName(grab.phone));
            item.put("avatar", avatar(grab.phone));
            grabs.add(item);
        }
        answer.put("data", grabs);
        RedPacket.Grab mine = packet.grabOf(call.param("userId"));
        if (mine != null) {
            Map<String, Object> myRobAction = new LinkedHashMap<>();
            myRobAction.put("initTime", mine.time);
            myRobAction.put("bitcoinCount", mine.amount);
            answer.put("myRobAction", myRobAction);
        }
        answer.put("envelopeStatus", packet.status);
        answer.put("bitcoinRobedNum", packet.grabbed());
        return answer;
    }

    /** The packets the user sent (type sendRedEnvelops) or grabbed (rob) in a calendar year, newest first. */
    private Object actionHistory(ReplacementServer.Call call) {
        String phone = call.param("userId");
        String type = call.param("type");
        int year;
        try {
            year = Integer.parseInt(call.param("year"));
        } catch (NumberFormatException e) {
            year = -1;
        }
        if (phone.isEmpty() || year < 0 || !(type.equals("sendRedEnvelops") || type.equals("rob"))) {
            return ReplacementServer.answer(BAD_REQUEST, "userId, year and type (sendRedEnvelops or rob) are required");
        }
        List<RedPacket> packets = new ArrayList<>(state.redPackets.values());
        packets.sort((a, b) -> Long.compare(b.initTime, a.initTime));
        List<Map<String, Object>> data = new ArrayList<>();
        for (RedPacket packet : packets) {
            expire(packet);
            RedPacket.Grab grab = packet.grabOf(phone);
            boolean sent = type.equals("sendRedEnvelops");
            if (sent ? !packet.sponsor.equals(phone) : grab == null) {
                continue;
            }
            long time = sent ? packet.initTime : grab.time;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            if (calendar.get(Calendar.YEAR) != year) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sponsorName", userName(packet.sponsor).isEmpty() ? packet.sponsor : userName(packet.sponsor));
            item.put("sponsor", packet.sponsor);
            item.put("robberTotal", packet.robberTotal);
            item.put("robType", packet.robType);
            item.put("bitcoinName", packet.bitcoinName);
            item.put("bitcoinNum", packet.bitcoinNum);
            item.put("bitcoinCount", sent ? packet.grabbed() : grab.amount);
            item.put("actionUser", sent ? "" : phone);
            item.put("initTime", time);
            item.put("leftCount", Collections.singletonMap("person_time", packet.grabs.size()));
            data.add(item);
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("totalNum", data.size());
        answer.put("data", data);
        return answer;
    }

    // ---- wallet address

    private Object nonce(ReplacementServer.Call call) {
        if (call.param("address").isEmpty()) {
            return ReplacementServer.answer(BAD_REQUEST, "address is required");
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("result", "0x" + Integer.toHexString(state.nonces.getOrDefault(call.param("address").toLowerCase(Locale.ROOT), 0)));
        return answer;
    }

    /** The address's balance of each token contract in the JSON list "contract", as decimal strings. */
    private Object tokenBalances(ReplacementServer.Call call) {
        String address = call.param("address");
        List<Map<String, String>> result = new ArrayList<>();
        try {
            for (JsonElement contract : JsonParser.parseString(call.param("contract")).getAsJsonArray()) {
                BigDecimal balance = BigDecimal.ZERO;
                for (JsonObject coin : state.walletCoins) {
                    if (!address.isEmpty() && coin.get("erc20").getAsString().equalsIgnoreCase(contract.getAsString())) {
                        balance = state.chain(address).getOrDefault(coin.get("name").getAsString(), BigDecimal.ZERO);
                    }
                }
                Map<String, String> item = new LinkedHashMap<>();
                item.put("account", contract.getAsString());
                item.put("balance", balance.toPlainString());
                result.add(item);
            }
        } catch (RuntimeException e) {
            return ReplacementServer.answer(BAD_REQUEST, "contract must be a JSON array of addresses");
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("result", result);
        return answer;
    }

    // ---- candy

    private Object candyUrl(ReplacementServer.Call call) {
        JsonObject candy = state.data.getAsJsonObject("candy");
        if (call.param("userId").isEmpty() || candy == null) {
            return ReplacementServer.answer(NOT_EXIST, "no candy campaign");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", candy.get("title").getAsString());
        data.put("url", candy.get("url").getAsString());
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", data);
        return answer;
    }

    /** The first claim of a phone credits the campaign's reward; later ones change nothing. */
    private Object chalkUpCandy(ReplacementServer.Call call) {
        String phone = call.param("userId");
        JsonObject candy = state.data.getAsJsonObject("candy");
        if (phone.isEmpty() || candy == null) {
            return ReplacementServer.answer(NOT_EXIST, "no candy campaign");
        }
        if (!ReplacementServer.validSign(call.param("sign"), "+" + phone, call.param("timestamp"), SIGN_KEY)) {
            return ReplacementServer.answer(BAD_SIGN, "bad sign");
        }
        Account account = state.account(phone);
        account.telegramId = call.param("telegramId");
        if (account.candyClaimed) {
            return ReplacementServer.answer(0, "already claimed");
        }
        account.candyClaimed = true;
        String coin = candy.get("coin").getAsString();
        BigDecimal reward = candy.get("reward").getAsBigDecimal();
        account.balances.put(coin, account.balance(coin).add(reward));
        account.history.add(new Account.Entry("candy", coin, "Candy", candy.get("title").getAsString(), true, reward));
        return ReplacementServer.ok();
    }
}
