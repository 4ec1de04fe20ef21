/*
 * Shows a paged list of recommended groups from GroupTagAPIManager in a RecyclerView backed by
 * HotGroupListAdapter. onFragmentCreate registers the API callback and the VIP-info observer,
 * createView issues the first request, and onFragmentDestroy removes both registrations. Paging
 * uses mStart as the offset: it equals the rows already loaded, and each request asks for mLimit
 * more. The callback either replaces the data for the first page or appends later pages, and it
 * stops load-more once the server's row count is reached. VIP-info notifications redraw only the
 * matching row, and tapping a row opens the group through a resolve link.
 */
package com.dalvonex.tbox.discover.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupInfo;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.tbox.discover.adapter.HotGroupListAdapter;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class HotGroupFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    RecyclerView mRecyclerView;
    HotGroupListAdapter mHotGroupListAdapter;
    EmptyView mEmptyView;

    /**
     * Offset for the next request; after every successful response it is reset to the adapter's
     * row count, and 0 marks the first page.
     */
    private int mStart = 0;
    private int mLimit = 10;

    GroupTagAPIManager groupTagAPIManager = GroupTagAPIManager.get();
    GroupTagAPICallback groupTagAPICallback = new GroupTagAPICallback() {
        @Override
        public void onGetRecommendGroupsFinish(TagGroupListResult tagGroupListResult) {
            // The empty view is switched to status 1 on every response, before the result code is
            // checked.
            mEmptyView.setStatus(1);
            if (tagGroupListResult.getCode() == 0) {
                ArrayList<Integer> vipGroupIds = new ArrayList<>();
                if (tagGroupListResult.getData() != null) {
                    for (GroupInfo groupInfo : tagGroupListResult.getData()) {
                        vipGroupIds.add(groupInfo.id);
                    }
                }
                // Ids of the returned page are sent to MessagesController in one batch, and an
                // empty or null page sends an empty list. Rows are redrawn when updateGroupVipInfo
                // notifications arrive.
                MessagesController.getInstance().batchGetVipInfo(vipGroupIds);

                // The first page replaces whatever the adapter held; later pages append and close
                // the pending load-more.
                if (mStart == 0) {
                    mHotGroupListAdapter.setNewData(tagGroupListResult.getData());
                } else {
                    if (tagGroupListResult.getData() != null) {
                        mHotGroupListAdapter.addData(tagGroupListResult.getData());
                    }
                    mHotGroupListAdapter.loadMoreComplete();
                }
                // The offset comes from the adapter's actual size, not from mStart + mLimit. With
                // row_count 23 and pages of 10, 10 and 3, sizes go 10, 20, 23, and at 23 load-more
                // is ended. An empty page leaves the size unchanged, so load-more stays open while
                // the size is still below row_count.
                mStart = mHotGroupListAdapter.getData().size();
                if (mStart >= tagGroupListResult.getRow_count()) {
                    mHotGroupListAdapter.loadMoreEnd(true);
                }
            } else {
                // A failed first page only shows the toast; a failed later page marks load-more as
                // failed so its footer reflects the error.
                if (mStart != 0) {
                    mHotGroupListAdapter.loadMoreFail();
                }
                ToastUtils.show(getParentActivity(), tagGroupListResult.getMsg());
            }
        }
    };

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(R.string.HotGroup));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button set above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = View.inflate(context, R.layout.fragment_hot_group, null);
        // The layout comes from one R class and the view id from another,
        // com.dalvonex.tbox.messenger.R.
        mRecyclerView = (RecyclerView)fragmentView.findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);

        // 创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mHotGroupListAdapter = new HotGroupListAdapter();
        mRecyclerView.setAdapter(mHotGroupListAdapter);

        mEmptyView = new EmptyView(context);
        mEmptyView.setNoDataTip(R.string.emptyGroup);
        mHotGroupListAdapter.setEmptyView(mEmptyView);
        // Passing mRecyclerView lets the adapter call loadMore when the list is scrolled to its
        // end.
        mHotGroupListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);

        mHotGroupListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupInfo groupInfo = mHotGroupListAdapter.getItem(position);
                // The link is built from group_name, not the title, and Browser handles the tbox
                // resolve URL.
                Browser.openUrl(getParentActivity(), "tbox://resolve?domain=" + groupInfo.group_name);
            }
        });

        // Only the first page is requested here, with mStart at 0; its result reaches
        // groupTagAPICallback, which onFragmentCreate registered.
        groupTagAPIManager.getRecommendGroups(mStart, mLimit);

        return fragmentView;
    }

    private void loadMore() {
        // The offset is recomputed from the adapter before requesting, so it matches the rows
        // actually shown.
        mStart = mHotGroupListAdapter.getData().size();
        groupTagAPIManager.getRecommendGroups(mStart, mLimit);
        // Load-more is re-enabled right after the request is issued; the callback later completes
        // it, ends it or marks it failed.
        mHotGroupListAdapter.setEnableLoadMore(true);
    }

    @Override
    public boolean onFragmentCreate() {
        groupTagAPIManager.registerCallback(groupTagAPICallback);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateGroupVipInfo);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unregistering stops later responses from reaching this fragment's adapter and empty
        // view.
        groupTagAPIManager.unregisterCallback(groupTagAPICallback);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateGroupVipInfo);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateGroupVipInfo) {
            // args[0] is unboxed as the group id; ids not in the list are ignored because findItem
            // returns -1.
            int groupId = (int) args[0];
            int index = mHotGroupListAdapter.findItem(groupId);
            if (index != -1) {
                mHotGroupListAdapter.notifyItemChanged(index);
            }
        }
    }

}
