/*
 * Fetches a wallet address for a currency and passes the response to registered listeners.
 * getInstance returns one shared ApiManager, and Views register on it before calling
 * getWalletAddress. That call signs the currency name, phone, token and timestamp, then sends a
 * GET through GetWalletAddressRequest on the I/O scheduler. It reports the parsed result, or an
 * error with code 101, to every View on the main thread. A View receives only responses that
 * arrive while it is in the shared list.
 */
package com.dalvonex.tbox.market.infoApi;

import android.support.annotation.NonNull;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.infoApi.entry.GetTokenResult;
import com.dalvonex.tbox.util.MD5Util;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class GetWalletAddressApiManager {
    /**
     * Lazily created by the first getInstance call and then shared.
     */
    protected static ApiManager mApiManager;

    public interface View {
        void onGetWalletAddressFinish(GetTokenResult result);

        void onError(int code, String msg);
    }

    interface Presenter {
        void getWalletAddress(final String currencyShortName, final String token);
    }

    public static ApiManager getInstance() {
        if (mApiManager == null) {
            mApiManager = new ApiManager();
        }

        return mApiManager;
    }

    public static class ApiManager implements Presenter {
        /**
         * Created by the first registerCallback; while it is null, results and errors reach
         * nobody.
         */
        List<View> mCallbacks;

        public void  registerCallback(View callback){
            if (mCallbacks == null){
                mCallbacks = new ArrayList<>();
            }
            // There is no duplicate check, so the same View added twice is called twice.
            mCallbacks.add(callback);
        }

        public void unregisterCallback(View callback){
            if (mCallbacks == null || mCallbacks.isEmpty()){
                return;
            }
            // Only the first equal entry is removed.
            mCallbacks.remove(callback);
        }

        @Override
        public void getWalletAddress(final String currencyShortName, final String token){
            // One clock reading is used for both the timestamp parameter and the signed string.
            long timestamp = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<>();
            TLRPC.User user = UserConfig.getCurrentUser();
            // Falls back to an empty phone when no user is logged in; the request is still sent.
            final String phone = user==null ? "" : user.phone;
            // The token appears only in this signed string, not among the sent parameters. For
            // currency "ETH", phone "55", token "x" and timestamp 2000, the signed input is
            // bitcoinName=ETH&userId=55&token=x&timestamp=2000, and its MD5 is sent as sign.
            String sign = String.format("bitcoinName=%s&userId=%s&token=%s&timestamp=%s", currencyShortName, phone, token, String.valueOf(timestamp));

            params.put("userId", phone);
            params.put("bitcoinName", currencyShortName);
            params.put("timestamp", String.valueOf(timestamp));
            params.put("sign", MD5Util.MD5(sign));

            GetWalletAddressRequest request = new GetWalletAddressRequest();
            request.addParams(params);
            // The network work runs on the I/O scheduler, and both consumers run on the Android
            // main thread.
            request.request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<GetTokenResult>() {
                @Override
                public void accept(@NonNull GetTokenResult result) throws Exception {
                    if (mCallbacks != null) {
                        for (View callback : mCallbacks) {
                            callback.onGetWalletAddressFinish(result);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    LogUtils.e("getToken error -> " + throwable);
                    // All failures reach the Views as code 101 with a fixed message; the throwable
                    // is only logged.
                    callbackError(101, "getToken error");
                }
            });
        }

        private void callbackError(int code, String msg) {
            if (mCallbacks == null) {
                return;
            }

            for (View callback : mCallbacks) {
                callback.onError(code, msg);
            }
        }
    }


    public static class GetWalletAddressRequest extends BaseTextRequest<GetTokenResult> {
        /**
         * Evaluated per request instance, so each request uses the host ApiHostManager reports at
         * construction time.
         */
        final String URL = "http://" + ApiHostManager.getInstance().getHost() + "/vtserver/transfer/getWalletAddress";


        public GetWalletAddressRequest() {
            super(ApplicationLoader.applicationContext);
        }

        @Override
        protected GetTokenResult onRequestFinish(String result) {
            // Turns the response text into a GetTokenResult through Result.parseResult.
            return Result.parseResult(result, GetTokenResult.class);
        }

        @Override
        protected GetTokenResult onRequestError(int code, String result) {
            // Returns the error code and body inside a result object rather than throwing.
            return new GetTokenResult(code, result);
        }

        @Override
        public IRequest.HttpMethod getHttpMethod() {
            return IRequest.HttpMethod.GET;
        }

        @Override
        public String getUrl() {
            return URL;
        }
    }
}
