/*
 * Pairs the request side (Presenter) with the result side (View). Each Presenter call finishes in
 * its matching onXxxFinish, or in onError on failure.
 */
package com.dalvonex.tbox.guide.api;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.guide.api.entity.ProxyInfoListResult;
import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;

import java.util.List;

public class GuideAPIContract {
    /**
     * Package-private, so only types in this package can implement it directly; GuideAPIManager
     * does.
     */
    interface Presenter {

        void getUserPhase();

        void setUserPhase(int phase);

        void getGroupHotListData(long group_msg_date);

        void getGroupNewMsgData(List<Integer> channelIds, List<Integer> msgIds);

        void getProxyInfoList();
    }

    //UI层
    interface View {
        void onError(int error, String msg);

        void onGetUserPhaseFinish(UserPhaseResult result, String userId);

        void onSetUserPhaseFinish(Result result, String userId, int phase);

        /**
         * The hot-list and new-message requests both deliver a GroupNewMsgCountInfo.
         */
        void onGetGroupHotListDataFinish(GroupNewMsgCountInfo hotList);

        void onGetGroupNewMsgDataFinish(GroupNewMsgCountInfo newMsg);

        void onGetProxyInfoListFinish(ProxyInfoListResult result);
    }
}
