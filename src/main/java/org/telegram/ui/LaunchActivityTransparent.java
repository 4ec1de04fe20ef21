/*
 * Forwards the intent that started it to LaunchActivity, then finishes at once.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class LaunchActivityTransparent extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cloning keeps the received action, data and extras; only the target class is changed
        // below.
        Intent intent = (Intent) getIntent().clone();
        intent.setClass(this,LaunchActivity.class);
        startActivity(intent);
        // Finishing right after forwarding keeps this activity from staying on the back stack.
        finish();
    }
}
