/*
 * Endpoint URLs for the helper API, all built on the KLineApi HOST so they target one server.
 */
package com.dalvonex.tbox.market.helperapi;

public interface UrlConstants {

    String HOST = com.dalvonex.tbox.market.KLineApi.UrlConstants.HOST;
    String URL_GET_COPY_WRITING = HOST + "user/copywriter/friedcoin";
    //提醒我的接口 添加提醒
    String URL_OPEN_REMIND = HOST + "user/notice/add";
    //提醒我的接口 关闭提醒
    String URL_CLOSE_REMIND = HOST + "user/notice/cancel";
}
