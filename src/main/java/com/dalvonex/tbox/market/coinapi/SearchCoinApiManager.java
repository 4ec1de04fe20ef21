/*
 * Singleton presenter that starts the three coin API requests and sends each result to every
 * registered SearchCoinApiCallback. Each request runs on RxJava's io scheduler, and its result or
 * failure is delivered on the Android main thread, where the callback list is walked. Callers
 * register a callback before calling a get method, because a result that arrives while no callback
 * is registered is dropped and nothing queues it. Every request failure becomes onError with code
 * 101 and the no-network message, whatever the throwable was.
 */
package com.dalvonex.tbox.market.coinapi;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.tbox.market.coinapi.entity.SearchCurrencyResult;
import com.dalvonex.tbox.market.coinapi.request.GetAllCoinRequest;
import com.dalvonex.tbox.market.coinapi.request.GetHotCoinRequest;
import com.dalvonex.tbox.market.coinapi.request.GetSearchCoinRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class SearchCoinApiManager implements SearchCoinApiContract.Presenter {

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SearchCoinApiManager INSTANCE;

    /**
     * Created by the first registerCallback and null until then, which every reader checks.
     * Duplicates are allowed: a callback registered twice is notified twice, and one unregister
     * removes only the first occurrence.
     */
    private List<SearchCoinApiCallback> mCallbacks;

    /**
     * Private, so getInstance is the only way to get the manager.
     */
    private SearchCoinApiManager() {

    }

    /**
     * Returns the one shared instance and only creates it on the first call.
     */
    public static SearchCoinApiManager getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (INSTANCE == null) {
            synchronized (SearchCoinApiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SearchCoinApiManager();
                }
            }
        }
        return INSTANCE;
    }

    /*
     *注册回调
     */
    public void registerCallback(SearchCoinApiCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
    }

    /*
     *取消注册回调
     */
    public void unregisterCallback(SearchCoinApiCallback callback) {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.remove(callback);
    }

    /*
     *清空所有回调
     */
    public void clearCallbacks() {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.clear();
    }

    /*
     * 请求错误，回调
     */
    private void callbackError(int errorCode, String errorMessage) {
        if (mCallbacks == null) {
            return;
        }
        for (SearchCoinApiCallback callback : mCallbacks) {
            callback.onError(errorCode, errorMessage);
        }
    }

    //获取热门列表

    @Override
    public void getHotCoinList() {
        GetHotCoinRequest request = new GetHotCoinRequest(ApplicationLoader.applicationContext);
        // subscribeOn moves the request to the io scheduler, and observeOn moves both consumers
        // onto the main thread, so callbacks may update views.
        request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CoinTagInfoResult>() {
            @Override
            public void accept(@NonNull CoinTagInfoResult coinTagInfoResult) throws Exception {
                // The list is read at delivery time, so a callback registered after the request
                // started still receives the result.
                if (mCallbacks != null) {
                    for (SearchCoinApiCallback callback : mCallbacks) {
                        callback.onGetHotCoinListFinish(coinTagInfoResult);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // The throwable is not passed on, so every failure maps to the same code and
                // message.
                error();
            }
        });
    }

    /**
     * Shared failure path for all three requests: it sends code 101 and the localized
     * error_no_network string to each registered callback.
     */
    private void error() {
        if (mCallbacks != null) {
            for (SearchCoinApiCallback callback : mCallbacks) {
                callback.onError(101, LocaleController.getString("error_no_network", R.string.error_no_network));
            }
        }
    }

    @Override
    public void getAllCoinList() {
        GetAllCoinRequest allCoinRequest = new GetAllCoinRequest(ApplicationLoader.applicationContext);
        // Same threading as getHotCoinList; on success each callback gets onGetAllCoinListFinish.
        allCoinRequest.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CoinTagInfoResult>() {
            @Override
            public void accept(@NonNull CoinTagInfoResult coinTagInfoResult) throws Exception {
                if (mCallbacks != null) {
                    for (SearchCoinApiCallback callback : mCallbacks) {
                        callback.onGetAllCoinListFinish(coinTagInfoResult);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                error();
            }
        });
    }

    @Override
    public void getSearchKeyList(String keyword) {
        // A null or empty keyword returns with no request and no callback, so a caller waiting for
        // onGetSearchKeylistFinish hears nothing.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        GetSearchCoinRequest request = new GetSearchCoinRequest(ApplicationLoader.applicationContext);
        HashMap<String, String> map = new HashMap<>();
        // The keyword is sent as the currency_name parameter.
        map.put("currency_name", keyword);
        request.addParams(map);
        request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SearchCurrencyResult>() {
            @Override
            public void accept(SearchCurrencyResult searchCurrencyResult) throws Exception {
                if (mCallbacks != null) {
                    for (SearchCoinApiCallback callback : mCallbacks) {
                        callback.onGetSearchKeylistFinish(searchCurrencyResult);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                error();
            }
        });

    }


}
