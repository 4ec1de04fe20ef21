/*
 * Shows a dialog telling the user that a red packet has timed out, with a close button. The
 * red-packet id given to start is stored in the arguments Bundle and read back in onCreateView
 * into mRedPacketId. Unlike the other dialogs in this package, it sets no window size, leaves
 * closing by outside touch at the framework default, and closes with dismiss.
 */
package com.dalvonex.tbox.redpacket.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import org.telegram.messenger.R;

/**
 * @name TimeoutRedPacketFragment
 * @description 超时红包弹框
 */
public class TimeoutRedPacketFragment extends DialogFragment {
    public final static String TAG = "TimeoutRedPacketFragment";
    /**
     * Bundle key under which newInstance stores the red-packet id and onCreateView reads it.
     */
    public final static String PARAM_RED_PACKET_ID = "param_red_packet_id";

    ImageView mIvClose;
    String mRedPacketId;

    public static TimeoutRedPacketFragment newInstance(String redPacketId) {
        TimeoutRedPacketFragment fragment = new TimeoutRedPacketFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_RED_PACKET_ID, redPacketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeout_red_packet, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Read before initView runs; without arguments mRedPacketId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRedPacketId = bundle.getString(PARAM_RED_PACKET_ID);
        }
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows a new instance under TAG and returns it to the caller.
     */
    public static TimeoutRedPacketFragment start(FragmentManager fragmentManager, String redPacketId) {
        TimeoutRedPacketFragment timeoutRedPacketFragment = TimeoutRedPacketFragment.newInstance(redPacketId);
        timeoutRedPacketFragment.show(fragmentManager, TAG);
        return timeoutRedPacketFragment;
    }

    private void initView(View view) {
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain dismiss commits its transaction normally, so it must run before the
                // host's state is saved; the other dialogs here use dismissAllowingStateLoss
                // instead.
                dismiss();
            }
        });
    }
}
