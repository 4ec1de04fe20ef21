/*
 * Shows a dialog holding the key string given to newInstance or start, from which the user can
 * copy it or close the dialog. The key travels in the fragment arguments and is read back in
 * initView when the view is built. The copy button puts it on the clipboard as plain text, shows a
 * toast and dismisses. Touches outside do not cancel the dialog, so it closes through the copy and
 * close buttons.
 */
package com.dalvonex.tbox.wallet;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.util.ToastUtils;

import org.telegram.messenger.R;

/**
 * 导出私钥对话框
 */
public class ExportScretKeyFragment extends DialogFragment {
    /**
     * Tag passed to show in start; the fragment manager can find the dialog by it.
     */
    public static final String TAG = "PaymentFragment";
    /**
     * Argument key under which newInstance stores the key string.
     */
    public static final String SCRETE_KEY = "scret_key";
    private String mKey;
    private TextView mTvKey;
    private Button mBtnCopy;
    private ImageView mIvClose;
    private ClipData mClipData;
    private ClipboardManager mClipboardManager;

    /**
     * Passing the key as arguments, not as a constructor parameter, lets it survive when the
     * system recreates the fragment.
     */
    public static ExportScretKeyFragment newInstance(String key) {
        ExportScretKeyFragment fragment = new ExportScretKeyFragment();

        Bundle args = new Bundle();
        args.putString(SCRETE_KEY, key);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_export_scret_key, container, true);
        // 去除标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set background
        // 这样的方式可以去到背景的白边
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The clipboard service is taken from the host activity, which is attached while the view
        // is being created.
        mClipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        initView(view);

        // 禁止点击外部取消
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    private void initView(View view) {
        Bundle args = getArguments();
        // Without arguments mKey stays null, and the text view shows nothing.
        if (args != null) {
            mKey = args.getString(SCRETE_KEY);
        }
        mTvKey = view.findViewById(R.id.tv_scret_key);
        mTvKey.setText(mKey);

        mBtnCopy = view.findViewById(R.id.btn_copy);
        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new plain-text clip with a fixed label and replaces the
                // primary clip with it.
                mClipData = ClipData.newPlainText("Simple test", mKey);
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.show(getActivity(), R.string.hasCopy);
                getDialog().dismiss();
            }
        });
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds and shows the dialog in one call and returns it, so the caller can dismiss it later.
     */
    public static ExportScretKeyFragment start(FragmentManager fragmentManager, String key) {
        ExportScretKeyFragment fragment = newInstance(key);
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
