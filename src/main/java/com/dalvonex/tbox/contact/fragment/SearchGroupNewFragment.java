/*
 * Shows a group-tag search screen with a hot-tag list, a history row, a tabbed pager of category
 * pages built from the tag list, and a search result list that replaces the main area while the
 * search field has text. onFragmentCreate registers the API callback and reads the selection
 * arguments. createView then builds the views and sends the hot-tag, recommended-group and
 * tag-list requests, whose answers arrive in groupTagAPICallback and fill the adapters. In
 * select-tag mode, taps on hot, history or search tags toggle membership in mSelectedTags, capped
 * at five, and the back button compares it with the starting copy; otherwise a tap opens a
 * TagGroupListFragment. Tags opened or selected from search results are kept in a
 * most-recent-first history of up to ten, stored as JSON in the GroupTag preferences.
 */
package com.dalvonex.tbox.contact.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.contact.adapter.GroupFragmentPagerAdapter;
import com.dalvonex.tbox.contact.adapter.SearchTagAdapter;
import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupClassifyInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupInfo;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendTag;
import com.dalvonex.tbox.contact.api.entity.GroupTag;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.tbox.contact.entity.GroupClassifyTempData;
import com.dalvonex.tbox.me.ApiHostSettingFragment;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.tbox.widget.FlowTagLayout;
import com.dalvonex.tbox.widget.ScrollableLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class SearchGroupNewFragment extends BaseFragment implements SearchTagAdapter.SearchTagAdapterDelegate {
    /**
     * Gate for the change-hot-tags link. It is false while a hot-tag request is pending and set
     * true when any hot-tag answer arrives, so repeated taps do not stack requests. It starts
     * false, so taps before the first answer to the createView request do nothing.
     */
    private boolean canLoadHotTab = false;
    LinearLayout mTagLayoutHistory;
    FlowTagLayout mTagLayoutHot;
    LinearLayout mTagLayoutHistoryContainer;
    ImageView mIvDelete;
    ViewPager mViewPager;
    RecyclerView mRecyclerViewSearch;
    private SearchTagAdapter mSearchResultAdapter;
    EmptyView mSearchEmptyView;
    /**
     * Paging window for the recommended-groups request; the shown code only reads these, once, in
     * createView.
     */
    int mStart = 0;
    int mLimit = 10;
    ScrollableLayout mMainArea;
    TextView mTvChange;
    HotTagAdapter mHotAdapter;
    /**
     * Most-recent-first history of tags, loaded from preferences in createView and edited by
     * saveHistoryTag and clearHistoryTag.
     */
    List<GroupTag> mHistoryTags;
    private ActionBarMenuItem doneItem;
    /**
     * Working selection in select-tag mode, matched by tag id; mSelectedTagsOld is the copy taken
     * at creation that the back button compares against.
     */
    private ArrayList<GroupTag> mSelectedTags;
    private ArrayList<GroupTag> mSelectedTagsOld;
    /**
     * Set when saveHistoryTag alters the history; onFragmentDestroy writes the history back only
     * if it is set.
     */
    boolean mChanged;
    /**
     * Read from the select_tag argument; it switches taps from opening a tag's group list to
     * toggling the tag in mSelectedTags.
     */
    boolean mIsSelectTag;
    private GroupFragmentPagerAdapter mFragmentPagerAdapter;
    private Context context;
    private SlidingTabLayout mTabLayout;
    /**
     * updateHistoryUI returns at once while this is true; it starts true and the shown code does
     * not change it.
     */
    private boolean isHideHistoryLayout = true;
    /**
     * Timer from setTabData, disposed in onFragmentDestroy so the delayed scroll call does not run
     * after the fragment is gone.
     */
    private Disposable disposable;
    /**
     * Latest text typed in the search field; search answers for any other word are ignored.
     */
    private String mSearchText;

    public SearchGroupNewFragment() {
    }

    /**
     * Lets SearchTagAdapter mark result rows; outside select-tag mode hasSelectTag returns false,
     * so no row shows as selected.
     */
    @Override
    public boolean isSelected(GroupTag tag) {
        return hasSelectTag(tag);
    }

    private GroupTagAPIManager groupTagAPIManager = GroupTagAPIManager.get();
    /**
     * Receives the API answers while registered, from onFragmentCreate to onFragmentDestroy; on a
     * failed answer each handler shows the server message as a toast.
     */
    private GroupTagAPICallback groupTagAPICallback = new GroupTagAPICallback() {
        @Override
        public void onGetHotGroupTagsFinish(GroupTagsListResult result) {
            // Set before the code check, so a failed answer also re-enables the change link.
            canLoadHotTab = true;
            if (result.getCode() == 0 && result.getData() != null) {
                // Replaces the hot tags rather than appending, so each change tap shows a fresh
                // set.
                mHotAdapter.clearAndAddAll(result.getData());
            } else {
                ToastUtils.show(getParentActivity(), result.getMsg());
            }
        }

        @Override
        public void onSearchGroupTagsFinish(GroupTagsListResult result, String word) {
            // The answer to an older search text is dropped. The status is set before the result
            // code is checked, so the empty view changes state on failures too.
            if (!word.equals(mSearchText)) {
                return;
            }
            mSearchEmptyView.setStatus(1);

            if (result.getCode() == 0) {
                mSearchResultAdapter.setNewData(result.getData());
            } else {
                ToastUtils.show(getParentActivity(), result.getMsg());
            }
        }

        @Override
        public void onGetRecommendGroupsFinish(TagGroupListResult result) {
            // Only the ids of the recommended groups are used here: they go to batchGetVipInfo,
            // and this fragment registers for updateGroupVipInfo in onFragmentCreate.
            if (result.getCode() == 0) {

                if (result.getData() != null) {

                    ArrayList<Integer> groupIds = new ArrayList<>();

                    for (GroupInfo item : result.getData()) {
                        groupIds.add(item.id);

                    }

                    MessagesController.getInstance().batchGetVipInfo(groupIds);
                }
            } else {
                ToastUtils.show(getParentActivity(), result.getMsg());
            }
        }

        @Override
        public void onGetTaglist(GroupClassifyInfoResult result) {

            // Tabs are built only from a non-empty list; otherwise the pager keeps no adapter and
            // doWithScroll does nothing.
            if (result.getCode() == 0 && result.getList() != null) {

                List<GroupRecommendTag> tags = result.getList();
                if (tags != null && !tags.isEmpty()) {
                    LogUtils.d(String.valueOf(tags.size()));
                    setTabData(tags);

                }
            } else {
                ToastUtils.show(getParentActivity(), result.getMsg());
            }
        }
    };
    /**
     * Per-category data keyed by category id, written and read through setCacheData and
     * getCacheData.
     */
    private Map<Integer, GroupClassifyTempData> mClassifyCache = new HashMap<>();

    public SearchGroupNewFragment(Bundle bundle) {
        super(bundle);
    }

    /**
     * Builds one pager page and one tab title per tag, in list order, so title i labels page i.
     * Pages are set up only when the parent activity is a FragmentActivity, since the pager
     * adapter needs its support FragmentManager.
     */
    private void setTabData(List<GroupRecommendTag> tags) {
        List<String> tabNames = new ArrayList<>(tags.size());
        for (GroupRecommendTag tag : tags) {
            tabNames.add(tag.getTag_name());
        }
        Activity activity = getParentActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Keeps every tab page attached instead of recreating pages off screen; with three
            // tabs the limit is 3.
            mViewPager.setOffscreenPageLimit(tabNames.size());
            mFragmentPagerAdapter = new GroupFragmentPagerAdapter(this, fragmentManager, tags);
            mViewPager.setAdapter(mFragmentPagerAdapter);
            mTabLayout.setViewPager(mViewPager, tabNames.toArray(new String[tabNames.size()]));
            mViewPager.setCurrentItem(0);

            // After a 500 ms delay, on the main thread, the first page is handed to the scroll
            // helper. The page views may not be attached right after the adapter is set, and
            // doWithScroll skips a position with no child.
            disposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            doWithScroll(0);
                        }
                    });

        }
    }

    @Override
    public View createView(Context context) {
        // Kept for the unsaved-changes dialog built in the back-button handler.
        this.context = context;
        actionBar.setTitle(mIsSelectTag ? LocaleController.getString("selectGroupTag", R.string.selectGroupTag) :
                LocaleController.getString("searchGroup", R.string.searchGroup));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button. In select-tag mode a dialog appears when the selection
                // differs from the starting copy by id: with a start of [A, B], a current [B, A]
                // leaves at once, while [A, C] or [A] asks first.
                if (id == -1) {
                    boolean showDialog = false;
                    if (mIsSelectTag) {
                        if (mSelectedTags.size() != mSelectedTagsOld.size()) {
                            showDialog = true;
                        } else {
                            for (GroupTag tag : mSelectedTagsOld) {
                                if (!hasSelectTag(tag)) {
                                    showDialog = true;
                                    break;
                                }
                            }
                        }

                    }

                    if (showDialog) {
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.selectTagSavePrompt))
                                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming leaves the screen; cancelling the dialog
                                        // keeps it open.
                                        finishFragment();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), null)
                                .show();
                    } else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    // Id 1 is the done item, which exists only in select-tag mode; it refuses to
                    // leave with an empty selection.
                    if (mSelectedTags.size() == 0) {
                        ToastUtils.show(getParentActivity(), R.string.select_tag_min_one_prompt);
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();

        // 搜索按钮
        ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_search)
                .setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchExpand() {
                        /**
                         * 搜索按钮的事件
                         */
                        if (doneItem != null) {
                            // The done item is hidden while searching and shown again on collapse.
                            doneItem.setVisibility(View.GONE);
                        }
                        SearchGroupNewFragment.this.actionBar.getBackButton().setVisibility(View.VISIBLE);
                        MobclickAgent.onEvent(getParentActivity(), "group_search", UtilsKt.getChannel(getParentActivity()));
                    }

                    @Override
                    public void onSearchCollapse() {
                        /**
                         * 关闭搜索
                         */
                        mRecyclerViewSearch.setVisibility(View.GONE);
                        // Collapsing hides the results and brings back the main area without
                        // clearing the adapter.
                        mMainArea.setVisibility(View.VISIBLE);
                        if (doneItem != null) {
                            doneItem.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onTextChanged(EditText editText) {
                        /**
                         * 搜索输入监听
                         */
                        String word = editText.getText().toString();
                        // Stored before the request so onSearchGroupTagsFinish can drop answers to
                        // earlier text; each change starts a new request for the first 10 results.
                        mSearchText = word;
                        if (word.length() != 0) {
                            // This exact text opens ApiHostSettingFragment instead of searching,
                            // and no search request is sent for it.
                            if (word.equals("switch_env")) {
                                presentFragment(new ApiHostSettingFragment());
                                return;
                            }
                            groupTagAPIManager.searchGroupTags(word, 0, 10);
                            mRecyclerViewSearch.setVisibility(View.VISIBLE);
                            mMainArea.setVisibility(View.GONE);
                        } else {
                            // Clearing the text empties the results and brings back the main area.
                            mSearchResultAdapter.setNewData(null);
                            mRecyclerViewSearch.setVisibility(View.GONE);
                            mMainArea.setVisibility(View.VISIBLE);
                        }
                    }
                });

        item.getSearchField().setHint(R.string.searchInterestTag);

        if (mIsSelectTag) {
            // Without this item doneItem stays null, which is why the search callbacks check it.
            doneItem = menu.addItem(1, R.drawable.ic_done);
        }

        fragmentView = View.inflate(context, R.layout.fragment_search_group_new, null);
        mTagLayoutHistory = (LinearLayout) fragmentView.findViewById(R.id.tagLayoutHistory);
        mTagLayoutHot = (FlowTagLayout) fragmentView.findViewById(R.id.tagLayoutHot);
        mTagLayoutHistoryContainer = (LinearLayout) fragmentView.findViewById(R.id.tagLayoutHistoryContainer);
        mIvDelete = (ImageView) fragmentView.findViewById(R.id.ivDelete);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
        mRecyclerViewSearch = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_search);
        mMainArea = (ScrollableLayout) fragmentView.findViewById(R.id.ll_main_area);//要滚动的view在里面
        mTvChange = (TextView) fragmentView.findViewById(R.id.tv_change_other);
        mTabLayout = (SlidingTabLayout) fragmentView.findViewById(R.id.tab_layout_group);

        mHotAdapter = new HotTagAdapter();

        mTagLayoutHot.setAdapter(mHotAdapter);

        // History must be loaded before updateHistoryUI, which reads mHistoryTags.
        mHistoryTags = loadHistoryTag(getParentActivity());


        updateHistoryUI();

        mTvChange.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

        mTvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canLoadHotTab) {
                    groupTagAPIManager.getHotGroupTags();
                    canLoadHotTab = false;
                }
            }
        });

        mSearchResultAdapter = new SearchTagAdapter(this);
        mRecyclerViewSearch.setAdapter(mSearchResultAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewSearch.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerViewSearch.addItemDecoration(divider);

        // In select-tag mode a tap toggles the tag. The hot adapter and history row are redrawn as
        // well because they show the same selection, and only adding a tag records it in the
        // history.
        mSearchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupTag tag = mSearchResultAdapter.getItem(position);

                if (mIsSelectTag) {
                    if (hasSelectTag(tag)) {
                        unSelectedTag(tag);
                        mSearchResultAdapter.notifyItemChanged(position);
                        mHotAdapter.notifyDataSetChanged();
                        updateHistoryUI();
                    } else {
                        // A tag beyond the fifth is refused with a toast; see hasSelectMaxTags.
                        if (hasSelectMaxTags()) {
                            ToastUtils.show(getParentActivity(), R.string.select_tag_max_five_prompt);
                        } else {
                            mSelectedTags.add(tag);
                            mHotAdapter.notifyDataSetChanged();
                            updateHistoryUI();
                            saveHistoryTag(tag);
                            mSearchResultAdapter.notifyItemChanged(position);

                        }
                    }
                } else {
                    // 保存到历史纪录
                    saveHistoryTag(tag);
                    // Outside select mode the tap opens the tag's group list and then collapses
                    // the search, so coming back shows the main area.
                    openTagGroupFragment(tag);
                    // 恢复状态
                    mRecyclerViewSearch.setVisibility(View.GONE);
                    mMainArea.setVisibility(View.VISIBLE);
                    getActionBar().closeSearchField();
                }
            }
        });

        // Hides the keyboard when the list is touched; returning false lets the list still scroll
        // and take clicks.
        mRecyclerViewSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                return false;
            }
        });
        mSearchEmptyView = new EmptyView(context);
        mSearchEmptyView.setNoDataTip(R.string.NoResult);
        mSearchEmptyView.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                                                    return false;
                                                }
                                            }

        );
        // The empty view shows when the result list is empty; onSearchGroupTagsFinish sets its
        // status for each answer to the current text.
        mSearchResultAdapter.setEmptyView(mSearchEmptyView);

        if (mIsSelectTag) {
            // The separator is made invisible in select-tag mode but keeps its space.
            fragmentView.findViewById(R.id.sep).setVisibility(View.INVISIBLE);
        }

        // These three requests answer through groupTagAPICallback, which onFragmentCreate
        // registered before this view was built.
        groupTagAPIManager.getRecommendGroups(mStart, mLimit);

        mMainArea.setCanScroll(true);//这样在滚动到顶部的时候才能拦截手势


        // Each selected page becomes the inner list that mMainArea's scroll helper follows.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                doWithScroll(position);
            }
        });
        groupTagAPIManager.getHotGroupTags();
        groupTagAPIManager.getTaglist(0, 10);

        return fragmentView;
    }

    /**
     * Uses the pager child at index position and acts only when the tab adapter exists and that
     * child is a RecyclerView; otherwise the helper keeps its previous container.
     */
    private void doWithScroll(int position) {
        if (mFragmentPagerAdapter != null ) {
            View view = mViewPager.getChildAt(position);
            if (view != null && view instanceof RecyclerView) {

                mMainArea.getHelper().setCurrentScrollableContainer(view);

            }
        }

    }

    @Override
    public boolean onFragmentCreate() {
        // Registered here, before createView sends any request, so the first answers are not
        // missed.
        groupTagAPIManager.registerCallback(groupTagAPICallback);

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateGroupVipInfo);


        // Without arguments mIsSelectTag stays false and both selection lists stay null; each read
        // of them sits behind a select-tag check or the done item, which exists only in that mode.
        if (getArguments() != null) {
            mIsSelectTag = getArguments().getBoolean("select_tag", false);
            ArrayList<GroupTag> tags = (ArrayList<GroupTag>) getArguments().getSerializable("tags");
            // Two separate shallow copies: the working list can change without touching the
            // snapshot or the caller's list, while the tag objects themselves are shared.
            mSelectedTags = (ArrayList<GroupTag>) tags.clone();
            mSelectedTagsOld = (ArrayList<GroupTag>) tags.clone();
        }

        return super.onFragmentCreate();
    }

    /**
     * Shared by hot and history tags. It toggles selection like the search-result click, except
     * that selecting does not write history, and outside select mode it opens the tag and logs an
     * analytics event.
     */
    private void clickTag(GroupTag tag) {
        if (mIsSelectTag) {
            if (hasSelectTag(tag)) {
                unSelectedTag(tag);
                mHotAdapter.notifyDataSetChanged();
                updateHistoryUI();
            } else {
                if (hasSelectMaxTags()) {
                    ToastUtils.show(getParentActivity(), ApplicationLoader.applicationContext.getString(R.string.select_tag_max_five_prompt));
                } else {
                    mSelectedTags.add(tag);
                    mHotAdapter.notifyDataSetChanged();
                    updateHistoryUI();
                }
            }
        } else {
            openTagGroupFragment(tag);
            MobclickAgent.onEvent(getParentActivity(), "group_hotgroup_label", UtilsKt.getChannel(getParentActivity()));
        }
    }

    private void openTagGroupFragment(GroupTag tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        presentFragment(new TagGroupListFragment(bundle));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        groupTagAPIManager.unregisterCallback(groupTagAPICallback);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateGroupVipInfo);
        // Written only when saveHistoryTag changed the list; clearHistoryTag writes its empty list
        // straight away instead.
        if (mChanged) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            edit.putString("History", gson.toJson(mHistoryTags));
            edit.apply();
        }
        // Null until setTabData has run.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 历史记录标签 TAG
    // ---------------------------------------------------------------------------------------------

    private void updateHistoryUI() {
        if (isHideHistoryLayout) {
            return;
        }
        // Rebuilds the row from scratch: old views are removed, then one tag_item is added per
        // history tag and marked when the tag is in the selection.
        mTagLayoutHistoryContainer.removeAllViews();

        if (mHistoryTags != null && mHistoryTags.size() > 0) {
            mTagLayoutHistory.setVisibility(View.VISIBLE);

            for (final GroupTag groupTag : mHistoryTags) {
                ViewGroup viewGroup = (ViewGroup) View.inflate(getParentActivity(), R.layout.tag_item, null);
                TextView textView = (TextView) viewGroup.getChildAt(0);
                textView.setText(groupTag.name);
                mTagLayoutHistoryContainer.addView(viewGroup);
                textView.setSelected(hasSelectTag(groupTag));

                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickTag(groupTag);
                        MobclickAgent.onEvent(getParentActivity(), "group_group_history_label", UtilsKt.getChannel(getParentActivity()));
                    }
                });

            }
            // Clears the history in memory and in preferences and hides the row; the listener is
            // set again on each rebuild.
            mIvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearHistoryTag(getParentActivity());
                    mTagLayoutHistory.setVisibility(View.GONE);
                }
            });

        } else {
            mTagLayoutHistory.setVisibility(View.GONE);

        }

    }

    /**
     * A missing key reads as "[]", which Gson turns into an empty list; the TypeToken makes Gson
     * build GroupTag elements rather than maps.
     */
    private List<GroupTag> loadHistoryTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
        String tagString = preferences.getString("History", "[]");
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(tagString, new TypeToken<List<GroupTag>>() {
        }.getType());
    }

    /**
     * Tags match by id, and the list is created on first use if it is null.
     */
    private void saveHistoryTag(GroupTag tag) {
        if (mHistoryTags == null) {
            mHistoryTags = new ArrayList<>();
        }

        // A tag already first changes nothing; one further down moves to the front, so with [A, B,
        // C] saving C gives [C, A, B].
        for (int i = 0; i < mHistoryTags.size(); i++) {
            GroupTag groupTag = mHistoryTags.get(i);
            if (groupTag.id == tag.id) {
                if (i != 0) {
                    mHistoryTags.remove(i);
                    // The stored entry is replaced by the passed object, so the history keeps its
                    // current fields.
                    mHistoryTags.add(0, tag);
                    mChanged = true;
                    updateHistoryUI();
                }
                return;
            }
        }
        // A new tag goes first and the oldest drops off past ten: saving D onto ten entries gives
        // eleven, then the last is removed, leaving ten.
        mHistoryTags.add(0, tag);
        if (mHistoryTags.size() > 10) {
            mHistoryTags.remove(mHistoryTags.size() - 1);
        }
        mChanged = true;
        updateHistoryUI();
    }

    /**
     * Empties the list in memory and writes "[]" at once; mChanged is left as it is.
     */
    private void clearHistoryTag(Context context) {
        mHistoryTags.clear();
        SharedPreferences preferences = context.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("History", "[]");
        edit.apply();
    }

    /**
     * Matches by id, not object identity, so a tag from search results counts as selected when a
     * tag with the same id came in the arguments.
     */
    private boolean hasSelectTag(GroupTag tag) {
        if (!mIsSelectTag) {
            return false;
        }
        for (GroupTag selectedTag : mSelectedTags) {
            if (selectedTag.id == tag.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry with the same id and stops; breaking right after the removal keeps
     * the loop from going on over the changed list.
     */
    private void unSelectedTag(GroupTag tag) {
        for (GroupTag selectedTag : mSelectedTags) {
            if (selectedTag.id == tag.id) {
                mSelectedTags.remove(selectedTag);
                break;
            }
        }
    }

    /**
     * Callers check this before each add, so a selection that starts with five or fewer tags stops
     * at five.
     */
    private boolean hasSelectMaxTags() {
        return mSelectedTags.size() == 5;
    }


    /**
     * Backs the hot-tag flow layout; selection marks are drawn only in select-tag mode, and
     * callers redraw it with notifyDataSetChanged after each selection change.
     */
    public class HotTagAdapter extends BaseAdapter {

        private List<GroupTag> mTags = new ArrayList<>();

        @Override
        public int getCount() {
            return mTags.size();
        }

        @Override
        public Object getItem(int position) {
            return mTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates a new tag_item on each call; the recycled view passed in is not reused.
            LinearLayout linearLayout = (LinearLayout) View.inflate(parent.getContext(), R.layout.tag_item, null);
            TextView textView = (TextView) linearLayout.getChildAt(0);
            GroupTag groupTag = mTags.get(position);
            textView.setText(groupTag.name);
            if(mIsSelectTag) {
                textView.setSelected(hasSelectTag(groupTag));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the tag at click time from mHotAdapter by the position bound in
                    // getView.
                    GroupTag tag = (GroupTag) mHotAdapter.getItem(position);
                    clickTag(tag);
                }
            });
            return linearLayout;
        }

        public void onlyAddAll(List<GroupTag> tags) {
            mTags.addAll(tags);
            notifyDataSetChanged();
        }

        /**
         * Empties the list first, so the adapter holds only the new tags.
         */
        public void clearAndAddAll(List<GroupTag> tags) {
            mTags.clear();
            onlyAddAll(tags);
        }
    }

    /**
     * One cache entry per category id; a later call for the same id replaces the earlier
     * one.
     */
    public void setCacheData(GroupClassifyTempData data, int classifyId) {
        mClassifyCache.put(classifyId, data);
    }

    /**
     * Reads what setCacheData stored for the id.
     */
    public GroupClassifyTempData getCacheData(int classifyId) {
        GroupClassifyTempData data = null;
        for (Integer key : mClassifyCache.keySet()) {
            // The key is unboxed and compared by value. Returns null when no entry exists for the
            // id, the same as mClassifyCache.get(classifyId).
            if (key == classifyId) {
                data = mClassifyCache.get(key);
                break;
            }
        }
        return data;
    }

}
