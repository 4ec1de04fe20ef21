/*
 * Asks for the payment password in a dialog and exchanges it for a token. When PasswordView
 * reports a finished entry, the keyboard is hidden, GetTokenApiManager.getToken is called and
 * input is disabled. The reply comes back through this class, acting as GetTokenApiManager.View,
 * in onGetTokenFinish or onError. Wrong passwords are counted in the app-wide
 * ApplicationLoader.sInputPayPasswordCount. That count switches the dialog between its input and
 * error layouts and, past the limit, closes it and starts the lockout timer. A successful token
 * result is posted on the default EventBus.
 */
package com.dalvonex.tbox.market.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.market.infoApi.GetTokenApiManager;
import com.dalvonex.tbox.market.infoApi.InputPayPasswordCountOutTimerManager;
import com.dalvonex.tbox.market.infoApi.entry.GetTokenResult;
import com.dalvonex.tbox.redpacket.activity.ModifyPayPasswordActivity;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.web.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

public class PayPasswordDialog extends Dialog implements View.OnClickListener, GetTokenApiManager.View {
    LinearLayout mInputPasswordLayout;
    LinearLayout mPasswordErrorLayout;

    TextView mTradeCountTextView;
    TextView mTradeCurrencyTextView;
    TextView mRMBPriceTextView;
    PasswordView mPasswordView;

    public PayPasswordDialog(@NonNull Context context) {
        super(context, R.style.shareDialog);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password);
        
        initView();
    }

    private void initView() {
        mInputPasswordLayout = (LinearLayout) findViewById(R.id.InputPassword);
        mPasswordErrorLayout = (LinearLayout) findViewById(R.id.PasswordError);

        mTradeCountTextView = (TextView) findViewById(R.id.tv_trade_count);
        mTradeCurrencyTextView = (TextView) findViewById(R.id.tv_trade_currency);
        mRMBPriceTextView = (TextView) findViewById(R.id.tv_rmb_price);

        mPasswordView = (PasswordView) findViewById(R.id.input_password);

        mPasswordView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String password) {
                AndroidUtilities.hideKeyboard(mPasswordView);
                // 请求 token
                GetTokenApiManager.getInstance().getToken(password);
                // Input stays disabled until onGetTokenFinish or onError re-enables it.
                disableInput();
            }
        });
        
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_retry).setOnClickListener(this);
        findViewById(R.id.btn_forget_password).setOnClickListener(this);
        // Registered once, when the views are built in onCreate; dismiss unregisters it.
        GetTokenApiManager.getInstance().registerCallback(this);
    }

    private void enableInput() {
        mPasswordView.setEnabled(true);
    }

    private void disableInput() {
        mPasswordView.setEnabled(false);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before
        // showInputPasswordLayout touches them.
        super.show();
        showInputPasswordLayout(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GetTokenApiManager.getInstance().unregisterCallback(this);
    }

    private void showInputPasswordLayout(boolean isShow) {
        // Checked on each show and retry. After five counted failures (count 5 > 4), the dialog
        // closes into the lockout instead of showing input.
        if (ApplicationLoader.sInputPayPasswordCount > 4) {
            inputCountOut();
            return;
        }

        mInputPasswordLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mPasswordErrorLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);

        // The input layout can't be closed by an outside touch, but the error layout can.
        setCanceledOnTouchOutside(!isShow);

        if (isShow) {
            // Focus is requested after a short delay, once the layout change has been applied.
            mInputPasswordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPasswordView.setFocus();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_forget_password:
                Intent intent = new Intent(getContext(), ModifyPayPasswordActivity.class);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.btn_retry:
                // Retry clears the previous digits before returning to the input layout.
                mPasswordView.clearText();
                showInputPasswordLayout(true);
                break;
        }
    }

    @Override
    public void onGetTokenFinish(GetTokenResult getTokenResult) {
        // Input is re-enabled and cleared for every reply, before the code is examined; a null
        // result leaves the dialog open.
        enableInput();
        mPasswordView.clearText();
        LogUtils.d("sInputPayPasswordCount = " + ApplicationLoader.sInputPayPasswordCount);
        if (getTokenResult != null) {
            // Code 0 resets the counter. Code 3 is a wrong password and increments it; for
            // example, the fifth wrong entry makes it 5, and the next show or retry triggers the
            // lockout. Code 5 locks out at once.
            switch (getTokenResult.code) {
                case 0:
                    ApplicationLoader.sInputPayPasswordCount = 0;
                    EventBus.getDefault().post(getTokenResult);
                    dismiss();
                    break;
                case 2:
                    ToastUtils.show(getContext(), "用户不存在");
                    dismiss();
                    break;
                case 3:
                    ApplicationLoader.sInputPayPasswordCount++;
                    showInputPasswordLayout(false);
                    break;
                case 5:
                    inputCountOut();
                    break;
                default:
                    ToastUtils.show(getContext(), "服务器错误");
                    break;
            }
        }
    }

    private void inputCountOut() {
        // Shows the message for five wrong entries and a 30-minute trading lock, closes the dialog
        // and starts the lockout countdown.
        ToastUtils.show(getContext(), "输入密码错误5次，则锁定交易30分钟");
        dismiss();
        InputPayPasswordCountOutTimerManager.getInstance().startTime();
    }

    @Override
    public void onError(int code, String message) {
        // Only re-enables input so the user can try again; the entered text is not cleared here.
        enableInput();
    }
}
