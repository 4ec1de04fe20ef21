/*
 * Carries everything about one red packet as public fields: the packet itself, its sponsor, the
 * list of grabs, a single grab record, a status code and a robbed amount. Every nested class is a
 * non-static inner class that is Serializable, so serializing one also serializes its enclosing
 * result object.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.io.Serializable;
import java.util.List;

public class GetRedPacketInfoResult extends Result implements Serializable {

    public class RedEnvelop implements Serializable {

        private String id;
        private String sponsor;
        private String bitcoinName;
        private float bitcoinNum;
        private String message;
        private int robberTotal;
        private String robType;
        private long initTime;
        private long finishTime;

        public long getInitTime() {
            return initTime;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public float getBitcoinNum() {
            return bitcoinNum;
        }

        public int getRobberTotal() {
            return robberTotal;
        }

        public String getId() {
            return id;
        }

        public String getSponsor() {
            return sponsor;
        }

        public String getBitcoinName() {
            return bitcoinName;
        }

        public String getMessage() {
            return message;
        }

        public String getRobType() {
            return robType;
        }
    }

    public class Sponsor implements Serializable {
        private String userName;
        private String avatar;

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Holds a single grab time and amount. Its fields are package-private, so only code in this
     * package or reflection can set them.
     */
    public class MyRobAction implements Serializable {
        long initTime;
        float bitcoinCount;

        public long getInitTime() {
            return initTime;
        }

        public float getBitcoinCount() {
            return bitcoinCount;
        }
    }

    public GetRedPacketInfoResult(int code, String msg) {
        super(code, msg);
    }

    /**
     * These fields are public and mutable, so any holder can replace them. Each is null or zero
     * until assigned.
     */
    public RedEnvelop redEnvelop;
    public Sponsor sponsor;
    public List<RedPacketGrabDetailItem> data;
    public MyRobAction myRobAction;
    public int envelopeStatus;
    public float bitcoinRobedNum;
}
