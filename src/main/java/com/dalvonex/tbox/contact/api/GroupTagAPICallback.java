/*
 * Implements every callback of the group-tag View contract with an empty body. A caller can
 * subclass it and override only the results it handles, and any result left alone is silently
 * dropped.
 */
package com.dalvonex.tbox.contact.api;

import com.dalvonex.tbox.contact.api.entity.GroupClassifyInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendResult;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;

public class GroupTagAPICallback implements GroupTagAPIContract.View {
    /**
     * Each result type here matches one Presenter request in GroupTagAPIContract, so a subclass
     * overrides the callback that pairs with the request it makes.
     */
    @Override
    public void onGetTaglist(GroupClassifyInfoResult result) {

    }

    @Override
    public void onGetTagGroupsFinish(TagGroupListResult result, int tagId) {

    }

    @Override
    public void onGetGroupInfoFinish(GroupInfoResult result, int groupId) {

    }

    @Override
    public void onBatchGetGroupInfoFinish(TagGroupListResult result, String keyword) {

    }

    @Override
    public void onSetGroupTagFinish(Result result) {

    }

    @Override
    public void onUpdateGroupInfoFinish(Result result) {

    }

    @Override
    public void onSearchTagGroupsFinish(TagGroupListResult result, int tagId, String keyword) {

    }

    @Override
    public void onSearchGroupTagsFinish(GroupTagsListResult result, String keyword) {

    }

    @Override
    public void onGetHotGroupTagsFinish(GroupTagsListResult result) {

    }

    @Override
    public void onGetRecommendGroupsFinish(TagGroupListResult result) {

    }

    @Override
    public void onGetGroupNameListInfoFinish(GroupRecommendResult result) {

    }

    /**
     * Errors are ignored as well unless a subclass overrides this, so code that must react to
     * failures has to override it.
     */
    @Override
    public void onError(int code, String msg) {

    }
}
