/*
 * Wraps the app's HTTP calls for red packets, pay passwords, coin lists and coin prices behind one
 * presenter whose listeners get the results as callbacks. Each public method builds a string map
 * from the signed-in user's UserConfig data and hands it to a request object created with the
 * stored application context. The call runs on the RxJava io scheduler, and its outcome is
 * delivered on the Android main thread. Success fans out to a matching method on every registered
 * RedPacketAPICallback, while most failures are logged and broadcast as onError with a fixed code.
 * init must run before any request so that mContext is set, and listeners must be registered
 * before an answer arrives or they miss it.
 */
package com.dalvonex.tbox.redpacket.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.FeiXiaoHaoCoinInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.FeiXiaoHaoCoinSearchResult;
import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.RedPktFissionResult;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.tbox.redpacket.api.request.CheckPayPasswordRequest;
import com.dalvonex.tbox.redpacket.api.request.CheckSmsCodeRequest;
import com.dalvonex.tbox.redpacket.api.request.FeiXiaoHaoCoinInfoRequest;
import com.dalvonex.tbox.redpacket.api.request.FeiXiaoHaoCoinSearchRequest;
import com.dalvonex.tbox.redpacket.api.request.ForgetPayPasswordRequest;
import com.dalvonex.tbox.redpacket.api.request.GetAllCoinsRequest;
import com.dalvonex.tbox.redpacket.api.request.GetBalanceRequest;
import com.dalvonex.tbox.redpacket.api.request.GetCoinHistoryRequest;
import com.dalvonex.tbox.redpacket.api.request.GetMyCoinsRequest;
import com.dalvonex.tbox.redpacket.api.request.GetRedPacketHistoryRequest;
import com.dalvonex.tbox.redpacket.api.request.GetRedPacketInfoRequest;
import com.dalvonex.tbox.redpacket.api.request.GetSignRedPktFissionEntrRequest;
import com.dalvonex.tbox.redpacket.api.request.GrabRedPacketRequest;
import com.dalvonex.tbox.redpacket.api.request.ResetPayPasswordRequest;
import com.dalvonex.tbox.redpacket.api.request.SendRedPacketDirectlyRequest;
import com.dalvonex.tbox.redpacket.api.request.SendRedPacketRequest;
import com.dalvonex.tbox.redpacket.api.request.SetPayPasswordRequest;
import com.dalvonex.tbox.redpacket.api.request.UpdateMyCoinsRequest;
import com.dalvonex.tbox.redpacket.api.request.UpdatePayPasswordRequest;
import com.dalvonex.tbox.redpacket.api.request.UploadRedPktFissionInfoRequest;
import com.dalvonex.tbox.util.CommonUtils;
import com.dalvonex.tbox.util.MD5Util;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.wallet.CoinData;
import com.dalvonex.wallet.TransactionManager;
import com.dalvonex.wallet.keystore.KeystoreFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

/**
 * Can be used as the process-wide singleton from get() or as separate instances from newInstance.
 * Each instance owns its own listener list, so a listener only hears the requests issued on the
 * instance it registered with.
 */
public class RedPacketAPIManager implements RedPacketAPIContract.Presenter {
    private Context mContext;
    /**
     * Created lazily on the first registerCallback, so it stays null until then and every dispatch
     * checks for null first. It is walked with for-each loops, so a listener that registers or
     * unregisters from inside a callback makes ArrayList throw ConcurrentModificationException.
     */
    private List<RedPacketAPICallback> mCallbacks;

    /**
     * Duplicates are not filtered. A listener registered twice receives every result twice, and
     * one unregisterCallback then removes only one of the two entries.
     */
    public void registerCallback(RedPacketAPICallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
    }

    /**
     * Does nothing when no listener was ever registered; otherwise it removes the first entry
     * equal to callback, if there is one.
     */
    public void unregisterCallback(RedPacketAPICallback callback) {
        if (mCallbacks == null) return;
        mCallbacks.remove(callback);
    }

    /**
     * Leaves the list allocated but empty, so later dispatches loop over nothing instead of
     * hitting the null check.
     */
    public void clearCallbacks() {
        if (mCallbacks == null) return;
        mCallbacks.clear();
    }

    /**
     * Broadcasts a failure to every listener. The code and message are the only hint of which
     * request failed, because no request id is passed. With no listeners the failure is only
     * logged by the caller.
     */
    private void callbackError(int errorCode, String msg) {
        if (mCallbacks == null) {
            return;
        }
        for (RedPacketAPICallback callback : mCallbacks) {
            callback.onError(errorCode, msg);
        }
    }

    /**
     * Holder-class idiom: INSTANCE is built when get() first touches Holder, and class
     * initialization makes that creation happen once, even under concurrent first calls.
     */
    private static class Holder {
        private static final RedPacketAPIManager INSTANCE = new RedPacketAPIManager();
    }

    /**
     * The shared instance is made with the no-arg constructor and has no context until init is
     * called on it. Requests issued before that are constructed with a null mContext.
     */
    public static RedPacketAPIManager get() {
        return Holder.INSTANCE;
    }

    /**
     * Unlike get(), returns a fresh manager that is already initialised and has its own empty
     * listener list.
     */
    public static RedPacketAPIManager newInstance(Context context) {
        RedPacketAPIManager redPacketAPIManager = new RedPacketAPIManager();
        redPacketAPIManager.init(context);
        return redPacketAPIManager;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a long-lived manager does not
        // hold an Activity alive. A null context throws NullPointerException here.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Sends only the user id, which is the current user's phone, and passes the raw Result to
     * onCheckPayPasswordFinish. UserConfig.getCurrentUser() is dereferenced directly here and in
     * most methods below. Without a signed-in user they throw NullPointerException on the calling
     * thread before any request starts.
     */
    @Override
    public void checkPayPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("appVersion", "1.0");
        CheckPayPasswordRequest request = new CheckPayPasswordRequest(mContext);
        request.addParams(params);
        // observeOn(mainThread) makes both consumers below run on the main thread. subscribeOn(io)
        // moves the request itself to the io scheduler wherever it sits in the chain. Every method
        // here repeats this pattern.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        // Results that arrive before any listener has been registered are dropped
                        // here.
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onCheckPayPasswordFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("check pay password error -> " + throwable);
                        // The throwable is only logged; listeners get the generic code 101 and a
                        // fixed message instead of the cause.
                        callbackError(101, "check pay password error");
                    }
                });
    }

    /**
     * Sends the client user id and the phone-based user id, with the new password passed through
     * MD5Util.MD5. The plain password therefore never goes into the map.
     */
    @Override
    public void setPayPassword(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("teletgramId", String.valueOf(UserConfig.getClientUserId()));
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("password", MD5Util.MD5(password));
        params.put("appVersion", "1.0");
        SetPayPasswordRequest request = new SetPayPasswordRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onSetPayPasswordFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("set pay password error -> " + throwable);
                        callbackError(101, "set pay password error");
                    }
                });
    }

    /**
     * A null or empty newPassword is sent as an empty string instead of a hash. The same test is
     * repeated in the callback, so listeners can tell that mode apart. Example:
     * updatePayPassword("1234", "") sends password "" and calls onUpdatePayPasswordFinish(result,
     * true).
     */
    @Override
    public void updatePayPassword(final String oldPassword, final String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("password", TextUtils.isEmpty(newPassword) ? "" : MD5Util.MD5(newPassword));
        params.put("oldPassword", MD5Util.MD5(oldPassword));
        params.put("appVersion", "1.0");
        UpdatePayPasswordRequest request = new UpdatePayPasswordRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onUpdatePayPasswordFinish(result, TextUtils.isEmpty(newPassword));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("update pay password error -> " + throwable);
                        callbackError(101, "update pay password error");
                    }
                });
    }

    /**
     * Sends the phone both as userId and as phone, plus a millisecond timestamp and a signature
     * over them. The result goes to onForgetPayPasswordFinish.
     */
    @Override
    public void forgetPayPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("phone", UserConfig.getCurrentUser().phone);
        // countryCode is always sent empty.
        params.put("countryCode", "");
        // The clock is read once into nTimestamp, so the timestamp field and the timestamp inside
        // the signed text always match. Reading it twice could make them differ by a millisecond
        // or more.
        long nTimestamp = System.currentTimeMillis();
        params.put("timestamp", String.valueOf(nTimestamp));
        // The signed text is a plus sign, the phone, the timestamp digits and a fixed suffix,
        // joined without separators. Example: phone 123 and timestamp 1000 give "+1231000"
        // followed by the suffix, and MD5Util.MD5 hashes that into the sign field.
        String src = "+" + UserConfig.getCurrentUser().phone + nTimestamp + "company.example";
        params.put("sign", MD5Util.MD5(src));
        params.put("appVersion", "1.0");
        ForgetPayPasswordRequest request = new ForgetPayPasswordRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onForgetPayPasswordFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("forget pay password error -> " + throwable);
                        callbackError(101, "forget pay password error");
                    }
                });
    }

    /**
     * Sends the SMS verification code as given, together with the new password passed through
     * MD5Util.MD5. No old password is needed on this path.
     */
    @Override
    public void resetPayPassword(String code, String payPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("teletgramId", String.valueOf(UserConfig.getClientUserId()));
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("newPassword", MD5Util.MD5(payPassword));
        params.put("verifyCode", code);
        params.put("appVersion", "1.0");
        ResetPayPasswordRequest request = new ResetPayPasswordRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onResetPayPasswordFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("reset pay password error -> " + throwable);
                        callbackError(101, "reset pay password error");
                    }
                });
    }

    /**
     * Sends the SMS code unhashed; listeners read the verdict from a plain Result.
     */
    @Override
    public void checkSmsCode(String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("appVersion", "1.0");
        params.put("verifyCode", smsCode);
        CheckSmsCodeRequest request = new CheckSmsCodeRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onCheckSmsCodeFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("check sms code error -> " + throwable);
                        callbackError(101, "check sms code error");
                    }
                });
    }

    /**
     * The typed GetBalanceResult is forwarded unchanged; no balance is kept on this object.
     */
    @Override
    public void getBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("appVersion", "1.0");
        GetBalanceRequest request = new GetBalanceRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetBalanceResult>() {
                    @Override
                    public void accept(@NonNull GetBalanceResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetBalanceFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get balance error -> " + throwable);
                        callbackError(101, "get balance error");
                    }
                });
    }

    /**
     * Unlike sendRedPacket, no transaction is built: only the coin name, amount and count are
     * sent, with the password passed through MD5Util.MD5. RANDOM_TYPE maps to "random" and every
     * other RedPacketType to "normal".
     */
    @Override
    public void sendRedPacketDirectly(String password, RedPacketType redPacketType, int packetCount, String coinName, float coinAmount, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("sponsor", UserConfig.getCurrentUser().phone);
        params.put("password", MD5Util.MD5(password));
        params.put("robType", redPacketType == RedPacketType.RANDOM_TYPE ? "random" : "normal");
        params.put("robberTotal", String.valueOf(packetCount));
        params.put("bitcoinName", coinName);
        // String.valueOf on a float gives "0.5" for 0.5f, and exponent form such as "1.0E7" from
        // 10^7 upward. sendRedPacket uses the same conversion.
        params.put("bitcoinNum", String.valueOf(coinAmount));
        params.put("appVersion", "1.0");
        params.put("message", message);
        SendRedPacketDirectlyRequest request = new SendRedPacketDirectlyRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SendRedPacketResult>() {
                    @Override
                    public void accept(@NonNull SendRedPacketResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onSendRedPacketDirectlyFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("send red packet directly error -> " + throwable);
                        callbackError(101, "send red packet directly error");
                    }
                });
    }

    /**
     * Sends the same fields as sendRedPacketDirectly, but the coin name comes from
     * coinData.getShortName() and a transaction_data field is added. coinData must not be null.
     */
    @Override
    public void sendRedPacket(String password, RedPacketType redPacketType, int packetCount, float coinAmount, String message, CoinData coinData) {
        Map<String, String> params = new HashMap<>();
        params.put("sponsor", UserConfig.getCurrentUser().phone);
        params.put("password", MD5Util.MD5(password));
        params.put("robType", redPacketType == RedPacketType.RANDOM_TYPE ? "random" : "normal");
        params.put("robberTotal", String.valueOf(packetCount));
        params.put("bitcoinName", coinData.getShortName());
        params.put("bitcoinNum", String.valueOf(coinAmount));
        params.put("appVersion", "1.0");
        // sendTx runs synchronously on the calling thread, before the request is subscribed, using
        // the coin's contract address, the amount and the coin's decimal count. Only the HTTP call
        // itself moves to the io scheduler.
        params.put("transaction_data", TransactionManager.getInstance().sendTx(coinData.getContractAddress(), coinAmount, coinData.getDecimal()));
        params.put("message", message);
        SendRedPacketRequest request = new SendRedPacketRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SendRedPacketResult>() {
                    @Override
                    public void accept(@NonNull SendRedPacketResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onSendRedPacketFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("send red packet error -> " + throwable);
                        callbackError(101, "send red packet error");
                    }
                });
    }

    /**
     * Sends the packet id under the key redEnvelopId. Listeners read from the returned Result
     * whether the grab worked.
     */
    @Override
    public void grabRedPacket(String redPacketId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("redEnvelopId", redPacketId);
        params.put("appVersion", "1.0");
        GrabRedPacketRequest request = new GrabRedPacketRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGrabRedPacketFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("grab red packet error -> " + throwable);
                        callbackError(101, "grab red packet error");
                    }
                });
    }

    /**
     * The id and both flags are captured as finals and handed back with the result. When several
     * lookups are in flight, a listener can match each answer to its request and decide how to
     * show it.
     */
    @Override
    public void getRedPacketInfo(final String redPacketId, final boolean isForDetailRequest, final boolean isSingleChat) {
        Map<String, String> params = new HashMap<>();
        params.put("redEnvelopId", redPacketId);
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("appVersion", "1.0");
        GetRedPacketInfoRequest request = new GetRedPacketInfoRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetRedPacketInfoResult>() {
                    @Override
                    public void accept(@NonNull GetRedPacketInfoResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetRedPacketInfoFinish(result, isForDetailRequest, isSingleChat, redPacketId);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get red packet info error -> " + throwable);
                        callbackError(101, "get red packet info  error");
                    }
                });
    }

    /**
     * The year is sent as its decimal string and type exactly as given; neither is checked here.
     */
    @Override
    public void getRedPacketHistory(int year, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("year", String.valueOf(year));
        params.put("type", type);
        params.put("appVersion", "1.0");
        GetRedPacketHistoryRequest request = new GetRedPacketHistoryRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetRedPacketHistoryResult>() {
                    @Override
                    public void accept(@NonNull GetRedPacketHistoryResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetRedPacketHistoryFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get red packet info error -> " + throwable);
                        callbackError(101, "get red packet info  error");
                    }
                });

    }

    /**
     * Works with or without an activated client. An inactive client sends an empty userId and
     * address; an active one sends the phone and, per the check below, possibly still an empty
     * address.
     */
    @Override
    public void getAllCoins() {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0");
        if (UserConfig.isClientActivated()) {
            // the signed-in user's wallet address once the wallet is open in this process (its PIN entered), else none
            String address = KeystoreFactory.Companion.getKeyPairUserId() == UserConfig.getClientUserId()
                    ? KeystoreFactory.Companion.getInstance().getAddress() : "";
            params.put("userId", UserConfig.getCurrentUser().phone);
            params.put("address", address);
        } else {
            params.put("userId", "");
            params.put("address", "");
        }
        GetAllCoinsRequest request = new GetAllCoinsRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetCoinsResult>() {
                    @Override
                    public void accept(@NonNull GetCoinsResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetAllCoinsFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get all coins error -> " + throwable);
                        callbackError(101, "get all coins error");
                    }
                });
    }

    /**
     * Returns quietly, only logging, when the client is not activated or the wallet address is
     * empty. In those cases no listener is notified at all, neither by onGetMyCoinsFinish nor by
     * onError.
     */
    @Override
    public void getMyCoins() {
        if (!UserConfig.isClientActivated()) {
            LogUtils.e("getMyCoins userId is invalid");
            return;
        }

        // Unlike getAllCoins, takes the address from the keystore without checking that its key
        // pair belongs to the current user.
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        if (TextUtils.isEmpty(address)) {
            LogUtils.e("getMyCoins address is invalid");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0");
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("address", address);
        GetMyCoinsRequest request = new GetMyCoinsRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetCoinsResult>() {
                    @Override
                    public void accept(@NonNull GetCoinsResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetMyCoinsFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get my coins error -> " + throwable);
                        callbackError(101, "get my coins error");
                    }
                });
    }

    /**
     * favCashs carries WalletManager's formatted id list, so the request reflects whatever
     * WalletManager holds at call time.
     */
    @Override
    public void updateMyCoins() {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0");
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("favCashs", WalletManager.get().formatIdArray());
        UpdateMyCoinsRequest request = new UpdateMyCoinsRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onUpdateMyCoinsFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("update my coins error -> " + throwable);
                        callbackError(101, "update my coins error");
                    }
                });
    }

    /**
     * Refreshes a coin's price in two chained requests. The first is a keyword search by short
     * name. The second, in getFeiXiaoHaoCoinInfo, looks up the first hit, stores its price and
     * notifies listeners.
     */
    @Override
    public void getCoinPrice(CoinData coinData) {
        // Throttle example: with a last stamp of 100000 ms and a current time of 130000 ms the gap
        // is 30000, under 60000, so the method returns without any callback. From 160000 on, a new
        // lookup starts. This method never updates the stamp itself.
        long currTimeStamp = System.currentTimeMillis();
        long lastTimeStamp = coinData.getLastPriceTimeStamp();
        // Price was refreshed less than a minute ago
        if (currTimeStamp - lastTimeStamp < 60 * 1000) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("keyword", coinData.getShortName());
        FeiXiaoHaoCoinSearchRequest request = new FeiXiaoHaoCoinSearchRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<FeiXiaoHaoCoinSearchResult>() {
                    @Override
                    public void accept(@NonNull FeiXiaoHaoCoinSearchResult result) throws Exception {
                        // Only the first search hit is used. If status is false or the list is
                        // null or empty, nothing further happens and no listener hears about it.
                        if (result.isStatus() && result.getData() != null && result.getData().size() > 0) {
                            FeiXiaoHaoCoinSearchResult.CoinSearch coinSearch = result.getData().get(0);
                            getFeiXiaoHaoCoinInfo(coinSearch.getCode(), coinSearch.getMarket(), coinSearch.getPlatform(), coinSearch.getName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("feixiaohao search coin error -> " + throwable);
                        // A failed search reports code 101. A failed detail lookup in
                        // getFeiXiaoHaoCoinInfo also uses 101, with a different message.
                        callbackError(101, "feixiaohao search coin error");
                    }
                });
    }

    /**
     * coinName is sent as bitcoinName, and the parsed CoinHistoryResult goes to listeners
     * unchanged.
     */
    @Override
    public void getCoinHistory(String coinName) {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0");
        params.put("userId", UserConfig.getCurrentUser().phone);
        params.put("bitcoinName", coinName);
        GetCoinHistoryRequest request = new GetCoinHistoryRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CoinHistoryResult>() {
                    @Override
                    public void accept(@NonNull CoinHistoryResult result) throws Exception {
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetCoinHistoryFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("get coin history error -> " + throwable);
                        callbackError(101, "get coin history error");
                    }
                });
    }

    /**
     * Sends no parameters and reports to no listener. The outcome is stored through CommonUtils
     * and announced through NotificationCenter, so any screen showing the entry can react.
     */
    @Override
    public void getSignRedPktFissionEntr() {
        Log.d("red", "Red_fission-- getSignRedPktFissionEntr begin");
        GetSignRedPktFissionEntrRequest request = new GetSignRedPktFissionEntrRequest(mContext);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<RedPktFissionResult>() {
                    @Override
                    public void accept(@NonNull RedPktFissionResult result) throws Exception {
                        Log.d("red", String.format("Red_fission-- getSignRedPktFissionEntr accept success[code:%s, msg:%s, title:%s,url:%s] ",
                                result.getCode(), result.getMsg(),
                                result.getData() != null ? result.getData().getTitle() : null,
                                result.getData() != null ? result.getData().getUrl() : null));


                        // The entry is shown only when code is 0 and data is present. The flag,
                        // url and title are all stored before the show notification is posted, so
                        // observers reading them on that notification see the new values.
                        if(result.getCode()==0 && result.getData() != null) {
                            CommonUtils.setRedPktFissionEntra(true);
                            Log.d("red", String.format("Red_fission-- getSignRedPktFissionEntr accept  [title:%s,url:%s] ",
                                    result.getData().getTitle(),  result.getData().getUrl()));
                            CommonUtils.setRedPktFissionUrl(result.getData().getUrl());
                            CommonUtils.setRedPktFissionTitle(result.getData().getTitle());
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.showRedPktFissionEntra);
                        } else {
                            // Any other code, or a missing data block, clears the flag and posts
                            // the hide notification. The stored url and title are left as they
                            // were.
                            CommonUtils.setRedPktFissionEntra(false);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.hideRedPktFissionEntra);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d("red", "Red_fission-- getSignRedPktFissionEntr accept fail");
                        // A network or parsing failure clears the flag but posts no notification,
                        // so a screen already showing the entry is not told to hide it.
                        CommonUtils.setRedPktFissionEntra(false);
                        LogUtils.e("get sign red packet fission error -> " + throwable);
                    }
                });
    }


    /**
     * Signed in the same way as forgetPayPassword. The signed text is a plus sign, the phone, the
     * timestamp and the same fixed suffix. telegramId is the current user's id as a decimal
     * string.
     */
    @Override
    public void uploadRedPktFissionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserConfig.getCurrentUser().phone);

        // The timestamp is formatted once and reused in both the map and the signed text. Example:
        // a time of 1000 ms gives "1000" in both places.
        String timestamp = String.format("%d", new Date().getTime());
        params.put("timestamp", timestamp);
        params.put("telegramId", ""+UserConfig.getCurrentUser().id);

        String sign = String.format("+%s%scompany.example", UserConfig.getCurrentUser().phone, timestamp);
        Log.d("red", "Red_fission-- uploadRedPktFissionInfo  sign");
        params.put("sign", MD5Util.MD5(sign));

        UploadRedPktFissionInfoRequest request = new UploadRedPktFissionInfoRequest(mContext);
        request.addParams(params);

        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        Log.d("red", String.format("Red_fission-- uploadRedPktFissionInfo  success[%s]", result.getMsg()));
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onUploadRedPktFissionInfo(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d("red", "Red_fission-- uploadRedPktFissionInfo accept fail");
                        LogUtils.e("upload red packet fisson info error  -> " + throwable);
                        // This failure uses code 121 rather than the 101 used by every other
                        // request, so listeners can tell it apart.
                        callbackError(121, "upload red packet fisson info error");
                    }
                });
    }


    /**
     * Second step of getCoinPrice. Here coinName is the name from the search hit, not the CoinData
     * short name. It is both the key under which the price is stored and the value passed to
     * onGetCoinPriceFinish.
     */
    private void getFeiXiaoHaoCoinInfo(String code, String market, String platform, final String coinName) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("name", coinName);
        params.put("platform", platform);
        params.put("market", market);
        FeiXiaoHaoCoinInfoRequest request = new FeiXiaoHaoCoinInfoRequest(mContext);
        request.addParams(params);
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<FeiXiaoHaoCoinInfoResult>() {
                    @Override
                    public void accept(@NonNull FeiXiaoHaoCoinInfoResult result) throws Exception {
                        // The price is stored only when data is present, but listeners are
                        // notified either way. onGetCoinPriceFinish therefore does not by itself
                        // mean a new price was saved.
                        if (result.getData() != null) {
                            WalletManager.get().setCoinPrice(coinName, result.getData().getPrice_cny());
                        }
                        if (mCallbacks == null) return;
                        for (RedPacketAPICallback callback : mCallbacks) {
                            callback.onGetCoinPriceFinish(coinName);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("feixiaohao get coin info error -> " + throwable);
                        callbackError(101, "feixiaohao get coin info error");
                    }
                });
    }
}
