/*
 * Describes one entry of red packet history, covering both the sent packet (sponsor, amount, coin,
 * type) and a grab (grabber and grabbed amount).
 */
package com.dalvonex.tbox.redpacket.api.entity;

public class RedPacketGrabHistoryItem {

    /**
     * Wraps a single person_time count, because leftCount is typed as this object rather than a
     * bare number.
     */
    public class GrabDetailCount {
        private int person_time;

        public int getPerson_time() {
            return person_time;
        }
    }

    private String sponsorName;
    //总人数
    private int robberTotal;
    //抢到金额
    private float bitcoinCount;
    // tg id
    private String actionUser;
    //发送时间
    private long initTime;
    // 发送的币种
    private String bitcoinName;
    //发送金额
    private float bitcoinNum;
    // tg id
    private String sponsor;
    // 红包类型
    private String robType;
    // 剩余数量
    private GrabDetailCount leftCount;

    public int getRobberTotal() {
        return robberTotal;
    }

    public float getBitcoinCount() {
        return bitcoinCount;
    }

    public String getActionUser() {
        return actionUser;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public long getInitTime() {
        return initTime;
    }

    public float getBitcoinNum() {
        return bitcoinNum;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getBitcoinName() {
        return bitcoinName;
    }

    public String getRobType() {
        return robType;
    }

    /**
     * May return null when leftCount was never set, so check it before calling getPerson_time().
     */
    public GrabDetailCount getLeftCount() {
        return leftCount;
    }

}
