/*
 * Keeps a grab status for each red packet, keyed by red packet id, in an in-memory map and mirrors
 * it as JSON under "status" in the "red_packet" shared preferences. init loads that JSON and sets
 * both the context and the map, so it must run before any other instance method.
 * processOnGetRedPacketInfoFinish turns a server info result into one of the status constants,
 * stores it through setRedPacketStatus and returns it. getRedPacketStatus reads a stored value
 * back later. The single instance is created lazily and reached through get().
 */
package com.dalvonex.tbox.redpacket;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.web.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

public class RedPacketManager {


    /**
     * 单聊中当然用户还没有领取该红包
     */
    public static final int SINGLE_WAITING_GRABING = 0;
    /**
     * 单聊中当然用户已经领取了该红包
     */
    public static final int SINGLE_HAS_GRABED = 1;
    /**
     * 领完了, 并且当然用户领取了该红包
     */
    public static final int GRAB_END_HAS_GRABED = 2;
    /**
     * 领完了, 并且当然用户没有领取该红包
     */
    public static final int GRAB_END_NOT_GRAB = 3;
    /**
     *  还没领完, 并且当前用户已领取该红包
     */
    public static final int NOT_GRAB_END_HAS_GRABED = 4;
    /**
     * 还没领完， 并且当前用户没有领取该红包
     */
    public static final int NOT_GRAB_END_NOT_GRAB = 5;
    /**
     * 时间到了, 没有领完
     */
    public static final int GRAB_TIME_OUT = 6;
    /**
     * 红包信息为空, 不存在该红包
     */
    public static final int RED_PACKET_NOT_EXIST = 7;
    /**
     * 未定义的抢红包状态
     */
    public static final int GRAB_STATUS_UNDEFINE = 8;


    /**
     * Source-only marker that restricts annotated ints to the nine status constants, so lint can
     * flag any other value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SINGLE_WAITING_GRABING, SINGLE_HAS_GRABED, GRAB_END_HAS_GRABED, GRAB_END_NOT_GRAB, NOT_GRAB_END_HAS_GRABED,
            NOT_GRAB_END_NOT_GRAB, GRAB_TIME_OUT, RED_PACKET_NOT_EXIST, GRAB_STATUS_UNDEFINE})
    public @interface RED_PACKET_GRAB_STATUS {}


    Context mContext;

    /**
     * key:redPacketId
     */
    private Map<String, Integer> mMapStatus;



    /**
     * Holder idiom: INSTANCE is built the first time get() touches Holder, and JVM class
     * initialization makes that happen once.
     */
    private static class Holder {
        private static RedPacketManager INSTANCE = new RedPacketManager();
    }


    public static RedPacketManager get() {
        return Holder.INSTANCE ;
    }


    public void init(Context context) {
        mContext = context;

        SharedPreferences sp = mContext.getSharedPreferences("red_packet", Context.MODE_PRIVATE);
        String statusJson = sp.getString("status", "{}");
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        // With nothing saved yet, the default "{}" yields an empty map that later writes add to.
        mMapStatus = gson.fromJson(statusJson, new TypeToken<Map<String, Integer>>(){}.getType());
    }


    /**
     * Each call rewrites the whole map as JSON and saves it with apply(), which updates the
     * preferences in memory at once and writes to disk in the background. A repeated id overwrites
     * its earlier status.
     */
    private void setRedPacketStatus(String redPacketId, @RED_PACKET_GRAB_STATUS int status) {
        mMapStatus.put(redPacketId, status);
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String json = gson.toJson(mMapStatus);
        SharedPreferences sp = mContext.getSharedPreferences("red_packet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("status", json);
        editor.apply();
    }

    /**
     * Scans every entry for a matching id. A stored GRAB_STATUS_UNDEFINE is treated like a missing
     * entry, and isSingleChat does not affect the result. Example: with {"a":2}, id "a" returns 2
     * and id "b" returns 8.
     */
    public int getRedPacketStatus(String redPacketId, boolean isSingleChat) {
        for (Map.Entry<String, Integer> entry : mMapStatus.entrySet()) {
            if (TextUtils.equals(redPacketId, entry.getKey())) {
                if (entry.getValue() != GRAB_STATUS_UNDEFINE) {
                    return entry.getValue();
                }
            }
        }
        return GRAB_STATUS_UNDEFINE;
    }


    /**
     * @param checkSponsor 校验发送人
     */
    public @RED_PACKET_GRAB_STATUS
    int processOnGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean checkSponsor, String redPacketId) {
        // A missing envelope and an empty id both count as not existing. The status is stored
        // under the caller's redPacketId, not under the id from the server.
        String id = result.redEnvelop != null ? result.redEnvelop.getId() : "";
        if (TextUtils.isEmpty(id)) {
            setRedPacketStatus(redPacketId, RED_PACKET_NOT_EXIST);
            LogUtils.e("RedPacketManager redPacketId can't empty!");
            ToastUtils.show(mContext, R.string.redPacketNotExist);
            return RED_PACKET_NOT_EXIST;
        }


        // Only when the sponsor check is asked for and the sponsor equals the current user's
        // phone: here envelopeStatus 1 gives SINGLE_HAS_GRABED and any other value gives
        // SINGLE_WAITING_GRABING.
        String sponsorPhone = result.redEnvelop.getSponsor();
        //验证是否是发送者
        if (checkSponsor && TextUtils.equals(sponsorPhone, UserConfig.getCurrentUser().phone)) {
            int status = result.envelopeStatus == 1 ? SINGLE_HAS_GRABED : SINGLE_WAITING_GRABING;
            setRedPacketStatus(redPacketId, status);
            return status;
        }
        // envelopeStatus 0 maps to the NOT_GRAB_END statuses, 1 maps to the GRAB_END statuses, and
        // anything else maps to GRAB_TIME_OUT. Within 0 and 1, a non-null myRobAction picks the
        // HAS_GRABED variant. Example: status 1 with myRobAction set returns GRAB_END_HAS_GRABED
        // (2).
        if (result.envelopeStatus == 0) {
            if (result.myRobAction == null) {
                setRedPacketStatus(redPacketId, NOT_GRAB_END_NOT_GRAB);
                return NOT_GRAB_END_NOT_GRAB;
            } else {
                setRedPacketStatus(redPacketId, NOT_GRAB_END_HAS_GRABED);
                return NOT_GRAB_END_HAS_GRABED;
            }

        } else if (result.envelopeStatus == 1){
            if (result.myRobAction == null) {
                setRedPacketStatus(redPacketId, GRAB_END_NOT_GRAB);
                return GRAB_END_NOT_GRAB;
            } else {
                setRedPacketStatus(redPacketId, GRAB_END_HAS_GRABED);
                return GRAB_END_HAS_GRABED;
            }

        } else {
            setRedPacketStatus(redPacketId, GRAB_TIME_OUT);
            return GRAB_TIME_OUT;
        }
    }
}
