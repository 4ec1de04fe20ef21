/*
 * Adds a status flag and a coin list to the shared code and msg. Nothing in this class assigns
 * them, so a result built through the constructor reports status false and data null.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

/**
 * The coin search answer of the price service: status and the matching coins.
 */
public class FeiXiaoHaoCoinSearchResult extends Result {

    private boolean status;
    private List<CoinSearch> data;

    public FeiXiaoHaoCoinSearchResult(int code, String msg) {
        super(code, msg);
    }

    public boolean isStatus() {
        return status;
    }

    public List<CoinSearch> getData() {
        return data;
    }

    /**
     * One match, held as text fields. Each of code, market, platform and name is null when the
     * answer omits it.
     */
    public static class CoinSearch {
        private String code;
        private String market;
        private String platform;
        private String name;

        public String getCode() {
            return code;
        }

        public String getMarket() {
            return market;
        }

        public String getPlatform() {
            return platform;
        }

        public String getName() {
            return name;
        }
    }
}
