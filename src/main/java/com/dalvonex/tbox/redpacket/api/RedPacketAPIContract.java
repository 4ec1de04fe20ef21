/*
 * Declares the two sides of the red packet and wallet API: a Presenter that callers invoke to
 * start requests, and a View that receives their outcomes. Requests and callbacks pair by name,
 * such as getBalance with onGetBalanceFinish, and each callback carries a typed result object from
 * the entity package. Results arrive as separate calls rather than return values, so a caller
 * issues a Presenter method and then waits for the matching View method. onError is the only
 * callback with no request counterpart.
 */
package com.dalvonex.tbox.redpacket.api;

import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.wallet.CoinData;

/**
 * Serves only as a namespace and is package-private, as are both nested interfaces, so outside
 * code reaches View only through the public RedPacketAPICallback.
 */
class RedPacketAPIContract {

    interface Presenter {

        /**
         * Takes no arguments; the outcome comes back through onCheckPayPasswordFinish with a plain
         * Result.
         */
        void checkPayPassword();

        /**
         * Set user's payment password.
         *
         * @param password payment password
         */
        void setPayPassword(String password);

        /**
         * Change user's payment password.
         */
        void updatePayPassword(String oldPwd, String newPwd);

        /**
         * Forget user's original payment password.
         */
        void forgetPayPassword();

        /**
         * Reset user's payment password.
         */
        void resetPayPassword(String verifyCode, String newPwd);

        void checkSmsCode(String verifyCode);

        // Get user's balance info.
        void getBalance();

        /**
         * Send a red packet.
         *
         * @param redPacketType random or equal shares
         */
        void sendRedPacket(String password, RedPacketType redPacketType, int packetCount, float coinAmount, String message, CoinData coinData);

        /**
         * Send a red packet directly, without user created the special red packet.
         */
        void sendRedPacketDirectly(String password, RedPacketType redPacketType, int packetCount, String coinName, float coinAmount, String message);

        /**
         * Grab a red packet.
         */
        void grabRedPacket(String redPktId);

        /**
         * Get red packet info.
         *
         * @param isForDetailRequest Whether the answer is for a details screen; passed back to the callbacks.
         * @param isSingleChat Whether the packet was sent in a private chat; passed back to the callbacks.
         */
        void getRedPacketInfo(String redPacketId, boolean isForDetailRequest, boolean isSingleChat);

        /**
         * Get user's current red packet sent history.
         */
        void getRedPacketHistory(int year, String type);

        /**
         * Get all available coins
         */
        void getAllCoins();

        /**
         * Unlike the other callbacks, its answer, onGetCoinPriceFinish, receives the price as a
         * bare String rather than a Result subclass.
         */
        void getCoinPrice(CoinData coinData);

        /**
         * Get user's current coins.
         */
        void getMyCoins();

        /**
         * Update user's current coins.
         */
        void updateMyCoins();

        /**
         * Both fission calls take no arguments and report through callbacks that receive a plain
         * Result.
         */
        void getSignRedPktFissionEntr();

        void uploadRedPktFissionInfo();

        /**
         * 获取币种历史
         */
        void getCoinHistory(String coinName);

    }

    interface View {

        void onCheckPayPasswordFinish(Result result);

        void onSetPayPasswordFinish(Result result);

        /**
         * Carries an isCheckOnly flag that updatePayPassword does not take, so the flag is set on
         * the Presenter side when it reports back.
         */
        void onUpdatePayPasswordFinish(Result result, boolean isCheckOnly);

        void onResetPayPasswordFinish(Result result);

        void onForgetPayPasswordFinish(Result result);

        void onCheckSmsCodeFinish(Result result);

        void onGetBalanceFinish(GetBalanceResult result);

        void onSendRedPacketFinish(SendRedPacketResult result);

        void onSendRedPacketDirectlyFinish(SendRedPacketResult result);

        void onGrabRedPacketFinish(Result result);

        /**
         * Echoes the two flags passed to getRedPacketInfo plus a packet id, so the handler does
         * not need to remember which request it made.
         */
        void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId);

        void onGetRedPacketHistoryFinish(GetRedPacketHistoryResult result);

        void onGetAllCoinsFinish(GetCoinsResult result);

        void onGetMyCoinsFinish(GetCoinsResult result);

        void onGetCoinPriceFinish(String result);

        void onGetCoinHistoryFinish(CoinHistoryResult result);
        void onUpdateMyCoinsFinish(Result result);

        void onGetSignRedPktFissionEntr(Result result);
        void onUploadRedPktFissionInfo(Result result);

        void onError(int type, String msg);

    }

}
