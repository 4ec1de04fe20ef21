/*
 * Shows a list of hot groups fetched through GuideAPIManager, while every interaction on it (both
 * menu items, the search label and any row tap) logs the user out. createView builds the view and
 * action bar, binds an adapter to the shared mDataList, registers the callback, requests the hot
 * list and marks the first guide as shown. A successful hot-list answer fills the list, records
 * the channel and message ids and enables setRefreshMsgData, which asks for newer messages for
 * those ids. Both answers replace the list contents and pass the unread count to the
 * LaunchActivity red dot. On destroy the callback is unregistered and the latest refresh
 * subscription is disposed.
 */
package com.dalvonex.tbox.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.tbox.guide.adapter.SimulationGroupAdapter;
import com.dalvonex.tbox.guide.api.GuideAPICallback;
import com.dalvonex.tbox.guide.api.GuideAPIManager;
import com.dalvonex.tbox.guide.api.entity.GroupMsgInfo;
import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.StatusBarUtils;
import com.dalvonex.tbox.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.LaunchActivity;

public class SimulationPageActivity extends BaseFragment {

    private RecyclerView mRvHotGroup;
    private Context mContext;
    private EmptyView mEmptyView;
    private SimulationGroupAdapter mGroupAdapter;
    /**
     * The same instance is handed to the adapter, so answers clear and refill it in place and then
     * call notifyDataSetChanged.
     */
    private ArrayList<GroupMsgInfo> mDataList;
    private GuideAPIManager mGuideAPIManager;
    /**
     * Index-aligned with mTempMsgList: the i-th channel id pairs with the i-th message id from the
     * hot list.
     */
    private List<Integer> mTempChannelList;
    private List<Integer> mTempMsgList;
    /**
     * Holds the subscription from the most recent setRefreshMsgData call; disposed in
     * onFragmentDestroy.
     */
    private Disposable mDisposable;
    /**
     * Becomes true only after a non-empty hot list arrives; gates setRefreshMsgData.
     */
    private boolean isGetMsgData = false;
    private TextView searchGroup;

    private GuideAPICallback mAPICallback = new GuideAPICallback() {

        @Override
        public void onGetGroupHotListDataFinish(GroupNewMsgCountInfo result) {

            // Code 0 with data counts as success; a non-zero code shows the server message as a
            // toast, while an empty list returns silently.
            if (result.getCode() == 0 && result.getData() != null) {
                List<GroupMsgInfo> data = result.getData();
                if (data == null || data.isEmpty()) {
                    return;
                }
                // For a hot list of 3 groups both lists get 3 entries, in the same order as the
                // rows.
                mTempChannelList = new ArrayList<>(data.size());
                mTempMsgList = new ArrayList<>(data.size());
                for (GroupMsgInfo groupMsgInfo : data) {
                    mTempChannelList.add(groupMsgInfo.getChannel_id());
                    mTempMsgList.add(groupMsgInfo.getMsg_id());
                }
                mDataList.clear();
                mDataList.addAll(data);
                isGetMsgData = true;

                mGroupAdapter.notifyDataSetChanged();

                int unreadCount = result.getUnread_count();
                // Unread count goes to tab 0's red dot.
                showRedDot(unreadCount);
            } else {
                ToastUtils.show(mContext, result.getMsg());
            }
        }

        @Override
        public void onGetGroupNewMsgDataFinish(GroupNewMsgCountInfo result) {
            // Failures are ignored here without a toast, and the id lists are not rebuilt, so
            // every refresh reuses the ids from the hot list.
            if (result.getCode() == 0 && result.getData() != null) {
                List<GroupMsgInfo> data = result.getData();
                if (data == null || data.isEmpty()) {
                    return;
                }

                mDataList.clear();
                mDataList.addAll(data);
                mGroupAdapter.notifyDataSetChanged();

                int unreadCount = result.getUnread_count();
                showRedDot(unreadCount);
            }
        }

        @Override
        public void onError(int code, String msg) {
        }
    };

    @Override
    public View createView(Context context) {
        mContext = context;
        // initView must run first because setRecyclerViewData uses mRvHotGroup, and initEvent
        // needs the adapter created in initData.
        initView();
        initData();
        initEvent();
        saveArgs();
        return fragmentView;
    }

    private void saveArgs() {
        SharedPreferences.Editor edit = ApplicationLoader.applicationContext.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE).edit();
        // Written on every createView, not just the first.
        edit.putBoolean("is_first_guide_show", true);
        edit.apply();
    }

    private void initView() {
        fragmentView = View.inflate(mContext, R.layout.activity_simulation_page, null);
        mRvHotGroup = (RecyclerView) fragmentView.findViewById(R.id.rv_hot_group);
        mEmptyView = new EmptyView(mContext);
        mEmptyView.setStatus(0);
        setActionBar();
    }

    private void setActionBar() {
        actionBar.setTitle(LocaleController.getString("tabChat", R.string.tabChat));
        ActionBarMenu actionBarMenu = actionBar.createMenu();
        // Ids 1 and 0 are both routed to logout by the click handler below.
        actionBarMenu.addItem(1, R.drawable.ic_ab_search).setIsSearchField(false);
        actionBarMenu.addItem(0, R.drawable.add);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 0 || id == 1) {
                    loginOut();
                }
            }
        });

        searchGroup = new TextView(mContext);
        searchGroup.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        searchGroup.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        searchGroup.setTextSize(16.0f);
        searchGroup.setText(LocaleController.getString("searchGroup", R.string.searchGroup));
        searchGroup.setGravity(Gravity.CENTER);
        int padding = AndroidUtilities.dp(2);
        // On API 21 and above the status bar height is added to the top padding; for example a
        // 24dp bar gives 2dp plus 24dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            padding += StatusBarUtils.getStatusBarHeight(mContext);
        }
        searchGroup.setPadding(0, padding, 0, 0);
        // Inserted at index 0 so it sits before the bar's existing children, anchored left and
        // vertically centred with a 12dp left margin.
        actionBar.addView(searchGroup, 0, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12f, 0.0f, 0.0f, 0.0f));
        searchGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loginOut();
            }
        });
    }

    private void initData() {
        mDataList = new ArrayList<>();
        mGuideAPIManager = GuideAPIManager.getInstance();
        setRecyclerViewData();
        getRecommendData();
    }

    private void getRecommendData() {
        // Registered before the request so the hot-list answer reaches mAPICallback.
        mGuideAPIManager.registerCallback(mAPICallback);
        mGuideAPIManager.getGroupHotListData(System.currentTimeMillis());
    }

    private void setRecyclerViewData() {
        mGroupAdapter = new SimulationGroupAdapter(R.layout.item_simulation_group, mDataList);
        mRvHotGroup.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider_left_pading));

        mRvHotGroup.addItemDecoration(divider);
        mRvHotGroup.setAdapter(mGroupAdapter);
        // The empty view is shown while mDataList is empty, including when the hot list fails or
        // comes back empty.
        mGroupAdapter.setEmptyView(mEmptyView);
    }

    private void initEvent() {
        mGroupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                loginOut();
            }
        });
    }

    private void loginOut() {
        // Called from every click handler on this page.
        MessagesController.getInstance().performLogout(false);
    }

    private void showRedDot(int unreadCount) {
        Activity parentActivity = getParentActivity();
        // Only a LaunchActivity host has the red dot; any other host ignores the count.
        if (parentActivity instanceof LaunchActivity) {
            ((LaunchActivity) parentActivity).showRedDot(0, unreadCount);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        mGuideAPIManager.unregisterCallback(mAPICallback);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public void setRefreshMsgData() {
        // Does nothing until a non-empty hot list has arrived; the answer arrives in
        // onGetGroupNewMsgDataFinish.
        if (isGetMsgData && mTempChannelList != null && !mTempChannelList.isEmpty()
                && mTempMsgList != null && !mTempMsgList.isEmpty()) {
            mDisposable = mGuideAPIManager.getGroupNewMsgData(mTempChannelList, mTempMsgList, mAPICallback);
        }
    }

    @Override
    public boolean canShowBottomTabLayout() {
        // Keeps the bottom tab bar visible while this page is shown.
        return true;
    }
}
