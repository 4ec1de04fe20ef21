// Stand-in backend state: a user's wallet account on the app backend (/vtserver), part of the replacement server.
package com.dalvonex.stubserver;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the backend holds for one user, keyed by the phone number: the coins held for the user on the server (the
 * app's "small change"), the coins chosen for the wallet, the last wallet address seen, the pay-password lock, the
 * last SMS code and the history of balance changes. The pay password itself is in State.payPasswords.
 */
public final class Account {

    public final String phone;
    /** The messaging id the client sent with the phone, when it sent one. */
    public volatile String telegramId = "";
    /** Server balances by coin name. */
    public final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    /** Ids of the coins chosen for the wallet, in order; null until the user chooses (the default coins apply). */
    public volatile List<Integer> favCoins;
    /** The wallet address the client last sent. */
    public volatile String address = "";
    /** Wrong pay passwords in a row; the fifth locks pay-password use until lockedUntil (ms). */
    public int failCount;
    public long lockedUntil;
    /** The SMS code last sent, when it was sent and until when it holds (ms). */
    public String smsCode;
    public long smsSentAt;
    public long smsExpiresAt;
    public boolean candyClaimed;
    /** Balance changes, oldest first. */
    public final List<Entry> history = new CopyOnWriteArrayList<>();

    Account(String phone) {
        this.phone = phone;
    }

    /**
     * Counts a pay-password try toward the lock, for each pay-password check of the account: LOCKED while locked or
     * when this is the fifth wrong try in a row (it locks for 30 minutes), WRONG_PASSWORD for another wrong one, 0
     * for a right one.
     */
    synchronized int passwordTry(boolean right) {
        long now = System.currentTimeMillis();
        if (lockedUntil > now) {
            return VtserverHandler.LOCKED;
        }
        if (!right) {
            failCount++;
            if (failCount >= VtserverHandler.MAX_TRIES) {
                failCount = 0;
                lockedUntil = now + VtserverHandler.LOCK_MS;
                return VtserverHandler.LOCKED;
            }
            return VtserverHandler.WRONG_PASSWORD;
        }
        failCount = 0;
        return 0;
    }

    public BigDecimal balance(String coin) {
        return balances.getOrDefault(coin, BigDecimal.ZERO);
    }

    /** A deposit by the backend's operators (the app has no call for it): the balance and its history entry. */
    public void credit(String coin, BigDecimal amount, String note) {
        balances.put(coin, balance(coin).add(amount));
        history.add(new Entry("deposit", coin, note, note, true, amount));
    }

    /** One balance change, in the shape of the app's CoinHistory. */
    public static final class Entry {
        public final String actiontype;
        public final String bitcoinName;
        public final long createtime;
        public final String massage;
        public final String infoText;
        /** 1 in, 0 out. */
        public final int propertytype;
        public final BigDecimal quantity;

        Entry(String actiontype, String coin, String infoText, String message, boolean in, BigDecimal quantity) {
            this.actiontype = actiontype;
            this.bitcoinName = coin;
            this.createtime = System.currentTimeMillis();
            this.infoText = infoText;
            this.massage = message;
            this.propertytype = in ? 1 : 0;
            this.quantity = quantity;
        }
    }
}
