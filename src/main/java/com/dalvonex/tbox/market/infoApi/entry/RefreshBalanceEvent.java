/*
 * Event carrying one flag that says whether to refresh the balance.
 */
package com.dalvonex.tbox.market.infoApi.entry;

public class RefreshBalanceEvent {

    public boolean isRefresh;

    public RefreshBalanceEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
