/*
 * Singleton that runs the helper API's network calls and passes each outcome to every registered
 * MarketHelperApiCallback. Each action builds a request object, adds parameters where the endpoint
 * needs them, runs it on the IO scheduler and delivers the outcome on the Android main thread. The
 * symbol-list and notice calls carry the client user id, the current time in milliseconds and an
 * MD5 signature of both plus a fixed key. All listeners share one list that exists only after the
 * first registration, so every notifying path first checks it for null.
 */
package com.dalvonex.tbox.market.helperapi;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.helperapi.entity.HelperResult;
import com.dalvonex.tbox.market.helperapi.entity.Result;
import com.dalvonex.tbox.market.helperapi.request.AddNoticeRequest;
import com.dalvonex.tbox.market.helperapi.request.CancelNoticeRequest;
import com.dalvonex.tbox.market.helperapi.request.GetHelperCopyWritingRequest;
import com.dalvonex.tbox.market.infoApi.request.GetSymbolLikeListRequest;
import com.dalvonex.tbox.util.MD5Util;
import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;

public class MarketHelperApiManager implements MarketHelperApiContract.Presenter{

    /**
     * Null until registerCallback first runs; null means nobody has registered, and every notifier
     * then returns without doing anything.
     */
    private List<MarketHelperApiCallback> mCallbacks;

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches Holder,
     * and JVM class loading makes that happen exactly once.
     */
    private static class Holder {
        private static final MarketHelperApiManager INSTANCE = new MarketHelperApiManager();
    }

    public static MarketHelperApiManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * No duplicate check, so a listener registered twice is notified twice per event.
     */
    public void registerCallback(MarketHelperApiCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice stays registered
     * once.
     */
    public void unregisterCallback(MarketHelperApiCallback callback) {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.remove(callback);
    }

    /**
     * Keeps the list non-null, so later notifications simply loop over nothing.
     */
    public void clearCallbacks() {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.clear();
    }

    /**
     * Every caller in this class passes 101, so listeners can tell which call failed only by the
     * message.
     */
    private void callbackError(int code, String error) {
        if (mCallbacks == null) {
            return;
        }
        // The list is iterated directly, here and in each success handler, so registering or
        // unregistering from inside a callback makes this loop throw
        // ConcurrentModificationException.
        for (MarketHelperApiCallback callback : mCallbacks) {
            callback.onError(code, error);
        }
    }

    @Override
    public void getHelperCopyWriting() {
        // The only call here that adds no signed parameters; the request goes out with whatever
        // the request class supplies.
        GetHelperCopyWritingRequest request = new GetHelperCopyWritingRequest(ApplicationLoader.applicationContext);
        // Network work runs on the IO scheduler and the consumers run on the main thread, so
        // listeners may update UI directly.
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HelperResult>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull HelperResult result) throws Exception {
                        // A response that arrives before anyone has registered is dropped.
                        if (mCallbacks == null) {
                            return;
                        }
                        for (MarketHelperApiCallback callback : mCallbacks) {
                            callback.onGetHelperCopyWritingFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // The full throwable is only logged; listeners get a fixed message
                        // instead.
                        LogUtils.e("getCopyWriting error -> " + throwable);
                        callbackError(101, "getCopyWriting error");
                    }
                });
    }

    @Override
    public void getSymbolLikeList() {
        // sign is MD5Util.MD5 of the user id, the timestamp and a fixed key joined without
        // separators; for user id 12345 at timestamp 1000 the signed text is "123451000" followed
        // by the key, which itself is never sent.
        Map<String, String> params = new HashMap<>();
        // Read once and reused for both the signed text and the timestamp parameter, so the two
        // always match.
        long timestamp = System.currentTimeMillis();
        String telegramId = String.valueOf(UserConfig.getClientUserId());
        String signText = telegramId + String.valueOf(timestamp) + "exchange_server.appkey";
        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("sign", MD5Util.MD5(signText));
        GetSymbolLikeListRequest request = new GetSymbolLikeListRequest(ApplicationLoader.applicationContext);
        request.addParams(params);
        // observeOn comes before subscribeOn here, but subscribeOn still moves the request onto
        // the IO thread and observeOn still delivers results on the main thread.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SymbolListResult>() {
                    @Override
                    public void accept(@NonNull SymbolListResult result) throws Exception {
                        if (mCallbacks == null) {
                            return;
                        }
                        for (MarketHelperApiCallback callback : mCallbacks) {
                            callback.onGetSymbolLikeListFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getSymbolLikeList error -> " + throwable);
                        callbackError(101, "getSymbolLikeList error");
                    }
                });

    }

    /**
     * Sends the same signed parameters as getSymbolLikeList plus the symbol; the symbol is not
     * part of the signed text.
     */
    @Override
    public void addNotice(String symbol) {
        Map<String, String> params = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        String telegramId = String.valueOf(UserConfig.getClientUserId());
        String signText = telegramId + String.valueOf(timestamp) + "exchange_server.appkey";
        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("sign", MD5Util.MD5(signText));
        params.put("symbol", symbol);
        Log.e("MarketHelperApiManager", "addNotice: user_id " + telegramId + " timestamp " + timestamp + " symbol " + symbol );
        AddNoticeRequest request = new AddNoticeRequest(ApplicationLoader.applicationContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) {
                            return;
                        }
                        for (MarketHelperApiCallback callback : mCallbacks) {
                            callback.onAddNoticeFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LogUtils.e("addNotice error -> " + throwable);
                        // A thrown error reaches listeners only through onError, never through
                        // onAddNoticeFinish.
                        callbackError(101, "addNotice error");
                    }
                });
    }

    /**
     * Mirrors addNotice against the cancel endpoint; success is reported through
     * onCancelNoticeFinish.
     */
    @Override
    public void cancelNotice(String symbol) {
        Map<String, String> params = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        String telegramId = String.valueOf(UserConfig.getClientUserId());
        String signText = telegramId + String.valueOf(timestamp) + "exchange_server.appkey";
        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("sign", MD5Util.MD5(signText));
        params.put("symbol", symbol);
        Log.e("MarketHelperApiManager", "cancelNotice: user_id " + telegramId + " timestamp " + timestamp + " symbol " + symbol );
        CancelNoticeRequest request = new CancelNoticeRequest(ApplicationLoader.applicationContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Result result) throws Exception {
                        if (mCallbacks == null) {
                            return;
                        }
                        for (MarketHelperApiCallback callback : mCallbacks) {
                            callback.onCancelNoticeFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LogUtils.e("cancelNotice error -> " + throwable);
                        callbackError(101, "cancelNotice error");
                    }
                });
    }
}
