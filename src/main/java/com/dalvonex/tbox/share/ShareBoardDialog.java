/*
 * Shows a bottom-anchored share board and turns taps on its platform buttons into SHARE_MEDIA
 * callbacks. The package-private constructor supplies the layout and theme, and the private one
 * sizes the window and registers this dialog as the click listener for every view. onClick maps
 * six platform buttons to SHARE_MEDIA values, calls the callback, then dismisses. Taps on the
 * root, cancel, tbox or more views fall to the default branch and only dismiss.
 */
package com.dalvonex.tbox.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.telegram.messenger.R;

public class ShareBoardDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned after the private constructor has wired the listeners; it is read only from
     * onClick, after construction.
     */
    private onClickCallback callback;

    ShareBoardDialog(Context context, onClickCallback callback) {
        // Both dimensions are MATCH_PARENT, so the window fills the screen and dialog_root can
        // catch taps around the board.
        this(context, R.layout.share_dialog, R.style.shareDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.callback = callback;
    }

    private ShareBoardDialog(Context context, int layoutId, int theme, int width, int height) {
        super(context, theme);
        setContentView(layoutId);
        setCancelable(true);
        // Back presses and touches outside the window both close the board.
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);
        // Must run after setContentView, or findViewById has no views to find.
        setListener();
    }

    private void setListener() {
        findViewById(R.id.dialog_root).setOnClickListener(this);
        findViewById(R.id.dialog_board).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_sms).setOnClickListener(this);
        findViewById(R.id.share_tbox).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Animation and gravity are applied after super.show(), so the content appears from and
        // stays at the bottom of the screen.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Giving the board its own listener makes it consume taps on empty board space, so
            // they no longer reach dialog_root, whose default branch would dismiss.
            case R.id.dialog_board:
                break;

            case R.id.share_wechat:
                // The callback fires before dismiss, so the platform choice is delivered even
                // though the board closes.
                this.callback.onShare(SHARE_MEDIA.WEIXIN);
                dismiss();
                break;

            case R.id.share_wechat_circle:
                this.callback.onShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                dismiss();
                break;

            case R.id.share_qq:
                this.callback.onShare(SHARE_MEDIA.QQ);
                dismiss();
                break;

            case R.id.share_qzone:
                this.callback.onShare(SHARE_MEDIA.QZONE);
                dismiss();
                break;

            case R.id.share_sina:
                this.callback.onShare(SHARE_MEDIA.SINA);
                dismiss();
                break;

            case R.id.share_sms:
                this.callback.onShare(SHARE_MEDIA.SMS);
                dismiss();
                break;

            default:
                dismiss();
                break;
        }
    }

    /**
     * Receives the platform picked on the board.
     */
    public interface onClickCallback {
        void onShare(SHARE_MEDIA mediaType);
    }
}
