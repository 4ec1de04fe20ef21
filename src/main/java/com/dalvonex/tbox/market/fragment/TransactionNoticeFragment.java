/*
 * Shows a modal dialog that asks the user to accept the terms before creating an account. start
 * shows the dialog and stores the callback; the create button proceeds only when the checkbox is
 * ticked, then calls onCreateAccount and dismisses. Part of the agreement text is a clickable span
 * that opens a web page in BrowserActivity. onStart fixes the dialog size at 330 by 304 dp on a
 * transparent, titleless window.
 */
package com.dalvonex.tbox.market.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvonex.tbox.util.CompatUtils;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.web.BrowserActivity;

import org.telegram.messenger.R;

public class TransactionNoticeFragment extends DialogFragment {

    public static final String TAG = "TransactionNoticeFragment";
    CheckBox checkBox;

    public TransactionNoticeFragment() {
    }

    public static TransactionNoticeFragment newInstance() {
        return new TransactionNoticeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_notice_layout, container, true);
        // Removes the title and makes the window background transparent, so only the layout's own
        // shape shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tvAgree = view.findViewById(R.id.tv_agree);
        SpannableString span = new SpannableString("我已阅读“使用条款”，并自愿承担所有风险");
        // The span covers characters 5 to 8 of the text, since the end index 9 is exclusive;
        // tapping it opens the browser page.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.openUrl(getActivity(), "http://www.baidu.com");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link styling is not applied and only this
                // colour is.
                ds.setColor(0xFF4B96FF);//设置文字颜色
            }
        }, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgree.setText(span);
        // Without LinkMovementMethod, taps on the clickable span would not reach it.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox = view.findViewById(R.id.ck_select);
        View tvCreate = view.findViewById(R.id.tv_create);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating requires the checkbox; otherwise a toast is shown and the dialog stays
                // open.
                if (!checkBox.isChecked()) {
                    ToastUtils.show(getActivity(), "请先同意使用条款");
                    return;
                }
                if (transactionNoticeFragmentInterface != null) {
                    transactionNoticeFragmentInterface.onCreateAccount();
                }
                // dismissAllowingStateLoss still dismisses if the activity state was already
                // saved.
                dismissAllowingStateLoss();
            }
        });

        View ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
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
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Fixed size in dp, converted to pixels for the dialog window's layout.
            dialog.getWindow().setLayout(CompatUtils.dp2px(dialog.getContext(), 330),
                    CompatUtils.dp2px(dialog.getContext(), 304));
        }
    }

    public static TransactionNoticeFragment start(FragmentManager fm,
                                                  TransactionNoticeFragmentInterface transactionNoticeFragmentInterface) {

        TransactionNoticeFragment transactionNoticeFragment = newInstance();
        transactionNoticeFragment.show(fm, TAG);
        // The callback is assigned after show, but it is read only when the create button is
        // tapped.
        transactionNoticeFragment.transactionNoticeFragmentInterface = transactionNoticeFragmentInterface;
        return transactionNoticeFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * May be null, in which case the create button only dismisses the dialog.
     */
    TransactionNoticeFragmentInterface transactionNoticeFragmentInterface;

    public interface TransactionNoticeFragmentInterface {
        void onCreateAccount();
    }
}
