/*
 * Carries one tag category list's saved state from one view creation to the next: the loaded
 * GroupRecommendInfo items, whether more pages exist, and the first visible item's position and
 * top offset. GroupClassifyListFragment fills it in onDestroyView and hands it to its parent. It
 * reads it back in initData to restore the list and scroll spot without refetching.
 */
package com.dalvonex.tbox.contact.entity;

import com.dalvonex.tbox.contact.api.entity.GroupRecommendInfo;

import java.util.List;

/**
 * 标签分类
 */

public class GroupClassifyTempData {
    private int lastOffSet;//上次停留的offset
    private int position;//上次停留的位置

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLastOffSet() {
        return lastOffSet;
    }

    public void setLastOffSet(int lastOffSet) {
        this.lastOffSet = lastOffSet;
    }

    public List<GroupRecommendInfo> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<GroupRecommendInfo> cacheList) {
        this.cacheList = cacheList;
    }

    public int getFootState() {
        return footState;
    }

    public void setFootState(int footState) {
        this.footState = footState;
    }

    private List<GroupRecommendInfo> cacheList;//缓存的数据
    private int footState;
    private boolean isHasMoreData;

    public boolean isHasMoreData() {
        return isHasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        isHasMoreData = hasMoreData;
    }
}
