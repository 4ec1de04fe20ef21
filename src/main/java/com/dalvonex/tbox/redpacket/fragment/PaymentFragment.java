/*
 * Lists the two funding sources with their balances and lets the user pick one for the
 * InputPayPasswordFragment that opened this dialog. A source is disabled when its balance is below
 * the amount. A pick is passed back by finding InputPayPasswordFragment.TAG in the same
 * FragmentManager and calling setPaymentType, after which this dialog dismisses itself. When
 * destroyed, it re-shows the password dialog if that dialog is still hidden, so closing without a
 * choice also brings it back.
 */
package com.dalvonex.tbox.redpacket.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalvonex.tbox.util.CompatUtils;

import org.telegram.messenger.R;

/**
 * @name PaymentFragment
 */
public class PaymentFragment extends DialogFragment {
    public final static String TAG = "PaymentFragment";
    /**
     * These key strings equal those in InputPayPasswordFragment but are only used for this
     * fragment's own arguments.
     */
    public final static String PARAM_COIN_AMOUNT = "param_coin_amount";
    public final static String PARAM_BALANCE_ON_SERVER = "param_balance_on_server";
    public final static String PARAM_BALANCE_ON_WALLET = "param_balance_on_wallet";
    private TextView mTvSmallMoney;
    private TextView mTvWallet;
    private float mAmount;
    private float mBalanceOnServer;
    private float mBalanceOnWallet;

    public static PaymentFragment newInstance(float coinAmount, float balanceOnServer, float balanceOnWallet) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putFloat(PARAM_COIN_AMOUNT, coinAmount);
        args.putFloat(PARAM_BALANCE_ON_SERVER, balanceOnServer);
        args.putFloat(PARAM_BALANCE_ON_WALLET, balanceOnWallet);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_layout, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void initView(View view) {
        // Without arguments all three floats stay 0, so neither balance is below the amount and
        // both options stay enabled.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBalanceOnWallet = bundle.getFloat(PARAM_BALANCE_ON_WALLET);
            mBalanceOnServer = bundle.getFloat(PARAM_BALANCE_ON_SERVER);
            mAmount = bundle.getFloat(PARAM_COIN_AMOUNT);
        }
        mTvSmallMoney = view.findViewById(com.dalvonex.tbox.messenger.R.id.tvSmallMoney);
        mTvWallet = view.findViewById(R.id.tvWallet);
        mTvSmallMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no password dialog is found under its tag, the pick is dropped and only this
                // dialog closes.
                Fragment fragment = getFragmentManager().findFragmentByTag(InputPayPasswordFragment.TAG);
                if (fragment instanceof InputPayPasswordFragment) {
                    ((InputPayPasswordFragment) fragment).setPaymentType(InputPayPasswordFragment.PAY_TYPE_SMALL_MONEY);
                }
                dismissAllowingStateLoss();
            }
        });
        mTvWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getFragmentManager().findFragmentByTag(InputPayPasswordFragment.TAG);
                if (fragment instanceof InputPayPasswordFragment) {
                    ((InputPayPasswordFragment) fragment).setPaymentType(InputPayPasswordFragment.PAY_TYPE_WALLET);
                }
                dismissAllowingStateLoss();
            }
        });
        // Each resource string serves as a format pattern with the float balance as its single
        // argument.
        mTvSmallMoney.setText(String.format(getString(R.string.smallMoneyRemain), mBalanceOnServer));
        mTvWallet.setText(String.format(getString(R.string.localWalletRemain), mBalanceOnWallet));
        // The comparison is strict, so a balance equal to the amount stays usable. Example: amount
        // 5.0 with wallet 4.99 disables the wallet, and a server balance of 5.0 keeps the server
        // option enabled.
        if (mBalanceOnWallet < mAmount) {
            mTvWallet.setEnabled(false);
        }
        if (mBalanceOnServer < mAmount) {
            mTvSmallMoney.setEnabled(false);
        }
        //关闭
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

            // Window size is fixed at 300 by 180 dp, converted through CompatUtils.dp2px.
            dialog.getWindow().setLayout(CompatUtils.dp2px(dialog.getContext(), 300), CompatUtils.dp2px(dialog.getContext(), 180));
        }

    }

    /**
     * Shows a new instance under TAG in the given manager, which must be the one holding
     * InputPayPasswordFragment for the lookups to succeed.
     */
    public static PaymentFragment start(FragmentManager fragmentManager, float coinAmount, float balanceOnServer, float balanceOnWallet) {
        PaymentFragment paymentFragment = PaymentFragment.newInstance(coinAmount, balanceOnServer, balanceOnWallet);
        paymentFragment.show(fragmentManager, TAG);
        return paymentFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after every dismissal path; when a source was picked, setPaymentType has already
        // shown the password dialog, and the isHidden check avoids committing a second show.
        Fragment fragment = getFragmentManager().findFragmentByTag(InputPayPasswordFragment.TAG);
        if (fragment instanceof InputPayPasswordFragment) {
            if (fragment.isHidden()) {
                getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            }
        }
    }
}
