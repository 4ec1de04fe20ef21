/*
 * Shows a paged list of the groups under one tag, lets the user tick groups they have not joined
 * yet, and then joins every ticked group with one tap. Two adapters share one RecyclerView: the
 * main list, and a search list that is swapped in while the search field holds text. Both adapters
 * ask this fragment through the adapter delegate whether a row is picked, so every row reads the
 * same selection list. Server replies arrive later in groupTagAPICallback, which fills the
 * matching adapter and moves that list's paging offset. VIP info for each received page is
 * requested in bulk and comes back as a NotificationCenter event that redraws the affected rows.
 */
package com.dalvonex.tbox.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.tbox.contact.adapter.TagGroupListAdapter;
import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupInfo;
import com.dalvonex.tbox.contact.api.entity.GroupTag;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Lists the groups under one tag and lets the user pick several to join at once. The picked groups
 * live in mSelectedGroups and are shared by the main list and the search list, so a pick made in
 * one list shows in the other.
 */
public class TagGroupListFragment extends BaseFragment implements TagGroupListAdapter.TagGroupListAdapterDelegate, NotificationCenter.NotificationCenterDelegate {
    /**
     * The one list view; its adapter is switched between mGroupListAdapter and
     * mSearchGroupListAdapter depending on whether search text is present.
     */
    private RecyclerView mRecyclerView;

    /**
     * Enabled only while at least one group is picked; see updateConfirmBtnStatus.
     */
    private TextView mTvConfirm;
    private TagGroupListAdapter mGroupListAdapter;
    private TagGroupListAdapter mSearchGroupListAdapter;
    private boolean searching;

    private GroupTag mTag;

    /**
     * Latest search text; search replies carrying a different key are ignored, so only the current
     * query's results are shown.
     */
    private String mSearchKey;

    /**
     * Offset of the next main-list page, set to the list size after each successful reply; a value
     * of 0 tells the callback to replace the data rather than append to it.
     */
    private int mStart = 0;
    /**
     * Same role for the search list; it is reset to 0 on every change of the search text.
     */
    private int mStartSearch = 0;
    /**
     * Page size for load-more requests; the first request in createView passes 10 directly.
     */
    private int mLimit = 10;
    /**
     * Menu item 1, which toggles between "check all" and "uncheck all"; it is hidden while the
     * search field is expanded.
     */
    ActionBarMenuItem doneItem;

    /**
     * Cached result of mGroupListAdapter.isAllSelected(), refreshed in updateDoneItemText; it
     * decides whether menu item 1 clears the selection or fills it.
     */
    private boolean allChecked = false;

    /**
     * Picked groups are matched by id, not by object identity, so a GroupInfo from the search list
     * counts as the same pick as the entry for that group in the main list.
     */
    private List<GroupInfo> mSelectedGroups = new ArrayList<>();

    /**
     * True only while the search field holds non-empty text; a successful search reply that
     * arrives while it is false is dropped.
     */
    private boolean searchWas;

    GroupTagAPIManager groupTagAPIManager = GroupTagAPIManager.get();

    EmptyView mEmptyView;

    /**
     * Set to status 0 when a new search starts and to status 1 when a reply for the current key
     * arrives.
     */
    EmptyView mSearchEmptyView;

    /**
     * The args must hold a GroupTag under "tag", because createView and the callbacks read mTag.id
     * and mTag.name.
     */
    public TagGroupListFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // The callback is registered before createView sends the first request, so the first reply
        // already has a listener.
        groupTagAPIManager.registerCallback(groupTagAPICallback);
        if (arguments != null) {
            mTag = (GroupTag) arguments.getSerializable("tag");
        }
        // Listens for the VIP info that the callbacks request through batchGetVipInfo.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateGroupVipInfo);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unregistering both listeners stops replies and notifications from reaching the views
        // after the fragment is destroyed.
        groupTagAPIManager.unregisterCallback(groupTagAPICallback);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateGroupVipInfo);
    }

    @Override
    public View createView(Context context) {
        // The view always starts in main-list mode.
        searching = false;
        searchWas = false;

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        actionBar.setTitle(mTag.name);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button; id 1 is the check-all item added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // With an empty main list there is nothing to toggle, so both the selection
                    // and the label stay unchanged.
                    if (mGroupListAdapter.getData().size() == 0) {
                        return;
                    }
                    // Only rows already loaded into the main list are touched. For example, with
                    // 10 of 30 groups loaded, "check all" picks at most those 10. "Uncheck all"
                    // removes only those ids, so picks made from search results outside the loaded
                    // rows stay picked.
                    if (allChecked) {
                        for (GroupInfo groupInfo : mGroupListAdapter.getData()) {
                            unSelectedGroup(groupInfo);
                        }
                    } else {
                        for (GroupInfo groupInfo : mGroupListAdapter.getData()) {
                            // Groups already picked are skipped so the same id is never added
                            // twice, and groups the user is already in cannot be picked.
                            if (!groupInfo.isIn && !isSelected(groupInfo)) {
                                mSelectedGroups.add(groupInfo);
                            }
                        }
                    }

                    // The selection is changed first, and the confirm button and the menu label
                    // are then recomputed from it.
                    updateConfirmBtnStatus();
                    updateDoneItemText();
                    mGroupListAdapter.notifyDataSetChanged();
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {
                // Check-all acts only on the main list, so it is hidden while searching.
                doneItem.setVisibility(View.GONE);

                searching = true;
            }

            @Override
            public void onSearchCollapse() {
                doneItem.setVisibility(View.VISIBLE);

                searching = false;
                searchWas = false;

                // Clearing the search data and putting the main adapter back shows the main list
                // again with its loaded pages kept.
                mSearchGroupListAdapter.setNewData(null);

                mRecyclerView.setAdapter(mGroupListAdapter);
            }

            @Override
            public void onTextChanged(EditText editText) {
                // Each edit restarts the search from offset 0 for the new text. Replies for older
                // text are then discarded in onSearchTagGroupsFinish by comparing keys.
                String text = editText.getText().toString();
                mSearchKey = text;
                mStartSearch = 0;
                if (text.length() != 0) {
                    searchWas = true;
                    mRecyclerView.setAdapter(mSearchGroupListAdapter);
                    mSearchEmptyView.setStatus(0);
                    groupTagAPIManager.searchTagGroups(mTag.id, text, mStartSearch, mLimit);
                } else {
                    // An empty text returns to the main list without collapsing the field, and
                    // searchWas = false makes any pending successful reply be ignored.
                    searchWas = false;
                    mRecyclerView.setAdapter(mGroupListAdapter);
                    mSearchGroupListAdapter.setNewData(null);
                }
            }
        });
        item.getSearchField().setHint(R.string.searchInterestGroup);
        // Id 1 here is the id handled by onItemClick above.
        doneItem = menu.addItem(1, context.getString(R.string.checkAll));

        fragmentView = View.inflate(context, R.layout.fragment_tag_group_list, null);

        // This view id comes from a different R class than the other ids in this file.
        mRecyclerView = (RecyclerView) fragmentView.findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        mTvConfirm = (TextView) fragmentView.findViewById(R.id.tvConfirm);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        DividerItemDecoration divider = new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerView.addItemDecoration(divider);

        mGroupListAdapter = new TagGroupListAdapter(this);
        mSearchGroupListAdapter = new TagGroupListAdapter(this);

        mRecyclerView.setAdapter(mGroupListAdapter);

        // Each adapter gets its own load-more listener bound to the same RecyclerView, so paging
        // requests go to whichever list is showing.
        mSearchGroupListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreSearch();
            }
        }, mRecyclerView);

        mGroupListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);

        mSearchEmptyView = new EmptyView(context);
        mSearchEmptyView.setNoDataTip(R.string.emptyGroup);
        mSearchGroupListAdapter.setEmptyView(mSearchEmptyView);

        mEmptyView = new EmptyView(context);
        mEmptyView.setNoDataTip(R.string.emptyGroup);
        mGroupListAdapter.setEmptyView(mEmptyView);

        mSearchEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the area hides the keyboard; returning false lets the touch carry on to
                // scrolling and clicks.
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());

                return false;
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());

                return false;
            }
        });

        mSearchGroupListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Groups the user is already in (isIn) cannot be toggled; any other tap flips the
                // pick by id.
                GroupInfo groupInfo = mSearchGroupListAdapter.getItem(position);

                if (groupInfo != null) {
                    if (groupInfo.isIn)
                        return;

                    if (isSelected(groupInfo)) {
                        unSelectedGroup(groupInfo);
                    } else {
                        mSelectedGroups.add(groupInfo);
                    }

                    // Both adapters are notified at this position, and then the menu label and the
                    // confirm button are recomputed from the new selection.
                    mSearchGroupListAdapter.notifyItemChanged(position);
                    mGroupListAdapter.notifyItemChanged(position);

                    updateDoneItemText();
                    updateConfirmBtnStatus();
                }
            }
        });

        mGroupListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupInfo groupInfo = mGroupListAdapter.getItem(position);

                if (groupInfo != null) {
                    if (groupInfo.isIn)
                        return;

                    if (isSelected(groupInfo)) {
                        unSelectedGroup(groupInfo);
                    } else {
                        mSelectedGroups.add(groupInfo);
                    }

                    mSearchGroupListAdapter.notifyItemChanged(position);
                    mGroupListAdapter.notifyItemChanged(position);

                    updateDoneItemText();
                    updateConfirmBtnStatus();
                }
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One addUserToChat call and one analytics event are made for each picked group.
                // The toast and finishFragment follow right away, without waiting for the join
                // results.
                for (GroupInfo groupInfo : mSelectedGroups) {
                    MessagesController.getInstance().addUserToChat(groupInfo.id, UserConfig.getCurrentUser(), null, 0, null, TagGroupListFragment.this);
                    Log.d("group", "group-- chat_id:" + groupInfo.id);
                    MobclickAgent.onEvent(getParentActivity(), "group_add_group_numbers", UtilsKt.getChannel(getParentActivity()));
                }
                ToastUtils.show(context, R.string.batchAddGroupPrompt);
                finishFragment();
            }
        });

        // First page at offset 0 with size 10; since mStart is still 0, the reply replaces the
        // list data.
        groupTagAPIManager.getTagGroups(mTag.id, 0, 10);

        return fragmentView;
    }

    GroupTagAPICallback groupTagAPICallback = new GroupTagAPICallback() {
        @Override
        public void onGetTagGroupsFinish(TagGroupListResult response, int tag_id) {
            // The API manager is shared, so replies for any other tag are ignored.
            if (mTag.id != tag_id)
                return;

            mEmptyView.setStatus(1);
            if (response.getCode() == 0) {
                // Collects the ids of this page only and asks for their VIP info in bulk; the
                // answers arrive as updateGroupVipInfo notifications.
                ArrayList<Integer> groupIdList = new ArrayList<Integer>();
                if (response.getData() != null) {
                    for(GroupInfo groupInfo:response.getData()) {
                        groupIdList.add(groupInfo.id);
                    }
                }
                MessagesController.getInstance().batchGetVipInfo(groupIdList);

                // mStart == 0 means this is the first page, so the data is replaced; later pages
                // are appended and the load-more spinner is stopped.
                if (mStart == 0) {
                    mGroupListAdapter.setNewData(response.getData());
                } else {
                    if (response.getData() != null) {
                        mGroupListAdapter.addData(response.getData());
                    }
                    mGroupListAdapter.loadMoreComplete();
                }

                // The next offset is the number of rows now held. Example: with row_count 25 and
                // pages of 10, after the third reply size = 25 >= 25, so load-more is ended.
                int size = mGroupListAdapter.getData().size();
                mStart = size;
                if (size >= response.getRow_count()) {
                    mGroupListAdapter.loadMoreEnd(true);
                }
            }  else {
                // A failed first page only shows the message; a failed later page also marks
                // load-more as failed in the adapter.
                if (mStart != 0) {
                    mGroupListAdapter.loadMoreFail();
                }
                ToastUtils.show(getParentActivity(), response.getMsg());
            }
        }

        @Override
        public void onSearchTagGroupsFinish(TagGroupListResult response, int tag_id, String key) {
            // Both the tag and the search key must match; TextUtils.equals also treats two nulls
            // as equal.
            if (mTag.id != tag_id || !TextUtils.equals(mSearchKey, key))
                return;

            mSearchEmptyView.setStatus(1);

            if (response.getCode() == 0) {
                // The empty view status is already set above, but the data is dropped if the
                // search text was cleared or the field collapsed in the meantime.
                if (!searchWas)
                    return;

                ArrayList<Integer> groupIdList = new ArrayList<Integer>();
                if (response.getData() != null) {
                    for(GroupInfo groupInfo:response.getData()) {
                        groupIdList.add(groupInfo.id);
                    }
                }
                MessagesController.getInstance().batchGetVipInfo(groupIdList);

                if (mStartSearch == 0) {
                    mSearchGroupListAdapter.setNewData(response.getData());
                } else {
                    if (response.getData() != null) {
                        mSearchGroupListAdapter.addData(response.getData());
                    }
                    mSearchGroupListAdapter.loadMoreComplete();
                }

                int size = mSearchGroupListAdapter.getData().size();
                mStartSearch = size;
                if (size >= response.getRow_count()) {
                    mSearchGroupListAdapter.loadMoreEnd(true);
                }
            }  else {
                if (mStartSearch != 0) {
                    mSearchGroupListAdapter.loadMoreFail();
                }
                ToastUtils.show(getParentActivity(), response.getMsg());
            }
        }
    };

    /**
     * The offset is taken from the adapter's current size, so it matches the rows actually shown
     * when the request is sent.
     */
    private void loadMore() {
        mStart = mGroupListAdapter.getData().size();
        groupTagAPIManager.getTagGroups(mTag.id, mStart, mLimit);
        mGroupListAdapter.setEnableLoadMore(true);
    }

    private void loadMoreSearch() {
        mStartSearch = mSearchGroupListAdapter.getData().size();
        groupTagAPIManager.searchTagGroups(mTag.id, mSearchKey, mStartSearch, mLimit);
        mSearchGroupListAdapter.setEnableLoadMore(true);
    }

    /**
     * Called by the adapters through the delegate to decide a row's tick; it scans the picked
     * groups and compares ids.
     */
    @Override
    public boolean isSelected(GroupInfo groupInfo) {
        for (GroupInfo selected : mSelectedGroups) {
            if (selected.id == groupInfo.id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first entry with a matching id. Breaking right after remove also stops
     * iterating a list that was just changed, which would otherwise throw
     * ConcurrentModificationException.
     */
    private void unSelectedGroup(GroupInfo groupInfo) {
        for (GroupInfo selected : mSelectedGroups) {
            if (selected.id == groupInfo.id) {
                mSelectedGroups.remove(selected);
                break;
            }
        }
    }

    private void updateConfirmBtnStatus() {
        mTvConfirm.setEnabled(mSelectedGroups.size() > 0);
    }

    /**
     * The label reflects only the main adapter, even while the search list is showing.
     */
    private void updateDoneItemText() {
        allChecked = mGroupListAdapter.isAllSelected();
        doneItem.setText(allChecked ? ApplicationLoader.applicationContext.getString(R.string.uncheckAll) : ApplicationLoader.applicationContext.getString(R.string.checkAll));
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // args[0] is the id of the group whose VIP info changed. It is looked up in both adapters,
        // and -1 means that group is not in that list.
        if (id == NotificationCenter.updateGroupVipInfo) {
            int idx = mGroupListAdapter.findItem((Integer) args[0]);
            if (idx != -1) {
                mGroupListAdapter.notifyItemChanged(idx);
            }

            idx = mSearchGroupListAdapter.findItem((Integer) args[0]);
            if (idx != -1) {
                mSearchGroupListAdapter.notifyItemChanged(idx);
            }
        }
    }

}
