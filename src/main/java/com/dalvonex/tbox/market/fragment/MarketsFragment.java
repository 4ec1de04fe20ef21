/*
 * Shows a market screen with four tabs, a liked-symbol list and three quote-currency lists, each
 * backed by a MarketsPagerItemViewHelper kept in a SparseArray keyed by tab index. createView
 * starts the requests, and replies come back through mMarketInfoApiCallback, which routes each
 * list to updateMarketInfoView. That method builds or updates helpers, collects websocket detail
 * topic names and builds the pager once every tab has a helper. Listeners are registered in
 * onFragmentCreate and removed in onFragmentDestroy, while topics are subscribed after onResume
 * and cancelled in onPause. Incoming detail ticks are passed to every helper.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLinePeriod;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.infoApi.MarketInfoApiCallback;
import com.dalvonex.tbox.market.infoApi.MarketInfoApiManager;
import com.dalvonex.tbox.market.infoApi.entry.HotCurrencyResult;
import com.dalvonex.tbox.market.infoApi.entry.RefreshLikeListEvent;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.tbox.widget.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RadialProgressView;

/**
 * 行情
 */

public class MarketsFragment extends BaseFragment implements
        KLineWebSocketManager.KLineWebSocketManagerListener {

    /**
     * Index 0 is the liked list and 1 to 3 are quote currencies. This order links the tab index,
     * the helper key and the currency passed to getSymbolList, and replies find their tab by
     * comparing the upper-cased currency with these strings.
     */
    private final String[] mTitles = {
            LocaleController.getString("self_selection", R.string.self_selection),
            "USDT", "BTC", "ETH"};

    /**
     * Topic names of the form market.<symbol>.detail, appended for each symbol of every list that
     * reaches updateMarketInfoView. initTopic subscribes them and unInitTopic cancels them.
     */
    private List<String> mSymbols = new ArrayList<>();

    /**
     * Milliseconds between onResume and the delayed topic subscription.
     */
    public static final long INIT_DELAY_TIME = 1000L;
    /**
     * Page size sent with every list request, first pages and load-more alike.
     */
    public static final int PAGE_LIMIT = 10;

    private RelativeLayout mAddSelectionButton;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private RadialProgressView mRadialProgressView;

    MarketInfoApiManager mMarketInfoApiManager;

    private Context mContext;

    /**
     * Keyed by tab index 0 to 3. The size reaching mTitles.length is the signal that the pager can
     * be built and that detail ticks may be delivered.
     */
    private SparseArray<MarketsPagerItemViewHelper> mMarketsPagerItemViewHelpers;
    private MyPagerAdapter mAdapter;
    /**
     * Together with kLinePeriod, builds the channel names that the kline, depth and trade handlers
     * compare against.
     */
    private String mSymbol = "btcusdt";

    /**
     * True between onResume and onPause. It gates topic subscription and detail tick handling.
     */
    private boolean isResume = false;

    private String kLinePeriod = KLinePeriod.ONE_HOUR;

    /**
     * Recomputed each time tab 0 is updated. When the pager is first built, it decides the
     * add-selection button and the starting tab.
     */
    private boolean isHasDataSelf;

    /**
     * Delivered on the main thread. The reply arrives in onGetSymbolLikeListFinish as page 0, so
     * it replaces tab 0's list instead of appending to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLikeList(RefreshLikeListEvent event) {
        if (event == null) {
            return;
        }
        if (event.isRefresh) {
            mMarketInfoApiManager.getSymbolLikeList(0, PAGE_LIMIT);
        }
    }


    private void hideProgressView() {
        // Hides the view only when it is currently shown.
        if (mRadialProgressView != null && mRadialProgressView.isShown()) {
            mRadialProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in initListener and unregistered in unInitListener. Each reply is mapped to a tab
     * index before the view is touched.
     */
    MarketInfoApiCallback mMarketInfoApiCallback = new MarketInfoApiCallback() {
        @Override
        public void onGetSymbolListFinish(SymbolListResult result, String currency, int page) {
            // The reply's currency is upper-cased and matched against the tab titles to find which
            // tab it belongs to. A failed reply marks that same tab with a network error.
            if (result != null && result.code == 0) {
                for (int i = 0; i < mTitles.length; i++) {
                    if (TextUtils.equals(mTitles[i], currency.toUpperCase())) {

                        LogUtils.d("---SymbolListResult = " + currency);

                        // For example, currency "btc" becomes "BTC", matches index 2, and the page
                        // goes to helper 2.
                        updateMarketInfoView(page, i, result.symbol_infos);

                        break;
                    }
                }
                return;
            }

            for (int i = 0; i < mTitles.length; i++) {
                if (TextUtils.equals(mTitles[i], currency.toUpperCase())) {
                    // Tabs 1 to 3 already have helpers, created by startRequest with null lists
                    // before any request can answer.
                    mMarketsPagerItemViewHelpers.get(i).networkError(i);
                    break;
                }
            }
        }

        @Override
        public void onGetSymbolLikeListFinish(SymbolListResult result, int page) {
            if (result != null && result.code == 0) {

                // Liked-list replies always target tab 0. Page 0 replaces its list and later pages
                // append.
                updateMarketInfoView(page, 0, result.symbol_infos);

                return;
            }
            // Only a failed first page shows the server message as a toast. Failures when loading
            // more pages only mark the tab. A first load that failed still builds tab 0, so the
            // pager shows.
            if (mMarketsPagerItemViewHelpers.get(0) == null) {
                updateMarketInfoView(page, 0, null);
            }
            mMarketsPagerItemViewHelpers.get(0).networkError(0);
            hideProgressView();

            // A null result carries no message, so no toast is shown.
            if (page == 0 && result != null) {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetHotListFinish(HotCurrencyResult result) {

        }

        @Override
        public void onError(int errorCode, String message) {
            // Error codes go to the inherited handling, and only the progress view is cleared
            // here. No tab is marked.
            super.onError(errorCode, message);
            hideProgressView();
        }
    };

    @Override
    public boolean onFragmentCreate() {
        // Created here rather than in createView, because initListener registers the callback on
        // it right afterwards.
        mMarketInfoApiManager = MarketInfoApiManager.newInstance(ApplicationLoader.applicationContext);

        initListener();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // createView can run again for the same fragment. Dropping the old helpers and adapter
        // forces fresh ones against the new context and layout. Otherwise updateMarketInfoView
        // would reuse old helpers and, with mAdapter non-null, skip attaching the new ViewPager.
        if (mMarketsPagerItemViewHelpers != null) {
            mMarketsPagerItemViewHelpers.clear();
            mMarketsPagerItemViewHelpers = null;
        }
        mAdapter = null;
        mContext = context;
        initActionBarMenu();
        fragmentView = View.inflate(context, R.layout.fragment_market, null);
        initView();
        startRequest();

        return fragmentView;
    }

    /**
     * Only the liked list is requested now. Tabs 1 to 3 get helpers with null lists at once, and
     * their data is fetched by onPageSelected when a helper reports no list.
     */
    private void startRequest() {
        mRadialProgressView.setVisibility(View.VISIBLE);
        mMarketInfoApiManager.getSymbolLikeList(0, PAGE_LIMIT);
        updateMarketInfoView(0, 1, null);
        updateMarketInfoView(0, 2, null);
        updateMarketInfoView(0, 3, null);
    }

    private void initView() {
        mAddSelectionButton = fragmentView.findViewById(R.id.btn_add_selection);
        mSlidingTabLayout = fragmentView.findViewById(R.id.tab_layout_market);
        mViewPager = fragmentView.findViewById(R.id.view_pager);
        mRadialProgressView = fragmentView.findViewById(R.id.progress);

        addViewListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // If every helper already exists, the pager was built earlier and the spinner can go.
        if (mMarketsPagerItemViewHelpers != null && mMarketsPagerItemViewHelpers.size() == mTitles.length) {
            hideProgressView();
        }
        // initTopic checks isResume again, so a pause within the delay skips subscribing.
        mRadialProgressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initTopic();
            }
        }, INIT_DELAY_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        // Cancels whatever names are collected, and isResume false makes
        // onRecvMarketDetailWebsocketData ignore ticks.
        unInitTopic();
    }

    @Override
    public void onFragmentDestroy() {
        // Helpers are released before the listeners are removed. Any tick still arriving finds
        // null helpers and returns.
        super.onFragmentDestroy();
        if (mMarketsPagerItemViewHelpers != null) {
            mMarketsPagerItemViewHelpers.clear();
            mMarketsPagerItemViewHelpers = null;
        }
        unInitListener();
    }

    private void initListener() {
        EventBus.getDefault().register(this);
        mMarketInfoApiManager.registerCallback(mMarketInfoApiCallback);
        KLineWebSocketManager.get().addListener(this);
    }

    private void unInitListener() {
        EventBus.getDefault().unregister(this);
        mMarketInfoApiManager.unregisterCallback(mMarketInfoApiCallback);
        KLineWebSocketManager.get().removeListener(this);
    }

    private void initTopic() {
        // Runs after the onResume delay and after each pager update once all tabs exist. The
        // isResume check keeps list replies that arrive while paused from subscribing.
        if (isResume && mSymbols.size() > 0) {
            KLineWebSocketManager.get().createTopics(mSymbols,
                    false);
        }
    }

    private void unInitTopic() {
        if (mSymbols.size() > 0) {
            KLineWebSocketManager.get().cancelTopics(mSymbols);
        }
    }

    private void addViewListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {

                // Selection can fire before all helpers exist, so a missing helper just returns.
                if (mMarketsPagerItemViewHelpers == null || mMarketsPagerItemViewHelpers.get(position) == null) {
                    return;
                }

                // Tab 0's helper is constructed with -1 as its second argument. The button shows
                // only on tab 0 while getType returns -1.
                mAddSelectionButton.setVisibility(position == 0 && -1 == mMarketsPagerItemViewHelpers.get(position).getType() ? View.VISIBLE : View.GONE);

                // Lazy first load: a tab without a list fetches page 0 when first selected.
                if (mMarketsPagerItemViewHelpers.get(position).getSymbolInfoList() == null) {
                    if (position != 0) {
                        mMarketInfoApiManager.getSymbolList(0, PAGE_LIMIT, mTitles[position]);
                    } else {
                        mMarketInfoApiManager.getSymbolLikeList(0, PAGE_LIMIT);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mAddSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an activated client, the user is logged out instead of opening the
                // selection screen.
                if (!UserConfig.isClientActivated()) {
                    MessagesController.getInstance().performLogout(false);
                    return;
                }

                // Records an analytics event tagged with the app channel before opening the
                // selection screen.
                MobclickAgent.onEvent(getParentActivity(), "find_Market_transaction", UtilsKt.getChannel(getParentActivity()));
                presentFragment(new MarketsSelectionFragment());
            }
        });
    }

    /**
     * Takes page 0 as a replacement and any other page as an append. index is the tab and
     * symbolInfoList may be null. The first call for an index creates its helper, and later calls
     * update it.
     */
    private void updateMarketInfoView(int page, int index, List<SymbolInfo> symbolInfoList) {

        if (mMarketsPagerItemViewHelpers == null) {
            mMarketsPagerItemViewHelpers = new SparseArray<>();
        }
        if (index == 0) {
            // For example, an empty liked list gives false, so the pager first opens on tab 1
            // (USDT) and the add button is hidden.
            isHasDataSelf = symbolInfoList != null && !symbolInfoList.isEmpty();
        }
        MarketsPagerItemViewHelper helper = mMarketsPagerItemViewHelpers.get(index);
        if (helper == null) {
            // The helper receives index - 1, so tab 0 gets -1 and tab 3 gets 2. In onReload and
            // onLoadMore, position++ maps -1 back to the liked list and 0 to 2 back to mTitles
            // indexes 1 to 3.
            helper = new MarketsPagerItemViewHelper(mContext, index - 1, symbolInfoList);
            helper.setCallBack(new MarketsPagerItemViewHelper.CallBack() {
                @Override
                public void onCall(Bundle bundle) {
                    // Opens the single-market screen with the bundle the helper builds for the
                    // tapped row.
                    presentFragment(new MarketFragment(bundle));
                }
            });
            helper.setEmptyViewDelegate(new MarketsPagerItemViewHelper.EmptyViewDelegate() {
                @Override
                public void onReload(int position) {
                    position++;
                    if (position == 0) {
                        mMarketInfoApiManager.getSymbolLikeList(0, PAGE_LIMIT);
                    } else {
                        mMarketInfoApiManager.getSymbolList(0, PAGE_LIMIT, mTitles[position]);
                    }
                }
            });

            helper.setLoadMoreData(new MarketsPagerItemViewHelper.LoadMoreData() {
                @Override
                public void onLoadMore(int page, int position) {
                    position++;
                    if (position == 0) {
                        mMarketInfoApiManager.getSymbolLikeList(page, PAGE_LIMIT);
                    } else {
                        mMarketInfoApiManager.getSymbolList(page, PAGE_LIMIT, mTitles[position]);
                    }
                }
            });
            mMarketsPagerItemViewHelpers.put(index, helper);
        } else {
            if (page == 0) {
                helper.setSymbolInfoList(symbolInfoList);
            } else {
                helper.setMoreSymbolInfoList(symbolInfoList);
            }
        }

        if (symbolInfoList != null) {
            for (SymbolInfo symbolInfo : symbolInfoList) {
                // For example, symbol ethusdt becomes market.ethusdt.detail.
                mSymbols.add(String.format("market.%s.detail", symbolInfo.symbol));
            }
        }

        LogUtils.d("---mMarketsPagerItemViewHelpers.size() = " + mMarketsPagerItemViewHelpers.size());

        // The pager and tabs are built only when all four tabs have a helper. Tabs 1 to 3 get one
        // from startRequest, and tab 0 gets one when the like list first answers. Until then the
        // progress view stays visible.
        if (mMarketsPagerItemViewHelpers.size() == mTitles.length) {
            // The first complete set builds the adapter and tabs. Later updates only refresh page
            // contents.
            if (mAdapter == null) {
                hideProgressView();

                mAdapter = new MyPagerAdapter();
                // A limit equal to the tab count keeps every page alive instead of destroying
                // off-screen ones.
                mViewPager.setOffscreenPageLimit(mTitles.length);
                mViewPager.setAdapter(mAdapter);
                mSlidingTabLayout.setViewPager(mViewPager, mTitles);
                mAddSelectionButton.setVisibility(isHasDataSelf ? View.VISIBLE : View.GONE);
                mViewPager.setCurrentItem(isHasDataSelf ? 0 : 1);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Resubscribes the updated name list, and this is skipped while paused.
            initTopic();
        }
    }

    private void initActionBarMenu() {
        // Menu ids: -1 is the back button, 0 is search and 1 is the assistant. Both menu items
        // need an activated client.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("market", R.string.market));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    if (!UserConfig.isClientActivated()) {
                        MessagesController.getInstance().performLogout(false);
                        return;
                    }
                    MobclickAgent.onEvent(getParentActivity(), "find_Market_Srarch", UtilsKt.getChannel(getParentActivity()));
                    presentFragment(new SearchCoinFragment());
                } else if (1 == id) {
                    if (!UserConfig.isClientActivated()) {
                        MessagesController.getInstance().performLogout(false);
                        return;
                    }
                    MobclickAgent.onEvent(getParentActivity(), "find_Market_assistant", UtilsKt.getChannel(getParentActivity()));
                    presentFragment(new MarketHelperFragment());
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItemWithWidth(0, R.mipmap.btn_search, AndroidUtilities.dp(35));

        menu.addItem(1, String.format("%s  ", LocaleController.getString("fried_coin_assistant", R.string.fried_coin_assistant)));
    }


    @Override
    public void onWebSocketConnected() {

    }

    @Override
    public void onWebSocketDisconnect() {

    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes kLineWebSocketRes) {
        // Matches only the kline channel for mSymbol at kLinePeriod, by default
        // market.btcusdt.kline followed by the hour period.
        if (TextUtils.equals(kLineWebSocketRes.ch, String.format("market.%s.kline.%s", mSymbol, kLinePeriod))) {

        }
    }

    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes marketDepthWebSocketRes) {
        if (TextUtils.equals(marketDepthWebSocketRes.ch, String.format("market.%s.depth.step0", mSymbol))) {
        }
    }

    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes recvMarketDetailWebsocketData) {
        // Accepts ticks only while resumed with a view, and only channels that contain "detail"
        // but not "trade". For example, market.btcusdt.trade.detail is dropped here.
        if (!isResume || fragmentView == null || TextUtils.isEmpty(recvMarketDetailWebsocketData.ch) || !recvMarketDetailWebsocketData.ch.contains("detail") || recvMarketDetailWebsocketData.ch.contains("trade")) {
            return;
        }
        if (mMarketsPagerItemViewHelpers == null) {
            return;
        }
        // Ticks are held off until all four tabs have helpers.
        if (mTitles.length != mMarketsPagerItemViewHelpers.size()) {
            return;
        }
        // For example, "market.ethusdt.detail" gives "ethusdt".
        String symbol = recvMarketDetailWebsocketData.ch.replaceAll("market.", "").replace(".detail", "");

        LogUtils.d("---symbol- markets = " + symbol);

        for (int i = 0; i < mMarketsPagerItemViewHelpers.size(); i++) {
            // Every helper receives every tick with its symbol. Matching the tick to rows is left
            // to the helper.
            mMarketsPagerItemViewHelpers.get(i).updateMarketDetail(recvMarketDetailWebsocketData.tick, symbol != null ? symbol : "");
        }
    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes) {
        if (TextUtils.equals(marketTradeDetailWebSocketRes.ch, String.format("market.%s.trade.detail", mSymbol))) {

        }
    }

    /**
     * The page count follows the helper count. Each page is the RecyclerView owned by that tab's
     * helper.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMarketsPagerItemViewHelpers == null ? 0 : mMarketsPagerItemViewHelpers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same RecyclerView is reused. destroyItem removes it from the container, so it
            // can be added again when the page is rebuilt.
            RecyclerView recyclerView = mMarketsPagerItemViewHelpers.get(position).getRecyclerView();
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
