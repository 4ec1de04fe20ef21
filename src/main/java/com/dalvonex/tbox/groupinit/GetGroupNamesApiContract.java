/*
 * Pairs the View callbacks for group-name results and errors with the Presenter call that fetches
 * them.
 */
package com.dalvonex.tbox.groupinit;

public class GetGroupNamesApiContract {

    interface View {
        void onGetGroupNameFinish(GroupNamesResult result);
        void onError(int code, String msg);
    }

    interface Presenter {
        void getGroupNames(String channel, String appVersion);
    }
}
