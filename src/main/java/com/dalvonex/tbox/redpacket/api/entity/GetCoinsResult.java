/*
 * Carries the coin list for both the all-coins and my-coins responses. Each Coin exposes its id,
 * names, token data, CNY price and two separate balances.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

public class GetCoinsResult extends Result {

    /**
     * Null until assigned, so callers should check it before iterating.
     */
    private List<Coin> data;

    public GetCoinsResult(int code, String msg) {
        super(code, msg);
    }

    public List<Coin> getData() {
        return data;
    }

    public class Coin {
        private int id;
        private String name;
        private String longname;
        private String erc20;
        private int token;
        private String shortdescribe;
        private float cnyPrice;
        /**
         * 钱包账户余额
         */
        private float walletBitcoinNum;
        /**
         * 服务器钱包余额
         */
        private float bitcoinNum;


        /**
         * Returns bitcoinNum; the getter name does not match the field, so search for both names
         * when tracing this balance.
         */
        public float getServer_money() {
            return bitcoinNum;
        }

        /**
         * Returns walletBitcoinNum, the other balance, under a differently named getter.
         */
        public float getWallet_money() {
            return walletBitcoinNum;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLongname() {
            return longname;
        }

        public String getErc20() {
            return erc20;
        }

        public int getToken() {
            return token;
        }

        public String getShortdescribe() {
            return shortdescribe;
        }

        public float getCnyPrice() {
            return cnyPrice;
        }
    }
}
