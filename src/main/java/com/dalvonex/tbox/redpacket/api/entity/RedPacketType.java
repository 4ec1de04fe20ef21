/*
 * Each split type carries the drawable resource id of its icon. The id is fixed when the constant
 * is made and read through getImage.
 */
package com.dalvonex.tbox.redpacket.api.entity;

import org.telegram.messenger.R;

/**
 * The two ways a group red packet is split: random shares of the total, or equal shares.
 */
public enum RedPacketType {
    RANDOM_TYPE(R.drawable.icon_red_packet_random),
    NORMAL_TYPE(R.drawable.icon_red_packet_normal);

    private final int image;

    RedPacketType(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
