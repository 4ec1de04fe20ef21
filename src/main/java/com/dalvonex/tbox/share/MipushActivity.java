package com.dalvonex.tbox.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

public class MipushActivity extends UmengNotifyClickActivity {
    private static String TAG = MipushActivity.class.getName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mipush);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.i(TAG, body);
        // Gson returns null for a null or empty body, and the final else then opens the dialogs
        // link.
        UMessage msg = new Gson().fromJson(body, UMessage.class);
        Uri uri;
        // A message with a null extra map also takes the default dialogs route. A non-null map
        // with no actionType, or with an unrecognised actionType, opens nothing at all.
        if (msg != null && msg.extra != null) {
            if (msg.extra.size() >= 1 && msg.extra.containsKey("actionType")) {
                String actionType = msg.extra.get("actionType");
                if (actionType.equals("web")) {
                    // A web action without a param opens nothing.
                    if (msg.extra.containsKey("param")) {
                        String param = msg.extra.get("param");
                        uri = Uri.parse("tbox://upush_url");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        // The param string is passed to the target screen as the urlDetail extra.
                        intent2.putExtra("urlDetail", param);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationLoader.applicationContext.startActivity(intent2);
                    }
                } else if (actionType.equals("market")) {
                    uri = Uri.parse("tbox://upush_markets");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationLoader.applicationContext.startActivity(intent2);
                } else if (actionType.equals("groupChat")) {
                    uri = Uri.parse("tbox://upush_dialogs");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationLoader.applicationContext.startActivity(intent2);
                } else if (actionType.equals("p2pChat")) {
                    uri = Uri.parse("tbox://upush_dialogs");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationLoader.applicationContext.startActivity(intent2);
                }
            }
        } else {
            uri = Uri.parse("tbox://upush_dialogs");
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationLoader.applicationContext.startActivity(intent2);
        }
    }
}
