/*
 * Sends each Presenter request to the server through a per-endpoint request object and fans the
 * outcome out to every registered KLineApiCallback. Each public method builds a HashMap of
 * parameters and hands it to a new request. It runs the request's observable with the work on the
 * RxJava io scheduler and the result on the Android main thread. It then calls the matching View
 * method on all listeners, passing the result with the arguments captured from the call. Failures
 * are logged and turned into onError with a fixed code per method. init must run before any
 * request, because every request is built with mContext.
 */
package com.dalvonex.tbox.market.KLineApi;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvonex.tbox.market.KLineApi.entry.AdverListResult;
import com.dalvonex.tbox.market.KLineApi.entry.AmountResult;
import com.dalvonex.tbox.market.KLineApi.entry.CurrencyInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.DepthResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLineResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.TradeResult;
import com.dalvonex.tbox.market.KLineApi.request.GetAdverListRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetAmountRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetCurrencyInfoRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetDepthRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetKLineRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetSymbolInfoRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetSymbolListRequest;
import com.dalvonex.tbox.market.KLineApi.request.GetTradeRecordRequest;
import com.dalvonex.tbox.market.KLineApi.request.LikeSymbolRequest;
import com.dalvonex.tbox.market.KLineApi.request.UnlikeSymbolRequest;
import com.dalvonex.tbox.util.MD5Util;
import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.UserConfig;

public class KLineApiManager implements KLineApiContract.Presenter {

    /**
     * Application context taken in init and passed to every request constructor; it is null until
     * init runs.
     */
    private Context mContext;
    /**
     * Listeners notified of every result. The list is created on the first registration, so it
     * stays null until then and all results and errors are dropped.
     */
    private List<KLineApiCallback> mCallbacks;

    /**
     * Returns the shared instance held by Holder. Its constructor does not call init, so callers
     * must call init on it before issuing requests.
     */
    public static KLineApiManager get(){
        return Holder.INSTANCE;
    }

    /**
     * Builds a separate, already initialised manager with its own listener list, independent of
     * the shared instance returned by get.
     */
    public static KLineApiManager newInstance(Context context){
        KLineApiManager instance = new KLineApiManager();
        instance.init(context);
        return instance;
    }


    /**
     * INSTANCE is built only when get first touches this class, and JVM class initialisation
     * guarantees it is built exactly once.
     */
    private static class Holder {
        private static final KLineApiManager INSTANCE = new KLineApiManager();
    }

    /**
     * 注册行情监听
     */
    public void registerCallback(KLineApiCallback callback) {
        if (null == mCallbacks) {
            mCallbacks = new ArrayList<>();
        }
        // contains compares with equals, so registering the same callback twice leaves one entry,
        // and that callback is notified once per result.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * 反注册行情监听
     */
    public void unregisterCallback(KLineApiCallback callback) {
        if (null == mCallbacks) {
            return;
        }
        // Removing a callback that is not registered leaves the list unchanged.
        mCallbacks.remove(callback);
    }

    /**
     * 清除行情监听表
     */
    public void clearCallbacks() {
        if (null == mCallbacks) {
            return;
        }
        // Empties the list but keeps the list object, so later registrations reuse it instead of
        // creating a new one.
        mCallbacks.clear();
    }

    /**
     * Fans a failure out to every listener's onError. Codes used below: 100 getSymbolInfo; 101
     * getKLine, getTradeRecord and getCurrencyInfo; 102 getDepth; 103 getAmount; 104
     * getSymbolList; 105 getAdverList; 106 likeSymbol; 107 unLikeSymbol.
     */
    private void callbackError(int errorCode,String msg){
        if(null == mCallbacks) return;
        for (KLineApiCallback callback : mCallbacks) {
            callback.onError(errorCode, msg);
        }
    }

    public void init(Context context){
        // Only the application context is kept, so an Activity passed here is not held for the
        // lifetime of this manager.
        mContext = context.getApplicationContext();
    }

    @Override
    public void getSymbolInfo(final String symbol) {
        HashMap<String, String> params = new HashMap<>();
        // The client user id is read when the call is made, so it reflects whichever user is
        // configured at that moment; it is sent alongside the symbol.
        params.put("telegram_id", String.valueOf(UserConfig.getClientUserId()));
        params.put("symbol", symbol);
        GetSymbolInfoRequest request = new GetSymbolInfoRequest(mContext);
        request.addParams(params);
        // subscribeOn moves the request work onto an io thread wherever it sits in the chain,
        // while observeOn delivers both consumers on the main thread, so listeners may update
        // views directly.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SymbolInfoResult>() {
                    @Override
                    public void accept(@NonNull SymbolInfoResult symbolInfoResult) throws Exception {
                        // The list is read when the response arrives, so results reach the
                        // listeners registered at that point, not the ones registered when the
                        // request was sent.
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            // The symbol from the original call is passed back, so a listener can
                            // tell which of several in-flight requests this result belongs to.
                            callback.onGetSymbolInfo(symbolInfoResult, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getSymbolInfo error -> " + throwable);
                        // The throwable is only logged; listeners get just the fixed code and a
                        // message naming the request.
                        callbackError(100, "getSymbolInfo error");
                    }
                });
    }

    @Override
    public void getKLine(final String symbol, final String lineType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // lineType is sent under the key period and comes back unchanged, so getKLine(s, p)
        // answers with onGetKLineFinish(result, s, p).
        params.put("period", lineType);
        GetKLineRequest request = new GetKLineRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<KLineResult>() {
                    @Override
                    public void accept(@NonNull KLineResult kLineResult) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetKLineFinish(kLineResult, symbol, lineType);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getKLine error -> " + throwable);
                        callbackError(101, "getKLine error");
                    }
                });
    }

    @Override
    public void getDepth(final String symbol) {
        HashMap<String, String> params = new HashMap<>();
        // getDepth, getAmount and getTradeRecord send only the symbol, without the telegram_id
        // that getSymbolInfo adds.
        params.put("symbol", symbol);
        GetDepthRequest request = new GetDepthRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<DepthResult>() {
                    @Override
                    public void accept(@NonNull DepthResult depthResult) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetDepthFinish(depthResult, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getDepth error -> " + throwable);
                        callbackError(102, "getDepth error");
                    }
                });
    }

    @Override
    public void getAmount(final String symbol) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        GetAmountRequest request = new GetAmountRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AmountResult>() {
                    @Override
                    public void accept(@NonNull AmountResult result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetAmountFinish(result, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getAmount error -> " + throwable);
                        callbackError(103, "getAmount error");
                    }
                });
    }

    @Override
    public void getSymbolList() {
        GetSymbolListRequest request = new GetSymbolListRequest(mContext);
        // The symbol list and advert list requests send no parameters, and their callbacks carry
        // only the result.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SymbolListResult>() {
                    @Override
                    public void accept(@NonNull SymbolListResult result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetSymbolListFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getSymbolList error -> " + throwable);
                        callbackError(104, "getSymbolList error");
                    }
                });
    }

    @Override
    public void getAdverList() {
        GetAdverListRequest request = new GetAdverListRequest(mContext);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AdverListResult>() {
                    @Override
                    public void accept(@NonNull AdverListResult result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetAdverList(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getAdverList error -> " + throwable);
                        callbackError(105, "getAdverList error");
                    }
                });
    }

    @Override
    public void likeSymbol(final String symbol) {
        LogUtils.d("likeSymbol");
        HashMap<String, String> params = new HashMap<>();
        // The timestamp is read once, so the value sent as the timestamp parameter is the same one
        // mixed into the sign.
        long timestamp = System.currentTimeMillis();
        String telegramId = String.valueOf(UserConfig.getClientUserId());

        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        // sign = MD5(telegram_id + timestamp + app key)
        params.put("sign", MD5Util.MD5(telegramId + String.valueOf(timestamp) + "exchange_server.appkey"));
        // Worked example: for telegram id 42 and timestamp 1000, the hashed text is "421000"
        // followed directly by the key string, with no separators. Changing the order or adding
        // separators changes every sign.
        params.put("symbol", symbol);
        LikeSymbolRequest request = new LikeSymbolRequest(mContext);
        // Unlike the read-only requests, the parameters go in through setParams rather than
        // addParams.
        request.setParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onLikeSymbolFinish(result, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("likeSymbol error -> " + throwable);
                        callbackError(106, "likeSymbol error");
                    }
                });
    }

    @Override
    public void unLikeSymbol(final String symbol) {
        LogUtils.d("unLikeSymbol");
        HashMap<String, String> params = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        // Builds the same telegram_id, timestamp and sign set as likeSymbol. Only the request
        // type, the success callback and error code 107 differ.
        String telegramId = String.valueOf(UserConfig.getClientUserId());

        params.put("telegram_id", telegramId);
        params.put("timestamp", String.valueOf(timestamp));
        // sign = MD5(telegram_id + timestamp + app key)
        params.put("sign", MD5Util.MD5(telegramId + String.valueOf(timestamp) + "exchange_server.appkey"));
        params.put("symbol", symbol);
        UnlikeSymbolRequest request = new UnlikeSymbolRequest(mContext);
        request.setParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onUnLikeSymbolFinish(result, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("unLikeSymbol error -> " + throwable);
                        callbackError(107, "unLikeSymbol error");
                    }
                });
    }

    @Override
    public void getTradeRecord(final String symbol) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", symbol);

        GetTradeRecordRequest request = new GetTradeRecordRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TradeResult>() {
                    @Override
                    public void accept(@NonNull TradeResult result) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetTradeRecordFinish(result, symbol);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getTradeRecord error -> " + throwable);
                        // Reports code 101 on failure, the same code as getKLine and
                        // getCurrencyInfo, so only the message text separates these failures.
                        callbackError(101, "getTradeRecord error");
                    }
                });
    }

    @Override
    public void getCurrencyInfo(final String currency) {
        HashMap<String, String> params = new HashMap<>();
        // The currency is sent under the key name rather than symbol, and it is echoed back as the
        // second argument of onGetCurrencyInfoFinish.
        params.put("name", currency);
        GetCurrencyInfoRequest request = new GetCurrencyInfoRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CurrencyInfoResult>() {
                    @Override
                    public void accept(@NonNull CurrencyInfoResult currencyInfoResult) throws Exception {
                        if(null == mCallbacks) return;
                        for (KLineApiCallback callback : mCallbacks) {
                            callback.onGetCurrencyInfoFinish(currencyInfoResult, currency);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getCurrencyInfo error -> " + throwable);
                        callbackError(101, "getCurrencyInfo error");
                    }
                });
    }
}
