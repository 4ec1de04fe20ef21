/*
 * Result holding a list of hot currencies, each a plain record of display fields such as names,
 * hot value, amounts, issue time, links and introduction text.
 */
package com.dalvonex.tbox.market.infoApi.entry;

import com.dalvonex.tbox.market.KLineApi.entry.Result;

import java.util.List;

public class HotCurrencyResult extends Result {

    /**
     * Has no setter, and the error constructor leaves it unset, so getCurrency_infos returns null
     * for error results.
     */
    List<HotCurrency> currency_infos;

    public HotCurrencyResult(int error, String msg) {
        super(error, msg);
    }

    public List<HotCurrency> getCurrency_infos() {
        return currency_infos;
    }

    public static class HotCurrency {
        public String chinese_name;
        public String full_name;
        public int hot;
        public String name;
        public String circulation_amount;
        public String issued_amount;
        public String issued_time;
        public String introduction;
        public String official_website;
        public String search_website;
        public String wihte_paper;
        public String raise_price;
    }
}
