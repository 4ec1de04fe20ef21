/*
 * Holds one wallet coin as a mutable bean that Android can pass between screens as a Parcel. The
 * constructor fixes the identity fields, and setters fill in the address, the wallet flag, both
 * balances and the price, which the value getters then combine. Parceling writes and reads every
 * field in one fixed order, so the two methods must change together. Equality and hashing look
 * only at id, so two equal objects may still differ in balances or price.
 */
package com.dalvonex.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A coin of the wallet: what the coins list names it, whether the user added it, its balances and
 * its price in yuan. Two CoinData are equal when their ids are, so a copy restored from a Parcel
 * matches the list item it came from.
 */
public class CoinData implements Parcelable {

    /**
     * The key of equals and hashCode; nothing changes it after construction.
     */
    private int id;
    private String shortName;
    private String contractAddress;
    /**
     * Digits of the token's smallest unit; sendTx moves the decimal point of an amount right by
     * this many places.
     */
    private int decimal;
    private String address;
    private int iconRes;
    /**
     * Set by setAddToWallet; it travels through the Parcel as one byte, 1 for true.
     */
    private boolean addToWallet;
    /** On-chain balance of the wallet address. */
    private float balance;
    /** Balance held for the user on the server. */
    private float balance_on_server;
    /** Price of one coin in yuan. */
    private float price;
    /**
     * Milliseconds since the epoch of the last setPrice call; 0 until the price has been set once.
     */
    private long lastPriceTimeStamp;

    public CoinData(int id, String shortName, String contractAddress, int decimal, int iconRes) {
        this.id = id;
        this.shortName = shortName;
        this.contractAddress = contractAddress;
        this.decimal = decimal;
        this.iconRes = iconRes;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one and not the other
     * shifts every later read.
     */
    protected CoinData(Parcel in) {
        id = in.readInt();
        shortName = in.readString();
        contractAddress = in.readString();
        decimal = in.readInt();
        address = in.readString();
        iconRes = in.readInt();
        addToWallet = in.readByte() != 0;
        balance = in.readFloat();
        balance_on_server = in.readFloat();
        price = in.readFloat();
        lastPriceTimeStamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(shortName);
        dest.writeString(contractAddress);
        dest.writeInt(decimal);
        dest.writeString(address);
        dest.writeInt(iconRes);
        dest.writeByte((byte) (addToWallet ? 1 : 0));
        dest.writeFloat(balance);
        dest.writeFloat(balance_on_server);
        dest.writeFloat(price);
        dest.writeLong(lastPriceTimeStamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoinData> CREATOR = new Creator<CoinData>() {
        @Override
        public CoinData createFromParcel(Parcel in) {
            return new CoinData(in);
        }

        @Override
        public CoinData[] newArray(int size) {
            return new CoinData[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public int getDecimal() {
        return decimal;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isAddToWallet() {
        return addToWallet;
    }

    public void setAddToWallet(boolean addToWallet) {
        this.addToWallet = addToWallet;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBalance_on_server() {
        return balance_on_server;
    }

    public void setBalance_on_server(float balance_on_server) {
        this.balance_on_server = balance_on_server;
    }

    public float getPrice() {
        return price;
    }

    /** Sets the price in yuan and stamps the time it was fetched. */
    public void setPrice(float price) {
        this.price = price;
        this.lastPriceTimeStamp = System.currentTimeMillis();
    }

    public long getLastPriceTimeStamp() {
        return lastPriceTimeStamp;
    }

    /** Value in yuan of both balances. */
    public float getValueInCurrency() {
        // Both balances are added before pricing: balance 1.5, server balance 0.5 and price 10
        // give 20.0; a price never set gives 0.
        return (balance + balance_on_server) * price;
    }

    /** The value in yuan with two decimals, as the wallet shows it. */
    public String getPriceInCurrency() {
        // Formats with the device locale and rounds to two places, so 20.0 shows as "20.00", or
        // "20,00" where the comma is the decimal mark.
        return String.format(Locale.getDefault(), "%.2f", getValueInCurrency());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoinData && ((CoinData) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so a HashSet or HashMap finds a parceled copy under its list item's
        // id.
        return id;
    }
}
