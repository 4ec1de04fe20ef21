/*
 * Guides the user through setting or resetting a payment password on three ViewPager pages: the
 * SMS verification code, the new password, and its confirmation. On creation it registers a
 * callback with the shared red-packet API manager and requests an SMS code straight away. The
 * callback's results then move between pages, start the resend countdown, and finish the activity.
 * The countdown runs on a Timer thread that posts one message a second to a Handler, which updates
 * the resend label on the UI thread. onDestroy unregisters the callback and stops the timer.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvonex.tbox.BaseActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.ui.InputPasswordView;
import com.dalvonex.tbox.ui.InputVerifyCodeView;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.ui.ScrollEnableViewPager;
import com.dalvonex.tbox.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

public class ResetPayPasswordActivity extends BaseActivity {
    ScrollEnableViewPager mViewPager;
    InputVerifyCodeView mInputVerifyCodeView;
    InputPasswordView mInputPasswordViewNew1, mInputPasswordViewNew2;
    String mVerifyCode, mNewPassword1, mNewPassword2;
    boolean mResetPassword;
    View mLoading;
    Timer timer;
    TimerTask task;
    /**
     * A new countdown starts from this value after each successful SMS request, and the counter is
     * set back to it when it reaches zero.
     */
    private static final int TOTAL_SECONDS_WAIT_FOR_CODE = 60;
    int mSecondsLeft = TOTAL_SECONDS_WAIT_FOR_CODE;
    /**
     * Handles what == 1 ticks from the timer thread on the UI thread. Starting from 60, the first
     * tick shows 59, and the sixtieth tick reaches 0. At that point it stops the timer, restores
     * 60 and re-enables resend.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mSecondsLeft--;
                if (mSecondsLeft == 0) {
                    stopTimer();
                    mSecondsLeft = TOTAL_SECONDS_WAIT_FOR_CODE;
                    mInputVerifyCodeView.mTvResend.setEnabled(true);
                    mInputVerifyCodeView.mTvResend.setText(R.string.resend);
                } else {
                    mInputVerifyCodeView.mTvResend.setText(String.format(getString(R.string.resendCountDown), mSecondsLeft));
                }
            }
            super.handleMessage(msg);
        }
    };

    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();
    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {
        @Override
        public void onForgetPayPasswordFinish(Result result) {
            // Hides the loading view before either branch, because the resend click and onCreate
            // both showed it before calling forgetPayPassword.
            mLoading.setVisibility(View.INVISIBLE);
            if (result.getCode() == 0) {
                mInputVerifyCodeView.mTvTip.setText(R.string.smsSendSuccessTip);
                // Shows the full count, normally 60s, until the first tick arrives one second
                // after startTimer.
                mInputVerifyCodeView.mTvResend.setText(mSecondsLeft + "s");
                startTimer();
                mInputVerifyCodeView.mEditText.requestFocus();
            } else {
                mInputVerifyCodeView.mTvTip.setText(R.string.smsSendErrorTip);
                ToastUtils.show(ResetPayPasswordActivity.this, result.getMsg());
                // The resend click disabled this label, so it is re-enabled here, with no
                // countdown, to allow an immediate retry.
                mInputVerifyCodeView.mTvResend.setEnabled(true);
            }
        }

        @Override
        public void onResetPayPasswordFinish(Result result) {
            mLoading.setVisibility(View.INVISIBLE);
            if (result.getCode() == 0) {
                ToastUtils.show(ResetPayPasswordActivity.this, R.string.setPayPasswordSuccess);
                // Both modes finish here. Only set mode reports RESULT_OK, for callers that used
                // start with a non-zero request code.
                if (mResetPassword) {
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                ToastUtils.show(ResetPayPasswordActivity.this, result.getMsg());
                // Returns to the code page so a fresh code can be requested and entered.
                mViewPager.setCurrentItem(0);
            }
        }

        @Override
        public void onCheckSmsCodeFinish(Result result) {
            // Reaching the password pages depends on the server accepting the code that
            // onOptionsItemSelected stored in mVerifyCode.
            if (result.getCode() == 0) {
                mInputVerifyCodeView.mEditText.setText("");
                mViewPager.setCurrentItem(1);
                mInputPasswordViewNew1.setFocus();
            } else {
                ToastUtils.show(ResetPayPasswordActivity.this, result.getMsg());
                mInputVerifyCodeView.mEditText.setText("");
            }
        }
    };

    /**
     * Timer and task are created lazily because stopTimer nulls them. A cancelled Timer cannot
     * take new tasks, and a TimerTask can be scheduled only once. Restarts therefore rely on
     * stopTimer running first, which the disabled resend label ensures during a countdown.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() { // runs on the timer thread and posts a tick to the UI handler
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }

        if (timer != null && task != null) {
            // notify the handler every 1000ms to update the countdown
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Cancels and discards both objects so that the next startTimer builds fresh ones. This is
     * also called from onDestroy, so no ticks reach the handler afterwards.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false, which means set mode, when the extra written by start is absent. The
        // flag selects the title and the result reporting.
        mResetPassword = getIntent().getBooleanExtra("resetPassword", false);
        setTitle(mResetPassword ? R.string.ResetPayPassword : R.string.setPayPassword);

        // Registered before the request on the last line of onCreate, so its response reaches this
        // callback.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);
        setContentView(R.layout.activity_modify_paypassword);
        mViewPager = findViewById(R.id.view_pager);
        mInputVerifyCodeView = new InputVerifyCodeView(this, UserConfig.getCurrentUser().phone);
        mInputPasswordViewNew1 = new InputPasswordView(this, getString(R.string.inputNewPayPasswordTip), new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String password) {
                // Both password views are cleared so the confirmation page starts empty and the
                // first page is blank if the user comes back to it.
                mNewPassword1 = password;
                mViewPager.setCurrentItem(2);
                mInputPasswordViewNew1.clearPassword();
                mInputPasswordViewNew2.clearPassword();
            }
        });
        mInputPasswordViewNew2 = new InputPasswordView(this, getString(R.string.inputNewPasswordTip2), new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String password) {
                mNewPassword2 = password;
                // On a mismatch only the confirmation is cleared, so the user retypes just the
                // second entry against the stored first one.
                if (!mNewPassword1.equals(mNewPassword2)) {
                    ToastUtils.show(ResetPayPasswordActivity.this, R.string.twoPasswordNotSame);
                    mInputPasswordViewNew2.clearPassword();
                } else {
                    mLoading.setVisibility(View.VISIBLE);
                    mRedPacketAPIManager.resetPayPassword(mVerifyCode, mNewPassword1);
                }
            }
        });
        mInputVerifyCodeView.mTvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoading.setVisibility(View.VISIBLE);
                mRedPacketAPIManager.forgetPayPassword();
                mInputVerifyCodeView.mTvResend.setEnabled(false);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有首页（验证码输入框）显示下一步按钮
                invalidateOptionsMenu();
            }
        });
        // A limit of 3 keeps all three pages attached, so destroyItem never detaches the single
        // prebuilt page views.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new MyPagerAdapter());

        // Assigned before the first request below, because every callback result uses mLoading.
        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);
        mLoading.setVisibility(View.VISIBLE);
        mRedPacketAPIManager.forgetPayPassword();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
        stopTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each page change, so the next-step item exists only on the code
        // page.
        if (mViewPager.getCurrentItem() == 0) {
            getMenuInflater().inflate(R.menu.menu_next_step, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_next_step) {
            // The trimmed code is kept here and sent again with the new password in
            // resetPayPassword.
            mVerifyCode = mInputVerifyCodeView.mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(mVerifyCode)) {
                ToastUtils.show(this, R.string.verifyCodeCannotEmpty);
            } else mRedPacketAPIManager.checkSmsCode(mVerifyCode);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A requestCode of 0 starts the activity without expecting a result. A non-zero code starts it
     * only from an Activity context; otherwise nothing is started.
     */
    public static void start(Context context, boolean resetPassword, int requestCode) {
        final Intent intent = new Intent(context, ResetPayPasswordActivity.class);
        intent.putExtra("resetPassword", resetPassword);
        if (requestCode == 0) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Serves three fixed pages. Each page's view is its own key, which is why isViewFromObject
     * compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Starts from the code page as a fallback, so view is never null.
            LinearLayout view = mInputVerifyCodeView;
            if (position == 0) {
                view = mInputVerifyCodeView;
            }
            if (position == 1) {
                view = mInputPasswordViewNew1;
            }
            if (position == 2) {
                view = mInputPasswordViewNew2;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
