/*
 * Gives an empty implementation of every red packet View callback, so a listener can extend it and
 * override only the results it needs. Each body does nothing, so any callback left alone drops its
 * result, including errors.
 */
package com.dalvonex.tbox.redpacket.api;

import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;

/**
 * This class is public while the contract's View interface is package-private, so code in other
 * packages can receive these callbacks by subclassing this class instead of implementing View
 * directly.
 */
public class RedPacketAPICallback implements RedPacketAPIContract.View {

    @Override
    public void onCheckPayPasswordFinish(Result result) {

    }

    @Override
    public void onSetPayPasswordFinish(Result result) {

    }

    @Override
    public void onUpdatePayPasswordFinish(Result result, boolean isCheckOnly) {

    }

    @Override
    public void onForgetPayPasswordFinish(Result result) {

    }

    @Override
    public void onResetPayPasswordFinish(Result result) {

    }

    @Override
    public void onCheckSmsCodeFinish(Result result) {

    }

    @Override
    public void onGetBalanceFinish(GetBalanceResult result) {

    }

    @Override
    public void onSendRedPacketFinish(SendRedPacketResult result) {

    }

    @Override
    public void onSendRedPacketDirectlyFinish(SendRedPacketResult result) {

    }

    @Override
    public void onGrabRedPacketFinish(Result result) {

    }

    /**
     * An override gets back the flags given to getRedPacketInfo along with the answer, so one
     * handler can route details-screen and chat results differently without storing request state.
     */
    @Override
    public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId) {

    }

    @Override
    public void onGetRedPacketHistoryFinish(GetRedPacketHistoryResult result) {

    }

    @Override
    public void onGetAllCoinsFinish(GetCoinsResult result) {

    }

    @Override
    public void onGetMyCoinsFinish(GetCoinsResult result) {

    }

    @Override
    public void onUpdateMyCoinsFinish(Result result) {

    }

    /**
     * Left empty here, so a subclass that does not override onError ignores failures reported
     * through this path.
     */
    @Override
    public void onError(int type, String msg) {

    }

    @Override
    public void onGetCoinPriceFinish(String price) {

    }

    @Override
    public void onGetSignRedPktFissionEntr(Result result) {

    }

    @Override
    public void onGetCoinHistoryFinish(CoinHistoryResult result) {

    }

    @Override
    public void onUploadRedPktFissionInfo(Result result) {

    }

}
