/*
 * Lets the user search trading symbols from the action bar search field, showing stored search
 * history and hot coin tags while the field is empty and a live-updating result list otherwise.
 * createView runs setActionBar, initView, initData and initEvent in that order, because the
 * adapters built in initData must exist before history is loaded and before click listeners are
 * attached. Each text change asks the shared search API manager for matches; its callback fills
 * mfilterData and subscribes one websocket detail topic per result, and incoming detail messages
 * update the matching rows. Tapping a result moves it to the front of the history, capped at
 * historyCount, which is written to per-user SharedPreferences on destroy only if it changed.
 * Topics are subscribed again on resume and cancelled on pause.
 */
package com.dalvonex.tbox.market.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.adapter.HistoryCoinAdapter;
import com.dalvonex.tbox.market.adapter.HotCoinAdapter;
import com.dalvonex.tbox.market.adapter.SearchCoinListAdapter;
import com.dalvonex.tbox.market.coinapi.SearchCoinApiCallback;
import com.dalvonex.tbox.market.coinapi.SearchCoinApiManager;
import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.tbox.market.coinapi.entity.CoinTypeInfo;
import com.dalvonex.tbox.market.coinapi.entity.SearchCurrencyResult;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.CompatUtils;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.tbox.widget.FlowTagLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.EditTextBoldCursor;

public class SearchCoinFragment extends BaseFragment implements KLineWebSocketManager.KLineWebSocketManagerListener {

    /**
     * Maximum number of history entries, applied both when loading from preferences and when
     * saveHistoryTag adds an entry.
     */
    private int historyCount = 10;
    private ActionBarMenu mActionBarMenu;
    private LinearLayout mLlHistoryContainer;
    private View mLlHotContainer;
    private View mLlTop;
    private FlowTagLayout mFlContainer;

    private SearchCoinApiManager mApiManager;
    /**
     * Set by saveHistoryTag; onFragmentDestroy rewrites the stored history only when it is true.
     */
    private boolean mChanged;

    private ArrayList<CoinTypeInfo> mHotList;
    private RecyclerView mRvSearchList;
    /**
     * Backing list of the search adapter; click positions and websocket updates both index into
     * it.
     */
    private ArrayList<SymbolInfo> mfilterData;

    private HistoryCoinAdapter mHistoryCoinAdapter;

    private HotCoinAdapter mHotCoinAdapter;

    private int mItemOffset;
    private EmptyView mSearchEmptyView;
    private SearchCoinListAdapter mSearchAdapter;
    private EditTextBoldCursor searchField;

    private ArrayList<SymbolInfo> mHistoryList;
    private Context mContext;
    private ImageView mIvDel;
    private FlowTagLayout mFlHistoryContainer;
    /**
     * Topic names for the current results, kept so the same set can be cancelled before it is
     * replaced or when the fragment pauses.
     */
    private List<String> mSymbols = new ArrayList<>();

    // 搜索接口回调
    private SearchCoinApiCallback mApiCallback = new SearchCoinApiCallback() {
        @Override
        public void onGetHotCoinListFinish(CoinTagInfoResult result) {
            // The hot section stays hidden, as set in initView, until a successful response with a
            // non-null list arrives; any other response shows its message as a toast.
            if (result.getCode() == 0 && result.getCurrency_infos() != null) {
                mLlHotContainer.setVisibility(View.VISIBLE);
                mHotCoinAdapter.clearAndAddAll(result.getCurrency_infos());
            } else {
                ToastUtils.show(getParentActivity(), result.getMsg());
            }
        }

        @Override
        public void onGetSearchKeylistFinish(SearchCurrencyResult result) {
            if (result != null && result.getCode() == 0) {
                List<SymbolInfo> symbol_infos = result.getSymbol_infos();
                // An empty or null result switches the empty view to status 1, while
                // searchTextData sets status 0 when a request starts.
                if (symbol_infos == null || symbol_infos.size() == 0) {
                    mSearchEmptyView.setStatus(1);
                }
                // The field is checked again because the user may have cleared it while the
                // request was pending; a late response for an empty field then resets to the
                // history and hot view instead of showing results.
                if (searchField.length() != 0) {
                    mRvSearchList.setVisibility(View.VISIBLE);
                    mLlTop.setVisibility(View.GONE);

                    setSearchNewData(symbol_infos);

                } else {
                    setSearchNewData(null);
                    mRvSearchList.setVisibility(View.GONE);
                    mLlTop.setVisibility(View.VISIBLE);
                }

            } else {
                mSearchEmptyView.setStatus(1);
            }
        }

        @Override
        public void onError(int code, String msg) {
            ToastUtils.show(getParentActivity(), msg);
        }
    };


    @Override
    public View createView(Context context) {
        mContext = context;
        // setActionBar must run first because it assigns searchField, which later steps and
        // mRunnable use.
        setActionBar();
        initView(context);
        initData();
        initEvent();
        return fragmentView;
    }

    private void initView(Context context) {
        fragmentView = View.inflate(context, R.layout.fragment_search_coin, null);
        mLlHotContainer = fragmentView.findViewById(R.id.ll_hot_container);
        mLlTop = fragmentView.findViewById(R.id.ll_top);

        mLlHistoryContainer = fragmentView.findViewById(R.id.tagLayoutHistory);

        mFlHistoryContainer = fragmentView.findViewById(R.id.ftLayoutHistory);
        mIvDel = fragmentView.findViewById(R.id.ivDelete);
        mFlContainer = (FlowTagLayout) fragmentView.findViewById(R.id.tagLayoutHot);
        mRvSearchList = fragmentView.findViewById(R.id.recycler_view_search);

        // History becomes visible in getLocalHistoryData if entries were stored, the hot section
        // once the API responds.
        mLlHistoryContainer.setVisibility(View.GONE);
        mLlHotContainer.setVisibility(View.GONE);
    }

    private void initData() {
        // 12 dp in pixels, used as left, right and bottom spacing of every search row and as top
        // spacing of the first row.
        mItemOffset = CompatUtils.dp2px(mContext, 12);

        mHistoryList = new ArrayList<>();
        mHotList = new ArrayList<>();
        mfilterData = new ArrayList<>();


        mApiManager = SearchCoinApiManager.getInstance();
        mApiManager.registerCallback(mApiCallback);
        // Creates mHistoryCoinAdapter over mHistoryList, so it must run before getLocalHistoryData
        // fills the list and notifies that adapter.
        setRecyclerViewData();
        getLocalHistoryData();
        getHotAndAllData();
    }

    private void getLocalHistoryData() {
        try {
            // The preferences file name includes the user id, so each account keeps its own
            // history; the "[]" default parses to an empty list when nothing is stored yet.
            String coinTag = "market_coin_tag" + UserConfig.getCurrentUser().id;
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(coinTag, Context.MODE_PRIVATE);
            String coinTagListStr = sharedPreferences.getString("coin_tag_history", "[]");
            Gson gson = new GsonBuilder().create();
            List<SymbolInfo> storedList = gson.fromJson(coinTagListStr, new TypeToken<List<SymbolInfo>>() {
            }.getType());
            if (!storedList.isEmpty()) {
                // Only the first historyCount entries are taken, so a stored list of 12 yields
                // items 0 to 9.
                for (int i = 0; i < storedList.size(); i++) {
                    if (i < historyCount) {
                        mHistoryList.add(storedList.get(i));
                    }
                }
                mHistoryCoinAdapter.notifyDataSetChanged();
            }
            mLlHistoryContainer.setVisibility(mHistoryList.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Log.e("SearchCoinFragment", e.getMessage());
        }
    }

    private void initEvent() {
        mFlHistoryContainer.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {

            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                // Guards against a position beyond the history list.
                if (position < mHistoryList.size()) {
                    SymbolInfo tagInfo = mHistoryList.get(position);
                    if (tagInfo != null && !TextUtils.isEmpty(tagInfo.base_currency)) {
                        // Searches again using the tag's base currency in upper case, entered
                        // through the action bar menu.
                        mActionBarMenu.fastSearchText(tagInfo.base_currency.toUpperCase());
                    }
                }
            }
        });

        mFlContainer.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {

            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                if (position < mHotList.size()) {
                    CoinTypeInfo tagInfo = mHotList.get(position);
                    if (tagInfo != null && !TextUtils.isEmpty(tagInfo.getName())) {
                        mActionBarMenu.fastSearchText(tagInfo.getName().toUpperCase());
                    }
                }
            }
        });

        mSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records the chosen symbol in history before opening its market screen.
                if (position < mfilterData.size()) {
                    SymbolInfo tagInfo = mfilterData.get(position);
                    saveHistoryTag(tagInfo);
                    openMarketFragment(tagInfo);
                }

            }

        });

        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory list and the stored preference at once, without waiting for
                // onFragmentDestroy.
                clearHistoryTag(mContext);
                mHistoryCoinAdapter.notifyDataSetChanged();
                mLlHistoryContainer.setVisibility(View.GONE);
            }
        });

        // 监听recyclerview 滑动事件
        mRvSearchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the result list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(mRvSearchList);
                }
            }
        });

        // Focuses the search field and opens the keyboard 100 ms later; the pending callback is
        // removed in onFragmentDestroy.
        mFlHistoryContainer.postDelayed(mRunnable, 100);
    }

    private void openMarketFragment(SymbolInfo tagInfo) {
        Bundle bundle = new Bundle();
        // MarketFragment receives the whole SymbolInfo as a Serializable under PARAM_SYMBOL.
        bundle.putSerializable(MarketFragment.PARAM_SYMBOL, tagInfo);
        presentFragment(new MarketFragment(bundle));
    }

    private void getHotAndAllData() {
        mApiManager.getHotCoinList();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 comes from the back button set above and closes this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        mActionBarMenu = actionBar.createMenu();
        mActionBarMenu.showOnlySearchView(R.string.search_coin_input_tip_english_name).setActionBarSearchListener(new ActionBarMenu.ActionBarMenuSearchListener() {
            @Override
            public void onSearchPressed(EditText editText) {
                // Both the search key and every text change run searchTextData with the current
                // text.
                String search = editText.getText().toString();
                searchTextData(search);
            }

            @Override
            public void onSearchExpand() {
                actionBar.getBackButton().setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(EditText editText) {
                String search = editText.getText().toString();
                searchTextData(search);

            }
        });

        searchField = mActionBarMenu.getSearchField();

        // The field spans the display width; the 48 dp right padding keeps text clear of the
        // menu's right edge.
        searchField.setWidth(getParentActivity().getWindowManager().getDefaultDisplay().getWidth());

        searchField.setPadding(0, 0, AndroidUtilities.dp(48), 0);
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets normal touch handling, such as cursor placement, continue
                // after the keyboard is shown.
                AndroidUtilities.showKeyboard(searchField);
                return false;
            }
        });

        // Restricts typed characters to ASCII letters, digits and '/', and reports the password
        // text variation as the input type.
        searchField.setKeyListener(new DigitsKeyListener() {
            @Override
            @NonNull
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890/".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    private void searchTextData(String search) {
        // Non-empty text resets the empty view to status 0, requests matches and shows the list;
        // empty text clears results and brings back the history and hot sections.
        if (search.length() != 0) {
            mSearchEmptyView.setStatus(0);
            mApiManager.getSearchKeyList(search);
            mRvSearchList.setVisibility(View.VISIBLE);
            mLlTop.setVisibility(View.GONE);
        } else {
            setSearchNewData(null);
            mRvSearchList.setVisibility(View.GONE);
            mLlTop.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchNewData(List<SymbolInfo> infoList) {
        // Cancels the previous result topics before mSymbols is rebuilt, so subscriptions always
        // follow the rows on screen; with null input no new topics are created.
        unInitTopic();
        mSymbols.clear();
        if (infoList == null) {
            mSearchAdapter.setNewData(null);
        } else {
            mfilterData.clear();
            mfilterData.addAll(infoList);
            mSearchAdapter.setNewData(infoList);

            for (SymbolInfo info : infoList) {
                // For example symbol "btcusdt" gives "market.btcusdt.detail", which
                // onRecvMarketDetailWebsocketData strips back to "btcusdt".
                mSymbols.add(String.format("market.%s.detail", info.symbol));
            }
            initTopic();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setRecyclerViewData() {
        mHistoryCoinAdapter = new HistoryCoinAdapter(mHistoryList);
        mFlHistoryContainer.setAdapter(mHistoryCoinAdapter);
        mHistoryCoinAdapter.notifyDataSetChanged();

        mHotCoinAdapter = new HotCoinAdapter(mHotList);
        mFlContainer.setAdapter(mHotCoinAdapter);
        mHotCoinAdapter.notifyDataSetChanged();

        // The adapter is built over mfilterData, the list the click and websocket handlers read.
        mSearchAdapter = new SearchCoinListAdapter(R.layout.item_market_info, mfilterData);

        mSearchEmptyView = new EmptyView(mContext);
        mSearchEmptyView.setNoDataTip(R.string.NoResult);
        mSearchEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = getParentActivity().getCurrentFocus();
                AndroidUtilities.hideKeyboard(parent);
                return false;
            }
        });
        mSearchAdapter.setEmptyView(mSearchEmptyView);
        mRvSearchList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The first row gets top spacing as well, so the list starts with a gap; all rows get side
        // and bottom spacing.
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = mItemOffset;
                    outRect.left = mItemOffset;
                    outRect.right = mItemOffset;
                } else {
                    outRect.top = 0;
                    outRect.left = mItemOffset;
                    outRect.right = mItemOffset;
                }
                outRect.bottom = mItemOffset;
            }
        };
        // A zero colour is fully transparent, so the divider draws nothing and only the spacing
        // shows.
        divider.setDrawable(new ColorDrawable(0));
        mRvSearchList.addItemDecoration(divider);
        mRvSearchList.setAdapter(mSearchAdapter);

    }

    @Override
    public boolean onFragmentCreate() {
        // Paired with removeListener in onFragmentDestroy.
        KLineWebSocketManager.get().addListener(this);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        mApiManager.unregisterCallback(mApiCallback);
        // Writes history only after saveHistoryTag changed it, under the same file and key
        // getLocalHistoryData reads.
        if (mChanged) {
            int account = UserConfig.getCurrentUser().id;
            String coinTag = "market_coin_tag" + account;
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences(coinTag, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String jsonStr = gson.toJson(mHistoryList);
            editor.putString("coin_tag_history", jsonStr);
            editor.apply();
        }

        KLineWebSocketManager.get().removeListener(this);
        // Removes a still-pending focus callback so it cannot run after destroy.
        mFlHistoryContainer.removeCallbacks(mRunnable);

    }

    /**
     * Matches by base_currency: an existing entry is moved to the front as the stored object,
     * otherwise the new one is inserted at the front. With 10 entries and a new symbol, the list
     * grows to 11 and the last entry is dropped.
     */
    private void saveHistoryTag(SymbolInfo symbolInfo) {
        if (mHistoryList == null) {
            mHistoryList = new ArrayList<>();
        }
        // 首先判断数据里面时候又存在这个
        // 如果存在，则删除数据，然后把数据加到首位显示

        boolean hasData = false;
        SymbolInfo found = null;
        for (SymbolInfo info : mHistoryList) {
            if (info.base_currency.equals(symbolInfo.base_currency)) {
                found = info;
                hasData = true;
                break;
            }
        }


        mLlHistoryContainer.setVisibility(View.VISIBLE);

        // 没有数据
        if (hasData == false) {
            mHistoryList.add(0, symbolInfo);
            if (mHistoryList.size() > historyCount) {
                mHistoryList.remove(mHistoryList.size() - 1);
            }
            mHistoryCoinAdapter.notifyDataSetChanged();
        } else {
            mHistoryList.remove(found);
            mHistoryList.add(0, found);
            if (mHistoryList.size() > historyCount) {
                mHistoryList.remove(mHistoryList.size() - 1);
            }
            mHistoryCoinAdapter.notifyDataSetChanged();
        }


        mChanged = true;
    }

    private void clearHistoryTag(Context context) {
        // Clearing stores "[]", which getLocalHistoryData later reads back as an empty list.
        mHistoryList.clear();
        int account = UserConfig.getCurrentUser().id;
        String coinTag = "market_coin_tag" + account;
        SharedPreferences preferences = context.getSharedPreferences(coinTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("coin_tag_history", "[]");
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-subscribes the current result topics when the fragment returns; onPause cancels them.
        initTopic();
    }

    @Override
    public void onPause() {
        super.onPause();
        unInitTopic();
    }

    @Override
    public void onWebSocketConnected() {

    }

    @Override
    public void onWebSocketDisconnect() {

    }

    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes res) {
        // Only channels containing "detail" but not "trade" are handled; removing the "market."
        // prefix and ".detail" suffix yields the symbol, e.g. "market.btcusdt.detail" gives
        // "btcusdt".
        if (!TextUtils.isEmpty(res.ch) && res.ch.contains("detail") && !res.ch.contains("trade")) {
            String symbol = res.ch.replaceAll("market.", "").replace(".detail", "");
            LogUtils.d("---symbol = " + symbol);
            updateMarketDetail(res.tick, symbol == null ? "" : symbol);
        }
    }

    private void updateMarketDetail(KLineItem tick, String symbol) {
        // Ignores messages without a tick and updates arriving when there are no results.
        if (tick == null || mfilterData == null || mfilterData.size() <= 0) {
            return;
        }

        for (int i = 0; i < mfilterData.size(); i++) {
            SymbolInfo symbolInfo = mfilterData.get(i);
            // Only the first row with the same symbol is updated; notifyItemChanged with a payload
            // rebinds that row alone.
            if (TextUtils.equals(symbol, symbolInfo.symbol)) {
                LogUtils.d("---currency = " + symbolInfo.symbol);
                symbolInfo.market_detail = tick;
                mSearchAdapter.notifyItemChanged(i, symbolInfo);
                break;
            }
        }
    }

    private void initTopic() {
        if (mSymbols.size() > 0) KLineWebSocketManager.get().createTopics(mSymbols, false);
    }

    private void unInitTopic() {
        if (mSymbols.size() > 0) KLineWebSocketManager.get().cancelTopics(mSymbols);
    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes res) {

    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes res) {

    }

    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes res) {

    }

    /**
     * Posted once from initEvent; checks searchField because it runs after a delay.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchField != null) {
                searchField.requestFocus();
                AndroidUtilities.showKeyboard(searchField);
            }
        }
    };
}
