/*
 * Shows one tag category's recommended groups as a paged RecyclerView list, fetching PAGE_LIMIT
 * items at a time from GroupTagAPIManager and appending on scroll-triggered load-more. One
 * callback handles every page: offset zero replaces the list, later offsets append, and the
 * adapter's footer is set to complete, end or failed. When a parent SearchGroupNewFragment is set,
 * onDestroyView saves the items, the more-data flag and the scroll spot into a
 * GroupClassifyTempData, and initData restores them instead of refetching. Tapping an item opens a
 * resolve link for the group's name and logs an analytics event.
 */
package com.dalvonex.tbox.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonex.tbox.contact.adapter.GroupClassifyAdapter;
import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendInfo;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendResult;
import com.dalvonex.tbox.contact.entity.GroupClassifyTempData;
import com.dalvonex.tbox.widget.CustomLoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;

/**
 * 标签分类
 */

public class GroupClassifyListFragment extends Fragment {

    private static final String EXTRA_KEY_CLASSIFY_ID = "GroupClassifyListFragment_EXTRA_KEY_CLASSIFY_ID";
    private int mGroupClassifyId;
    private View mRootView;
    private RecyclerView mRvGroup;
    private Context mContext;
    private SearchGroupNewFragment parentFragment;
    private GroupClassifyAdapter mAdapter;

    /**
     * Gates load-more requests; cleared once the server's row count is reached or a page comes
     * back short or null.
     */
    private boolean hasMoreData = true;
    private static final int PAGE_LIMIT = 10;
    /**
     * Offset of the next request; recomputed from the adapter's item count before each load-more
     * and after each successful reply.
     */
    private int mStart = 0;
    /**
     * First visible child's top edge and adapter position, updated on scroll state changes and
     * saved into the parent's cache.
     */
    private int lastOffset = 0;
    private int lastPosition = 0;

    private GroupTagAPICallback mAPICallback = new GroupTagAPICallback() {
        @Override
        public void onGetGroupNameListInfoFinish(GroupRecommendResult result) {
            // A later page answered with a non-zero code shows the footer's failed state.
            if (result.getCode() == 0) {

                // A zero offset marks the first page, whose list replaces whatever the adapter
                // held.
                if (mStart == 0) {
                    mAdapter.setNewData(result.getList());
                } else {
                    if (result.getList() != null) {
                        mAdapter.addData(result.getList());
                    }
                    mAdapter.loadMoreComplete();
                }
                // Example: after pages of 10, 10 and 5 with row_count 25, mStart reaches 25, so
                // the footer shows the end and no further request is made.
                mStart = mAdapter.getData().size();
                if (mStart >= result.getRow_count()) {
                    mAdapter.loadMoreEnd(true);
                    hasMoreData = false;
                } else {
                    // Below the row count, a page shorter than PAGE_LIMIT still ends paging, e.g.
                    // 7 items returned against a row_count of 40.
                    if (result.getList() != null) {
                        hasMoreData = result.getList().size() >= PAGE_LIMIT;
                    } else {
                        hasMoreData = false;
                    }
                    if (!hasMoreData) {
                        mAdapter.loadMoreEnd(true);
                    }
                }
            } else if (mStart != 0) {
                mAdapter.loadMoreFail();
            }

        }
    };

    /**
     * Null until onCreateView has run initView.
     */
    public RecyclerView getRvGroup() {
        return mRvGroup;
    }


    /**
     * Stores the category id in the arguments bundle, which onCreate reads back and which the
     * system keeps when it re-creates the fragment.
     */
    public static GroupClassifyListFragment newInstance(int classifyId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_CLASSIFY_ID, classifyId);
        GroupClassifyListFragment fragment = new GroupClassifyListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupClassifyId = getArguments().getInt(EXTRA_KEY_CLASSIFY_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        // The inflated root is kept across onDestroyView and reused; on reuse it is first detached
        // from its old parent, since Android refuses to add a view that already has one.
        if (mRootView == null) {
            mRootView = View.inflate(mContext, R.layout.fragment_group_list, null);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // initView must run before initData, which sets the adapter on mRvGroup, and initEvent
        // needs the adapter initData creates; a new adapter is built on every view creation, so
        // contents come back only from the cache or a new fetch.
        initView();
        initData();
        initEvent();
        return mRootView;
    }

    private void initView() {
        mRvGroup = (RecyclerView) mRootView.findViewById(R.id.rv_group_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvGroup.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        mAdapter = new GroupClassifyAdapter();
        mRvGroup.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each request's offset is the current item count, so a list restored from cache
                // continues where it stopped, e.g. 20 cached items request from 20.
                if (hasMoreData) {
                    mStart = mAdapter.getData().size();
                    GroupTagAPIManager.get().getGroupNameListInfo(mStart, mGroupClassifyId, PAGE_LIMIT, mAPICallback);
                    mAdapter.setEnableLoadMore(true);
                }
            }
        }, mRvGroup);
        mAdapter.disableLoadMoreIfNotFullPage();
        mAdapter.setPreLoadNumber(2);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());


        // Three cases fetch the first page from offset 0: no parent, no cached entry for this
        // category, or a cached entry with an empty list.
        if (parentFragment != null) {
            GroupClassifyTempData cacheData = parentFragment.getCacheData(mGroupClassifyId);
            if (cacheData != null) {
                List<GroupRecommendInfo> tempData = cacheData.getCacheList();
                if (tempData.isEmpty()) {
                    GroupTagAPIManager.get().getGroupNameListInfo(0, mGroupClassifyId, PAGE_LIMIT, mAPICallback);
                } else {
                    if (parentFragment != null) {
                        // Restores the scroll spot and more-data flag with the items, and sets the
                        // footer to match so load-more either continues or stays ended.
                        lastPosition = cacheData.getPosition();
                        lastOffset = cacheData.getLastOffSet();
                        hasMoreData = cacheData.isHasMoreData();
                        mAdapter.setNewData(tempData);
                        if (hasMoreData) {
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }
                        scrollToPosition(lastPosition, lastOffset);
                    }
                }
            } else {
                GroupTagAPIManager.get().getGroupNameListInfo(0, mGroupClassifyId, PAGE_LIMIT, mAPICallback);
            }
        } else {
            GroupTagAPIManager.get().getGroupNameListInfo(0, mGroupClassifyId, PAGE_LIMIT, mAPICallback);
        }
    }

    /**
     * Puts the saved item at the saved offset from the top, e.g. position 4 with offset -30 shows
     * item 4 scrolled 30 pixels past the top; negative positions are ignored.
     */
    private void scrollToPosition(int position, int offset) {
        if (mRvGroup.getLayoutManager() != null && position >= 0) {
            ((LinearLayoutManager) mRvGroup.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupRecommendInfo info = mAdapter.getItem(position);
                if (info != null) {
                    // The link is built from the group's name; the analytics event carries the
                    // install channel, with the given fallback when none is read.
                    Browser.openUrl(mContext,
                        "tbox://resolve?domain=" + info.getGroup_name());

                    MobclickAgent.onEvent(mContext, "group_add_group_numbers", WalleChannelReader.getChannel(mContext, "guanwang"));
                }

            }
        });
        mRvGroup.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Records the scroll spot on every scroll state change, including when scrolling
                // settles, so the saved values match the last resting position.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                getPositionAndOffset(layoutManager);
            }
        });
    }

    private void getPositionAndOffset(LinearLayoutManager layoutManager) {
        // With no attached child, e.g. an empty list, the last recorded values stay.
        if (layoutManager.getChildAt(0) != null) {
            lastOffset = layoutManager.getChildAt(0).getTop();
            lastPosition = layoutManager.getPosition(layoutManager.getChildAt(0));
        }
    }


    /**
     * Saves only when a parent is set, handing over the adapter's current data list, the flag and
     * the scroll spot under this category id.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (parentFragment != null) {
            GroupClassifyTempData classifyTempData = new GroupClassifyTempData();
            classifyTempData.setCacheList(mAdapter.getData());
            classifyTempData.setHasMoreData(hasMoreData);
            classifyTempData.setLastOffSet(lastOffset);
            classifyTempData.setPosition(lastPosition);
            parentFragment.setCacheData(classifyTempData, mGroupClassifyId);
        }
    }

    /**
     * Must be called before the view is created for the cache to be used; without it every view
     * creation fetches from offset 0 and nothing is saved.
     */
    public void setParentFragment(SearchGroupNewFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
