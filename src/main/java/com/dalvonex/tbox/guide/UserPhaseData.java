/*
 * Stores one phase integer per account string in a private preferences file named after this
 * class, opened lazily on first use. savePhase ignores null or empty keys and commits
 * synchronously; getPhase returns PHASE_NO_SET (-1) for an account with no stored phase.
 */
package com.dalvonex.tbox.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.telegram.messenger.ApplicationLoader;

public class UserPhaseData {

    public static final int PHASE_ZERO = 0;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    public static final int PHASE_NO_SET = -1;

    private static SharedPreferences mSharedPreferences;

    public static void savePhase(String accountStr, int phase) {
        if (TextUtils.isEmpty(accountStr)) {
            return;
        }
        initShared();
        mSharedPreferences.edit().putInt(accountStr,phase).commit();
    }

    public static int getPhase(String accountStr) {
        initShared();
        return mSharedPreferences.getInt(accountStr,PHASE_NO_SET);
    }

    private static void initShared(){
        // Opened once and cached for later calls.
        if (mSharedPreferences == null) {
            mSharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences(UserPhaseData.class.getName(), Activity.MODE_PRIVATE);
        }
    }
}
