/*
 * A read-only order-book row whose fields come from an answer. Price and quantity stay as text,
 * and type false marks a sell row.
 */
package com.dalvonex.tbox.market.transactions.api.entity;

/**
 * One order-book row: the side (true = buy), price, quantity and the bar width in dp.
 */
public class BuyingSale {

    private boolean type;
    private String price;
    private String quantity;
    private float scale;

    public boolean isType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public float getScale() {
        return scale;
    }
}
