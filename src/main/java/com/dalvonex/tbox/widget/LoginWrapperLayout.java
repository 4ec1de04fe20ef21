package com.dalvonex.tbox.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvonex.tbox.login.LoginActivityPasswordView;
import com.dalvonex.tbox.login.LoginActivityRecoverView;
import com.dalvonex.tbox.login.LoginActivityRegisterView;
import com.dalvonex.tbox.login.LoginActivityResetWaitView;
import com.dalvonex.tbox.login.LoginActivitySmsView;
import com.dalvonex.tbox.login.PhoneView;

import org.telegram.ui.Components.SlideView;

public class LoginWrapperLayout extends FrameLayout {
    /**
     * Fixed at nine slots, one for each view built in init().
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
     * recover, 8 reset wait.
     */
    private void init(){
        views[0] = new PhoneView(getContext());
        views[1] = new LoginActivitySmsView(getContext(), 1);
        views[2] = new LoginActivitySmsView(getContext(), 2);
        views[3] = new LoginActivitySmsView(getContext(), 3);
        views[4] = new LoginActivitySmsView(getContext(), 4);
        views[5] = new LoginActivityRegisterView(getContext());
        views[6] = new LoginActivityPasswordView(getContext());
        views[7] = new LoginActivityRecoverView(getContext());
        views[8] = new LoginActivityResetWaitView(getContext());
    }
}
