// Stand-in backend state: a red packet on the app backend (/vtserver), part of the replacement server.
package com.dalvonex.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A red packet: its sponsor (phone), coin, total and shares. The shares are drawn when it is sent; each grab takes
 * the next one. Status 0 open, 1 all grabbed, 2 expired (what is left went back to the sponsor).
 */
public final class RedPacket {

    public final String id;
    public final String sponsor;
    public final String bitcoinName;
    public final BigDecimal bitcoinNum;
    public final String message;
    public final int robberTotal;
    public final String robType;
    /** "server" when paid from the sponsor's server balance, "wallet" when from the wallet address. */
    public final String paidFrom;
    /** The signed transfer the client sent with a wallet-paid packet, kept as received. */
    public final String transactionData;
    public long initTime = System.currentTimeMillis();
    public long finishTime;
    public int status;
    /** The shares not taken yet, in the order they are handed out. */
    public final List<BigDecimal> shares;
    public final List<Grab> grabs = new ArrayList<>();

    RedPacket(String id, String sponsor, String coin, BigDecimal total, String message, int robberTotal, String robType,
            String paidFrom, String transactionData, List<BigDecimal> shares) {
        this.id = id;
        this.sponsor = sponsor;
        this.bitcoinName = coin;
        this.bitcoinNum = total;
        this.message = message;
        this.robberTotal = robberTotal;
        this.robType = robType;
        this.paidFrom = paidFrom;
        this.transactionData = transactionData;
        this.shares = new ArrayList<>(shares);
    }

    public Grab grabOf(String phone) {
        for (Grab grab : grabs) {
            if (grab.phone.equals(phone)) {
                return grab;
            }
        }
        return null;
    }

    public BigDecimal grabbed() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Grab grab : grabs) {
            sum = sum.add(grab.amount);
        }
        return sum;
    }

    /** One user's share. */
    public static final class Grab {
        public final String phone;
        public final BigDecimal amount;
        public final long time = System.currentTimeMillis();

        Grab(String phone, BigDecimal amount) {
            this.phone = phone;
            this.amount = amount;
        }
    }
}
