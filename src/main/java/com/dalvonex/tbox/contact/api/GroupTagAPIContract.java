/*
 * Groups the two sides of the group-tag API in one package-private holder. Presenter lists the
 * requests a caller can make, and View lists the callbacks that deliver their results. Each
 * Presenter method has a View callback of matching name, and a single onError covers failures.
 * Some requests page by start and limit, while others page by page and size.
 */
package com.dalvonex.tbox.contact.api;

import com.dalvonex.tbox.contact.api.entity.GroupClassifyInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendResult;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;

class GroupTagAPIContract {
    /**
     * Request side; results come back through the View methods below rather than as return values.
     */
    interface Presenter {
        // 群标签体系
        void getTaglist(int start, int limit);

        // 获取标签组群
        void getTagGroups(int tagId, int page, int size);

        // 获取群详情
        void getGroupInfo(int groupId, String groupName);

        // 批量获取群详情
        void batchGetGroupInfo(String jsonGroupId, String groupNames);

        // 群标签设置
        void setGroupTag(String labelId, int groupId, String groupName, String groupTitle);

        // 获取名称列表
        void getGroupNameListInfo(int start, int tagid, int limit);

        // 群信息更新
        void updateGroupInfo(int groupId, String groupName, String groupTitle, int newGroupId);

        // 获取推荐群组列表
        void getRecommendGroups(int page, int size);

        // 获取热门标签列表
        void getHotGroupTags();

        // 查询群标签
        void searchGroupTags(String keyword, int start, int limit);

        /**
         * Searches within one tag's groups by keyword. Its callback's signature carries both tagId
         * and keyword so a result can be matched to its query.
         */
        void searchTagGroups(int tagId, String keyword, int page, int size);

    }

    /**
     * GroupTagAPICallback implements this with empty bodies, so callers can extend that instead of
     * implementing every method.
     */
    interface View {
        // 群标签体系
        void onGetTaglist(GroupClassifyInfoResult result);

        // 获取标签组群
        void onGetTagGroupsFinish(TagGroupListResult result, int tagId);

        // 获取群详情
        void onGetGroupInfoFinish(GroupInfoResult result, int groupId);

        // 批量获取群详情
        void onBatchGetGroupInfoFinish(TagGroupListResult result, String keyword);

        // 群标签设置
        void onSetGroupTagFinish(Result result);

        // 群信息更新
        void onUpdateGroupInfoFinish(Result result);

        void onSearchTagGroupsFinish(TagGroupListResult result, int tagId, String keyword);

        void onSearchGroupTagsFinish(GroupTagsListResult result, String keyword);

        void onGetHotGroupTagsFinish(GroupTagsListResult result);

        void onGetRecommendGroupsFinish(TagGroupListResult result);

        void onGetGroupNameListInfoFinish(GroupRecommendResult result);

        // 错误信息
        void onError(int errorCode, String errorMsg);
    }
}
