/*
 * Endpoint URLs for the guide requests. HOST and HOST_GROUP read ApiHostManager's host once, when
 * this interface is first initialised, so a later host change does not reach these constants.
 */
package com.dalvonex.tbox.guide.api;

import com.dalvonex.base.ApiHostManager;

public interface UrlConstants {

    String URL_GET_PROXY_IP = "http://ipserver.app.example/proxy";

    String HOST = "https://" + ApiHostManager.getInstance().getHost() + "/vtserver";

    String HOST_GROUP = "https://" + ApiHostManager.getInstance().getHost() + "/telebox/api/1.0/";

    String URL_GET_USER_PHASE = HOST + "/getVeteran";

    String URL_SET_USER_PHASE = HOST + "/setVeteran";

    String URL_GET_GROUP_HOT_LIST_INFO = HOST_GROUP + "chat/infonmsg";

    String URL_GET_GROUP_NEW_MSG_INFO = HOST_GROUP + "chat/idmessage";
}
