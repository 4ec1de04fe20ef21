/*
 * Holds the endpoint strings for the red packet and wallet requests as implicitly static final
 * interface constants. Most are built from HOST, which calls ApiHostManager once, when the
 * interface is first initialized, so a later host change does not reach these URLs.
 */
package com.dalvonex.tbox.redpacket.api;

import com.dalvonex.base.ApiHostManager;

public interface UrlConstants {

    // 红包快递的消息
    String URL_RED_PACKET_MSG = "http://redpacket.example/hongbao/?app#/id/%s?%s";
    /**
     * Each _HOST value is its _MSG pattern cut before the first %s, so it matches the start of any
     * string formatted from that pattern.
     */
    String URL_RED_PACKET_HOST = "http://redpacket.example/hongbao/?app#/id/";
    String URL_RED_PACKET_NOTIFY_MSG = "telebox/hongbao/notify:%s";
    String URL_RED_PACKET_NOTIFY_HOST = "telebox/hongbao/notify:";
    String HOST = "https://" + ApiHostManager.getInstance().getHost() + "/vtserver";
    String URL_CHECK_PAY_PASSWORD = HOST + "/checkPayPassword";
    String URL_SET_PAY_PASSWORD = HOST + "/uploadPassword";
    String URL_UPDATE_PAY_PASSWORD = HOST + "/updatePassword";
    String URL_FORGET_PAY_PASSWORD = HOST + "/forgetPassword";
    String URL_RESET_PAY_PASSWORD = HOST + "/setNewPasswordBySms";
    String URL_VERIFY_CODE = HOST + "/checkVerifyCode";
    String URL_GET_BALANCE = HOST + "/getUserAllAsset";
    String URL_SEND_RED_PACKET = HOST + "/addRedEnvelops";
    // 直接发送红包，不用发命令到bot
    String URL_SEND_RED_PACKET_DIRECTLY = HOST + "/addRedEnvelopsDirect";
    String URL_GRAB_RED_PACKET = HOST + "/addRobAction";
    String URL_GET_RED_PACKET_INFO = HOST + "/getRedEnvelops";
    String URL_GET_RED_PACKET_HISTORY = HOST + "/getActionHistory";
    // 用户所有可用币种
    String URL_GET_ALL_COINS = HOST + "/getAllDigitalCash";
    /**
     * These are absolute URLs that skip HOST, so they keep their own host whatever ApiHostManager
     * returns.
     */
    String URL_FEI_XIAO_HAO_COIN_SEARCH = "https://app.fxh.io/api/coin/search";
    String URL_FEI_XIAO_HAO_COIN_INFO = "https://app.fxh.io/api/coin/coininfo";


    // 用户当前钱包币种列表
    String URL_GET_MY_COINS = HOST + "/getDigitalCashByUser";
    String URL_UPDATE_MY_COINS = HOST + "/updateFavCashs";
    /**
     * Formatted with a coin name; for example, "BTC" gives HOST + "/image/bitIcons/BTC.png".
     */
    String URL_COIN_LOGO = HOST + "/image/bitIcons/%s.png";
    String URL_COIN_HISTORY = HOST + "/getUserBitcoinHistory";
    // 获取红包裂变入口
    String URL_GET_RED_PKT_ENTRA = HOST + "/candy/getCandyUrl?userId=%s&telegramId=%s";
    //上传用户领取红包裂变的邀请信息
    String URL_UPLOAD_RED_PACKET_FISSION_INFO = HOST + "/candy/chalkUpCandy";


}
