/*
 * Wraps a FrameLayout around an array of login page views that are built as inner-class instances
 * of LoginActivityEx, so building them needs a LoginActivityEx instance.
 */
package com.dalvonex.tbox.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvonex.tbox.login.LoginActivityEx;

import org.telegram.ui.Components.SlideView;

public class LoginWrapperLayout extends FrameLayout {
    /**
     * Fixed at 9 slots, one per login step index.
     */
    private SlideView[] views = new SlideView[9];

    public LoginWrapperLayout(@NonNull Context context) {
        super(context);
    }

    public LoginWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The index is the login step: 0 phone, 1-4 SMS views of type 1-4, 5 register, 6 password, 7
     * recover, 8 reset wait. The views are LoginActivityEx's pages, whose page 0 takes the SMS code too.
     */
    private void init(LoginActivityEx loginActivity){
        // Inner-class creation needs the outer LoginActivityEx instance, and only slots 0 and 5 to
        // 8 are filled, so slots 1 to 4 stay null.
        views[0] = loginActivity.new PhoneView(getContext());
        views[5] = loginActivity.new LoginActivityRegisterView(getContext());
        views[6] = loginActivity.new LoginActivityPasswordView(getContext());
        views[7] = loginActivity.new LoginActivityRecoverView(getContext());
        views[8] = loginActivity.new LoginActivityResetWaitView(getContext());
    }
}
