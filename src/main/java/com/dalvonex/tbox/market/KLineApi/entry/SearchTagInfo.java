/*
 * Bean holding a coin type name, an id and a tag name in private fields, with a getter and a
 * setter for the first two.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class SearchTagInfo {

    private String coinTypeName;
    private int id;
    private String tagName;

    public String getCoinTypeName() {
        return coinTypeName;
    }

    public void setCoinTypeName(String coinTypeName) {
        this.coinTypeName = coinTypeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
