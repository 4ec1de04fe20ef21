/*
 * Issues the market-info requests (hot currency list, symbol list per currency, liked symbol list)
 * and passes each result to registered MarketInfoApiCallback listeners. Each call builds a
 * parameter map, sends it through its request class on the I/O scheduler, and delivers the result
 * or an error on the Android main thread. The listener list and the context used to build requests
 * belong to each instance. getInstance returns one shared instance, while newInstance makes an
 * independent instance that is already initialised.
 */
package com.dalvonex.tbox.market.infoApi;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.infoApi.entry.HotCurrencyResult;
import com.dalvonex.tbox.market.infoApi.request.GetHotCurrencyListRequest;
import com.dalvonex.tbox.market.infoApi.request.GetSymbolLikeListRequest;
import com.dalvonex.tbox.market.infoApi.request.GetSymbolListRequest;
import com.dalvonex.tbox.util.MD5Util;
import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class MarketInfoApiManager implements MarketInfoApiContract.Presenter {
    /**
     * The application context handed to every request; on the shared instance it stays null until
     * init is called.
     */
    private Context mContext;
    private List<MarketInfoApiCallback> mCallbacks;


    private static class Holder {
        /**
         * Created by the JVM the first time getInstance runs, when the holder class is
         * initialised.
         */
        private static final MarketInfoApiManager INSTANCE = new MarketInfoApiManager();
    }

    public static MarketInfoApiManager getInstance() {
        return MarketInfoApiManager.Holder.INSTANCE;
    }

    /**
     * Returns a fresh manager with its own empty listener list, separate from the shared instance.
     */
    public static MarketInfoApiManager newInstance(Context context) {
        MarketInfoApiManager manager = new MarketInfoApiManager();
        manager.init(context);
        return manager;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so a caller's Activity
        // context is not held by the manager.
        mContext = context.getApplicationContext();
    }


    public void registerCallback(MarketInfoApiCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<MarketInfoApiCallback>();
        }
        // There is no duplicate check; a callback added twice is called twice.
        mCallbacks.add(callback);
    }

    public void unregisterCallback(MarketInfoApiCallback callback) {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.remove(callback);
    }

    public void clearCallbacks() {
        if (mCallbacks == null) {
            return;
        }

        // Empties the list but keeps it allocated, so later registrations reuse it.
        mCallbacks.clear();
    }



    @Override
    public void getHotList() {
        // The hot list request carries no parameters.
        HashMap<String, String> params = new HashMap<>();

        GetHotCurrencyListRequest request = new GetHotCurrencyListRequest(mContext);
        request.addParams(params);
        request.request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<HotCurrencyResult>() {
            @Override
            public void accept(@NonNull HotCurrencyResult hotCurrencyResult) throws Exception {
                if (mCallbacks != null){
                    for (MarketInfoApiCallback callback : mCallbacks){
                        callback.onGetHotListFinish(hotCurrencyResult);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LogUtils.e("getHotList error -> " + throwable);
                callbackError(101, "getHotList error");
            }
        });
    }

    @Override
    public void getSymbolList(final int start, final int limit, final String currencyName) {
        HashMap<String, String> params = new HashMap<>();

        TLRPC.User user = UserConfig.getCurrentUser();
        // With no logged-in user, telegram_id is sent as an empty string here, unlike
        // getSymbolLikeList, which uses a fixed fallback id.
        String telegramId = user==null ? "" : String.valueOf(user.id);

        params.put("telegram_id", telegramId);
        params.put("currency_name", currencyName);
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));

        GetSymbolListRequest request = new GetSymbolListRequest(mContext);
        request.addParams(params);
        request.request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<SymbolListResult>() {
            @Override
            public void accept(@NonNull SymbolListResult result) throws Exception {
                if (mCallbacks != null){
                    for (MarketInfoApiCallback callback : mCallbacks){
                        // currencyName and start are the final arguments captured from this call,
                        // so each listener can match the response to the page and currency that
                        // was asked for.
                        callback.onGetSymbolListFinish(result, currencyName, start);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LogUtils.e("getSymbolList error -> " + throwable);
                callbackError(102, "getSymbolList error");
            }
        });
    }

    @Override
    public void getSymbolLikeList(final int start, int limit) {
        HashMap<String, String> params = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        TLRPC.User user = UserConfig.getCurrentUser();
        // With no user, a fixed fallback id is used and signed exactly like a real one.
        String telegramId = user==null ? "-111111111" : String.valueOf(user.id);

        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        // The sign is the MD5 of telegram_id, timestamp and a fixed key joined with no separators;
        // for id "42" at timestamp 1000, the input is "421000" followed by the key. The timestamp
        // parameter carries the same value used here.
        params.put("sign", MD5Util.MD5(telegramId+String.valueOf(timestamp)+ "APP_KEY_PLACEHOLDER"));


        GetSymbolLikeListRequest request = new GetSymbolLikeListRequest(mContext);
        request.addParams(params);
        request.request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<SymbolListResult>() {
            @Override
            public void accept(@NonNull SymbolListResult result) throws Exception {
                if (mCallbacks != null){
                    for (MarketInfoApiCallback callback : mCallbacks){
                        callback.onGetSymbolLikeListFinish(result, start);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LogUtils.e("getSymbolLikeList error -> " + throwable);
                callbackError(103, "getSymbolLikeList error");
            }
        });
    }

    /**
     * Each request reports its own error code: 101 for the hot list, 102 for the symbol list and
     * 103 for the liked list.
     */
    private void callbackError(int code, String msg) {
        if (mCallbacks == null) {
            return;
        }

        for (MarketInfoApiCallback callback : mCallbacks) {
            callback.onError(code, msg);
        }
    }


}
