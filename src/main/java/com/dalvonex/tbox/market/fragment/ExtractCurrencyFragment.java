/*
 * Builds a screen for withdrawing a currency amount to a wallet address. createView first sets up
 * the action bar, then inflates the layout and fills its labels from the fixed currency name,
 * minimum, fee and available amount held in the fields. Four views register this fragment as their
 * click listener, but onClick acts only on the confirm button, which opens a
 * MessageVerificationDialog. When the fragment is destroyed, any live subscription held in
 * mDisposable is disposed.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class ExtractCurrencyFragment extends BaseFragment implements View.OnClickListener {

    LinearLayout            mExtractAddressLayout;

    TextView                mCurrencyNameTextView;
    TextView                mCurrencyNameTextView2;
    TextView                mCurrencyNameTextView3;
    TextView                mWalletNameTextView;
    TextView                mUsableCountTextView;
    TextView                mServiceChargeTextView;
    TextView                mIntroduceContentTextView;
    TextView                mAccountCountTextView;

    EditText                mWalletAddressEditText;
    EditText                mCurrencyCountEditText;

    Disposable mDisposable;

    /**
     * Initial values shown on the screen: initView prints each amount as "value name", so min 0.01
     * becomes "0.01 ETH", and the fee becomes "0.02 ETH".
     */
    String mCurrencyName   = "ETH";
    float min                = 0.01f;
    float poundage           = 0.02f;
    float usableCount        = 0.03f;


    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // The action bar is configured before the view is built, and the fragmentView returned
        // here is the one initView assigns.
        initActionBarMenu();
        initView(context);
        return fragmentView;
    }

    private void initView(Context context) {
        // fragmentView has to be inflated first because every findViewById below reads from it;
        // calling them earlier would find nothing.
        fragmentView = View.inflate(context, R.layout.fragment_extract_currency, null);

        mExtractAddressLayout = fragmentView.findViewById(R.id.extract_address);
        mCurrencyNameTextView = fragmentView.findViewById(R.id.tv_currency_name);
        mCurrencyNameTextView2 = fragmentView.findViewById(R.id.tv_currency_name2);
        mCurrencyNameTextView3 = fragmentView.findViewById(R.id.tv_currency_name3);
        mWalletNameTextView = fragmentView.findViewById(R.id.tv_wallet_name);
        mUsableCountTextView = fragmentView.findViewById(R.id.tv_usable_count);
        mServiceChargeTextView = fragmentView.findViewById(R.id.tv_service_charge);
        mIntroduceContentTextView = fragmentView.findViewById(R.id.tv_introduce_content);
        mAccountCountTextView = fragmentView.findViewById(R.id.tv_account_count);

        mWalletAddressEditText = fragmentView.findViewById(R.id.et_wallet_address);
        mCurrencyCountEditText = fragmentView.findViewById(R.id.et_extract_count);

        // This fragment is the listener for all four views, so every new branch for them has to go
        // into onClick.
        fragmentView.findViewById(R.id.iv_currency_introduce).setOnClickListener(this);
        fragmentView.findViewById(R.id.iv_scan_address).setOnClickListener(this);
        fragmentView.findViewById(R.id.tv_extract_all).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_ensure).setOnClickListener(this);

        // Passing true keeps the address section visible from the start; false would remove it
        // from layout with GONE.
        showExtractAddressLayout(true);

        mCurrencyNameTextView.setText(mCurrencyName);
        mCurrencyNameTextView2.setText(mCurrencyName);
        mCurrencyNameTextView3.setText(mCurrencyName);
        mAccountCountTextView.setText(String.format("%s %s", String.valueOf(min), mCurrencyName));
        mServiceChargeTextView.setText(String.format("%s %s", String.valueOf(poundage), mCurrencyName));
        mUsableCountTextView.setText(String.format("%s %s", String.valueOf(usableCount),mCurrencyName));
        // The localized tip is a format string that takes the minimum and then the currency name.
        // The result is parsed with Html.fromHtml, so markup inside the string resource is
        // rendered rather than shown as text.
        mIntroduceContentTextView.setText(Html.fromHtml(String.format(LocaleController.getString("extract_currency_tip", R.string.extract_currency_tip), String.valueOf(min), mCurrencyName)));
        // The hint is filled with the minimum only, for example "0.01" in the localized template.
        mCurrencyCountEditText.setHint(String.format(LocaleController.getString("minimum_amount_of_money", R.string.minimum_amount_of_money), String.valueOf(min)));
    }


    private void showExtractAddressLayout(boolean show) {
        mExtractAddressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void initActionBarMenu() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("extract_currency", R.string.extract_currency));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar uses for the back button. Menu item 0 added below
                // has no branch here, so tapping it does nothing in this listener.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(0, LocaleController.getString("historical_records", R.string.historical_records));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The null and isDisposed checks make dispose run only on a subscription that exists and
        // is still live.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; clicks on the other three registered views fall
        // through with no effect.
        if (v.getId() == R.id.btn_ensure) {
            showDialog(new MessageVerificationDialog(getParentActivity()));
        }
    }
}
