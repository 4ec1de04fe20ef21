/*
 * Wraps a password entry widget under a tip line. The constructor inflates the layout into this
 * view, shows the tip and passes the finish callback to the inner PasswordView. clearPassword and
 * setFocus simply delegate to that view.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.R;

public class InputPasswordView extends LinearLayout {
    Context mContext;
    String mTip;
    PasswordView mPasswordView;

    public InputPasswordView(Context context,String tip,PasswordView.OnPasswordInputFinish onPasswordInputFinish) {
        super(context);
        mContext = context;
        mTip = tip;
        // With this as root, inflate attaches the layout and returns this view, so the lookups
        // below search its own children.
        View fragmentView = inflate(context, R.layout.input_passwrod_layout, this);

        TextView textView = fragmentView.findViewById(R.id.tvInputTip);
        textView.setText(mTip);

        mPasswordView = fragmentView.findViewById(R.id.input_password);
        mPasswordView.setOnFinishInput(onPasswordInputFinish);
    }
    public void clearPassword() {
        mPasswordView.clearText();
    }
    public void setFocus() {
        mPasswordView.setFocus();
    }
}
