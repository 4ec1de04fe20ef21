/*
 * Plain holder for a currency's descriptive fields, all kept as strings, including the issue time,
 * the amounts and the raise price, so no number or date parsing happens here.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class CurrencyInfo {
    public String name;

    public String full_name;

    public String chinese_name;

    public String issued_time;

    public String circulation_amount;

    public String issued_amount;

    public String raise_price;

    public String official_website;

    public String white_paper;

    public String search_website;

    public String introduction;
}
