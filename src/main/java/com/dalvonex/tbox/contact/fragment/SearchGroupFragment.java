/*
 * Shows a screen for finding group tags, which works in two modes chosen by the "select_tag"
 * argument: browsing, where tapping a tag opens its group list, or selecting, where the user
 * toggles up to five tags and hands them back through a TagListener. Typing in the action bar
 * search field sends a tag search and swaps the main area for a result list. The main area holds
 * recent tags saved in shared preferences, hot tags that can be reloaded, and in browse mode a
 * two-page pager of fixed grade entries and a paged recommended-group list. Network replies come
 * back through one callback object, which is registered in onFragmentCreate and removed in
 * onFragmentDestroy. Selection state lives in mSelectedTags and is read by the history chips, the
 * hot-tag adapter and the search adapter, so each change must be followed by a redraw of all
 * three.
 */
package com.dalvonex.tbox.contact.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.contact.adapter.GradeGroupAdapter;
import com.dalvonex.tbox.contact.adapter.RecommendGroupAdapter;
import com.dalvonex.tbox.contact.adapter.SearchTagAdapter;
import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupInfo;
import com.dalvonex.tbox.contact.api.entity.GroupTag;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.tbox.contact.entity.GradeItem;
import com.dalvonex.tbox.me.ApiHostSettingFragment;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.widget.FlowTagLayout;
import com.dalvonex.tbox.widget.ScrollableLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Besides being a screen, it answers the search adapter's "is this tag selected" question and
 * receives VIP-info notifications used to redraw recommended rows.
 */
public class SearchGroupFragment extends BaseFragment implements SearchTagAdapter.SearchTagAdapterDelegate, NotificationCenter.NotificationCenterDelegate {

    LinearLayout mTagLayoutHistoryContainer;
    LinearLayout mTagLayoutHistory;
    ImageView mIvDelete;
    FlowTagLayout mTagLayoutHot;
    View mViewExtra;
    View mSepFirst;
    View mSepSecond;
    TextView mTvChange;

    HotTagAdapter mHotAdapter;
    /**
     * Set true when the search field expands and false when it collapses or the view is rebuilt.
     */
    private boolean searching;
    /**
     * Latest text typed in the search field; onSearchGroupTagsFinish compares the keyword of each
     * reply against it.
     */
    private String mSearchText;
    /**
     * Read from the "select_tag" argument in onFragmentCreate, so it is fixed before createView
     * builds the title, the done button and the extra pager.
     */
    boolean mIsSelectTag;

    /**
     * Current selection in select mode; a working copy of the "tags" argument that is changed in
     * place by taps and passed to the listener on done.
     */
    private ArrayList<GroupTag> mSelectedTags;
    private ArrayList<GroupTag> mSelectedTagsOld; // 保留着，判断有没有做过修改

    /**
     * Recent tags, newest first, capped at ten by saveHistoryTag.
     */
    List<GroupTag> mHistoryTags;
    /**
     * True once the history list has been reordered or grown, which makes onFragmentDestroy write
     * it back to preferences.
     */
    boolean mChanged;

    TagListener mTagListener;

    /**
     * Only created in select mode, so every use checks it for null.
     */
    ActionBarMenuItem doneItem;

    private SearchTagAdapter mSearchResultAdapter;

    RecyclerView mRecyclerViewSearch;

    EmptyView mSearchEmptyView;

    ScrollableLayout mMainArea;

    TextView mViewFirst;
    TextView mViewSecond;
    ViewPager mViewPager;
    RecommendGroupAdapter mRecommendGroupAdapter;
    GradeGroupAdapter mGradeGroupAdapter;

    /**
     * Tracks whether bottomArea is slid away, so hideFloatingButton only animates on a real
     * change.
     */
    private boolean floatingHidden = false;
    View bottomArea;
    /**
     * False until a hot-tag reply arrives, so taps on the change button while a request is pending
     * are ignored instead of sending another.
     */
    private boolean canLoadHotTab = false;
    /**
     * Offset of the next recommended-group page; zero marks the first page, which replaces the
     * list rather than appending.
     */
    int mStart = 0;
    /**
     * Page size for recommended groups.
     */
    int mLimit = 10;

    private final AccelerateDecelerateInterpolator floatingInterpolator = new AccelerateDecelerateInterpolator();

    public SearchGroupFragment() {
    }

    public SearchGroupFragment(Bundle args) {
        super(args);
    }

    /**
     * Delegates to hasSelectTag, so outside select mode every search row is drawn as unselected.
     */
    @Override
    public boolean isSelected(GroupTag tag) {
        return hasSelectTag(tag);
    }

    public void setTagListener(TagListener tagListener) {
        this.mTagListener = tagListener;
    }

    @Override
    public View createView(Context context) {
        searching = false;
        // The title depends on the mode because mIsSelectTag is already known from the arguments
        // at this point.
        actionBar.setTitle(mIsSelectTag ? LocaleController.getString("selectGroupTag", R.string.selectGroupTag) : LocaleController.getString("searchGroup", R.string.searchGroup));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button; in select mode leaving may drop edits, so the current
                // selection is compared with the copy taken at creation first.
                if (id == -1) {
                    if (!mIsSelectTag) {
                        finishFragment();
                        return;
                    }

                    boolean isChanged = false;
                    // Sets differ if their sizes differ or if any old tag is no longer selected,
                    // matched by id. Example: old {1, 2} and new {1, 3} have equal sizes, but tag
                    // 2 fails hasSelectTag, so the prompt is shown.
                    if (mSelectedTags.size() != mSelectedTagsOld.size()) {
                        isChanged = true;
                    } else {
                        for (GroupTag oldTag : mSelectedTagsOld) {
                            if (!hasSelectTag(oldTag)) {
                                isChanged = true;
                                break;
                            }
                        }
                    }

                    if (isChanged) {
                        // Confirming the prompt only closes the screen; the listener is not
                        // called, so the changed selection is not delivered.
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.selectTagSavePrompt))
                                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishFragment();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel), null)
                                .show();
                    } else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    // An empty selection is refused with a toast and the screen stays open.
                    if (mSelectedTags.size() == 0) {
                        ToastUtils.show(getParentActivity(), R.string.select_tag_min_one_prompt);
                        return;
                    }

                    if (mTagListener != null) {
                        mTagListener.onTagSelected(mSelectedTags);
                    }
                    finishFragment();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {
                // The done item is hidden while searching and restored in onSearchCollapse.
                if (doneItem != null) {
                    doneItem.setVisibility(View.GONE);
                }
                actionBar.getBackButton().setVisibility(View.VISIBLE);
                searching = true;
                // Records an analytics event tagged with the app channel each time search opens.
                MobclickAgent.onEvent(getParentActivity(), "group_search", UtilsKt.getChannel(getParentActivity()));
            }

            @Override
            public void onSearchCollapse() {
                // Closing search always returns to the main area, whatever the last result was.
                mRecyclerViewSearch.setVisibility(View.GONE);
                mMainArea.setVisibility(View.VISIBLE);

                if (doneItem != null) {
                    doneItem.setVisibility(View.VISIBLE);
                }
                searching = false;
            }

            @Override
            public void onTextChanged(final EditText editText) {
                String text = editText.getText().toString();
                mSearchText = text;
                if (text.length() != 0) {
                    // Typing exactly this text opens the API host setting screen instead of
                    // searching.
                    if (text.equals("switch_env")) {
                        presentFragment(new ApiHostSettingFragment());
                        return;
                    }

                    // A request goes out on every text change, always for the first ten results;
                    // late replies for earlier text are filtered in the callback.
                    groupTagAPIManager.searchGroupTags(text, 0, 10);
                    mRecyclerViewSearch.setVisibility(View.VISIBLE);
                    mMainArea.setVisibility(View.GONE);
                } else {
                    // Clearing the text empties the results and shows the main area again without
                    // a request.
                    mSearchResultAdapter.setNewData(null);
                    mRecyclerViewSearch.setVisibility(View.GONE);
                    mMainArea.setVisibility(View.VISIBLE);
                }
            }

        });
        item.getSearchField().setHint(R.string.searchInterestTag);

        if (mIsSelectTag) {
            doneItem = menu.addItem(1, R.drawable.ic_done);
        }

        // View lookups below depend on the ids in this layout; mTagLayoutHistory is the whole
        // history section and mTagLayoutHistoryContainer holds its chips.
        fragmentView = View.inflate(context, R.layout.fragment_search_group, null);
        mTagLayoutHistory = ((LinearLayout) fragmentView.findViewById(R.id.tagLayoutHistory));
        mTagLayoutHot = ((FlowTagLayout) fragmentView.findViewById(R.id.tagLayoutHot));
        mTagLayoutHistoryContainer = ((LinearLayout) fragmentView.findViewById(R.id.tagLayoutHistoryContainer));
        mIvDelete = ((ImageView) fragmentView.findViewById(R.id.ivDelete));
        mViewExtra = fragmentView.findViewById(R.id.llExtra);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
        mViewFirst = (TextView) fragmentView.findViewById(R.id.tvFirst);
        mViewSecond = (TextView) fragmentView.findViewById(R.id.tvSecond);
        mSepFirst = fragmentView.findViewById(R.id.sepFirst);
        mSepSecond = fragmentView.findViewById(R.id.sepSecond);
        mRecyclerViewSearch = ((RecyclerView) fragmentView.findViewById(R.id.recycler_view_search));
        mMainArea = ((ScrollableLayout) fragmentView.findViewById(R.id.ll_main_area));
        mTvChange = (TextView) fragmentView.findViewById(R.id.tvChange);
        bottomArea = fragmentView.findViewById(R.id.bottomArea);

        mHotAdapter = new HotTagAdapter();
        mTagLayoutHot.setAdapter(mHotAdapter);

        // History must be loaded before updateHistoryUI, which hides the section when the list is
        // empty.
        mHistoryTags = loadHistoryTag(getParentActivity());
        updateHistoryUI();

        // The change button reloads hot tags; canLoadHotTab is cleared so repeated taps send only
        // one request until the reply sets it again.
        mTvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadHotTab) {
                    groupTagAPIManager.getHotGroupTags();
                    canLoadHotTab = false;
                }
            }
        });

        // The adapter gets this fragment as its delegate so each row can ask isSelected.
        mSearchResultAdapter = new SearchTagAdapter(this);
        mRecyclerViewSearch.setAdapter(mSearchResultAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewSearch.setLayoutManager(manager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerViewSearch.addItemDecoration(dividerItemDecoration);
        mSearchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In select mode a tap toggles the tag: a selected one is removed, an unselected
                // one is added unless five are already chosen.
                GroupTag item = mSearchResultAdapter.getItem(position);
                if (mIsSelectTag) {
                    if (hasSelectTag(item)) {
                        unSelectedTag(item);
                        // After removal all three views showing selection are redrawn; removal
                        // does not touch history.
                        mSearchResultAdapter.notifyItemChanged(position);
                        mHotAdapter.notifyDataSetChanged();
                        updateHistoryUI();
                        return;
                    }

                    if (hasSelectMaxTags()) {
                        ToastUtils.show(getParentActivity(), R.string.select_tag_max_five_prompt);
                        return;
                    }

                    // Adding a tag from search also records it in history, which may reorder or
                    // grow the chip list.
                    mSelectedTags.add(item);
                    mHotAdapter.notifyDataSetChanged();
                    updateHistoryUI();
                    saveHistoryTag(item);
                    mSearchResultAdapter.notifyItemChanged(position);
                } else {
                    // In browse mode the tag is recorded in history, its group list opens, and the
                    // search field is closed so returning shows the main area.
                    saveHistoryTag(item);
                    openTagGroupFragment(item);
                    mRecyclerViewSearch.setVisibility(View.GONE);
                    mMainArea.setVisibility(View.VISIBLE);
                    getActionBar().closeSearchField();
                }
            }
        });
        mRecyclerViewSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results or the empty view hides the keyboard; returning false lets
                // the touch continue to scrolling and clicks.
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
        });
        // The empty view is shown by the adapter whenever the result list has no rows.
        mSearchResultAdapter.setEmptyView(mSearchEmptyView);

        // In select mode the grade and recommend pager is hidden and never built, so
        // mRecommendGroupAdapter stays null.
        if (mIsSelectTag) {
            mViewExtra.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.sep).setVisibility(View.INVISIBLE);
        } else {
            mViewExtra.setVisibility(View.VISIBLE);
            initExtraView(context);
        }


        // Only browse mode lets the outer layout scroll, since select mode has no pager content
        // below the tags.
        mMainArea.setCanScroll(!mIsSelectTag);
        mMainArea.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int y, int oldY, int maxY) {
                // A negative distance means y has passed maxY, which hides the bottom area; a
                // positive one shows it; zero changes nothing. Example: maxY 300 and y 320 give
                // -20, so it hides.
                int distance = maxY - y;
                if (distance < 0) {
                    hideFloatingButton(true);
                } else if (distance > 0) {
                    hideFloatingButton(false);
                }
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
            }
        });

        // Initial hot-tag load; its reply also enables the change button.
        groupTagAPIManager.getHotGroupTags();
        return fragmentView;
    }

    /**
     * Builds the two pager pages: page 0 a fixed list of grades and page 1 the recommended groups,
     * each with its own list view and divider.
     */
    private void initExtraView(Context context) {
        mViewFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab click moves the pager and swaps the underline and text colors between
                // the two tabs.
                mViewPager.setCurrentItem(0);
                mSepFirst.setVisibility(View.VISIBLE);
                mSepSecond.setVisibility(View.INVISIBLE);
                mViewFirst.setTextColor(ContextCompat.getColor(context, R.color.selectBgBlue2));
                mViewSecond.setTextColor(0xff999999);
            }
        });

        mViewSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                mSepFirst.setVisibility(View.INVISIBLE);
                mSepSecond.setVisibility(View.VISIBLE);
                mViewSecond.setTextColor(ContextCompat.getColor(context, R.color.selectBgBlue2));
                mViewFirst.setTextColor(0xff999999);
            }
        });

        final RecyclerView recyclerListView1 = new RecyclerView(context);
        final RecyclerView recyclerListView2 = new RecyclerView(context);

        LinearLayoutManager manager1 = new LinearLayoutManager(context);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerListView1.setLayoutManager(manager1);
        DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration1.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        recyclerListView1.addItemDecoration(dividerItemDecoration1);

        LinearLayoutManager manager2 = new LinearLayoutManager(context);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerListView2.setLayoutManager(manager2);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration2.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        recyclerListView2.addItemDecoration(dividerItemDecoration2);

        mGradeGroupAdapter = new GradeGroupAdapter();
        recyclerListView1.setAdapter(mGradeGroupAdapter);
        // Grade entries are placeholders: any tap shows a "not yet open" toast.
        mGradeGroupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ToastUtils.show(context, R.string.not_yet_open);
            }
        });

        // Five fixed grade entries, each a label and an icon resource.
        List<GradeItem> gradeItems = new ArrayList<>();
        gradeItems.add(new GradeItem(context.getString(R.string.first_grade), R.mipmap.first_grade));
        gradeItems.add(new GradeItem(context.getString(R.string.second_grade), R.mipmap.second_grade));
        gradeItems.add(new GradeItem(context.getString(R.string.third_grade), R.mipmap.third_grade));
        gradeItems.add(new GradeItem(context.getString(R.string.fouth_grade), R.mipmap.forth_grade));
        gradeItems.add(new GradeItem(context.getString(R.string.fifth_grade), R.mipmap.fifth_grade));
        mGradeGroupAdapter.setNewData(gradeItems);

        mRecommendGroupAdapter = new RecommendGroupAdapter();
        recyclerListView2.setAdapter(mRecommendGroupAdapter);
        mRecommendGroupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the group by handing a resolve link built from its group_name to the
                // browser helper, then logs an analytics event.
                GroupInfo item = mRecommendGroupAdapter.getItem(position);
                Browser.openUrl(getParentActivity(), "tbox://resolve?domain=" + item.group_name);
                MobclickAgent.onEvent(getParentActivity(), "group_add_group_numbers", UtilsKt.getChannel(getParentActivity()));
            }
        });
        mRecommendGroupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next offset is the number of rows already loaded. Example: after 10 rows the
                // request asks for rows starting at 10.
                mStart = mRecommendGroupAdapter.getData().size();
                groupTagAPIManager.getRecommendGroups(mStart, mLimit);
                mRecommendGroupAdapter.setEnableLoadMore(true);
            }
        }, recyclerListView2);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Position 0 gives the grade list and 1 the recommend list; any other position
                // falls back to the grade list, though getCount limits it to two.
                View view = recyclerListView1;
                if (position == 0) {
                    view = recyclerListView1;
                }
                if (position == 1) {
                    view = recyclerListView2;
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // The scrollable layout needs to know which inner list scrolls, so it is switched whenever
        // the page changes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mMainArea.getHelper().setCurrentScrollableContainer(recyclerListView1);
                } else {
                    mMainArea.getHelper().setCurrentScrollableContainer(recyclerListView2);
                }
            }
        });

        // The pager starts on the recommend page, and the scrollable container is set for it
        // directly.
        mViewPager.setCurrentItem(1);
        mMainArea.getHelper().setCurrentScrollableContainer(recyclerListView2);
        // First page of recommended groups, with mStart still zero.
        groupTagAPIManager.getRecommendGroups(mStart, mLimit);
    }

    /**
     * Shared manager from GroupTagAPIManager.get(); replies reach this screen only while the
     * callback below is registered.
     */
    GroupTagAPIManager groupTagAPIManager = GroupTagAPIManager.get();
    GroupTagAPICallback groupTagAPICallback = new GroupTagAPICallback() {
        @Override
        public void onGetHotGroupTagsFinish(GroupTagsListResult res) {
            // Re-enabled on any reply, success or failure, so the change button works again.
            canLoadHotTab = true;
            if (res.getCode() == 0 && res.getData() != null) {
                // A successful reply replaces all hot tags; a failure keeps the old ones and shows
                // the server message.
                mHotAdapter.clearAndAddAll(res.getData());
            } else {
                ToastUtils.show(getParentActivity(), res.getMsg());
            }

        }

        @Override
        public void onSearchGroupTagsFinish(GroupTagsListResult res, String keyword) {
            // The answer to an older search text is dropped.
            if (!keyword.equals(mSearchText)) {
                return;
            }
            mSearchEmptyView.setStatus(1);
            if (res.getCode() == 0) {
                mSearchResultAdapter.setNewData(res.getData());
            } else {
                ToastUtils.show(getParentActivity(), res.getMsg());
            }
        }

        @Override
        public void onGetRecommendGroupsFinish(TagGroupListResult res) {
            // VIP info is requested for every group id on the page; its results come back later
            // through the updateGroupVipInfo notification.
            if (res.getCode() == 0) {
                if (res.getData() != null) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (GroupInfo info : res.getData()) {
                        ids.add(info.id);
                    }
                    MessagesController.getInstance().batchGetVipInfo(ids);
                }
                // Page zero replaces the list; later pages append and end the load-more spinner.
                if (mStart == 0) {
                    mRecommendGroupAdapter.setNewData(res.getData());
                } else {
                    if (res.getData() != null) {
                        mRecommendGroupAdapter.addData(res.getData());
                    }
                    mRecommendGroupAdapter.loadMoreComplete();
                }

                // The loaded size becomes the next offset, and loading stops once it reaches the
                // server row count. Example: row count 23 with pages of 10 gives sizes 10, 20, 23,
                // and at 23 loadMoreEnd is called.
                int size = mRecommendGroupAdapter.getData().size();
                mStart = size;
                if (size >= res.getRow_count()) {
                    mRecommendGroupAdapter.loadMoreEnd(true);
                }
            } else {
                // A failed first page only shows a toast; a failed later page also marks load-more
                // as failed.
                if (mStart != 0) {
                    mRecommendGroupAdapter.loadMoreFail();
                }
                ToastUtils.show(getParentActivity(), res.getMsg());
            }
        }
    };

    @Override
    public boolean onFragmentCreate() {
        // The callback is registered before createView sends its first requests, so their replies
        // are not missed.
        groupTagAPIManager.registerCallback(groupTagAPICallback);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateGroupVipInfo);

        if (getArguments() != null) {
            mIsSelectTag = getArguments().getBoolean("select_tag", false);
            ArrayList<GroupTag> tags = (ArrayList<GroupTag>) getArguments().getSerializable("tags");
            // Two separate shallow copies of the passed list: one is edited, the other stays as
            // the baseline for the back-press comparison.
            mSelectedTags = (ArrayList<GroupTag>) tags.clone();
            mSelectedTagsOld = (ArrayList<GroupTag>) tags.clone();
        }
        return super.onFragmentCreate();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // In select mode there is no recommend list to redraw.
        if (id == NotificationCenter.updateGroupVipInfo && mRecommendGroupAdapter != null) {
            // Looks up the row for the value in args[0] and redraws only that row; -1 means the
            // group is not in the list.
            int index = mRecommendGroupAdapter.findItem((Integer) args[0]);
            if (index != -1) {
                mRecommendGroupAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Shared tap handler for history chips and hot tags. In select mode it toggles selection like
     * the search list does, but never writes history.
     */
    private void clickTag(GroupTag tag) {
        if (mIsSelectTag) {
            if (hasSelectTag(tag)) {
                unSelectedTag(tag);
                mHotAdapter.notifyDataSetChanged();
                updateHistoryUI();
            } else {
                if (hasSelectMaxTags()) {
                    // Selection is capped at five; the toast is shown and nothing is added.
                    ToastUtils.show(getParentActivity(), ApplicationLoader.applicationContext.getString(R.string.select_tag_max_five_prompt));
                    return;
                }

                mSelectedTags.add(tag);
                mHotAdapter.notifyDataSetChanged();
                updateHistoryUI();
            }
        } else {
            // In browse mode the tag opens its group list and an analytics event is logged.
            openTagGroupFragment(tag);
            MobclickAgent.onEvent(getParentActivity(), "group_hotgroup_label", UtilsKt.getChannel(getParentActivity()));
        }
    }

    private void openTagGroupFragment(GroupTag tag) {
        Bundle args = new Bundle();
        // The tag is passed under the "tag" key to the group list screen.
        args.putSerializable("tag", tag);
        presentFragment(new TagGroupListFragment(args));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unregistering stops late replies from reaching this destroyed screen.
        groupTagAPIManager.unregisterCallback(groupTagAPICallback);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateGroupVipInfo);

        // write to pref if updated
        if (mChanged) {
            SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The whole history list is written as JSON; loadHistoryTag reads it back with the
            // same key.
            editor.putString("History", new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mHistoryTags));
            editor.apply();
        }

    }

    /**
     * Rebuilds every history chip from scratch, so it must run after any change to mHistoryTags or
     * mSelectedTags.
     */
    private void updateHistoryUI() {
        mTagLayoutHistoryContainer.removeAllViews();
        if (mHistoryTags == null || mHistoryTags.size() <= 0) {
            mTagLayoutHistory.setVisibility(View.GONE);
            return;
        }

        mTagLayoutHistory.setVisibility(View.VISIBLE);
        for (final GroupTag tag : mHistoryTags) {
            ViewGroup tagItem = (ViewGroup) View.inflate(getParentActivity(), R.layout.tag_item, null);
            TextView textView = (TextView) tagItem.getChildAt(0);
            textView.setText(tag.name);
            mTagLayoutHistoryContainer.addView(tagItem);
            // Chips show as selected only in select mode, since hasSelectTag returns false
            // otherwise.
            textView.setSelected(hasSelectTag(tag));
            tagItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTag(tag);
                    MobclickAgent.onEvent(getParentActivity(), "group_group_history_label", UtilsKt.getChannel(getParentActivity()));
                }
            });
        }

        // Clearing empties memory and preferences at once and hides the section without rebuilding
        // it.
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistoryTag(getParentActivity());
                mTagLayoutHistory.setVisibility(View.GONE);
            }
        });
    }

    private List<GroupTag> loadHistoryTag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
        // Missing history defaults to "[]", which parses to an empty list.
        String history = sharedPreferences.getString("History", "[]");
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(history, new TypeToken<List<GroupTag>>() {
        }.getType());
    }

    private void saveHistoryTag(GroupTag tag) {
        if (mHistoryTags == null) {
            mHistoryTags = new ArrayList<>();
        }

        // 如果原来的里面有这个，就移动到第一位去
        for (int i = 0; i < mHistoryTags.size(); i++) {
            if (mHistoryTags.get(i).id == tag.id) {
                if (i != 0) {
                    mHistoryTags.remove(i);
                    mHistoryTags.add(0, tag);
                    mChanged = true;
                    updateHistoryUI();
                }
                return;
            }
        }

        // 增加tag
        mHistoryTags.add(0, tag);
        if (mHistoryTags.size() > 10) {
            mHistoryTags.remove(mHistoryTags.size() - 1);
        }
        mChanged = true;

        // 更新历史view
        updateHistoryUI();
    }

    /**
     * Writes the empty list directly, so the clear is kept even if mChanged is false.
     */
    private void clearHistoryTag(Context context) {
        mHistoryTags.clear();

        SharedPreferences sharedPreferences = context.getSharedPreferences("GroupTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("History", "[]");
        editor.apply();
    }

    /**
     * Returns false outside select mode, so callers can use it without checking the mode first.
     */
    private boolean hasSelectTag(GroupTag tag) {
        if (!mIsSelectTag) return false;
        for (GroupTag groupTag : mSelectedTags) {
            if (groupTag.id == tag.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first selected tag with a matching id; returning right after the remove keeps
     * the loop from continuing over the changed list.
     */
    private void unSelectedTag(GroupTag tag) {
        for (GroupTag groupTag : mSelectedTags) {
            if (groupTag.id == tag.id) {
                mSelectedTags.remove(groupTag);
                return;
            }
        }
    }

    /**
     * Five is the selection cap; callers check it only before adding, so the list stays at five or
     * fewer.
     */
    private boolean hasSelectMaxTags() {
        if (mSelectedTags.size() == 5) {
            return true;
        }
        return false;
    }

    private void hideFloatingButton(boolean hide) {
        if (floatingHidden == hide) return;
        floatingHidden = hide;
        // Slides bottomArea 100 dp down when hiding and back to zero when showing, over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomArea, "translationY", floatingHidden ? AndroidUtilities.dp(100) : 0).setDuration(300);
        animator.setInterpolator(floatingInterpolator);
        // The change button cannot be tapped while it is slid away.
        mTvChange.setClickable(!hide);
        animator.start();
    }

    /**
     * Feeds hot tags to the flow layout; each chip shows the tag name and, in select mode, its
     * selection state.
     */
    public class HotTagAdapter extends BaseAdapter {
        private List<GroupTag> mTags = new ArrayList<>();

        public void onlyAddAll(List<GroupTag> tags) {
            mTags.addAll(tags);
            notifyDataSetChanged();
        }

        /**
         * Replaces the whole list; onlyAddAll then notifies the layout to redraw.
         */
        public void clearAndAddAll(List<GroupTag> tags) {
            mTags.clear();
            onlyAddAll(tags);
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new chip is inflated on every call; convertView is not reused.
            LinearLayout tagItem = (LinearLayout) View.inflate(parent.getContext(), R.layout.tag_item, null);
            TextView textView = (TextView) tagItem.getChildAt(0);
            final GroupTag tag = mTags.get(position);
            textView.setText(tag.name);
            if (mIsSelectTag) {
                textView.setSelected(hasSelectTag(tag));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is fetched again by position at tap time, so it reflects the
                    // adapter's list as it is then.
                    GroupTag tag = (GroupTag) mHotAdapter.getItem(position);
                    clickTag(tag);
                }
            });
            return tagItem;
        }
    }

    /**
     * Receives the final selection when the done item is tapped with at least one tag chosen.
     */
    public interface TagListener {
        void onTagSelected(ArrayList<GroupTag> tags);
    }
}
