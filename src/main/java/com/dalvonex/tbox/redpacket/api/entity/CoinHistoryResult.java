/*
 * Wraps a coin history response: the status from Result plus a list of CoinHistory entries, each
 * with action type, coin, timestamp, quantity and text fields exposed through getters.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

public class CoinHistoryResult extends Result {
    public class CoinHistory {

        private String actiontype;
        private String bitcoinName;
        private long createtime;
        private String massage;
        private String infoText;
        private int propertytype;
        private float quantity;

        public float getQuantity() {
            return quantity;
        }

        public int getPropertytype() {
            return propertytype;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getActiontype() {
            return actiontype;
        }

        public String getBitcoinName() {
            return bitcoinName;
        }

        /**
         * Returns the field spelled massage, so any code filling this object must use that field
         * name.
         */
        public String getMessage() {
            return massage;
        }

        public String getInfoText() {
            return infoText;
        }


    }

    public CoinHistoryResult(int code, String msg) {
        super(code, msg);
    }

    /**
     * Package-private with no setter, and null until something assigns it.
     */
    List<CoinHistory> data;

    public List<CoinHistory> getData() {
        return data;
    }
}
