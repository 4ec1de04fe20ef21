// Stand-in for Umeng push (com.umeng.message): the served AAR (push 6.0.1) does not load on a JVM, its class files
// lack the stack map frames that the verifier needs. The activity that a tapped push notification opens: the
// message the opening intent carries in "body" goes to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("body")) {
            onMessage(getIntent());
        }
    }

    public void onMessage(Intent intent) {
    }
}
