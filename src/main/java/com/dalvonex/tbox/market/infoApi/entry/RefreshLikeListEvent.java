/*
 * Event carrying one flag that says whether to refresh the likes list.
 */
package com.dalvonex.tbox.market.infoApi.entry;

public class RefreshLikeListEvent {

    public boolean isRefresh;

    public RefreshLikeListEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
