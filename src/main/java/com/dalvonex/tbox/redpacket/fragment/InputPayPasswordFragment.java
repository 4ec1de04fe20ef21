/*
 * Shows a title-less dialog where the user types a pay password to pay a coin amount from one of
 * two funding sources. The amount, coin name and both balances arrive through the arguments
 * Bundle. The host activity must implement InputPayPasswordInterface, which onAttach casts to. The
 * fragment reports a finished password with the chosen pay type, or reports a cancel when its view
 * is destroyed holding fewer than six characters. Tapping the payment row opens PaymentFragment
 * and hides this dialog, and PaymentFragment finds it again by TAG to call setPaymentType or to
 * re-show it when PaymentFragment is destroyed.
 */
package com.dalvonex.tbox.redpacket.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalvonex.tbox.redpacket.activity.ResetPayPasswordActivity;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.util.CompatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.telegram.messenger.R;

/**
 * @name InputPayPasswordFragment
 * @description 输入支付密码弹框
 */
public class InputPayPasswordFragment extends DialogFragment implements PasswordView.OnPasswordInputFinish, View.OnClickListener {

    @IntDef({PAY_TYPE_SMALL_MONEY, PAY_TYPE_WALLET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PAY_TYPE {
    }

    /**
     * Tag passed to show in start; PaymentFragment looks this dialog up by the same constant, so
     * both sides must keep using it.
     */
    public final static String TAG = "InputPayPasswordFragment";
    /**
     * Values reported through onInputPayPasswordConfirm; initView pairs SMALL_MONEY with the
     * server balance and WALLET with the wallet balance.
     */
    public final static int PAY_TYPE_SMALL_MONEY = 0;
    public final static int PAY_TYPE_WALLET = 1;

    /**
     * Host callback set in onAttach; inputFinish and onDestroyView call it without a null check,
     * so attaching must have succeeded.
     */
    InputPayPasswordInterface mInputPayPasswordInterface;
    /**
     * Bundle keys written by newInstance and read in initView; PaymentFragment declares equal
     * strings for its own arguments.
     */
    public final static String PARAM_COIN_AMOUNT = "param_coin_amount";
    public final static String PARAM_COIN_NAME = "param_coin_name";
    public final static String PARAM_BALANCE_ON_SERVER = "param_balance_on_server";
    public final static String PARAM_BALANCE_ON_WALLET = "param_balance_on_wallet";

    private TextView mTvCoinName;
    private TextView mTvCoinAmount;
    private PasswordView mPasswordView;
    private View mPayment;
    private TextView mTvPayment;
    /**
     * The amount and both balances are read from the arguments in initView and forwarded unchanged
     * to PaymentFragment when the payment row is tapped.
     */
    private float mAmount;
    private float mBalanceOnServer;
    private float mBalanceOnWallet;

    /**
     * Source reported with the password; initView replaces this default before any input can
     * finish.
     */
    int mPayType = PAY_TYPE_SMALL_MONEY;

    /**
     * Values go into the arguments Bundle so they survive fragment recreation. The coin name is
     * shown as given.
     */
    public static InputPayPasswordFragment newInstance(float coinAmount, String coinName, float balanceOnServer, float balanceOnWallet) {
        InputPayPasswordFragment fragment = new InputPayPasswordFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_COIN_NAME, coinName);
        args.putFloat(PARAM_COIN_AMOUNT, coinAmount);
        args.putFloat(PARAM_BALANCE_ON_SERVER, balanceOnServer);
        args.putFloat(PARAM_BALANCE_ON_WALLET, balanceOnWallet);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_pay_password, container, true);
        // The title feature has to be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateView returns; a color of 0 is fully transparent, so
        // only the layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        // Defers setFocus by 300 ms on this thread's Looper, so it runs after view creation has
        // returned instead of inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPasswordView.setFocus();
            }
        }, 300);
        // Only closing by an outside touch is turned off; every dismissal still passes through
        // onDestroyView and its cancel check.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host is an Activity, the framework's onAttach(Context) also calls this
        // overload, so the cast can run twice; a host that is not an InputPayPasswordInterface
        // fails here at attach time rather than at the first callback.
        try {
            mInputPayPasswordInterface = (InputPayPasswordInterface) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement InputPayPasswordInterface");
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mInputPayPasswordInterface = (InputPayPasswordInterface) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement InputPayPasswordInterface");
        }
    }

    private void initView(View view) {
        mTvCoinName = view.findViewById(com.dalvonex.tbox.messenger.R.id.tv_coin_name);
        mTvCoinAmount = view.findViewById(R.id.tv_coin_amount);
        mPasswordView = view.findViewById(R.id.input_password);
        mPasswordView.setOnFinishInput(this);
        mPayment = view.findViewById(R.id.linearPayment);
        mTvPayment = view.findViewById(R.id.tvPayment);
        mPayment.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments all three floats stay 0, so the test below (0 >= 0) selects
        // SMALL_MONEY and the text views keep their layout defaults.
        if (bundle != null) {
            String coinName = bundle.getString(PARAM_COIN_NAME);
            mAmount = bundle.getFloat(PARAM_COIN_AMOUNT);
            // Formats with the default locale, e.g. 1.5f shows as 1.50, or as 1,50 where a comma
            // is the decimal separator.
            mTvCoinAmount.setText(String.format("%.2f", mAmount));
            mTvCoinName.setText(coinName);
            mBalanceOnServer = bundle.getFloat(PARAM_BALANCE_ON_SERVER);
            mBalanceOnWallet = bundle.getFloat(PARAM_BALANCE_ON_WALLET);
        }
        // The server balance is preferred whenever it covers the amount. Example: amount 5.00,
        // server 3.00 gives 3 < 5, so WALLET is preselected; a server balance of exactly 5.00
        // selects SMALL_MONEY.
        if (mBalanceOnServer >= mAmount) {
            updatePaymentType(PAY_TYPE_SMALL_MONEY);
        } else {
            updatePaymentType(PAY_TYPE_WALLET);
        }
        //忘记密码
        view.findViewById(R.id.tvForgetPayPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset screen without dismissing this dialog, so the dialog is still
                // there on return.
                ResetPayPasswordActivity.start(getActivity(), true,0);
            }
        });
        //关闭
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing destroys the view, so onDestroyView reports a cancel unless a full
                // entry was already made.
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Window size is fixed at 300 by 250 dp, converted to pixels by CompatUtils.dp2px with
            // the dialog's context.
            dialog.getWindow().setLayout(CompatUtils.dp2px(dialog.getContext(), 300), CompatUtils.dp2px(dialog.getContext(), 250));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Hides rather than removes this dialog, so its typed state and tag survive and
        // onDestroyView does not fire a cancel; PaymentFragment shows it again through
        // setPaymentType or its own onDestroy.
        PaymentFragment.start(getFragmentManager(), mAmount, mBalanceOnServer, mBalanceOnWallet);
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An entry shorter than six characters counts as abandoned, e.g. closing after four digits
        // calls onInputPayPasswordCancel; a field with six or more characters is taken as already
        // reported by inputFinish, so nothing is sent.
        String pwd = mPasswordView.getPwdText();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            mInputPayPasswordInterface.onInputPayPasswordCancel();
        }
    }

    /**
     * Called by PaymentFragment after the user picks a source; it re-shows the dialog that onClick
     * hid, using this fragment's manager, so the fragment must still be added.
     */
    public void setPaymentType(@PAY_TYPE int payType) {
        updatePaymentType(payType);
        getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
    }

    /**
     * Any value other than SMALL_MONEY takes the wallet branch.
     */
    private void updatePaymentType(@PAY_TYPE int payType) {
        if (payType == PAY_TYPE_SMALL_MONEY) {
            mTvPayment.setText(R.string.smallMoney);
            mPayType = PAY_TYPE_SMALL_MONEY;
        } else {
            mTvPayment.setText(R.string.localWallet);
            mPayType = PAY_TYPE_WALLET;
        }
    }

    /**
     * Confirm carries the entered code and the current mPayType; cancel comes only from
     * onDestroyView's short-entry check.
     */
    public interface InputPayPasswordInterface {
        void onInputPayPasswordConfirm(String password, @PAY_TYPE int payType);

        void onInputPayPasswordCancel();
    }

    /**
     * Returns the shown instance so the caller can later call clearPwd or dismiss it.
     */
    public static InputPayPasswordFragment start(FragmentManager fragmentManager, float coinAmount, String coinName, float balanceOnServer, float balanceOnWallet) {
        InputPayPasswordFragment inputPayPasswordFragment = InputPayPasswordFragment.newInstance(coinAmount, coinName, balanceOnServer, balanceOnWallet);
        inputPayPasswordFragment.show(fragmentManager, TAG);
        return inputPayPasswordFragment;
    }

    @Override
    public void inputFinish(String inputCode) {
        // The dialog stays open after reporting; the host decides whether to dismiss it or call
        // clearPwd to retry.
        mInputPayPasswordInterface.onInputPayPasswordConfirm(inputCode, mPayType);
    }

    /**
     * After clearing, for example when the host rejects a password, closing the dialog counts as a
     * cancel in onDestroyView.
     */
    public void clearPwd() {
        mPasswordView.clearText();
    }
}
