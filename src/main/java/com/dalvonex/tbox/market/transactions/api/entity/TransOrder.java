package com.dalvonex.tbox.market.transactions.api.entity;

/**
 * One order of the current-delegation list: price, creation time and fees.
 */
public class TransOrder {

    private String price;
    private long createdat;
    private String fieldfees;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getCreatedat() {
        return createdat;
    }

    public void setCreatedat(long createdat) {
        this.createdat = createdat;
    }

    public String getFieldfees() {
        return fieldfees;
    }

    public void setFieldfees(String fieldfees) {
        this.fieldfees = fieldfees;
    }
}
