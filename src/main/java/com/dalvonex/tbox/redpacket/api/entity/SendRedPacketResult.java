/*
 * Carries a send result as a list of Items, each giving a packet id, message and coin name.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

public class SendRedPacketResult extends Result {

    private List<Item> data;

    public SendRedPacketResult(int code, String msg) {
        super(code, msg);
    }

    public List<Item> getData() {
        return data;
    }

    public class Item {
        String id;
        String message;
        String bitcoinName;

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The getter capitalises Coin while the field is bitcoinName.
         */
        public String getBitCoinName() {
            return bitcoinName;
        }
    }
}
