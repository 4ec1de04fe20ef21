/*
 * Shows the details of one red packet: the sponsor name and message, an initials avatar, the list
 * of grabs and a summary line. start() launches it with the red packet id and a group flag in the
 * intent. onCreate registers a callback with the shared API manager, builds the views and then
 * sends the info request. onDestroy unregisters the callback. The reply reaches
 * mRedPacketAPICallback, which hides the loading view, records the status through RedPacketManager
 * and fills the views, with different wording for group and single-chat packets. The coin found
 * for the packet's currency lets a button jump to the wallet.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalvonex.tbox.BaseActionBarActivity;
import com.dalvonex.tbox.redpacket.RedPacketManager;
import com.dalvonex.tbox.redpacket.adapter.GrabRedPacketDetailAdapter;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.util.CompatUtils;
import com.dalvonex.tbox.util.DateUtils;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.wallet.WalletActivity;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.wallet.CoinData;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.DividerItemDecoration;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.ActionBar.Theme;

public class GrabRedPacketDetailActivity extends BaseActionBarActivity {
    /**
     * Intent extra keys that start() writes and setData reads.
     */
    public static final String PARAM_RED_PACKET_ID = "param_red_packet_id";
    public static final String PARAM_IS_GROUP_RED_PACKET = "param_is_group_red_packet";

    View mLoading;
    RecyclerView mRecyclerView;


    ImageView mIvAvatar;
    TextView mTvUserName;
    TextView mTvPacketDesc;
    TextView mTvGotNum;
    LinearLayout mLlGrabSuccess;
    TextView mTvGrabEnd;
    TextView mTvDetail;

    GrabRedPacketDetailAdapter mGrabRedPacketDetailAdapter;


    /**
     * Wallet coin for the packet's currency. It stays null until a successful reply sets it, and
     * while it is null the save-small-money button does nothing.
     */
    CoinData mCoinData;


    String mRedPacketId;
    /**
     * 是否是群红包
     */
    boolean mIsGroupRedPacket;

    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();


    /**
     * Reused buffer for the avatar initials, cleared before each build. The capacity of 5 is only
     * a starting size.
     */
    private StringBuilder stringBuilder = new StringBuilder(5);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.redPacket);
        // The callback is registered before setData sends the request, so it is in place for the
        // reply. onDestroy removes it again.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);
        setContentView(R.layout.activity_grab_red_packet_detail);

        // initView must run before setData, because setData shows mLoading, which initView looks
        // up.
        initView();
        setData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
    }


    private void initView() {
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvPacketDesc = findViewById(R.id.tv_packet_desc);
        mTvGotNum = findViewById(R.id.tv_got_num);
        mLlGrabSuccess = findViewById(R.id.ll_grab_success);
        mTvGrabEnd = findViewById(R.id.tv_grab_end);
        mTvDetail = findViewById(R.id.tv_detail);
        // These two ids come from a different R class than the other views.
        mRecyclerView = findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_left_pading);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);



        // Opens the wallet with extras asking it to go straight to this coin's detail, then closes
        // this screen.
        findViewById(R.id.tvSaveSmallMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCoinData != null) {
                    Intent intent = new Intent(GrabRedPacketDetailActivity.this, WalletActivity.class);
                    intent.putExtra("autoRedirectToDetailActivity", true);
                    intent.putExtra("autoRedirectToDetailCoinId", mCoinData.getId());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    private void setData() {
        mRedPacketId = getIntent().getStringExtra(PARAM_RED_PACKET_ID);
         mIsGroupRedPacket = getIntent().getBooleanExtra(PARAM_IS_GROUP_RED_PACKET, false);
        // The second argument is true, and the third is true only for non-group packets. The
        // callback below ignores replies whose isForDetailRequest is false, and passes
        // isSingleChat on as the sponsor check.
        mRedPacketAPIManager.getRedPacketInfo(mRedPacketId, true, !mIsGroupRedPacket);
        mLoading.setVisibility(View.VISIBLE);
    }



    /**
     * Fills every view from the reply. Each block checks its own null fields, so a partial result
     * still fills what it can.
     */
    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {
        @Override
        public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId) {
            // On failure the loading view goes and the details stay empty.
            if (!isForDetailRequest) {
                mLoading.setVisibility(View.INVISIBLE);
                return;
            }

            mLoading.setVisibility(View.INVISIBLE);

            // Code 0 is success. Any other code only shows the server message as a toast.
            if (result.getCode() == 0) {
                // The status is recorded before the views are filled. isSingleChat is passed as
                // the checkSponsor flag.
                RedPacketManager.get().processOnGetRedPacketInfoFinish(result, isSingleChat,redPacketId);

                if (result.data != null && result.redEnvelop != null) {
                    // The adapter's second flag is true for the "random" rob type. The third is
                    // true when the grab list has as many entries as getRobberTotal.
                    mGrabRedPacketDetailAdapter = new GrabRedPacketDetailAdapter(result.data,
                            result.redEnvelop.getRobType().equals("random"), result.redEnvelop.getRobberTotal() == result.data.size());
                    mRecyclerView.setAdapter(mGrabRedPacketDetailAdapter);
                }

                // 群红包
                if (mIsGroupRedPacket) {
                    // 如果有抢到红包
                    if (result.myRobAction != null && result.redEnvelop != null) {
                        // Group packets only. The user's amount is the count followed directly by
                        // the coin name, so 0.5 and "ABC" show as "0.5ABC".
                        mLlGrabSuccess.setVisibility(View.VISIBLE);
                        mTvGrabEnd.setVisibility(View.INVISIBLE);
                        mTvGotNum.setText(result.myRobAction.getBitcoinCount() + result.redEnvelop.getBitcoinName());
                    } else {
                        mLlGrabSuccess.setVisibility(View.INVISIBLE);
                        mTvGrabEnd.setVisibility(View.VISIBLE);
                    }
                }

                if (result.redEnvelop != null && result.sponsor != null) {
                    String rpDetailDesc = getString(R.string.redpacketDetailDesc);
                    String nickName = result.sponsor.getUserName();
                    // If the sponsor has no user name, the envelope's sponsor field is shown
                    // instead.
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = result.redEnvelop.getSponsor();
                    }
                    mTvUserName.setText(String.format(rpDetailDesc, nickName, result.redEnvelop.getBitcoinName()));
                    mTvPacketDesc.setText(result.redEnvelop.getMessage());
                }

                if (result.redEnvelop != null) {
                    String coinName = result.redEnvelop.getBitcoinName();
                    mCoinData = WalletManager.get().getCoinDataByName(coinName);
                }

                if (mIsGroupRedPacket) {
                    if (result.data != null  && result.redEnvelop != null) {
                        // Group summary. When the list size equals the robber total, it shows that
                        // total and the time from init to finish formatted by
                        // DateUtils.formatHowLong. Otherwise it shows grabs so far against the
                        // total, the amount grabbed against the full amount, and the coin name,
                        // e.g. 3 of 5 shares.
                        if (result.redEnvelop.getRobberTotal() == result.data.size()) {
                            String desc = GrabRedPacketDetailActivity.this.getString(R.string.redPacketGrabEndDesc);
                            mTvDetail.setText(String.format(desc, result.redEnvelop.getRobberTotal(),
                                    DateUtils.formatHowLong(result.redEnvelop.getFinishTime() - result.redEnvelop.getInitTime(), GrabRedPacketDetailActivity.this)));
                        } else {
                            String desc = GrabRedPacketDetailActivity.this.getString(R.string.redPacketGrabingDesc);
                            mTvDetail.setText(String.format(desc, result.data.size(), result.redEnvelop.getRobberTotal(),
                                    result.bitcoinRobedNum, result.redEnvelop.getBitcoinNum(), result.redEnvelop.getBitcoinName()));
                        }
                    }
                } else {
                    if (result.redEnvelop != null) {
                        // Single-chat summary. A non-empty grab list picks the grabbed wording,
                        // and a null or empty list picks the waiting wording.
                        if (result.data != null && result.data.size() != 0) {
                            String desc = GrabRedPacketDetailActivity.this.getString(R.string.redPacketSingleGrabEndDesc);
                            mTvDetail.setText(String.format(desc, result.redEnvelop.getRobberTotal(), result.redEnvelop.getBitcoinNum(), result.redEnvelop.getBitcoinName()));
                        } else {
                            String desc = GrabRedPacketDetailActivity.this.getString(R.string.redPacketSingleGrabingDesc);
                            mTvDetail.setText(String.format(desc, result.redEnvelop.getBitcoinNum(), result.redEnvelop.getBitcoinName()));
                        }
                    }
                }

                if (result.redEnvelop != null && result.sponsor != null) {
                    String firstName = null;
                    String lastName = null;
                    String nickName = result.sponsor.getUserName();
                    if (!TextUtils.isEmpty(nickName)) {
                        // Splits on single spaces, so "Ann Lee" gives first "Ann" and last "Lee".
                        // Any third word is ignored.
                        String[] names = nickName.split(" ");
                        if (names.length >= 2) {
                            firstName = names[0];
                            lastName = names[1];
                        } else if (names.length == 1) {
                            firstName = names[0];
                        }
                    } else {
                        // With no user name, the first two chars of the sponsor string serve as
                        // the first name, e.g. "ab12" becomes "ab".
                        firstName = result.redEnvelop.getSponsor();
                        if (firstName.length() >= 2) {
                            firstName = firstName.substring(0, 2);
                        }
                    }

                    // If only a last name is present, it moves into the first-name slot so at
                    // least one initial can be drawn.
                    if (firstName == null || firstName.length() == 0) {
                        firstName = lastName;
                        lastName = null;
                    }

                    // Cleared so initials from an earlier reply do not carry over.
                    stringBuilder.setLength(0);
                    if (firstName != null && firstName.length() > 0) {
                        stringBuilder.appendCodePoint(firstName.codePointAt(0));
                    }
                    if (lastName != null && lastName.length() > 0) {
                        int idx = lastName.length() - 1;
                        Integer lastCode = null;
                        // Walks back from the end and stops only after passing a space with a code
                        // point already taken. Without a space it ends on the first code point, so
                        // "Lee" yields 'L'.
                        while (idx >= 0 && (lastCode == null || lastName.charAt(idx) != ' ')) {
                            lastCode = lastName.codePointAt(idx);
                            idx--;
                        }
                        // On API 17 and up, a zero-width non-joiner goes between the two initials
                        // so they are drawn as separate letters.
                        if (Build.VERSION.SDK_INT >= 17) {
                            stringBuilder.append("\u200C");
                        }
                        stringBuilder.appendCodePoint(lastCode);
                    } else if (firstName != null && firstName.length() > 0) {
                        // With no last name, it looks for a space followed by a non-space inside
                        // firstName and adds the code point after it. A word from split has no
                        // space, so only the first letter is used, e.g. "ab" draws "A".
                        int idx = firstName.length() - 1;
                        while (idx >= 0) {
                            if (firstName.charAt(idx) == ' ' && idx != firstName.length() - 1 && firstName.charAt(idx + 1) != ' ') {
                                if (Build.VERSION.SDK_INT >= 17) {
                                    stringBuilder.append("\u200C");
                                }
                                stringBuilder.appendCodePoint(firstName.codePointAt(idx + 1));
                                break;
                            }
                            idx--;
                        }
                    }
                    if (stringBuilder.length() > 0) {
                        // The initials are uppercased, so "ann lee" becomes "AL". They are drawn
                        // on a rounded rectangle in the theme's blue avatar color with a 35dp
                        // corner radius.
                        String name = stringBuilder.toString().toUpperCase();
                        TextDrawable drawable = TextDrawable.builder().buildRoundRect(name, Theme.getColor(Theme.key_avatar_backgroundBlue), CompatUtils.dp2px(GrabRedPacketDetailActivity.this, 35));
                        mIvAvatar.setImageDrawable(drawable);
                    }
                }

            } else {
                ToastUtils.show(GrabRedPacketDetailActivity.this, result.getMsg());
            }
        }
    };


    /**
     * Entry point that packs the id and group flag which setData reads back.
     */
    public static void start(Context context, String redPacketId, boolean isGroupRedPacket) {
        Intent intent = new Intent(context, GrabRedPacketDetailActivity.class);
        intent.putExtra(PARAM_RED_PACKET_ID, redPacketId);
        intent.putExtra(PARAM_IS_GROUP_RED_PACKET, isGroupRedPacket);
        context.startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_red_packet_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The record item opens the red packet history. The superclass still gets every item.
        if (item.getItemId() == R.id.action_record) {
            startActivity(new Intent(this, RedPacketHistoryActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
