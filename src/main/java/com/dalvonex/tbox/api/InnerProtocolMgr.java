package com.dalvonex.tbox.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.util.CommonUtils;
import com.dalvonex.tbox.wallet.WalletActivity;
import com.google.gson.Gson;

import org.telegram.messenger.FileLog;

/**
 * 管理所有inner协议的统一入口
 */
public class InnerProtocolMgr {
    private static final String TAG = "InnerProtocolMgr";
    private static InnerProtocolMgr instance = null;

    private InnerProtocolMgr() {
    }

    /**
     * Creates the single instance on first call, checking a second time under the class lock so
     * concurrent first calls build one instance.
     */
    public static InnerProtocolMgr getInstance() {
        if (instance == null) {
            synchronized (InnerProtocolMgr.class) {
                if (instance == null) {
                    instance = new InnerProtocolMgr();
                }
            }
        }
        return instance;
    }

    public boolean isInnerProtocol(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }
        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            return false;
        }
        if ("tb".equals(uri.getScheme()) && "inner".equals(uri.getHost())) {
            return true;
        }
        return false;
    }

    public boolean parseUri(Context context, String urlStr) {
        Log.d(TAG, "inner-- parseUri | protocol:" + urlStr);
        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            return false;
        }
        // A missing or empty api, or any name other than the three below (compared
        // case-sensitively), makes this return false without running any action.
        String apiName = uri.getQueryParameter("api");
        if (TextUtils.isEmpty(apiName)) {
            return false;
        }
        if (apiName.equals("viewWallet")) {
            viewWalletApi(context);
            return true;
        }
        if (apiName.equals("chalkUpCandy")) {
            chalkUpCandyApi(context);
            return true;
        }
        if (apiName.equals("share")) {
            String shareInfo = uri.getQueryParameter("data");
            // The data value is decoded before shareApi parses it as JSON.
            shareInfo = CommonUtils.toURLDecoded(shareInfo);
            shareApi(context, shareInfo);
            return true;
        }
        return false;
    }

    public void viewWalletApi(Context context) {
        Log.d(TAG, "inner-- viewWalletApi | data:");
        WalletActivity.launchActivity(context);
    }

    public void chalkUpCandyApi(Context context) {
        Log.d(TAG, "inner-- chalkUpCandyApi :");
        RedPacketAPIManager.newInstance(context).uploadRedPktFissionInfo();
    }

    public void refreshCandyAndViewWalletApi(Context context) {
        Log.d(TAG, "inner-- refreshCandyAndViewWalletApi :");
        WalletActivity.launchActivity(context, true);
    }

    public void shareApi(Context context, String data) {
        Log.d(TAG, "inner-- shareApi | data:" + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Gson gson = new Gson();
        try {
            // Expects a JSON object with title, text and url fields; img is read but not used in
            // the shared text. Data that is not such JSON is only logged.
            ShareInfo shareInfo = gson.fromJson(data, ShareInfo.class);
            if (shareInfo == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Text and url are joined with no separator, e.g. title T, text Hi and url u give
            // "T\nHiu"; the same string also serves as the chooser title.
            String share = shareInfo.title + "\n" + shareInfo.text + shareInfo.url;
            intent.putExtra(Intent.EXTRA_TEXT, share);

            Intent chooser = Intent.createChooser(intent, share);
            context.startActivity(chooser);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Gson fills these public fields by matching JSON key names.
     */
    private class ShareInfo {
        public String title;
        public String text;
        public String url;
        public String img;
    }


}
