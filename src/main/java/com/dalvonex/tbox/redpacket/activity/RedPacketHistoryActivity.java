/*
 * Shows the current user's red packet records for one chosen year, either received or sent.
 * initView builds the list, the year picker and the avatar, then calls update(), which requests
 * the history for the year shown in mTvSelectYear and the type in mRecordType. The reply arrives
 * in mRedPacketAPICallback, which fills the total count and replaces the list adapter. The year
 * text view is the only store of the selected year: the picker writes it and update() reads it
 * back. The options menu switches the type and fetches again.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.BaseActionBarActivity;
import com.dalvonex.tbox.redpacket.adapter.GrabRedPacketHistoryAdapter;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.tbox.util.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.widget.DividerItemDecoration;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class RedPacketHistoryActivity extends BaseActionBarActivity {
    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECEIVE = 1;
    /**
     * Restricts mRecordType to TYPE_SEND or TYPE_RECEIVE at compile time; the annotation is not
     * kept at run time.
     */
    @IntDef({TYPE_SEND, TYPE_RECEIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RECORD_TYPE {}

    RecyclerView mRecyclerView;
    GrabRedPacketHistoryAdapter mGrabRedPacketHistoryAdapter;
    View mLoading;
    TextView mTvSelectYear;
    BackupImageView mIvAvatar;
    TextView mTvNum;
    @RECORD_TYPE
    int mRecordType = TYPE_RECEIVE;
    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_history);

        // Registration comes before initView because initView ends with update(), which already
        // sends a request whose reply needs this listener.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
    }

    private void initView() {
        mRecyclerView = findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_left_pading));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mTvSelectYear = findViewById(R.id.tv_select_year);
        // Read once when the view is built, so the picker's list does not grow if the activity
        // stays open across a new year.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mTvSelectYear.setText(String.valueOf(currentYear));
        mTvSelectYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> years = new ArrayList<>();
                // Lists years from the current year Y down to 2018 inclusive, newest first: Y,
                // Y-1, …, 2018.
                for (int i = currentYear; i >= 2018; i--) {
                    years.add(String.valueOf(i));
                }

                final String[] item = new String[years.size()];
                years.toArray(item);

                AlertDialog.Builder builder = new AlertDialog.Builder(RedPacketHistoryActivity.this);
                builder.setTitle(R.string.pleaseChoose);
                builder.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen year is written back into the text view, which update()
                        // reads; picking the year already shown still triggers a new request.
                        int year = Integer.valueOf(item[which]);
                        mTvSelectYear.setText(String.valueOf(year));
                        update();
                    }
                });
                builder.create().show();
            }
        });

        mTvNum = findViewById(R.id.tv_red_packet_num);

        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);

        mIvAvatar = findViewById(R.id.iv_avatar);
        // If the client user is not loaded, the avatar view is left as the layout defines it. A
        // user without a photo passes a null location with the AvatarDrawable as the fallback
        // image.
        TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
        if (user != null) {
            TLRPC.FileLocation photo = null;
            if (user.photo != null) {
                photo = user.photo.photo_small;
            }
            AvatarDrawable avatarDrawable = new AvatarDrawable(user);
            avatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));
            mIvAvatar.setImage(photo, "70_70", avatarDrawable);

        }

        // This title matches the default receive type; onOptionsItemSelected changes it when the
        // type switches.
        setTitle(getString(R.string.receiveRedpacket));

        update();
    }

    private void update() {
        String yearStr = mTvSelectYear.getText().toString();
        // Guards Integer.valueOf, which throws on empty text; initView sets the text before the
        // first call, so this normally passes.
        if (TextUtils.isEmpty(yearStr)) {
            return;
        }
        int year = Integer.valueOf(yearStr);
        // The record type is mapped to the request string the API expects: "sendRedEnvelops" for
        // sent, "rob" for received. The loading view shown next is hidden by the callback.
        mRedPacketAPIManager.getRedPacketHistory(year, mRecordType == TYPE_SEND ? "sendRedEnvelops" : "rob");
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_red_packet_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.receive:
                // The type and title change only when the selection differs, so tapping the
                // current type sends no request; either way the item goes on to the superclass.
                if (mRecordType != TYPE_RECEIVE) {
                    mRecordType = TYPE_RECEIVE;
                    setTitle(R.string.receiveRedpacket);
                    update();
                }
                break;
            case R.id.send:
                if (mRecordType != TYPE_SEND) {
                    mRecordType = TYPE_SEND;
                    setTitle(R.string.sendRedpacket);
                    update();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setData() {

    }

    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {
        @Override
        public void onGetRedPacketHistoryFinish(GetRedPacketHistoryResult result) {
            // The loading view is hidden on both success and failure. On failure the list and
            // count keep their earlier contents and only the server message is shown.
            mLoading.setVisibility(View.INVISIBLE);
            if (result.getCode() == 0) {
                // The count label is chosen from mRecordType as it is when the reply arrives, and
                // totalNum is formatted into the matching string resource.
                if (mRecordType == TYPE_SEND) {
                    mTvNum.setText(String.format(getString(R.string.totalSendRedpacketNum), result.totalNum));
                } else {
                    mTvNum.setText(String.format(getString(R.string.totalReceiveRedpacketNum), result.totalNum));
                }

                // A null data list leaves the previous adapter in place. Otherwise a new adapter
                // built with the current record type replaces it, so the rows render for sent or
                // received records.
                if (result.data != null) {
                    mGrabRedPacketHistoryAdapter = new GrabRedPacketHistoryAdapter(result.data, mRecordType);
                    mRecyclerView.setAdapter(mGrabRedPacketHistoryAdapter);
                }

            } else {
                ToastUtils.show(RedPacketHistoryActivity.this, result.getMsg());
            }
        }
    };
}
