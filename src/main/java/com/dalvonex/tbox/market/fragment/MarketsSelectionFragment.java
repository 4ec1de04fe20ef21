/*
 * Lets the user pick a trading pair from three quote-currency tabs (USDT, BTC, ETH) and then opens
 * a market or transaction page for it. createView builds the views, and startRequest fetches the
 * first USDT page while creating empty helpers for the other two tabs. Every symbol-list reply,
 * success or failure, arrives through mMarketInfoApiCallback and is routed by currency to
 * updateMarketInfoView. That method keeps one MarketsPagerItemViewHelper per tab in a SparseArray,
 * and once all three exist it attaches the pager adapter. Loaded symbols become websocket detail
 * topics, which are subscribed while resumed and cancelled on pause; incoming detail ticks are
 * passed to every helper.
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
import com.dalvonex.tbox.market.transactions.MarketTransactionsFragment;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.tbox.widget.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RadialProgressView;

public class MarketsSelectionFragment extends BaseFragment implements KLineWebSocketManager.KLineWebSocketManagerListener {

    /**
     * Argument key read in createView; its int value selects between TYPE_OTHER and TYPE_BUYING.
     */
    public static final String TYPE = "type";
    public static final int TYPE_OTHER = -1;   // 默认
    public static final int TYPE_BUYING = 1;    // 购买

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private MyPagerAdapter mAdapter;
    /**
     * One helper per tab, keyed by the tab's index into mTitles; the adapter is only created once
     * this holds mTitles.length entries.
     */
    private SparseArray<MarketsPagerItemViewHelper> mMarketsPagerItemViewHelpers;
    private RadialProgressView mRadialProgressView;

    private Context mContext;

    /**
     * Tab titles in pager order. A reply's currency is upper-cased and matched against these, so
     * index i here is also the helper's SparseArray key.
     */
    private final String[] mTitles = {
            "USDT","BTC", "ETH"
    };

    /**
     * Websocket topic names of the form market.<symbol>.detail, appended for every symbol in every
     * list received; this is the set passed to createTopics and cancelTopics.
     */
    private List<String> mSymbols = new ArrayList<>();
    private String mSymbol = "btcusdt";
    /**
     * Page size for every getSymbolList request; offsets for later pages come from the helper's
     * load-more callback.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * True between onResume and onPause; initTopic and the detail handler do nothing while it is
     * false.
     */
    private boolean isResume = false;


    private int mType = TYPE_OTHER;  // 若为 TYPE_BUYING 则跳转到 MarketTransactionsFragment
    private String kLinePeriod = KLinePeriod.ONE_HOUR;

    MarketInfoApiManager mMarketInfoApiManager = MarketInfoApiManager.getInstance();
    MarketInfoApiCallback mMarketInfoApiCallback = new MarketInfoApiCallback() {
        @Override
        public void onGetSymbolListFinish(SymbolListResult result, String currency,int offset) {
            // A null result or a nonzero code is a failure. The spinner is hidden, and a toast
            // with the server message appears only for a first page (offset 0) that has a result
            // to read.
            if (result == null || result.code != 0) {
                hideProgressView();
                if (offset == 0 && result != null) {
                    ToastUtils.show(getParentActivity(), result.msg);
                }

                for (int i = 0; i < mTitles.length; i++) {
                    if (TextUtils.equals(mTitles[i], currency.toUpperCase())) {
                        // A page whose first list failed is built all the same, to show the error.
                        if (mMarketsPagerItemViewHelpers != null && mMarketsPagerItemViewHelpers.get(i) == null) {
                            updateMarketInfoView(offset, i, null);
                        }
                        // 数据更新失败后进行显示
                        if (mMarketsPagerItemViewHelpers != null && mMarketsPagerItemViewHelpers.get(i) != null) {
                            mMarketsPagerItemViewHelpers.get(i).networkError(i);
                        }
                        break;
                    }
                }
                return;
            }

            // On success the reply is matched to its tab by currency, e.g. "btc" becomes "BTC" and
            // goes to tab 1.
            for (int i = 0; i < mTitles.length; i++) {
                if (mTitles[i].equals(currency.toUpperCase())) {
                    updateMarketInfoView(offset,i, result.symbol_infos);
                    return;
                }
            }

        }

        @Override
        public void onError(int code, String message) {
            // These errors carry no currency, so only the spinner is hidden and no page is marked
            // as failed.
            super.onError(code, message);
            hideProgressView();
        }
    };

    private void hideProgressView() {
        if (mRadialProgressView != null && mRadialProgressView.isShown()) {
            mRadialProgressView.setVisibility(View.GONE);
        }
    }

    public MarketsSelectionFragment() {
    }
    public MarketsSelectionFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        initListener();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // createView can run again on the same instance. The old helpers and adapter are dropped
        // so they are rebuilt with the new context and views.
        if (mMarketsPagerItemViewHelpers != null)  {
            mMarketsPagerItemViewHelpers.clear();
            mMarketsPagerItemViewHelpers = null;
        }
        mAdapter = null;
        mContext = context;
        // Read each time the view is built; TYPE_BUYING makes item taps open
        // MarketTransactionsFragment instead of MarketFragment.
        mType = getArguments() != null ? getArguments().getInt(TYPE, TYPE_OTHER) : TYPE_OTHER;
        initActionBarMenu();
        fragmentView = View.inflate(context, R.layout.fragment_market, null);
        initView();

        startRequest();
        return fragmentView;
    }

    private void startRequest() {
        mRadialProgressView.setVisibility(View.VISIBLE);
        // 默认对第一页请求
        mMarketInfoApiManager.getSymbolList(0, PAGE_LIMIT, mTitles[0]);

        // Tabs 1 and 2 get helpers with a null list right away, so the helper count reaches
        // mTitles.length as soon as the USDT reply (success or failure) creates helper 0. Their
        // own first pages are requested from onPageSelected.
        updateMarketInfoView(0,1,null);
        updateMarketInfoView(0,2,null);
    }

    private void initView() {
        mSlidingTabLayout = (SlidingTabLayout) fragmentView.findViewById(R.id.tab_layout_market);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.view_pager);
        mRadialProgressView = (RadialProgressView) fragmentView.findViewById(R.id.progress);

        //监听ViewPager滑动
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Requests a tab's first page only when its helper has no list yet, so revisiting
                // a loaded tab sends no request.
                if(mMarketsPagerItemViewHelpers!=null && mMarketsPagerItemViewHelpers.get(position)!=null
                    && mMarketsPagerItemViewHelpers.get(position).getSymbolInfoList()==null){
                    mMarketInfoApiManager.getSymbolList(0, PAGE_LIMIT, mTitles[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // If all pages were already built, no reply will arrive to hide the spinner, so it is
        // hidden here.
        if (mMarketsPagerItemViewHelpers != null && mMarketsPagerItemViewHelpers.size() == mTitles.length) {
            hideProgressView();
        }
        // Subscription is delayed, and initTopic checks isResume again, so a pause within the
        // delay skips it.
        mRadialProgressView.postDelayed(() -> initTopic(), MarketsFragment.INIT_DELAY_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        unInitTopic();
    }

    /**
     * Called from onFragmentCreate and undone in onFragmentDestroy, so replies and ticks reach
     * this fragment for its whole life, not only while resumed.
     */
    private void initListener() {
        mMarketInfoApiManager.registerCallback(mMarketInfoApiCallback);
        KLineWebSocketManager.get().addListener(this);
    }

    private void unInitListener() {
        mMarketInfoApiManager.unregisterCallback(mMarketInfoApiCallback);
        KLineWebSocketManager.get().removeListener(this);
    }

    private void initTopic() {
        // Skipped before any list has arrived, since there are no topics yet.
        if (isResume && mSymbols.size() > 0) {
            KLineWebSocketManager.get().createTopics(mSymbols, false);
        }
    }

    private void unInitTopic() {
        if (mSymbols.size() > 0) {
            KLineWebSocketManager.get().cancelTopics(mSymbols);
        }
    }

    /**
     * 获取 交易币种列表后进行的操作
     * @param index 表示第几个 币种
     * @param symbolInfos 币种参数
     */
    private void updateMarketInfoView(final int offset, final int index, List<SymbolInfo> symbolInfos) {
        // Created lazily because createView and onFragmentDestroy set it to null.
        if (mMarketsPagerItemViewHelpers == null) {
            mMarketsPagerItemViewHelpers = new SparseArray<>();
        }

        MarketsPagerItemViewHelper helper = mMarketsPagerItemViewHelpers.get(index);
        if (helper == null) {
            // A new helper takes symbolInfos directly, so the offset plays no part in the first
            // call for a tab.
            helper = new MarketsPagerItemViewHelper(mContext, index, symbolInfos);
            helper.setCallBack(new MarketsPagerItemViewHelper.CallBack() {
                @Override
                public void onCall(Bundle bundle) {
                    BaseFragment previousFragment = null;
                    boolean bReplace=false;
                    // Looks at the fragment just below this one. Example: with the stack [...,
                    // MarketFragment(A), this], tapping B removes A and presents B with bReplace
                    // true.
                    if (parentLayout.fragmentsStack != null && parentLayout.fragmentsStack.size() >= 2) {
                        previousFragment = parentLayout.fragmentsStack.get(parentLayout.fragmentsStack.size() - 2);
                    }
                    if (previousFragment != null && (previousFragment instanceof MarketFragment || previousFragment instanceof MarketTransactionsFragment)) {
                        previousFragment.removeSelfFromStack();
                        bReplace = true;
                    }
                    BaseFragment baseFragment = null;
                    if(mType == TYPE_BUYING){
                        baseFragment = new MarketTransactionsFragment(bundle);
                    } else {
                        baseFragment = new MarketFragment(bundle);
                    }
                    presentFragment(baseFragment, bReplace);
                }
            });

            helper.setEmptyViewDelegate(new MarketsPagerItemViewHelper.EmptyViewDelegate() {
                @Override
                public void onReload(int position) {
                    // Reload from the helper's empty or error view always restarts that tab at
                    // offset 0.
                    mMarketInfoApiManager.getSymbolList(0, PAGE_LIMIT, mTitles[position]);
                }
            });

            helper.setLoadMoreData(new MarketsPagerItemViewHelper.LoadMoreData() {
                @Override
                public void onLoadMore(int offset,int position) {
                    mMarketInfoApiManager.getSymbolList(offset, PAGE_LIMIT, mTitles[position]);
                }
            });

            mMarketsPagerItemViewHelpers.put(index, helper);
        } else {
            // An offset of 0 replaces the page's list, and any other value appends a loaded page.
            if(offset==0){
                helper.setSymbolInfoList(symbolInfos);
            }else{
                helper.setMoreSymbolInfoList(symbolInfos);
            }

        }

        // Every received symbol is queued as a detail topic, appended pages included, so later
        // initTopic calls subscribe to them too.
        if (symbolInfos != null) {
            for (SymbolInfo symbolInfo : symbolInfos) {
                mSymbols.add(String.format("market.%s.detail", symbolInfo.symbol));
            }
        }

            
        LogUtils.d("---mMarketsPagerItemViewHelpers22.size() = " + mMarketsPagerItemViewHelpers.size());
        // Example: after startRequest, helpers 1 and 2 exist; when helper 0 is created the size
        // becomes 3 and the adapter is built. Later replies take the notifyDataSetChanged branch.
        if (mMarketsPagerItemViewHelpers.size() == mTitles.length) {
            if (mAdapter == null) {
                hideProgressView();
                mAdapter = new MyPagerAdapter();
                // Keeps all three pages alive, so their RecyclerViews are not destroyed and
                // rebuilt while swiping.
                mViewPager.setOffscreenPageLimit(mTitles.length);
                mViewPager.setAdapter(mAdapter);
                mSlidingTabLayout.setViewPager(mViewPager, mTitles);
                mViewPager.setCurrentItem(0);
            } else  {
                mAdapter.notifyDataSetChanged();
            }
            // 此处需重新初始化 topic
            initTopic();
        }
    }

    private void initActionBarMenu() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("transaction_to_choice", R.string.transaction_to_choice));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id; 0 is the search item added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    MobclickAgent.onEvent(getParentActivity(),"find_Market_Srarch", UtilsKt.getChannel(getParentActivity()));
                    presentFragment(new SearchCoinFragment());
                }
            }
        });
        actionBar.createMenu().addItem(0, R.drawable.ic_ab_search);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        if (mMarketsPagerItemViewHelpers != null) {
            mMarketsPagerItemViewHelpers.clear();
            mMarketsPagerItemViewHelpers = null;
        }

        // 注销市场访问
        unInitListener();
    }

    @Override
    public void onWebSocketConnected() {

    }

    @Override
    public void onWebSocketDisconnect() {

    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes marketKLineWebSocketRes) {
        if (TextUtils.equals(marketKLineWebSocketRes.ch, String.format("market.%s.kline.%s", mSymbol, kLinePeriod))) {

        }
    }

    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes marketDepthWebSocketRes) {
        if (TextUtils.equals(marketDepthWebSocketRes.ch, String.format("market.%s.depth.step0", mSymbol))) {

        }
    }

    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes marketDetailWebSocketRes) {
        // Ignores ticks while paused, before all tabs exist, or on channels that are not plain
        // detail channels; for example, market.btcusdt.trade.detail contains both words and is
        // rejected.
        if (!isResume || fragmentView == null ||
                TextUtils.isEmpty(marketDetailWebSocketRes.ch) ||
                !marketDetailWebSocketRes.ch.contains("detail") ||
                marketDetailWebSocketRes.ch.contains("trade") ||
                mMarketsPagerItemViewHelpers == null||mTitles.length!=mMarketsPagerItemViewHelpers.size()) {
            return;
        }

        // Strips the prefix and suffix, so market.btcusdt.detail becomes btcusdt. replaceAll takes
        // a regex, so its dot matches any character.
        String symbol = marketDetailWebSocketRes.ch.replaceAll("market.", "").replace(".detail", "");
        LogUtils.d("---symbol = " + symbol);
        // The keys are the tab indices 0 to 2, so get(i) over the size visits each tab. Every
        // helper receives the tick with the symbol.
        for (int i = 0; i < mMarketsPagerItemViewHelpers.size(); i++) {
            if (mMarketsPagerItemViewHelpers.get(i) != null) {
                mMarketsPagerItemViewHelpers.get(i).updateMarketDetail(marketDetailWebSocketRes.tick, symbol != null ? symbol : "");
            }
        }
    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes) {
        if (TextUtils.equals(marketTradeDetailWebSocketRes.ch, String.format("market.%s.trade.detail", mSymbol))) {

        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Null-safe page count that follows the helper count.
            return mMarketsPagerItemViewHelpers==null?0:mMarketsPagerItemViewHelpers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MarketsPagerItemViewHelper helper = mMarketsPagerItemViewHelpers.get(position);
            // The page view is the helper's own RecyclerView. It is also returned as the page key,
            // so isViewFromObject can compare by identity.
            RecyclerView root = helper.getRecyclerView();
            container.addView(root);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
