/*
 * Screen for composing and sending a red packet. On start it initialises the wallet, checks that a
 * pay password exists (opening the set-password screen if not), loads coins and picks the default
 * send coin; the user then enters an amount and, in groups, a packet count and type. Sending opens
 * a password dialog whose confirmation is verified on the server before either a direct send or a
 * send with the chosen coin, the latter polled every 2 seconds until the packet exists. The shared
 * state (mCoinData, mSendAmount, mPacketNum, mPayPassword, mPayType) carries values across these
 * callbacks, and success returns the packet id, message and coin name to the caller.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.BaseActionBarActivity;
import com.dalvonex.tbox.api.TBoxAPIManager;
import com.dalvonex.tbox.api.entity.TBoxAPIResult;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.tbox.redpacket.fragment.InputPayPasswordFragment;
import com.dalvonex.tbox.redpacket.fragment.SafetyVerificationFragment;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.wallet.CoinData;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * 发红包页面
 */

public class SendRedPacketActivity extends BaseActionBarActivity implements TextWatcher, InputPayPasswordFragment.InputPayPasswordInterface {

    /**
     * Request code for ResetPayPasswordActivity; onActivityResult reloads coins on RESULT_OK and
     * closes this screen otherwise, since sending needs a password.
     */
    public final static int REQUEST_CODE_SET_PAY_PASSWORD = 1001;

    /**
     * Intent extra keys written by start() and read back in initView.
     */
    public static final String PARAM_IS_GROUP = "param_is_group";
    public static final String PARAM_GROUP_MEMBER_NUM = "param_group_num";

    private TextView mTvCoinName1;
    private TextView mTvChangeType;
    private TextView mTvNumDesc;
    private EditText mEtCoinNum;
    private TextView mTvCoinName2;
    private TextView mTvBalance;
    private TextView mTvCoinName3;
    private EditText mEtPacketNum;
    private TextView mTvPersonNum;
    private EditText mEtPacketDesc;
    private TextView mTvCoinAmount;
    private TextView mTvCoinName4;
    private Button mBtnSend;
    private ImageView mIvType;
    private TextView mTvTypeDesc;
    /**
     * Type and count rows, hidden for a private chat where only one packet is sent.
     */
    private View mllRedPacketType;
    private View mllRedPacketNum;
    private View mLoading;

    /**
     * Coin used for sending; stays null until onGetAllCoinsFinish or the coin picker sets it, and
     * updateCoinData keeps the send button disabled while it is null.
     */
    private CoinData mCoinData;
    /**
     * Toggled between RANDOM_TYPE and NORMAL_TYPE by mTvChangeType; NORMAL_TYPE in a group
     * multiplies the entered amount by the packet count.
     */
    private RedPacketType mRedPacketType = RedPacketType.RANDOM_TYPE;
    private boolean mIsGroup;
    /**
     * Total cost computed in updateAmount, used both for the balance check and as the amount sent.
     */
    private float mSendAmount;
    /**
     * Member count as text, only shown in mTvPersonNum.
     */
    private String mGroupNum;

    /**
     * Set together with mPayType in onInputPayPasswordConfirm and read only after the server
     * accepts the password in onUpdatePayPasswordFinish.
     */
    private String mPayPassword;
    private int mPayType = InputPayPasswordFragment.PAY_TYPE_SMALL_MONEY;
    /**
     * Parsed from the count field in updateAmount; 0 while that field is empty.
     */
    private int mPacketNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.redPacket);
        setContentView(R.layout.activity_send_red_packet);
        initView();
        initListener();

        // Registered before the first request so the response to checkPayPassword reaches this
        // screen; onDestroy removes it again.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);
        // Wallet init must succeed first: on false the screen closes, on true the password check
        // starts the chain that ends in loading coins, and user info is uploaded alongside.
        UtilsKt.initWallet(this, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (!aBoolean) {
                    ToastUtils.show(SendRedPacketActivity.this, R.string.wallet_initial_error);
                    finish();
                } else {
                    checkPayPassword();
                    checkUserInfo();
                }
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping the timer keep late responses and polling from acting on a
        // destroyed screen.
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
        stopTimer();
    }

    /**
     * Polling state for a sent packet: the timer, its task and the id being checked.
     */
    TimerTask task;
    Timer timer;
    String mRedPacketId;

    /**
     * 开始定时检查
     */
    private void startTimer() {
        // Existing instances are reused; stopTimer nulls them so the next start builds fresh ones.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // With delay 0 and a 2000 ms period, checks run at 0, 2, ... 238 seconds; the
                    // 121st run, at about 240 seconds, posts the timeout instead.
                    if (mCheckCount >= 120) { // 检查120次后超时
                        // The task runs on the Timer's own thread, so the timeout goes through
                        // handler to show the toast and finish on the thread that created handler.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        // The answer arrives in onGetRedPacketInfoFinish; !mIsGroup is passed as
                        // the single-chat flag.
                        mRedPacketAPIManager.getRedPacketInfo(mRedPacketId, true, !mIsGroup);
                        mCheckCount++;
                    }
                }
            };
        }
        if (timer != null && task != null)
            timer.schedule(task, 0, 2000);
    }

    /**
     * Cancels and nulls both objects and resets the counter so a later send gets the full 120
     * checks.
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
        mCheckCount = 0;
    }

    int mCheckCount = 0;

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity;
     * what == 1 means polling timed out.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtils.show(SendRedPacketActivity.this, R.string.sendTimeout);
                finish();
            }
        }
    };

    /**
     * Hands the packet id, message and coin name back to the caller that used start(), under the
     * PARAM_RED_PACKET_* keys, with RESULT_OK.
     */
    private void processSendRedPacketResult(String redPacketId, String message, String bitCoinName) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_RED_PACKET_ID, redPacketId);
        intent.putExtra(PARAM_RED_PACKET_DESC, message);
        intent.putExtra(PARAM_RED_PACKET_COIN_NAME, bitCoinName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mTvCoinName1 = findViewById(R.id.tv_coin_name1);
        mTvChangeType = findViewById(R.id.tv_change_type);
        mIvType = findViewById(R.id.iv_type);
        mTvNumDesc = findViewById(R.id.tv_num_desc);
        mEtCoinNum = findViewById(R.id.et_coin_num);
        mTvCoinName2 = findViewById(R.id.tv_coin_name2);
        mTvBalance = findViewById(com.dalvonex.tbox.messenger.R.id.tv_balance);
        mTvCoinName3 = findViewById(R.id.tv_coin_name3);
        mEtPacketNum = findViewById(R.id.et_packet_num);
        mTvPersonNum = findViewById(R.id.tv_person_num);
        mEtPacketDesc = findViewById(R.id.et_packet_desc);
        mTvCoinAmount = findViewById(R.id.tv_coin_amount);
        mTvCoinName4 = findViewById(R.id.tv_coin_name4);
        mBtnSend = findViewById(R.id.btn_send);
        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);
        mllRedPacketType = findViewById(R.id.ll_red_packet_type);
        mllRedPacketNum = findViewById(R.id.ll_packet_num);
        mTvTypeDesc = findViewById(R.id.tv_type_desc);

        // A private chat hides the type and count rows and labels the amount as a single amount; a
        // group shows the member count instead.
        mIsGroup = getIntent().getBooleanExtra(PARAM_IS_GROUP, false);
        mGroupNum = getIntent().getStringExtra(PARAM_GROUP_MEMBER_NUM);
        if (!mIsGroup) {
            mllRedPacketType.setVisibility(View.GONE);
            mIvType.setVisibility(View.GONE);
            mTvNumDesc.setText(R.string.singleAmount);
            mllRedPacketNum.setVisibility(View.GONE);
            mTvPersonNum.setVisibility(View.INVISIBLE);
        } else {
            mTvPersonNum.setVisibility(View.VISIBLE);
            mTvPersonNum.setText(String.format(getString(R.string.groupPersonNum), mGroupNum));
        }
    }

    private void initListener() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: amount above 0, then a positive count in groups, then
                // balance, and only then the password dialog.
                String coinNum = mEtCoinNum.getText().toString();
                float sendCoinNum = 0;
                if (!TextUtils.isEmpty(coinNum))
                    sendCoinNum = Float.valueOf(coinNum);

                if (sendCoinNum <= 0) {
                    ToastUtils.show(SendRedPacketActivity.this, R.string.pleaseInputRedPacketAmount);
                } else {
                    if (mIsGroup && mPacketNum <= 0)
                        ToastUtils.show(SendRedPacketActivity.this, R.string.pleaseInputRedPacketNum);
                    else {
                        // Compares local plus server balance against the total, not the typed
                        // amount; for example balances 3 and 2 with a total of 6 give the
                        // insufficient-funds toast.
                        if (mCoinData.getBalance() + mCoinData.getBalance_on_server() < mSendAmount) {
                            ToastUtils.show(SendRedPacketActivity.this, R.string.insufficient_funds);
                        } else {
                            // 显示输入框
                            mInputPayPasswordFragment = InputPayPasswordFragment.start(getFragmentManager(), mSendAmount,
                                    mCoinData.getShortName(), mCoinData.getBalance_on_server(), mCoinData.getBalance());
                        }
                    }
                }
            }
        });
        mTvCoinName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coin picker; its choice returns through onActivityResult with
                // REQUEST_CODE_SELECT_COIN.
                SelectCoinActivity.start(SendRedPacketActivity.this, REQUEST_CODE_SELECT_COIN, mCoinData);
            }
        });
        mTvChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing type must refresh the total too, because a normal group packet's total
                // depends on the count.
                if (mRedPacketType == RedPacketType.NORMAL_TYPE) {
                    mRedPacketType = RedPacketType.RANDOM_TYPE;
                } else {
                    mRedPacketType = RedPacketType.NORMAL_TYPE;
                }
                updateRedPacketType();
            }
        });
        // Both fields recompute the total through afterTextChanged.
        mEtCoinNum.addTextChangedListener(this);
        mEtPacketNum.addTextChangedListener(this);
        // Filters apply in array order: decimal places first, then a cap of 8 characters counting
        // the dot.
        mEtCoinNum.setFilters(new InputFilter[]{decimalFilter
                , new InputFilter.LengthFilter(8)// 限制总长度为8位
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current coin.
        if (requestCode == REQUEST_CODE_SELECT_COIN) {
            if (resultCode == RESULT_OK) {
                mCoinData = data.getParcelableExtra(SelectCoinActivity.PARAM_SELECT_COIN);
                updateCoinData();
            }
        } else if (requestCode == REQUEST_CODE_SET_PAY_PASSWORD) {
            if (resultCode == RESULT_OK) {
                // Password now exists, so continue the startup chain by loading coins.
                mRedPacketAPIManager.getAllCoins();
            } else { // 未设置支付密码
                finish();
            }
        }
    }

    /**
     * Enables sending only once a coin exists and shows its name in all four labels; the balance
     * shown is local plus server, e.g. 1.5 and 2.0 show 3.5.
     */
    private void updateCoinData() {
        if (mCoinData == null) {
            mBtnSend.setEnabled(false);
            return;
        }
        mBtnSend.setEnabled(true);
        mTvCoinName1.setText(mCoinData.getShortName());
        mTvCoinName2.setText(mCoinData.getShortName());
        mTvCoinName3.setText(mCoinData.getShortName());
        mTvCoinName4.setText(mCoinData.getShortName());
        mTvBalance.setText("" + (mCoinData.getBalance() + mCoinData.getBalance_on_server()));
    }

    private void updateRedPacketType() {
        // For a normal packet the entered amount is per packet; for a random one it is the total.
        if (mRedPacketType == RedPacketType.NORMAL_TYPE) {
            mTvChangeType.setText(getString(R.string.changeToRandomRedpacket));
            mTvNumDesc.setText(R.string.singleAmount);
            mTvTypeDesc.setText(R.string.drawNormal);
        } else {
            mTvChangeType.setText(getString(R.string.changeToNormalRedpacket));
            mTvNumDesc.setText(R.string.totalAmount);
            mTvTypeDesc.setText(R.string.drawRandow);
        }
        mIvType.setImageResource(mRedPacketType.getImage());
        updateAmount();
    }

    /**
     * Example: group, normal type, amount 0.5 and count 4 give mSendAmount 2.0 shown as "2.00";
     * random type gives 0.50. A private chat always uses the amount as typed.
     */
    private void updateAmount() {
        float sendCoinNum = 0;
        String coinNum = mEtCoinNum.getText().toString();
        String packetNum = mEtPacketNum.getText().toString();
        if (!TextUtils.isEmpty(coinNum))
            sendCoinNum = Float.valueOf(coinNum);
        if (!TextUtils.isEmpty(packetNum))
            mPacketNum = Integer.valueOf(packetNum);
        else
            mPacketNum = 0;

        if (mIsGroup && mRedPacketType == RedPacketType.NORMAL_TYPE) {
            mSendAmount = sendCoinNum * mPacketNum;
        } else {
            mSendAmount = sendCoinNum;
        }
        // Shown with two decimals in the default locale.
        mTvCoinAmount.setText(String.format("%.2f", mSendAmount));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called for either edit field, so any change refreshes the total.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateAmount();
    }

    /**
     * Entry point; the caller's onActivityResult gets the extras from processSendRedPacketResult
     * when a packet was sent.
     */
    public static void start(Activity activity, boolean isGroup, String groupMemberNum, int requestCode) {
        Intent intent = new Intent(activity, SendRedPacketActivity.class);
        intent.putExtra(PARAM_IS_GROUP, isGroup);
        intent.putExtra(PARAM_GROUP_MEMBER_NUM, groupMemberNum);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 检查用户是否设置了支付密码
     */
    private void checkPayPassword() {
        // The loading view stays visible until onGetAllCoinsFinish hides it; the check result
        // comes to onCheckPayPasswordFinish.
        mLoading.setVisibility(View.VISIBLE);
        mRedPacketAPIManager.checkPayPassword();
    }

    /**
     * 显示 设置支付密码的 提示框
     */
    private void showSetPayPasswordDialog() {
        // Its result comes back as REQUEST_CODE_SET_PAY_PASSWORD in onActivityResult.
        ResetPayPasswordActivity.start(SendRedPacketActivity.this, false, REQUEST_CODE_SET_PAY_PASSWORD);
    }

    public static final String PARAM_RED_PACKET_ID = "param_red_packet_id";
    public static final String PARAM_RED_PACKET_DESC = "param_red_packet_desc";
    public static final String PARAM_RED_PACKET_COIN_NAME = "param_red_packet_coin_name";
    public final static int REQUEST_CODE_SELECT_COIN = 1000; // 选择种子
    /**
     * Maximum digits after the dot, enforced by decimalFilter.
     */
    private static final int DECIMAL_DIGITS = 2;// 小数的位数

    SafetyVerificationFragment mSafetyVerificationFragment;
    InputPayPasswordFragment mInputPayPasswordFragment;
    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();
    /**
     * Receives every manager response; each method moves the startup or sending flow one step
     * forward.
     */
    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {

        @Override
        public void onCheckPayPasswordFinish(Result result) {
            // Both branches keep startup going: coins load directly, or after the user sets a
            // password.
            if (result.getCode() == 0) { // 已设置支付密码
                // 获取所有种子
                mRedPacketAPIManager.getAllCoins();
            } else { // 未设置支付密码
                // 弹出提示框提示用户设置
                showSetPayPasswordDialog();
            }
        }

        @Override
        public void onSetPayPasswordFinish(Result result) {
            // On failure the server message is shown and the screen closes, since sending needs a
            // password.
            if (result.getCode() == 0) { // 设置成功
                ToastUtils.show(SendRedPacketActivity.this, R.string.setPayPasswordSuccess);
                mRedPacketAPIManager.getAllCoins();
            } else {
                ToastUtils.show(SendRedPacketActivity.this, result.getMsg());
                finish();
            }
        }

        @Override
        public void onGetAllCoinsFinish(GetCoinsResult result) {
            mLoading.setVisibility(View.INVISIBLE);
            // The coin is taken from WalletManager's default, not read from result.
            mCoinData = WalletManager.get().getDefaultSendRedPacketCoin();
            updateCoinData();
        }

        @Override
        public void onSendRedPacketDirectlyFinish(SendRedPacketResult result) {
            // Success with a non-empty list returns its first entry; code 0 with an empty list
            // leaves the screen open.
            if (result.getCode() == 0) { // 发送成功，返回红包结果
                if (result.getData() != null && result.getData().size() > 0) {
                    ToastUtils.show(SendRedPacketActivity.this, R.string.sendSuccess);
                    String redPacketId = result.getData().get(0).getId();
                    String message = result.getData().get(0).getMessage();
                    String bitCoinName = result.getData().get(0).getBitCoinName();
                    processSendRedPacketResult(redPacketId, message, bitCoinName);
                }
            } else {
                ToastUtils.show(SendRedPacketActivity.this, result.getMsg());
            }
        }

        @Override
        public void onSendRedPacketFinish(SendRedPacketResult result) {
            // A returned id is not yet a finished packet, so polling starts; the loading view
            // stays up until success or timeout.
            if (result.getCode() == 0) { // 返回了红包的 id
                if (result.getData() != null && result.getData().size() > 0) {
                    mRedPacketId = result.getData().get(0).getId();
                    startTimer();
                }
            } else {
                mLoading.setVisibility(View.INVISIBLE);
                ToastUtils.show(SendRedPacketActivity.this, result.getMsg());
            }
        }

        @Override
        public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId) {
            // Only status 0 with a packet body counts as created; any other answer leaves the
            // timer to check again on its next tick.
            if (result != null && result.getCode() == 0 && result.envelopeStatus == 0 && result.redEnvelop != null) {
                // 红包创建成功
                stopTimer();
                ToastUtils.show(SendRedPacketActivity.this, R.string.sendSuccess);
                String id = result.redEnvelop.getId();
                String message = result.redEnvelop.getMessage();
                String bitcoinName = result.redEnvelop.getBitcoinName();
                processSendRedPacketResult(id, message, bitcoinName);
            }
        }

        @Override
        public void onUpdatePayPasswordFinish(Result result, boolean isCheckOnly) {
            // The verification fragment is dismissed whatever the outcome.
            if (mSafetyVerificationFragment != null)
                mSafetyVerificationFragment.dismiss();
            if (result.getCode() == 0) { // 提交成功
                if (mInputPayPasswordFragment != null)
                    mInputPayPasswordFragment.dismiss();
                // A blank description is replaced by the default text.
                String desc = mEtPacketDesc.getText().toString().trim();
                if (TextUtils.isEmpty(desc))
                    desc = getString(R.string.defaultRedpacketDesc);
                // mPayType comes from the password dialog: small money sends directly, anything else sends with
                // the chosen coin and then waits for polling. A private chat always sends one
                // packet.
                if (mPayType == InputPayPasswordFragment.PAY_TYPE_SMALL_MONEY) { // 直接发送
                    mRedPacketAPIManager.sendRedPacketDirectly(mPayPassword, mRedPacketType,
                            mIsGroup ? mPacketNum : 1,
                            mCoinData.getShortName(), mSendAmount, desc);
                } else { // 选择种子发送
                    mRedPacketAPIManager.sendRedPacket(mPayPassword, mRedPacketType,
                            mIsGroup ? mPacketNum : 1,
                            mSendAmount, desc, mCoinData);
                    // The loading view stays up while polling confirms the packet.
                    mLoading.setVisibility(View.VISIBLE);
                }
            } else {
                // A rejected password clears the dialog's input so the user can retry while it
                // stays open.
                if (mInputPayPasswordFragment != null)
                    mInputPayPasswordFragment.clearPwd();
                ToastUtils.show(SendRedPacketActivity.this, result.getMsg());
            }
        }

    };

    @Override
    public void onInputPayPasswordConfirm(String payPassword, int payType) {
        // The password is only stored here; updatePayPassword with an empty second argument has
        // the server verify it, and its reply in onUpdatePayPasswordFinish triggers the send.
        mPayPassword = payPassword;
        mPayType = payType;
        mRedPacketAPIManager.updatePayPassword(payPassword, "");
        mSafetyVerificationFragment = SafetyVerificationFragment.start(getFragmentManager());
    }

    /**
     * Cancelling does nothing; the form keeps its values.
     */
    @Override
    public void onInputPayPasswordCancel() {

    }


    /**
     * 设置小数位数控制
     */
    private InputFilter decimalFilter = new InputFilter() {

        // Returning null keeps the typed text, "" rejects it. Example: dest "12.34" and a digit at
        // dstart 4 (after the dot, 4 > 2) with two decimals is rejected, while inserting at dstart
        // 0 gives "912.34". "12." splits to one part, so the first decimal is allowed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Log.d("luobo", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString() + ",dstart=" + dstart + ",dend=" + dend);
            // 首位输入小数点时补0
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                if (dstart > splitArray[0].length() && dotValue.length() == DECIMAL_DIGITS) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Uploads the current user's display name: formatted first and last name, else username, else
     * the numeric id; the callback ignores the result.
     */
    private void checkUserInfo() {
        TBoxAPIManager tBoxAPIManager = new TBoxAPIManager(this);
        TLRPC.User user = UserConfig.getCurrentUser();
        String userNick = ContactsController.formatName(user.first_name, user.last_name);
        if (TextUtils.isEmpty(userNick)) {
            userNick = user.username;
        }
        if (TextUtils.isEmpty(userNick)) {
            userNick = String.valueOf(user.id);
        }

        tBoxAPIManager.uploadUserInfo(user.phone, userNick, "", new Function1<TBoxAPIResult<String>, Unit>() {
            @Override
            public Unit invoke(TBoxAPIResult<String> result) {
                return null;
            }
        });
    }
}
