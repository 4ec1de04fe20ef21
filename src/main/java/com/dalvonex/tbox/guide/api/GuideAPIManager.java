/*
 * Sends the guide requests (user phase, hot groups, new group messages, proxy list) and fans each
 * result out to listeners. Each method builds a parameter map and passes it to a request object
 * built with mContext. The request runs on the io scheduler, and results arrive on the Android
 * main thread. On success every registered GuideAPICallback gets the matching onXxxFinish; on
 * failure callbackError sends code 101 to all of them. init must run before any request so that
 * mContext is set, and callbacks must be registered before a result arrives to receive it.
 */
package com.dalvonex.tbox.guide.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.guide.api.entity.ProxyInfoListResult;
import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;
import com.dalvonex.tbox.guide.api.request.GetGroupNewMsgRequest;
import com.dalvonex.tbox.guide.api.request.GetHotListInfoRequest;
import com.dalvonex.tbox.guide.api.request.GetProxyInfoListRequest;
import com.dalvonex.tbox.guide.api.request.GetUserPhaseRequest;
import com.dalvonex.tbox.guide.api.request.SetUserPhaseRequest;
import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class GuideAPIManager implements GuideAPIContract.Presenter {
    /**
     * Application context set by init; it stays null on the getInstance singleton until someone
     * calls init.
     */
    private Context mContext;
    /**
     * Created lazily by registerCallback and null until then, which is why every broadcast first
     * checks it for null.
     */
    private List<GuideAPICallback> mCallbacks;

    /**
     * 老用户检测
     */
    public void getUserPhase() {
        TLRPC.User user = UserConfig.getCurrentUser();
        // The phone number serves as userId; it falls back to an empty string when no user is
        // logged in, so the request is still sent.
        String userId = user == null ? "" : user.phone;

        Map<String, String> maps = new HashMap<>();
        maps.put("userId", userId);
        GetUserPhaseRequest request = new GetUserPhaseRequest(mContext);
        request.addParams(maps);
        // subscribeOn moves the network call to the io thread, and observeOn delivers both result
        // and error on the main thread. The Disposable is not kept, so the request always runs to
        // completion.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<UserPhaseResult>() {
                    @Override
                    public void accept(@NonNull UserPhaseResult result) throws Exception {
                        LogUtils.e("getUserPhaseResult -> " + result.toString() + "--userId" + userId);
                        if (mCallbacks != null) {
                            for (GuideAPICallback callback : mCallbacks) {
                                callback.onGetUserPhaseFinish(result, userId);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getUserPhaseResult error -> " + throwable);
                        // Errors are broadcast with the fixed code 101; the message text is what
                        // tells callers which request failed.
                        callbackError(101, "getUserPhaseResult error");
                    }
                });
    }


    /**
     * 设置用户是否是老用户
     */
    public void setUserPhase(final int userPhase) {
        TLRPC.User user = UserConfig.getCurrentUser();
        String userId = user == null ? "" : user.phone;

        Map<String, String> maps = new HashMap<>();
        maps.put("userId", userId);
        // Sends both identifiers: the phone-based userId and the numeric client user id.
        maps.put("telegramId", String.valueOf(UserConfig.getClientUserId()));
        maps.put("phase", String.valueOf(userPhase));
        SetUserPhaseRequest request = new SetUserPhaseRequest(mContext);
        request.addParams(maps);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        LogUtils.e("setUserPhase -> " + result.toString() + "--userId" + userId);
                        if (mCallbacks != null) {
                            for (GuideAPICallback callback : mCallbacks) {
                                // userPhase is echoed back so listeners know which value the
                                // server accepted.
                                callback.onSetUserPhaseFinish(result, userId, userPhase);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("setUserPhase error -> " + throwable);
                        callbackError(101, "setUserPhase error");
                    }
                });
    }

    /**
     * 获取热门群信息列表
     */
    @Override
    public void getGroupHotListData(long group_msg_date) {
        Map<String, String> maps = new HashMap<>();
        // The date is sent as its decimal string, for example 1500 becomes "1500".
        maps.put("date", String.valueOf(group_msg_date));
        GetHotListInfoRequest request = new GetHotListInfoRequest(mContext);
        request.addParams(maps);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupNewMsgCountInfo>() {
                    @Override
                    public void accept(GroupNewMsgCountInfo groupNewMsgCountInfo) throws Exception {
                        if (mCallbacks != null) {
                            for (GuideAPICallback callback : mCallbacks) {
                                callback.onGetGroupHotListDataFinish(groupNewMsgCountInfo);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackError(101, "getGroupHot error");
                    }
                });
    }

    /**
     * 查询指定群的消息列表
     * <p>
     * param channelIds    需要查看群的ID
     * param msgIds    本地该群最新消息ID
     */
    @Override
    public void getGroupNewMsgData(List<Integer> channelIds, List<Integer> msgIds) {

        Map<String, String> maps = new HashMap<>();
        // String.valueOf on the list uses its toString: an ArrayList holding 12 and 34 is sent as
        // "[12, 34]", and a null list as "null". channelIds and msgIds are sent in the same way.
        maps.put("channelid", String.valueOf(channelIds));
        maps.put("msgid", String.valueOf(msgIds));
        GetGroupNewMsgRequest request = new GetGroupNewMsgRequest(mContext);
        request.addParams(maps);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupNewMsgCountInfo>() {
                    @Override
                    public void accept(GroupNewMsgCountInfo groupNewMsgCountInfo) throws Exception {
                        if (mCallbacks != null) {
                            for (GuideAPICallback callback : mCallbacks) {
                                callback.onGetGroupNewMsgDataFinish(groupNewMsgCountInfo);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackError(101, "getGroupNewMsg error");
                    }
                });
    }

    /**
     * 获取代理ip
     */
    @Override
    public void getProxyInfoList() {
        // Sends no parameters; the result goes to all registered callbacks.
        GetProxyInfoListRequest request = new GetProxyInfoListRequest(mContext);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProxyInfoListResult>() {
                    @Override
                    public void accept(ProxyInfoListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GuideAPICallback callback : mCallbacks) {
                                callback.onGetProxyInfoListFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackError(101, "getProxyInfoList error");
                    }
                });
    }

    /**
     * 查询指定群的消息列表
     * <p>
     * param channelIds    需要查看群的ID
     * param msgIds    本地该群最新消息ID
     */
    public Disposable getGroupNewMsgData(List<Integer> channelIds, List<Integer> msgIds, final GuideAPICallback callback) {

        Map<String, String> maps = new HashMap<>();
        maps.put("channelid", String.valueOf(channelIds));
        maps.put("msgid", String.valueOf(msgIds));
        GetGroupNewMsgRequest request = new GetGroupNewMsgRequest(mContext);
        request.addParams(maps);
        return request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupNewMsgCountInfo>() {
                    @Override
                    public void accept(GroupNewMsgCountInfo groupNewMsgCountInfo) throws Exception {
                        if (callback != null) {
                            callback.onGetGroupNewMsgDataFinish(groupNewMsgCountInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A null callback silently discards both success and failure.
                        if (callback != null) {
                            callback.onError(101, "getGroupNewMsg error");
                        }
                    }
                });
    }

    /**
     * The Holder class creates the shared instance on the first getInstance call, and the JVM's
     * class initialisation makes that creation happen once. The instance has no context until init
     * is called.
     */
    public static GuideAPIManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final GuideAPIManager INSTANCE = new GuideAPIManager();
    }

    /**
     * Each call builds an independent manager with its own context and callback list, separate
     * from the getInstance singleton.
     */
    public static GuideAPIManager newInstance(Context context) {
        GuideAPIManager guide = new GuideAPIManager();
        guide.init(context);
        return guide;
    }

    public void init(Context context) {
        // Keeps the application context rather than the passed one, so a long-lived manager does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public void registerCallback(GuideAPICallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        // Duplicates are allowed: registering the same callback twice makes it receive every
        // result twice.
        mCallbacks.add(callback);
    }

    public void unregisterCallback(GuideAPICallback callback) {
        if (mCallbacks == null) {
            return;
        }
        // List.remove(Object) drops only the first equal entry, so a callback registered twice
        // needs two unregister calls.
        mCallbacks.remove(callback);
    }

    public void clearCallbacks() {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.clear();
    }

    /**
     * Sends the same code and message to every registered callback; it does nothing if no callback
     * was ever registered.
     */
    private void callbackError(int code, String msg) {
        if (mCallbacks == null) {
            return;
        }
        for (GuideAPICallback callback : mCallbacks) {
            callback.onError(code, msg);
        }
    }
}
