/*
 * Lists the user's group chats or channels from the loaded dialog list, with an alphabetical side
 * index and a search mode that swaps in a second list. The type argument picks groups or channels
 * once, at creation. createView builds the action bar search field and then the main and search
 * lists. getData fills both lists and also requests VIP info for every chat it lists. Tapping a
 * row decodes the dialog id into chat arguments and opens a ChatActivity. VIP info notifications
 * redraw the matching row in both lists.
 */
package com.dalvonex.tbox.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.indexlib.IndexBar.widget.IndexBar;
import com.dalvonex.indexlib.suspension.SuspensionDecoration;
import com.dalvonex.tbox.contact.adapter.GroupListAdapter;
import com.dalvonex.tbox.contact.entity.GroupListItem;
import com.dalvonex.tbox.ui.EmptyView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;

public class GroupListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private GroupListAdapter mGroupListAdapter;
    EmptyView mEmptyView;
    private RecyclerView mRecyclerView;
    IndexBar mIndexBar;
    TextView mTvSideBarHint;
    SuspensionDecoration mDecoration;
    private int mType; // 0: group, 1: channel
    /**
     * Holds the main list and index bar; it is shown whenever mRecyclerViewSearch is hidden, and
     * hidden whenever search text is present.
     */
    private View mMainArea;

    // search
    private RecyclerView mRecyclerViewSearch;
    /**
     * Second adapter whose rows are replaced from getData on every non-empty search keystroke; it
     * starts with no data.
     */
    private GroupListAdapter mGroupListAdapterSearch;
    EmptyView mSearchEmptyView;

    public GroupListFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Registered here and removed in onFragmentDestroy, so VIP updates reach
        // didReceivedNotification for the fragment's whole lifetime.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateGroupVipInfo);
        if (arguments != null) {
            // Read before createView runs, so the title, empty tips and the getData filter all use
            // it; a value other than 0 or 1 matches no chat in getData and leaves both lists
            // empty.
            mType = arguments.getInt("type", 0);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateGroupVipInfo);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(mType == 0 ? LocaleController.getString("Group", R.string.Group) : LocaleController.getString("Channel", R.string.Channel));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        ActionBarMenuItem menuItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {

            }

            @Override
            public void onSearchCollapse() {
                // Collapsing the search restores the main list, whatever text was typed.
                mMainArea.setVisibility(View.VISIBLE);
                mRecyclerViewSearch.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(EditText editText) {
                String keyword = editText.getText().toString();
                // Clearing the field returns to the main list without touching the search adapter,
                // so its last results stay until the next non-empty keyword replaces them.
                if (TextUtils.isEmpty(keyword)) {
                    mMainArea.setVisibility(View.VISIBLE);
                    mRecyclerViewSearch.setVisibility(View.GONE);
                } else {
                    mMainArea.setVisibility(View.GONE);
                    mRecyclerViewSearch.setVisibility(View.VISIBLE);
                    // Filters afresh from MessagesController's dialogs rather than from the main
                    // list, so each keystroke also sends a VIP info request for its matches.
                    List<GroupListItem> data = getData(keyword);
                    mGroupListAdapterSearch.setNewData(data);
                }
            }
        });
        menuItem.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));

        fragmentView = View.inflate(context, R.layout.activity_group_list, null);
        mIndexBar = (IndexBar) fragmentView.findViewById(R.id.indexBar);
        mTvSideBarHint = (TextView) fragmentView.findViewById(R.id.tvSideBarHint);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        mRecyclerViewSearch = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_search);
        mMainArea = fragmentView.findViewById(R.id.llMain);

        // The views must be looked up before these calls, since both init methods use the
        // RecyclerView and index bar fields directly.
        initMainArea(context);
        initSearchArea(context);
        return fragmentView;
    }

    private void initMainArea(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Floating section headers; they draw from the same list object that is handed to the
        // adapter and the index bar below, so all three stay in step.
        mDecoration = new SuspensionDecoration(context, null);
        mDecoration.setColorTitleBg(ContextCompat.getColor(context, R.color.bg_gray));
        mDecoration.setColorTitleFont(ContextCompat.getColor(context, com.vm.shadowsocks.R.color.secondaryText));
        mRecyclerView.addItemDecoration(mDecoration);

        // The index bar scrolls the list through this layout manager and shows the pressed letter
        // in mTvSideBarHint.
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(manager);//设置RecyclerView的LayoutManager

        mGroupListAdapter = new GroupListAdapter();
        mRecyclerView.setAdapter(mGroupListAdapter);

        mEmptyView = new EmptyView(context);
        mEmptyView.setStatus(1);
        mGroupListAdapter.setEmptyView(mEmptyView);
        mEmptyView.setNoDataTip(mType == 0 ? R.string.emptyGroup :R.string.emptyChannel);

        // The main list is built once here with an empty keyword, so every matching group or
        // channel is included; it is not reloaded if the dialogs change while the fragment is
        // shown.
        List<GroupListItem> data = getData("");
        mIndexBar.setmSourceDatas(data);
        mDecoration.setmDatas(data);
        mGroupListAdapter.setNewData(data);
        // Hides the index when there are no rows, leaving only the empty view.
        mIndexBar.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);

        mEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue to the view instead of consuming it.
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                return false;
            }
        });

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The keyboard is hidden only when the user starts a drag, not on later settling
                // or on programmatic scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mGroupListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupListItem item = mGroupListAdapter.getItem(position);
                // A zero dialog id opens nothing.
                long did = item.dialog.id;

                if (did == 0) {
                    return;
                }

                Bundle args = new Bundle();
                // The 64-bit dialog id is split into two parts: the cast keeps the low 32 bits and
                // the shift takes the high 32 bits. For example, did = -5 gives lower_part -5 and
                // high_id -1, so chat_id 5 is sent. A did with high word 1 and low word 42 sends
                // chat_id 42. A low word of 0 sends the high word as enc_id.
                int lower_part = (int) did;
                int high_id = (int) (did >> 32);
                if (lower_part != 0) {
                    if (high_id == 1) {
                        args.putInt("chat_id", lower_part);
                    } else {
                        if (lower_part > 0) {
                            args.putInt("user_id", lower_part);
                        } else if (lower_part < 0) {
                            args.putInt("chat_id", -lower_part);
                        }
                    }
                } else {
                    args.putInt("enc_id", high_id);
                }

                // ChatActivity is pushed on top of this fragment only when checkCanOpenChat
                // accepts these arguments.
                if (MessagesController.checkCanOpenChat(args, GroupListFragment.this)) {
                    ChatActivity chatActivity = new ChatActivity(args);
                    presentFragment(chatActivity);
                }
            }
        });
    }

    /**
     * Builds the search list like the main list but with no index bar or section headers and no
     * initial data; its rows come from onTextChanged.
     */
    private void initSearchArea(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewSearch.setLayoutManager(manager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        mRecyclerViewSearch.addItemDecoration(dividerItemDecoration);

        mGroupListAdapterSearch = new GroupListAdapter();
        mRecyclerViewSearch.setAdapter(mGroupListAdapterSearch);

        mSearchEmptyView = new EmptyView(context);
        mSearchEmptyView.setStatus(1);
        mGroupListAdapterSearch.setEmptyView(mSearchEmptyView);
        mSearchEmptyView.setNoDataTip(mType == 0 ? R.string.emptyGroup :R.string.emptyChannel);

        mSearchEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                return false;
            }
        });

        mRecyclerViewSearch.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mGroupListAdapterSearch.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position refers to the search adapter's current results, not to the main list.
                GroupListItem item = mGroupListAdapterSearch.getItem(position);
                long did = item.dialog.id;

                if (did == 0) {
                    return;
                }

                Bundle args = new Bundle();
                int lower_part = (int) did;
                int high_id = (int) (did >> 32);
                if (lower_part != 0) {
                    if (high_id == 1) {
                        args.putInt("chat_id", lower_part);
                    } else {
                        if (lower_part > 0) {
                            args.putInt("user_id", lower_part);
                        } else if (lower_part < 0) {
                            args.putInt("chat_id", -lower_part);
                        }
                    }
                } else {
                    args.putInt("enc_id", high_id);
                }

                if (MessagesController.checkCanOpenChat(args, GroupListFragment.this)) {
                    ChatActivity chatActivity = new ChatActivity(args);
                    presentFragment(chatActivity);
                }

                // Closes the search field after the chat is pushed, so search is no longer open
                // when the user returns here.
                actionBar.closeSearchField(true);
            }
        });
    }

    /**
     * Walks MessagesController's dialog list in order. It keeps chats that match mType and, when
     * the keyword is not empty, whose title contains it regardless of case; for example, "dev"
     * keeps "Android Developers". It skips dialogs with a low word of 0, dialogs with a positive
     * low word and a high word other than 1, and ids with no cached chat. Each call returns a new
     * list and requests VIP info for the kept chat ids.
     */
    List<GroupListItem> getData(String keyword) {
        ArrayList<TLRPC.TL_dialog> dialogs = MessagesController.getInstance().dialogs;
        ArrayList<GroupListItem> data = new ArrayList<>();
        ArrayList<Integer> chatIds = new ArrayList<>();

        for (TLRPC.TL_dialog dialog : dialogs) {
            long dialog_id = dialog.id;
            int lower_id = (int) dialog_id;
            int high_id = (int) (dialog_id >> 32);
            // A zero low word carries no chat id to look up.
            if (lower_id == 0) {
                continue;
            }
            // With high word 1 the low word is used as the chat id as it is; the branch below
            // negates a negative low word first.
            if (high_id == 1) {
                TLRPC.Chat chat = MessagesController.getInstance().getChat(lower_id);

                if (chat == null) {
                    continue;
                }
                // A chat counts as a channel if its id is negative or it is a channel that is not
                // a megagroup, so megagroups are listed under groups.
                boolean isChannel = chat.id < 0 || ChatObject.isChannel(chat) && !chat.megagroup;

                if (mType == 0 && !isChannel) {
                    if (TextUtils.isEmpty(keyword)) {
                        data.add(new GroupListItem(dialog, chat.title));
                        chatIds.add(chat.id);
                    } else {
                        // Both sides are lower-cased, so the substring match ignores case.
                        if (chat.title.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            data.add(new GroupListItem(dialog, chat.title));
                            chatIds.add(chat.id);
                        }
                    }
                } else if (mType == 1 && isChannel) {
                    if (TextUtils.isEmpty(keyword)) {
                        data.add(new GroupListItem(dialog, chat.title));
                        chatIds.add(chat.id);
                    } else {
                        if (chat.title.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            data.add(new GroupListItem(dialog, chat.title));
                            chatIds.add(chat.id);
                        }
                    }
                }
            } else if (lower_id < 0) {
                TLRPC.Chat chat = MessagesController.getInstance().getChat(-lower_id);

                if (chat == null) {
                    continue;
                }
                boolean isChannel = chat.id < 0 || ChatObject.isChannel(chat) && !chat.megagroup;

                if (mType == 0 && !isChannel) {
                    if (TextUtils.isEmpty(keyword)) {
                        data.add(new GroupListItem(dialog, chat.title));
                        chatIds.add(chat.id);
                    } else {
                        if (chat.title.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            data.add(new GroupListItem(dialog, chat.title));
                            chatIds.add(chat.id);
                        }
                    }
                } else if (mType == 1 && isChannel) {
                    if (TextUtils.isEmpty(keyword)) {
                        data.add(new GroupListItem(dialog, chat.title));
                        chatIds.add(chat.id);
                    } else {
                        if (chat.title.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            data.add(new GroupListItem(dialog, chat.title));
                            chatIds.add(chat.id);
                        }
                    }
                }
            }
        }
        // Called for every getData call, including each search keystroke and calls where chatIds
        // is empty.
        MessagesController.getInstance().batchGetVipInfo(chatIds);
        return data;
    }


    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateGroupVipInfo) {
            // args[0] is taken as the chat id. findItem returns -1 when the adapter has no row for
            // it, so only a row that is present gets redrawn.
            int index = mGroupListAdapter.findItem((Integer) args[0]);
            if (index != -1) {
                mGroupListAdapter.notifyItemChanged(index);
            }
            // The search adapter is checked too, because the same chat can appear in both lists.
            index = mGroupListAdapterSearch.findItem((Integer) args[0]);
            if (index != -1) {
                mGroupListAdapterSearch.notifyItemChanged(index);
            }
        }
    }
}
