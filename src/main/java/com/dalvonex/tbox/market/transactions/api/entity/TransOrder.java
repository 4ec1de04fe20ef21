/*
 * Holds one delegated order through setters. Price and fieldfees are kept as text and createdat as
 * a long.
 */
package com.dalvonex.tbox.market.transactions.api.entity;

/**
 * One order of the current-delegation list: price, creation time and fees.
 */
public class TransOrder {

    private String price;
    private long createdat;
    private String fieldfees;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCreatedat(long createdat) {
        this.createdat = createdat;
    }

    public void setFieldfees(String fieldfees) {
        this.fieldfees = fieldfees;
    }
}
