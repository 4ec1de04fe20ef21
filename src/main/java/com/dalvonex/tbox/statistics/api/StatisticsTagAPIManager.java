/*
 * Sends analytics event tags and a device registration to remote endpoints, fire and forget. A
 * caller gets an instance from newInstance, which runs init to fix the context. It then calls
 * uploadUserHandlerInfo with one of the AT_ tags, or uploadDeviceInfo. Each upload builds a
 * request object, adds the install channel or device fields, and subscribes so the network call
 * runs on RxJava's IO scheduler while callbacks arrive on the Android main thread. Nothing is
 * returned or retried, and outcomes are ignored or only logged.
 */
package com.dalvonex.tbox.statistics.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.statistics.api.entity.StResult;
import com.dalvonex.tbox.statistics.api.request.UploadDeviceInfoInfoRequest;
import com.dalvonex.tbox.statistics.api.request.UploadUserHandlerInfoRequest;
import com.dalvonex.tbox.util.CommonUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.meituan.android.walle.WalleChannelReader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * Instances hold only a context, so create them through newInstance: the upload methods read
 * mContext and need init to have run first.
 */
public class StatisticsTagAPIManager {
    private Context mContext;
    private static final String TAG = StatisticsTagAPIManager.class.getSimpleName();
    /**
     * These tags are passed as type to uploadUserHandlerInfo, which appends the channel name
     * before sending.
     */
    public static final String AT_LAUNCH = "android_tbox_launch";//启动
    public static final String AT_INPUT_MOBILE = "android_tbox_input_mobile";//输入手机号
    public static final String AT_SEND_SMS = "android_tbox_send_sms";//接收短信
    public static final String AT_ERROR_SMS = "android_tbox_error_sms";//错误短信
    public static final String AT_INPUT_SMS = "android_tbox_input_sms";//输入短信
    public static final String AT_REG_SUCC = "android_tbox_reg_succ";//注册成功

    public static StatisticsTagAPIManager newInstance(Context context) {
        StatisticsTagAPIManager instance = new StatisticsTagAPIManager();
        instance.init(context);
        return instance;
    }

    /**
     * The application context is kept instead of the given one, so an Activity passed in is not
     * retained. A null argument falls back to ApplicationLoader's global context.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = ApplicationLoader.applicationContext;
        }
    }

    public void uploadUserHandlerInfo(String type) {
        // Appends the channel read by WalleChannelReader, or guanwang when none is found. In that
        // case AT_LAUNCH is sent as android_tbox_launch_guanwang.
        type += "_" + WalleChannelReader.getChannel(mContext,"guanwang");
        Log.d(TAG, "statistics-- type:" + type);
        // subscribeOn runs the request on the IO scheduler wherever it sits in the chain, and
        // observeOn moves both callbacks to the main thread.
        new UploadUserHandlerInfoRequest(mContext, type).request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<StResult>() {
                    @Override
                    public void accept(@NonNull StResult statistcsResult) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    // The error consumer does nothing, but supplying it means a failed upload is
                    // swallowed here rather than going to RxJava's global error handler.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Works like the one-argument form, but the request also carries the phone number as a query
     * parameter.
     */
    public void uploadUserHandlerInfo(String type, String phoneNum) {
        type += "_" + WalleChannelReader.getChannel(mContext,"guanwang");
        Log.d(TAG, "statistics-- type:" + type);
        new UploadUserHandlerInfoRequest(mContext, type, phoneNum).request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<StResult>() {
                    @Override
                    public void accept(@NonNull StResult statistcsResult) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * The identifying fields come from the context argument, while the request itself is built
     * with mContext from init.
     */
    public void uploadDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", CommonUtils.getUniqueId(context));
        map.put("device_token", CommonUtils.getDeviceToken());
        map.put("app_version", "1.4.0.1");
        map.put("channel", UtilsKt.getChannel(context));
        map.put("model", Build.MODEL);
        // user_id and phone are added only when a client is activated and a current user exists.
        // Otherwise the map holds only the device fields.
        if (UserConfig.isClientActivated()) {
            TLRPC.User user = UserConfig.getCurrentUser();
            if (user != null) {
                map.put("user_id", "" + user.id);
                map.put("phone", user.phone);
            }
        }
        UploadDeviceInfoInfoRequest uploadDeviceInfoInfoRequest = new UploadDeviceInfoInfoRequest(mContext);
        uploadDeviceInfoInfoRequest.addParams(map);
        uploadDeviceInfoInfoRequest.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    // The outcome is only logged under the device tag, and the caller gets nothing
                    // back.
                    @Override
                    public void accept(@NonNull Result s) throws Exception {
                        Log.d("device", String.format("device-- UploadDeviceInfoInfoRequest  success[%s]", s.getMsg()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d("device", String.format("device-- UploadDeviceInfoInfoRequest  fail"));
                    }
                });
    }
}
