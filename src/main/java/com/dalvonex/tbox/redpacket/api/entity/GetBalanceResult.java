package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

/**
 * Holds per-coin balances and totals them. getAllCny sums bitcoinNum times cnyPrice over data, and
 * getAllBtc divides that sum by btcCny.
 */
public class GetBalanceResult extends Result {

    public class Balance {
        private String bitcoinName;
        private float bitcoinNum;
        private float cnyPrice;

        public String getBitcoinName() {
            return bitcoinName;
        }
        public float getBitcoinNum() {
            return bitcoinNum;
        }
        public float getCnyPrice() {
            return cnyPrice;
        }
    }

    private List<Balance> data;
    private float btcCny = 50000f;


    public GetBalanceResult(int code, String msg) {
        super(code, msg);
    }

    public List<Balance> getData() {
        return data;
    }

    /**
     * Returns 0 when data is null or empty. Example: balances of 2 × 3.5 and 10 × 0.5 give 7 + 5 =
     * 12.
     */
    public float getAllCny() {
        float all = 0;
        if (data != null) {
            for (Balance balance : data) {
                all += (balance.bitcoinNum * balance.cnyPrice);
            }
        }
        return all;
    }

    public float getAllBtc() {
        return getAllCny() / btcCny;
    }
}
