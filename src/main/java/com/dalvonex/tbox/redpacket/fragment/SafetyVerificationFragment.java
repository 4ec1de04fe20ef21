/*
 * Shows a small square dialog with a three-dot progress animation during a safety verification
 * step. A java.util.Timer ticks every 400 ms on its own thread, advancing mCurrentIndex through 0,
 * 1, 2 and sending message 1 to mHandler. mHandler runs on the thread that built the fragment; it
 * lights the dot at that index and greys the other two. The timer is started from onCreateView and
 * stopped in onDestroy, and callers close the dialog through the instance start returns.
 */
package com.dalvonex.tbox.redpacket.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalvonex.tbox.util.CompatUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.R;

/**
 * @name SafetyVerificationFragment
 * @description 安全校验Fragment
 */
public class SafetyVerificationFragment extends DialogFragment {
    public final static String TAG = "SafetyVerificationFragment";
    private ImageView mIvDot1;
    private ImageView mIvDot2;
    private ImageView mIvDot3;
    /**
     * Created lazily in startTimer and set back to null by stopTimer, so no running timer stays
     * referenced after destroy.
     */
    Timer timer;
    TimerTask task;

    /**
     * Index of the dot to light, cycling 0 to 2; written by the timer task and read by MyHandler.
     */
    private int mCurrentIndex = 0;

    public static SafetyVerificationFragment newInstance() {
        return new SafetyVerificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safety_verification, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void initView(View view) {
        mIvDot1 = view.findViewById(R.id.dot1);
        mIvDot2 = view.findViewById(R.id.dot2);
        mIvDot3 = view.findViewById(R.id.dot3);
        startTimer();
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // Wraps 2 back to 0, so starting from 0 the ticks give 1, 2, 0, 1 and the
                    // second dot is the first to light; until then the dots show their layout
                    // defaults.
                    if (mCurrentIndex == 2)
                        mCurrentIndex = 0;
                    else
                        mCurrentIndex++;

                    // The task runs on the Timer thread, where views must not be touched, so the
                    // update is handed to mHandler.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            };
        }
        if (timer != null && task != null) {
            // First tick after 400 ms, then repeating with 400 ms between runs.
            timer.schedule(task, 400, 400);
        }

    }

    /**
     * Cancelling stops future ticks, but a message already queued in mHandler can still be
     * handled; MyHandler's weak reference covers a fragment that is gone by then.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * Created during field initialization, so it binds to the Looper of the thread that constructs
     * the fragment.
     */
    Handler mHandler = new MyHandler(this);

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Square window of 120 by 120 dp.
            dialog.getWindow().setLayout(CompatUtils.dp2px(dialog.getContext(), 120), CompatUtils.dp2px(dialog.getContext(), 120));
        }

    }

    /**
     * A static class holding only a WeakReference, so queued messages do not keep a destroyed
     * fragment reachable; once the fragment is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SafetyVerificationFragment> mSafetyVerificationFragment;

        public MyHandler(SafetyVerificationFragment safetyVerificationFragment) {
            mSafetyVerificationFragment = new WeakReference<>(safetyVerificationFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SafetyVerificationFragment fragment = mSafetyVerificationFragment.get();
                if (fragment != null) {
                    // An index outside 0 to 2 matches no case and leaves the dots unchanged.
                    switch (fragment.mCurrentIndex) {
                        case 0:
                            fragment.mIvDot1.setBackgroundResource(R.drawable.white_dot);
                            fragment.mIvDot2.setBackgroundResource(R.drawable.gray_dot);
                            fragment.mIvDot3.setBackgroundResource(R.drawable.gray_dot);
                            break;
                        case 1:
                            fragment.mIvDot1.setBackgroundResource(R.drawable.gray_dot);
                            fragment.mIvDot2.setBackgroundResource(R.drawable.white_dot);
                            fragment.mIvDot3.setBackgroundResource(R.drawable.gray_dot);
                            break;
                        case 2:
                            fragment.mIvDot1.setBackgroundResource(R.drawable.gray_dot);
                            fragment.mIvDot2.setBackgroundResource(R.drawable.gray_dot);
                            fragment.mIvDot3.setBackgroundResource(R.drawable.white_dot);
                            break;
                    }
                }
            }
        }
    }

    public static SafetyVerificationFragment start(FragmentManager fragmentManager) {
        SafetyVerificationFragment safetyVerificationFragment = SafetyVerificationFragment.newInstance();
        safetyVerificationFragment.show(fragmentManager, TAG);
        return safetyVerificationFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped in onDestroy, not onDestroyView, so it keeps ticking for as long as
        // the fragment instance exists.
        stopTimer();
    }
}
