/*
 * Menu screen for the pay password: one entry opens ModifyPayPasswordActivity, and the other
 * starts ResetPayPasswordActivity through its start helper with true and 0.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvonex.tbox.BaseActivity;

import org.jetbrains.annotations.Nullable;
import org.telegram.messenger.R;

public class ManagerPayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.PayPassword);
        setContentView(R.layout.activity_paypassword_manager);
        // Neither listener finishes this screen, so pressing back returns here.
        this.findViewById(R.id.tvModifyPayPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManagerPayPasswordActivity.this, ModifyPayPasswordActivity.class);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.tvForgetPayPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPayPasswordActivity.start(ManagerPayPasswordActivity.this, true, 0);
            }
        });
    }
}
