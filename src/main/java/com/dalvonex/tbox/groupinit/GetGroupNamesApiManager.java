/*
 * A process-wide singleton that fetches group names and fans the outcome out to every registered
 * callback. getGroupNames sends channel and appVersion as parameters, runs the request on the io
 * scheduler and delivers on the main thread, so callbacks run on the UI thread. A parsed result
 * goes to each callback's onGetGroupNameFinish. A thrown error is logged and reported to every
 * callback's onError as code 101.
 */
package com.dalvonex.tbox.groupinit;

import android.support.annotation.NonNull;

import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;

public class GetGroupNamesApiManager implements GetGroupNamesApiContract.Presenter {

    public static GetGroupNamesApiManager getInstance() {
        return GetGroupNamesApiManager.Holder.INSTANCE;
    }

    /**
     * The holder class is initialized on first access to INSTANCE, so the singleton is created
     * lazily and exactly once.
     */
    private static class Holder {
        private static final GetGroupNamesApiManager INSTANCE = new GetGroupNamesApiManager();
    }

    /**
     * Stays null until the first registerCallback; the dispatch paths return early while it is
     * null.
     */
    private List<GetGroupNamesApiCallback> mCallbacks;

    public void registerCallback(GetGroupNamesApiCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
    }

    public void unregisterCallback(GetGroupNamesApiCallback callback) {
        mCallbacks.remove(callback);
    }

    public void clearCallbacks(){
        if(mCallbacks == null) {
            return;
        }
        mCallbacks.clear();
    }

    private void callbackError(int code, String msg) {
        if (mCallbacks == null) {
            return;
        }
        for (GetGroupNamesApiCallback callback : mCallbacks) {
            callback.onError(code, msg);
        }
    }

    @Override
    public void getGroupNames(String channel, String appVersion) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("appVersion", appVersion);
        GetGroupNamesApiRequest request = new GetGroupNamesApiRequest(ApplicationLoader.applicationContext);
        request.addParams(params);
        // subscribeOn places the request on the io scheduler wherever it sits in the chain, while
        // observeOn moves results and errors to the main thread.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GroupNamesResult>() {
                    @Override
                    public void accept(@NonNull GroupNamesResult groupNamesResult) throws Exception {
                        if (mCallbacks == null) {
                            return;
                        }
                        for (GetGroupNamesApiCallback callback : mCallbacks){
                            callback.onGetGroupNameFinish(groupNamesResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getGroupNames error -> " + throwable);
                        // Every failure is reduced to the fixed code 101 and message; the
                        // throwable's details appear only in the log.
                        callbackError(101, "getGroupNames error");
                    }
                });
    }

}
