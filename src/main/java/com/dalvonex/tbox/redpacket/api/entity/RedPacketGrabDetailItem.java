/*
 * Describes one grab of a red packet: when it happened, how much was taken, by whom, and the
 * grabber's name and avatar.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedPacketGrabDetailItem implements Serializable {

    //抢到时间
    private long initTime;
    //抢到金额
    private float bitcoinCount;
    // tg id
    private String actionUser;
    // 登录用户名称
    private String userName;
    //用户头像
    @SerializedName("avatar")
    private String mAvatar;

    public long getInitTime() {
        return initTime;
    }

    public float getBitcoinCount() {
        return bitcoinCount;
    }

    public String getActionUser() {
        return actionUser;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns mAvatar, which Gson fills from the JSON key avatar because of the SerializedName
     * mapping.
     */
    public String getAvatar() {
        return mAvatar;
    }

}
