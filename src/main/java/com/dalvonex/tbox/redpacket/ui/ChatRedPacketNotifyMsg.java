/*
 * Renders a notice that someone grabbed a red packet. setRedPacketMsg finds the notify marker in
 * the message text, Base64-decodes what follows, and parses the JSON with Gson into
 * RedPacketNotifyMsg. It then compares sender_id and graber_id with the current user's phone to
 * choose the wording or to hide the notice. A hidden notice is collapsed by setting its height to
 * 0 rather than by changing visibility. onTouchEvent reports a tap that starts and ends on the
 * red-packet label to the delegate.
 */
package com.dalvonex.tbox.redpacket.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.google.gson.GsonBuilder;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

public class ChatRedPacketNotifyMsg extends RelativeLayout {
    Context mContext;
    TextView mTvDesc;
    TextView mTvRedPacket;

    String mRedPacketId;
    public boolean mIsValid;
    /**
     * The two ids are compared with the current user's phone number, not with a numeric user id.
     */
    String mGraberName, mGraberId, mSenderId, mSenderName;

    private ChatRedPacketNotifyMsgDelegate delegate;
    private boolean tvRedPacketPressed;

    public interface ChatRedPacketNotifyMsgDelegate {
        void didPressedRedPacket(ChatRedPacketNotifyMsg cell);
    }

    public void setDelegate(ChatRedPacketNotifyMsgDelegate delegate) {
        this.delegate = delegate;
    }

    public ChatRedPacketNotifyMsg(Context context) {
        this(context, null);
    }

    public String getRedPacketId() {
        return mRedPacketId;
    }

    public ChatRedPacketNotifyMsg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRedPacketNotifyMsg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.red_packet_notify_layout,
                this, true);
        mTvDesc = view.findViewById(R.id.tvDesc);
        mTvRedPacket = view.findViewById(R.id.tvRedPacket);
    }

    public void setRedPacketMsg(MessageObject messageObject) {
        try {
            String msg = messageObject.messageText.toString();
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            String tag = UrlConstants.URL_RED_PACKET_NOTIFY_HOST;
            // indexOf finds the first marker, and the payload starts right after it.
            int begin = msg.indexOf(tag);
            if (begin == -1) {
                return;
            }

            String base64Str = msg.substring(begin + tag.length());
            String originalStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));

            // Gson returns null for empty input, which is handled below; malformed JSON throws and
            // is caught at the end.
            RedPacketNotifyMsg redPacketNotifyMsg = new GsonBuilder().create().fromJson(originalStr, RedPacketNotifyMsg.class);
            if (redPacketNotifyMsg == null) {
                return;
            }

            mSenderId = redPacketNotifyMsg.sender_id;
            mGraberId = redPacketNotifyMsg.graber_id;
            mGraberName = redPacketNotifyMsg.graber_name;
            mRedPacketId = redPacketNotifyMsg.red_packet_id;
            mSenderName = redPacketNotifyMsg.sender_name;

            // All five fields are required; an empty one returns before any view or layout change.
            if (TextUtils.isEmpty(mSenderId)) {
                return;
            }

            if (TextUtils.isEmpty(mGraberId)) {
                return;
            }

            if (TextUtils.isEmpty(mGraberName)) {
                return;
            }

            if (TextUtils.isEmpty(mRedPacketId)) {
                return;
            }

            if (TextUtils.isEmpty(mSenderName)) {
                return;
            }

            boolean isGrabSelf = false;
            boolean isSender = false;
            boolean isGraber = false;

            // The sender test runs first, so when sender and grabber are the same person the
            // sender path handles it, marked as a self-grab.
            if (TextUtils.equals(mSenderId, UserConfig.getCurrentUser().phone)) { //i am sender
                isSender = true;
                if (TextUtils.equals(mSenderId, mGraberId)) {
                    isGrabSelf = true;
                }
            } else if (TextUtils.equals(mGraberId, UserConfig.getCurrentUser().phone)) { //i am graber
                isGraber = true;
            }

            // There are four outcomes. A sender who grabbed their own packet gets a collapsed
            // notice. A sender whose packet someone else grabbed sees the grabber's name. A
            // grabber sees the sender's name. Anyone else gets a collapsed notice.
            if (isSender) {
                if (isGrabSelf) {
                    // getLayoutParams is null until the view has params from a parent; a null here
                    // throws and is caught below.
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = 0;
                    setLayoutParams(lp);
                } else {
                    String str = mContext.getString(R.string.redPacketNotifyMsg, mGraberName, "你的");
                    mTvDesc.setText(str);
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    // Height is reset to WRAP_CONTENT because a reused view may have been
                    // collapsed to 0 by an earlier message.
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(lp);
                }
            } else if (isGraber) {
                String str = mContext.getString(R.string.redPacketNotifyMsg, "你", mSenderName);
                mTvDesc.setText(str);
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = 0;
                setLayoutParams(lp);
            }
            mIsValid = true;

        } catch (Exception e) {
            // Reached on bad Base64, malformed JSON, a missing current user or missing layout
            // params.
            mIsValid = false;
        }

    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same gesture rule as the avatar in the chat cell: only a DOWN on the label is consumed,
        // so the UP branch follows only such a press.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mTvRedPacket.getVisibility() == VISIBLE) {
            Rect rect = new Rect(0, 0, mTvRedPacket.getWidth(), mTvRedPacket.getHeight());
            tvRedPacketPressed = rect.contains((int) event.getX(), (int) event.getY());
            return tvRedPacketPressed;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect(0, 0, mTvRedPacket.getWidth(), mTvRedPacket.getHeight());
            boolean releasedInside = rect.contains((int) event.getX(), (int) event.getY());
            if (tvRedPacketPressed && releasedInside) {
                if (delegate != null) {
                    delegate.didPressedRedPacket(this);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Gson fills these by exact field name, so the JSON keys must be snake_case as written here. A
     * missing key leaves its field null, which fails the empty checks.
     */
    public static class RedPacketNotifyMsg {
        public String red_packet_id;
        public String sender_name;

        public String graber_name;
        public String graber_id;

        public String sender_id;
    }
}
