/*
 * No-op implementation of every GuideAPIContract.View callback. Listeners subclass it and override
 * only the results they care about, and GuideAPIManager accepts instances of this class as
 * registered callbacks.
 */
package com.dalvonex.tbox.guide.api;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.guide.api.entity.ProxyInfoListResult;
import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;

public class GuideAPICallback implements GuideAPIContract.View {

    /**
     * GuideAPIManager always reports failures here with code 101 and a short text naming the
     * request that failed.
     */
    @Override
    public void onError(int error, String msg) {

    }

    @Override
    public void onGetUserPhaseFinish(UserPhaseResult result, String userId) {

    }

    @Override
    public void onSetUserPhaseFinish(Result result, String userId, int phase) {

    }

    @Override
    public void onGetGroupHotListDataFinish(GroupNewMsgCountInfo hotList) {

    }


    @Override
    public void onGetGroupNewMsgDataFinish(GroupNewMsgCountInfo newMsg) {

    }

    @Override
    public void onGetProxyInfoListFinish(ProxyInfoListResult result) {

    }
}
