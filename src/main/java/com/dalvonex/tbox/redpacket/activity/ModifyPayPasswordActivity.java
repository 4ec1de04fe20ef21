/*
 * Runs a three-page flow for changing the payment password: the old password is checked on its own
 * first, then the new one is typed twice and sent together with the old one. The pages share state
 * through the fields: mOldPassword is kept after the check for the final request, and
 * mNewPassword1 is kept for comparison on the last page. Both server calls reply through the
 * single registered callback, which either advances the pager or closes the screen. The callback
 * is registered in onCreate and removed in onDestroy.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonex.tbox.BaseActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.ui.InputPasswordView;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.ui.ScrollEnableViewPager;
import com.dalvonex.tbox.util.ToastUtils;

import org.jetbrains.annotations.Nullable;
import org.telegram.messenger.R;

public class ModifyPayPasswordActivity extends BaseActivity {
    InputPasswordView mInputPasswordViewOld;
    InputPasswordView mInputPasswordViewNew1;
    InputPasswordView mInputPasswordViewNew2;

    ScrollEnableViewPager mViewPager;
    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();

    String mOldPassword;
    String mNewPassword1;
    String mNewPassword2;

    View mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.ModifyPayPassword);

        // Paired with unregisterCallback in onDestroy, because the callback touches this
        // activity's views and must not outlive it.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);

        setContentView(R.layout.activity_modify_paypassword);

        mViewPager = findViewById(R.id.view_pager);

        mInputPasswordViewOld = new InputPasswordView(this, getString(R.string.inputOldPayPasswordTip),
                new PasswordView.OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String password) {
                        mLoading.setVisibility(View.VISIBLE);
                        mOldPassword = password;
                        // This call carries only the old password. Its reply comes back through
                        // mRedPacketAPICallback, where a successful reply with isCheckOnly
                        // true moves on to page 1.
                        mRedPacketAPIManager.updatePayPassword(mOldPassword, "");
                    }
                });
        // Page 1 only records the first entry and moves on, and no request is sent from here.
        mInputPasswordViewNew1 = new InputPasswordView(this, getString(R.string.inputNewPayPasswordTip),
                new PasswordView.OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String password) {
                        mNewPassword1 = password;
                        mViewPager.setCurrentItem(2);

                        // Both new-password boxes are cleared, so page 1 is blank if the user
                        // comes back and page 2 starts empty even after an earlier mismatch.
                        mInputPasswordViewNew1.clearPassword();
                        mInputPasswordViewNew2.clearPassword();
                    }
                });
        mInputPasswordViewNew2 = new InputPasswordView(this, getString(R.string.inputNewPasswordTip2),
                new PasswordView.OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String password) {
                        mNewPassword2 = password;
                        // On a mismatch the user stays on page 2 with a cleared box while
                        // mNewPassword1 is kept, so only the confirmation is retyped; e.g.
                        // "123456" then "123465" shows the toast and waits for another try.
                        if (!mNewPassword1.equals(mNewPassword2)) {
                            ToastUtils.show(ModifyPayPasswordActivity.this, R.string.twoPasswordNotSame);
                            mInputPasswordViewNew2.clearPassword();
                        } else {
                            mRedPacketAPIManager.updatePayPassword(mOldPassword, mNewPassword1);
                            mLoading.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // With three pages and an offscreen limit of 3, every page stays instantiated, so each
        // InputPasswordView is added to the pager once and keeps its state while the pages change.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new MyPagerAdapter());

        // A Handler created in onCreate posts to the main thread, so the focus request runs on the
        // UI thread 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputPasswordViewOld.setFocus();
            }
        }, 300);

        // The listeners and the callback all read mLoading, so it has to be found before any of
        // them fires.
        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
    }

    /**
     * Serves the three fixed InputPasswordView instances instead of inflating pages: position 0 is
     * the old password, 1 the new one and 2 the confirmation.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The default applies to any position outside 0–2, which getCount of 3 keeps from
            // occurring.
            View view = mInputPasswordViewOld;
            if (position == 0) {
                view = mInputPasswordViewOld;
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
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {
        @Override
        public void onUpdatePayPasswordFinish(Result result, boolean isCheckOnly) {
            // Both the old-password check and the final update report here. isCheckOnly tells
            // the two apart.
            mLoading.setVisibility(View.INVISIBLE);
            // Code 0 means success for both the check and the final update.
            if (result.getCode() == 0) {
                if (isCheckOnly) {
                    mViewPager.setCurrentItem(1);
                    // Only the visible box is cleared; mOldPassword still holds the value the
                    // final updatePayPassword call needs.
                    mInputPasswordViewOld.clearPassword();
                    mInputPasswordViewNew1.clearPassword();
                } else {
                    ToastUtils.show(ModifyPayPasswordActivity.this, R.string.modifyPayPasswordSuccess);
                    finish();
                }
            } else {
                if (isCheckOnly) {
                    // During the check, code 5 closes the screen, and any other failure clears the
                    // old-password box for another try. A failed final update clears nothing and
                    // leaves the user on page 2. Every failure path, code 5 included, still shows
                    // the server message below.
                    if (result.getCode() == 5) {
                        finish();
                    } else {
                        mInputPasswordViewOld.clearPassword();
                    }
                }

                ToastUtils.show(ModifyPayPasswordActivity.this, result.getMsg());
            }
        }
    };
}
