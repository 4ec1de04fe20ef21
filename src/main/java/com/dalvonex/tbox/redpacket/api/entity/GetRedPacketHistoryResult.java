/*
 * Carries a red packet history response as public fields: totalNum and a list of
 * RedPacketGrabHistoryItem entries.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import java.util.List;

public class GetRedPacketHistoryResult extends Result {

    public int totalNum;

    public List<RedPacketGrabHistoryItem> data;

    public GetRedPacketHistoryResult(int code, String msg) {
        super(code, msg);
    }
}
