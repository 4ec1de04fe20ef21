/*
 * Builds endpoint URLs from ApiHostManager's host; as interface constants they are computed once,
 * when first used.
 */
package com.dalvonex.tbox.groupinit;

import com.dalvonex.base.ApiHostManager;

public interface UrlConstants {

    String HOST = "http://" + ApiHostManager.getInstance().getHost() + "/telebox/api/1.0/";

    String URL_GET_GROUPNAMES = HOST + "user/group/init";
}
