/*
 * Implements both contract callbacks as empty methods, so an instance ignores results and errors
 * unless overridden.
 */
package com.dalvonex.tbox.groupinit;

public class GetGroupNamesApiCallback implements GetGroupNamesApiContract.View {
    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onGetGroupNameFinish(GroupNamesResult result) {
    }
}
