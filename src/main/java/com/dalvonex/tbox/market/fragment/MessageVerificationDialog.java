/*
 * Shows a full-height, bottom-anchored dialog for entering a verification code, with a send button
 * that starts a countdown. Tapping send hides the button, shows a tip text and schedules a
 * TimerTask that ticks once a second. Each tick decrements surplusTime and posts the UI update to
 * the main thread, and at zero the button comes back. Dismissing cancels the timer, so no tick
 * outlives the dialog.
 */
package com.dalvonex.tbox.market.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class MessageVerificationDialog extends Dialog implements View.OnClickListener {
    TextView mPhoneNumTextView;
    TextView mSendTextView;
    TextView mCodeTipTextView;
    EditText mCodeEditText;

    private Timer mTimer;
    /**
     * Seconds left in the countdown, written on the timer thread and read on the UI thread; set to
     * -1 on dismiss.
     */
    private long surplusTime;

    MessageVerificationDialog(@NonNull Context context) {
        // The window spans the full width and height.
        this(context, R.layout.dialog_message_verification, R.style.shareDialog,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Animation and gravity are applied after the private constructor has already sized the
        // window.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private MessageVerificationDialog(@NonNull Context context, int layoutId, int theme, int width, int height) {
        super(context, theme);
        setContentView(layoutId);
        setCancelable(true);
        // The back key closes the dialog; an outside touch does not.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width=width;
        params.height=height;
        getWindow().setAttributes(params);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ensure).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);

        mPhoneNumTextView = (TextView) findViewById(R.id.tv_phone_num);
        mSendTextView = (TextView) findViewById(R.id.btn_send);
        mCodeTipTextView = (TextView) findViewById(R.id.tv_code_tip);
        mCodeEditText = (EditText) findViewById(R.id.et_code);

        showSendButton(true);
    }

    /**
     * 显示发送验证码的两个文本 （发送验证码/ 短信已发送XXs）
     * @param isShow
     */
    private void showSendButton(boolean isShow) {
        mSendTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mCodeTipTextView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        surplusTime = -1;
        if (mTimer != null) {
            // Cancelling stops the timer and its tasks; since mTimer becomes null, the next send
            // creates a new Timer.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ensure:
                break;
            case R.id.btn_send:
                startTimer();
                break;
        }
    }

    /**
     * 开始计时 1min
     */
    private void startTimer() {
        showSendButton(false);

        surplusTime = 60;

        if (mTimer == null) {
            mTimer = new Timer();
        }

        // Runs first with no delay, so the first value shown is 59, and the button returns on the
        // tick that reaches 0, about 59 seconds later.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                surplusTime--;

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inside the Runnable, cancel() resolves to the enclosing TimerTask, so
                        // only this task stops and mTimer stays usable.
                        if (surplusTime <= 0) {
                            showSendButton(true);
                            // 结束当前 TimerTask
                            cancel();
                        } else {
                            // requireAfterTime is a format string that receives the remaining
                            // seconds.
                            mCodeTipTextView.setText(String.format(LocaleController.getString("requireAfterTime", R.string.requireAfterTime), surplusTime));
                        }
                    }
                });
            }
        }, 0, 1000);

    }
}
