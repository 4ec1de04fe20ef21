// Stand-in for the exchange account calls of the app backend (/vtserver/getToken, /vtserver/transfer/getWalletAddress),
// part of the replacement server.
package com.dalvonex.stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

/**
 * getToken checks the pay password (State.payPasswords) through the signature MD5(phone + MD5(pin) + timestamp +
 * "vendor.example") and answers a token: code 2 for a user without a pay password, 3 for a wrong one, 5 while
 * locked (the fifth wrong one in a row, counted with the other pay-password checks of the account, locks for 30
 * minutes). transfer/getWalletAddress answers the user's deposit
 * address of a coin, the same on every call, when the signature holds the user's token or the configured API token.
 */
public final class TokenHandler implements ReplacementServer.Handler {

    private final State state;
    private final boolean walletAddress;

    TokenHandler(State state, boolean walletAddress) {
        this.state = state;
        this.walletAddress = walletAddress;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        return walletAddress ? walletAddress(call) : token(call);
    }

    private Object token(ReplacementServer.Call call) {
        String phone = call.param("userId");
        String password = state.payPasswords.get(phone);
        if (phone.isEmpty() || password == null) {
            return ReplacementServer.answer(2, "user does not exist");
        }
        // the wrong tries count with those of the other pay-password checks (VtserverHandler)
        int refused = state.account(phone).passwordTry(
                ReplacementServer.validSign(call.param("sign"), phone, password, call.param("timestamp"), "vendor.example"));
        if (refused == VtserverHandler.LOCKED) {
            return ReplacementServer.answer(5, "5 wrong pay passwords: locked for 30 minutes");
        }
        if (refused == VtserverHandler.WRONG_PASSWORD) {
            return ReplacementServer.answer(3, "wrong pay password");
        }
        String token = new BigInteger(128, new SecureRandom()).toString(16);
        synchronized (state.market) {
            state.market.tokens.put(phone, token);
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("token", token);
        return answer;
    }

    private Object walletAddress(ReplacementServer.Call call) {
        String phone = call.param("userId");
        String coin = call.param("bitcoinName");
        if (phone.isEmpty() || coin.isEmpty()) {
            return ReplacementServer.answer(2, "user does not exist");
        }
        String apiToken = state.market.data.get("apiToken").getAsString();
        String userToken;
        synchronized (state.market) {
            userToken = state.market.tokens.get(phone);
        }
        if (!signedWith(call, apiToken) && (userToken == null || !signedWith(call, userToken))) {
            return ReplacementServer.answer(1, "sign error");
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("address", depositAddress(phone, coin));
        return answer;
    }

    private static boolean signedWith(ReplacementServer.Call call, String token) {
        return ReplacementServer.validSign(call.param("sign"), String.format("bitcoinName=%s&userId=%s&token=%s&timestamp=%s",
                call.param("bitcoinName"), call.param("userId"), token, call.param("timestamp")));
    }

    /** "0x" and the first 40 hex digits of SHA-256(phone|coin): stable per user and coin. */
    public static String depositAddress(String phone, String coin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((phone + "|" + coin.toUpperCase()).getBytes(StandardCharsets.UTF_8));
            return "0x" + String.format("%064x", new BigInteger(1, digest)).substring(0, 40);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
