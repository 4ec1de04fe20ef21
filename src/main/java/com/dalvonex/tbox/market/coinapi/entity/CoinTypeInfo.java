/*
 * Plain data holder for one coin's descriptive record. Its field names are the JSON keys shown in
 * the block comment, so a name-based mapper such as Gson can fill them without annotations.
 * Getters and setters pass values through unchanged, and a missing key leaves a String field null.
 */
package com.dalvonex.tbox.market.coinapi.entity;

public class CoinTypeInfo {

    /*"name": "SNET", //币种名称 (list)
            "full_name": "SNet", //币种全称
            "chinese_name": "SNet", //币种中文名称
            "introduction": "SNET is a decentralized marketplace with unmatched flexibility and liquidity for exchanging digital services powered by AI.",//项目介绍
            "issued_time": "2018-04-17", //发行时间
            "issued_amount": "401349000", //发行总量
            "circulation_amount": "35586970.6", //流通总量
            "raise_price": "0.34", //发行价格
            "white_paper": "", //白皮书地址
            "official_website": "", //官方网站
            "search_website": "" //查询网站,
            "hot": 1 //是否热门币种（0表示不是，1表示是）*/
    private String name;
    private String full_name;
    private String chinese_name;
    private String introduction;
    /**
     * Kept as the raw date text and never parsed here.
     */
    private String issued_time;
    /**
     * issued_amount, circulation_amount and raise_price are kept as text, so callers must parse
     * them before doing arithmetic and must handle empty or null values.
     */
    private String issued_amount;
    private String circulation_amount;
    private String raise_price;
    /**
     * The sample shows the link fields may arrive as empty strings, so a caller opening a link
     * should check for both empty and null.
     */
    private String white_paper;
    private String official_website;
    private String search_website;
    /**
     * As a primitive, it stays 0 when the key is absent, which reads as not hot.
     */
    private int hot;//是否热门币种（0表示不是，1表示是）

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessor names keep the underscore field names.
     */
    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIssued_time() {
        return issued_time;
    }

    public void setIssued_time(String issued_time) {
        this.issued_time = issued_time;
    }

    public String getIssued_amount() {
        return issued_amount;
    }

    public void setIssued_amount(String issued_amount) {
        this.issued_amount = issued_amount;
    }

    public String getCirculation_amount() {
        return circulation_amount;
    }

    public void setCirculation_amount(String circulation_amount) {
        this.circulation_amount = circulation_amount;
    }

    public String getRaise_price() {
        return raise_price;
    }

    public void setRaise_price(String raise_price) {
        this.raise_price = raise_price;
    }

    public String getWhite_paper() {
        return white_paper;
    }

    public void setWhite_paper(String white_paper) {
        this.white_paper = white_paper;
    }

    public String getOfficial_website() {
        return official_website;
    }

    public void setOfficial_website(String official_website) {
        this.official_website = official_website;
    }

    public String getSearch_website() {
        return search_website;
    }

    public void setSearch_website(String search_website) {
        this.search_website = search_website;
    }

    /**
     * Returns the raw int, so callers compare it with 1 instead of reading a boolean.
     */
    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
