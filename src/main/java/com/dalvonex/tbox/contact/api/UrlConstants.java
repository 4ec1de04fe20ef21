/*
 * Holds the endpoint URLs for the group and tag requests, each formed by appending a path to HOST.
 */
package com.dalvonex.tbox.contact.api;

import com.dalvonex.base.ApiHostManager;

public interface UrlConstants {
    /**
     * HOST is evaluated once, when the interface is first initialized, so a later change in
     * ApiHostManager's host does not reach these constants.
     */
    String HOST = "http://" + ApiHostManager.getInstance().getHost() + "/telebox/api/1.0/";

    //热门标签
    String URL_GET_HOT_GROUP_TAG = HOST + "user/label/hots";

    //搜索标签
    String URL_SEARCH_GROUP_TAG = HOST + "user/label/search";

    //打标签
    String URL_SET_GROUP_TAG = HOST + "user/group/add";

    //推荐群组
    String URL_GET_RECOMMEND_GROUPS = HOST + "user/group/hots";

    //特定标签群
    String URL_GET_TAG_GROUPS = HOST + "user/group/list";

    //搜索特定标签群
    String URL_SEARCH_TAG_GROUPS = HOST + "user/group/search";

    //更新群信息
    String URL_UPDATE_GROUP = HOST + "user/group/update";

    //获取标签群信息
    String URL_GET_GROUP_INFO = HOST + "user/group/get";

    //批量获取群标签信息
    String URL_BATCH_GET_GROUP_INFO = HOST + "user/group/gets";

    String URL_GET_RECOMMEND_CLASSIFY_INFO = HOST + "user/tag/list"; //群分类

    String URL_GET_RECOMMEND_LIST_INFO = HOST + "user/tag_group/list"; //推荐群列表
}
