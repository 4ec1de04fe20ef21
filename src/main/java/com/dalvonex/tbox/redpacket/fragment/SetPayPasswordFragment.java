/*
 * Shows a dialog where the user enters a new pay password. The host must implement
 * SetPayPasswordInterface, which onAttach casts to. A completed entry from PasswordView goes to
 * onSetPayPasswordConfirm, and destroying the view with fewer than six characters typed calls
 * onSetPayPasswordCancel. It takes no arguments and has only the password field and a close
 * button.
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.util.CompatUtils;

import org.telegram.messenger.R;

/**
 * @name SetPayPasswordFragment
 */
public class SetPayPasswordFragment extends DialogFragment implements PasswordView.OnPasswordInputFinish {

    public final static String TAG = "SetPayPasswordFragment";
    /**
     * Host callback set in onAttach and called without a null check from inputFinish and
     * onDestroyView.
     */
    SetPayPasswordInterface mSetPayPasswordInterface;
    private PasswordView mPasswordView;

    public static SetPayPasswordFragment newInstance() {
        return new SetPayPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_pay_password, container, true);
        // The title feature is requested before DialogFragment sets the dialog content; the
        // background color of 0 is transparent.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        // Defers setFocus by 300 ms so it runs after view creation has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPasswordView.setFocus();
            }
        }, 300);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement SetPayPasswordInterface fails here with
        // ClassCastException; for an Activity host, both onAttach overloads run this cast.
        try {
            mSetPayPasswordInterface = (SetPayPasswordInterface) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement SetPayPasswordInterface");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSetPayPasswordInterface = (SetPayPasswordInterface) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement SetPayPasswordInterface");
        }
    }

    private void initView(View view) {
        mPasswordView = view.findViewById(R.id.input_password);
        mPasswordView.setOnFinishInput(this);
        //关闭
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal destroys the view, so onDestroyView decides whether a cancel is
                // reported.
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

            // Window size is fixed at 300 by 120 dp.
            dialog.getWindow().setLayout(CompatUtils.dp2px(dialog.getContext(), 300), CompatUtils.dp2px(dialog.getContext(), 120));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same six-character rule as InputPayPasswordFragment: closing after three digits
        // reports a cancel, and closing after a finished entry reports nothing.
        String pwd = mPasswordView.getPwdText();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            mSetPayPasswordInterface.onSetPayPasswordCancel();
        }
    }

    public interface SetPayPasswordInterface {
        void onSetPayPasswordConfirm(String password);

        void onSetPayPasswordCancel();
    }

    /**
     * Returns the shown instance so the host can dismiss it after handling the confirmed password.
     */
    public static SetPayPasswordFragment start(FragmentManager fragmentManager) {
        SetPayPasswordFragment setPayPasswordFragment = SetPayPasswordFragment.newInstance();
        setPayPasswordFragment.show(fragmentManager, TAG);
        return setPayPasswordFragment;
    }

    @Override
    public void inputFinish(String inputCode) {
        // The dialog does not close itself after reporting; the host decides when to dismiss it.
        mSetPayPasswordInterface.onSetPayPasswordConfirm(inputCode);
    }
}
