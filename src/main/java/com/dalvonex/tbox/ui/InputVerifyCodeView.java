/*
 * Shows a verification code entry form for a phone number. Its edit field, resend and tip views
 * are public fields so the host can drive them.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.R;

public class InputVerifyCodeView extends LinearLayout {
    Context mContext;
    public String mPhone;
    public EditText mEditText;
    public TextView mTvResend;
    public TextView mTvTip;

    public InputVerifyCodeView(Context context, String phoneNumber) {
        super(context);

        mContext = context;
        mPhone = phoneNumber;
        View fragmentView = inflate(context, R.layout.input_verify_code_layout, this);

        TextView tvPhoneNumber = fragmentView.findViewById(R.id.tvPhone);
        // For numbers starting with 86, characters 5 to 8 are masked, so 8613812345678 shows as
        // +86138****5678, and the unmasked number is not kept. A null number throws here, and a
        // number shorter than five characters makes replace throw.
        if (phoneNumber.startsWith("86")) {
            StringBuilder tmpPhone = new StringBuilder(phoneNumber);
            tmpPhone.replace(5, 9, "****");
            mPhone = tmpPhone.toString();
        }
        tvPhoneNumber.setText("+" + mPhone);
        mEditText = fragmentView.findViewById(R.id.editCode);
        mTvResend = fragmentView.findViewById(R.id.tvResend);
        mTvTip = findViewById(R.id.tvTip);
    }
}
