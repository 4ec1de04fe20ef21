/*
 * Shows the live market screen for one trading symbol: a candlestick or line chart, a price
 * header, an order-book depth list and chart, recent trades and a currency description. Data
 * arrives two ways: one-off requests through KLineApiManager, answered in kLineApiCallback, and
 * streamed pushes from KLineWebSocketManager, answered in the onRecv methods. Both paths feed the
 * same views. Subscriptions are opened in onResume and cancelled in onPause from the same topic
 * list, and changePeriod swaps the K-line topic in between. The selected period and the favourite
 * state are fields read by both paths, and the period is saved to shared preferences so it carries
 * over between screens.
 */
package com.dalvonex.tbox.market.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.KLineApiCallback;
import com.dalvonex.tbox.market.KLineApi.KLineApiManager;
import com.dalvonex.tbox.market.KLineApi.entry.AmountResult;
import com.dalvonex.tbox.market.KLineApi.entry.CurrencyInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.DepthResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.KLinePeriod;
import com.dalvonex.tbox.market.KLineApi.entry.KLineResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.TradeItem;
import com.dalvonex.tbox.market.KLineApi.entry.TradeResult;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.adapter.DepthListAdapter;
import com.dalvonex.tbox.market.adapter.TradeListAdapter;
import com.dalvonex.tbox.market.infoApi.entry.RefreshLikeListEvent;
import com.dalvonex.tbox.market.transactions.MarketTransactionsFragment;
import com.dalvonex.tbox.market.widget.DepthChart;
import com.dalvonex.tbox.redpacket.activity.ResetPayPasswordActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.web.LogUtils;
import com.guoziwei.klinelib.chart.KLineView;
import com.guoziwei.klinelib.model.HisData;
import com.guoziwei.klinelib.util.DoubleUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The fragment is its own click listener and websocket listener. onClick routes each view
 * registered in initView, and the onRecv methods ignore pushes whose channel does not match this
 * symbol and, for the chart, the current period.
 */
public class MarketFragment extends BaseFragment implements KLineWebSocketManager.KLineWebSocketManagerListener, View.OnClickListener {
    /**
     * Argument key for the SymbolInfo this screen shows. onFragmentCreate refuses to create the
     * fragment without it, and the same key carries the symbol into MarketTransactionsFragment.
     */
    public static final String PARAM_SYMBOL = "param_symbol";
    /*布局*/
    KLineView mKLineView;
    TextView trade_price_text;
    TextView market_info_cny;
    TextView the_rise_and_fall_text;
    TextView high_price_text;
    TextView low_price_text;
    TextView volume_sum_text;
    RecyclerView depth_list;
    TextView tv_buy;
    TextView tv_sell;
    DepthChart depth_chart;
    View tab_depth;
    View tab_trade;
    View tab_desc;
    View depth_container;
    View trade_container;
    View desc_container;
    TextView tab_depth_label;
    TextView tab_trade_label;
    TextView tab_desc_label;
    View tab_depth_indicator;
    View tab_trade_indicator;
    View tab_desc_indicator;
    RecyclerView trade_list;
    TextView desc_name;
    TextView issued_time;
    TextView issued_amount;
    TextView circulation_amount;
    TextView raise_price;
    TextView white_paper;
    TextView official_website;
    TextView search_website;
    TextView introduction;
    View more_period_container;
    TextView time_sharing_radio;
    View time_sharing_radio_indicator;
    TextView fifteen_min_radio;
    View fifteen_min_radio_indicator;
    TextView sixty_min_radio;
    View sixty_min_radio_indicator;
    TextView four_hour_radio;
    View four_hour_radio_indicator;
    TextView one_day_radio;
    View one_day_radio_indicator;
    TextView market_info_more;
    View more_period_indicator;
    View one_min_period;
    View five_min_period;
    View thirty_min_period;
    View one_week_period;
    View one_month_period;
    View market_info_more_layout;
    View time_sharing_radio_layout;
    View fifteen_min_radio_layout;
    View sixty_min_radio_layout;
    View four_hour_radio_layout;
    View one_day_radio_layout;
    TextView market_info_buy_amount_tv;
    TextView market_info_sell_amount_tv;
    TextView market_info_price_tv;
    TextView trade_info_amount_tv;
    TextView trade_info_price_tv;

    /**
     * Created by initCollectMenu once symbol info arrives, so it stays null until then. The action
     * bar can deliver clicks on item 0 only after it exists.
     */
    ActionBarMenuItem collect_item;

    /*实例变量*/
    final int PERIOD_TIME_SHARE = 0;
    /**
     * Period codes used by the selectors. getTimePeriod maps each code to the server period string
     * and getDateFormatForPeriod maps it to the axis date pattern. Time-share and one minute both
     * request one-minute data and differ only in the chart mode that updatePeriodUI sets.
     */
    final int PERIOD_ONE_MIN = 1;
    final int PERIOD_FIVE_MIN = 2;
    final int PERIOD_FIFTEEN_MIN = 3;
    final int PERIOD_THIRTY_MIN = 4;
    final int PERIOD_ONE_HOUR = 5;
    final int PERIOD_FOUR_HOUR = 6;
    final int PERIOD_ONE_DAY = 7;
    final int PERIOD_ONE_WEEK = 8;
    final int PERIOD_ONE_MONTH = 9;
    /**
     * Holds one of the PERIOD_ values. The number is saved under PREFERENCE_LAST_PERIOD and
     * restored in initView, so renumbering the constants changes which period a saved setting
     * opens with.
     */
    int kLinePeriod = PERIOD_TIME_SHARE;
    /**
     * Date patterns handed to the chart. Time-share and one minute show only the time of day, five
     * minutes to four hours add month and day, and one day or longer show the full date.
     */
    private static String sFormatHM = "HH:mm";
    private static String sFormatMDHM = "MM-dd HH:mm";
    private static String sFormatYMD = "yyyy-MM-dd";

    TradeListAdapter mTradeListAdapter;
    /**
     * Set from the fragment arguments in onFragmentCreate. Its like field is overwritten with the
     * server value in onGetSymbolInfo, and its precisions and currencies configure the adapters,
     * column labels and topic names.
     */
    SymbolInfo mSymbolInfo;
    DepthListAdapter mDepthListAdapter;
    /**
     * Bounds are set in initView because setCompoundDrawables draws nothing for a drawable with
     * empty bounds. Gray marks the closed more-periods menu and white marks the open one.
     */
    Drawable gray_arrow;
    Drawable white_arrow;
    /**
     * Start and finish times of a K-line fetch. Their difference is only logged; for example, a
     * start of 1000 and a finish of 1350 logs 350 milliseconds.
     */
    private long mStartKLineTimestamp = 0;
    private long mEndKLineTimestamp = 0;
    /**
     * The like state shown by the collect icon. It can drift from mSymbolInfo.like as the user
     * toggles, and onFragmentDestroy compares the two to tell listeners whether the watch list
     * changed.
     */
    boolean isLike;
    ProgressDialog mProgressDialog;
    /**
     * Request code for the pay password activity. onActivityResultFragment matches it to open the
     * transaction screen after a successful setup.
     */
    public static final int REQUEST_CODE_SET_PAY_PASSWORD = 1001;

    public MarketFragment(Bundle args) {
        super(args);
    }

    /*监听器和回调*/
    KLineApiCallback kLineApiCallback = new KLineApiCallback() {
        @Override
        public void onGetSymbolInfo(SymbolInfoResult result, String symbol) {
            // Drops replies to requests made for a different symbol.
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            if (result.status && result.symbol_info != null) {
                // Market detail is optional in the symbol info reply. When present, it fills the
                // price header before any detail push arrives.
                if (result.symbol_info.market_detail != null) {
                    updateMarketDetail(result.symbol_info.market_detail);
                }
                // Stores the server like value in mSymbolInfo as well, so the comparison with
                // isLike at destroy time reflects only changes made on this screen.
                mSymbolInfo.like = result.symbol_info.like;
                isLike = mSymbolInfo.like == 1;
                // The collect item is created only here, after the like state is known, so its
                // first icon matches the server.
                initCollectMenu();
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetKLineFinish(KLineResult result, String symbol, String period) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            // After a period switch, the old period's reply can still arrive. Comparing it with
            // the current period's server string drops it, so the chart is never filled with the
            // wrong interval.
            if (!period.equals(getTimePeriod(kLinePeriod))) {
                return;
            }
            mEndKLineTimestamp = System.currentTimeMillis();
            LogUtils.d("--------kline time--------" + (mEndKLineTimestamp - mStartKLineTimestamp));
            // Hides the loading state whatever the status, so a failed fetch does not leave the
            // spinner showing.
            mKLineView.showLoading(false, false);
            if (result.status && result.getData() != null) {
                LogUtils.d("--------kline length--------" + result.getData().size());
                List<HisData> kLineData = new ArrayList<>(result.getData().size());
                // Walks the result backwards, so the chart receives the items in reverse order of
                // the response; for example, items [c, b, a] go in as [a, b, c]. Each item id is
                // multiplied by 1000 for the date, so 1500 becomes 1500000, and the amount is
                // truncated to a whole-number volume.
                for (int i = result.getData().size() - 1; i >= 0; i--) {
                    KLineItem item = result.getData().get(i);
                    HisData data = new HisData();
                    data.setClose(item.close);
                    data.setOpen(item.open);
                    data.setHigh(item.high);
                    data.setLow(item.low);
                    data.setVol((long) item.amount);
                    data.setDate(item.id * 1000L);
                    kLineData.add(data);
                }
                mKLineView.initData(kLineData);
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetAmountFinish(AmountResult result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            if (result.status && result.data != null) {
                // Fills the same price header as the symbol info reply and the detail push.
                updateMarketDetail(result.data);
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetDepthFinish(DepthResult result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            if (result.status && result.data != null) {
                // The same depth data fills both the list and the chart, as the websocket depth
                // push does.
                mDepthListAdapter.setNewData(result.data.getAdapterData());
                depth_chart.setDepthData(result.data);
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onLikeSymbolFinish(Result result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            // Re-enables the item that was disabled when the request was sent, on success and on
            // failure alike.
            enableCollectItem();
            if (result.status) {
                isLike = true;
                // Changes only the icon and isLike, not mSymbolInfo.like, so onFragmentDestroy can
                // still detect the toggle.
                collect_item.setIcon(R.drawable.has_collect);
                ToastUtils.show(getParentActivity(), "添加自选成功");
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onUnLikeSymbolFinish(Result result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            enableCollectItem();
            if (result.status) {
                isLike = false;
                collect_item.setIcon(R.drawable.no_collect);
                ToastUtils.show(getParentActivity(), "取消成功");
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetTradeRecordFinish(TradeResult result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            if (result.status && result.data != null) {
                // Replaces the whole list. Later trade pushes are prepended to this same adapter
                // list.
                mTradeListAdapter.setNewData(result.getAdapterData());
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onGetCurrencyInfoFinish(CurrencyInfoResult result, String baseCurrency) {
            // Currency info is keyed by base currency rather than by symbol, so the guard compares
            // the base currency.
            if (!baseCurrency.equals(mSymbolInfo.base_currency)) {
                return;
            }
            if (result.status && result.currency_info != null) {
                desc_name.setText(result.currency_info.full_name);
                issued_time.setText(result.currency_info.issued_time);
                issued_amount.setText(result.currency_info.issued_amount);
                circulation_amount.setText(result.currency_info.circulation_amount);
                raise_price.setText(result.currency_info.raise_price);
                white_paper.setText(result.currency_info.white_paper);
                official_website.setText(result.currency_info.official_website);
                search_website.setText(result.currency_info.search_website);
                introduction.setText(result.currency_info.introduction);
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            super.onError(errorCode, msg);
            // 106 / 107: like / unlike request failed
            if (106 == errorCode || 107 == errorCode) {
                enableCollectItem();
            }
        }
    };

    /**
     * Handles the result of a pay password check. Code 0 opens the buy or sell screen chosen by
     * isBuying. Any other code shows a notice whose account action starts the pay password setup,
     * and that setup reports back through onActivityResultFragment.
     */
    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback() {
        @Override
        public void onCheckPayPasswordFinish(com.dalvonex.tbox.redpacket.api.entity.Result result) {
            if (result.getCode() == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt(MarketTransactionsFragment.PARAM_TRANS_TYPE, isBuying ? MarketTransactionsFragment.PARAM_TRANS_TYPE_BUY : MarketTransactionsFragment.PARAM_TRANS_TYPE_SALE);
                bundle.putSerializable(PARAM_SYMBOL, mSymbolInfo);
                presentFragment(new MarketTransactionsFragment(bundle));
            } else {
                TransactionNoticeFragment.start(getParentActivity().getFragmentManager(), new TransactionNoticeFragment.TransactionNoticeFragmentInterface() {
                    @Override
                    public void onCreateAccount() {
                        // Started with REQUEST_CODE_SET_PAY_PASSWORD so its result comes back to
                        // onActivityResultFragment and reopens the trade flow.
                        ResetPayPasswordActivity.start(getParentActivity(), false, REQUEST_CODE_SET_PAY_PASSWORD);
                    }
                });
            }
        }
    };
    /**
     * Disables the collect item so a second like or unlike cannot be sent while one is pending.
     * enableCollectItem re-enables it on finish, or on error types 106 and 107.
     */
    private void disableCollectItem() {
        collect_item.setEnabled(false);
    }

    private void enableCollectItem(){
        collect_item.setEnabled(true);
    }
    @Override
    public View createView(final Context context) {
        actionBar.setCastShadows(false);
        actionBar.setBackgroundResource(R.color.action_bar_bg);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(mSymbolInfo.symbol_name);
        // Id -1 is the back button and id 0 is the collect item added in initCollectMenu.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    // Without an activated client, no like request is sent; a logout is performed
                    // instead.
                    if (!UserConfig.isClientActivated()) {
                        MessagesController.getInstance().performLogout(false);
                        return;
                    }
                    // Chooses like or unlike from isLike, then disables the item until
                    // onLikeSymbolFinish, onUnLikeSymbolFinish or onError re-enables it, so
                    // repeated taps cannot stack requests.
                    if (!isLike) {
                        KLineApiManager.get().likeSymbol(mSymbolInfo.symbol);
                        MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_collection", UtilsKt.getChannel(getParentActivity()));
                    } else {
                        KLineApiManager.get().unLikeSymbol(mSymbolInfo.symbol);
                        MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_Cancelcollection", UtilsKt.getChannel(getParentActivity()));
                    }
                    disableCollectItem();
                }
            }
        });

        // initView needs fragmentView inflated first. The callbacks are registered before the
        // symbol info request so its reply reaches kLineApiCallback.
        fragmentView = View.inflate(context, R.layout.activity_kline, null);
        initView(context);
        initListener();
        KLineApiManager.get().getSymbolInfo(mSymbolInfo.symbol);
        return fragmentView;
    }

    /**
     * createMenu runs on every successful symbol info reply, but the item is added only the first
     * time. Later replies update isLike without changing the icon.
     */
    private void initCollectMenu(){
        ActionBarMenu menu = actionBar.createMenu();
        if (collect_item == null) {
            collect_item = menu.addItem(0, isLike ? R.drawable.has_collect : R.drawable.no_collect);
        }
    }

    private void initView(final Context context) {
        mKLineView = (KLineView) fragmentView.findViewById(R.id.kline);
        trade_price_text = (TextView) fragmentView.findViewById(R.id.trade_price_text);
        market_info_cny = (TextView) fragmentView.findViewById(R.id.market_info_cny);
        the_rise_and_fall_text = (TextView) fragmentView.findViewById(R.id.the_rise_and_fall_text);
        high_price_text = (TextView) fragmentView.findViewById(R.id.high_price_text);
        low_price_text = (TextView) fragmentView.findViewById(R.id.low_price_text);
        volume_sum_text = (TextView) fragmentView.findViewById(R.id.volume_sum_text);
        depth_list = (RecyclerView) fragmentView.findViewById(R.id.depth_list);
        tv_buy = (TextView) fragmentView.findViewById(R.id.tv_buy);
        tv_sell = (TextView) fragmentView.findViewById(R.id.tv_sell);
        depth_chart = (DepthChart) fragmentView.findViewById(R.id.depth_chart);
        depth_container = fragmentView.findViewById(R.id.depth_container);
        trade_container = fragmentView.findViewById(R.id.trade_container);
        desc_container = fragmentView.findViewById(R.id.desc_container);
        tab_depth_label = (TextView) fragmentView.findViewById(R.id.tab_depth_label);
        tab_trade_label = (TextView) fragmentView.findViewById(R.id.tab_trade_label);
        tab_desc_label = (TextView) fragmentView.findViewById(R.id.tab_desc_label);
        tab_depth_indicator = fragmentView.findViewById(R.id.tab_depth_indicator);
        tab_trade_indicator = fragmentView.findViewById(R.id.tab_trade_indicator);
        tab_desc_indicator = fragmentView.findViewById(R.id.tab_desc_indicator);
        trade_list = (RecyclerView) fragmentView.findViewById(R.id.trade_list);
        desc_name = (TextView) fragmentView.findViewById(R.id.desc_name);
        issued_time = (TextView) fragmentView.findViewById(R.id.issued_time);
        issued_amount = (TextView) fragmentView.findViewById(R.id.issued_amount);
        circulation_amount = (TextView) fragmentView.findViewById(R.id.circulation_amount);
        raise_price = (TextView) fragmentView.findViewById(R.id.raise_price);
        white_paper = (TextView) fragmentView.findViewById(R.id.white_paper);
        official_website = (TextView) fragmentView.findViewById(R.id.official_website);
        search_website = (TextView) fragmentView.findViewById(R.id.search_website);
        introduction = (TextView) fragmentView.findViewById(R.id.introduction);
        more_period_container = fragmentView.findViewById(R.id.more_period_container);
        time_sharing_radio = (TextView) fragmentView.findViewById(R.id.time_sharing_radio);
        time_sharing_radio_indicator = fragmentView.findViewById(R.id.time_sharing_radio_indicator);
        fifteen_min_radio = (TextView) fragmentView.findViewById(R.id.fifteen_min_radio);
        fifteen_min_radio_indicator = fragmentView.findViewById(R.id.fifteen_min_radio_indicator);
        sixty_min_radio = (TextView) fragmentView.findViewById(R.id.sixty_min_radio);
        sixty_min_radio_indicator = fragmentView.findViewById(R.id.sixty_min_radio_indicator);
        four_hour_radio = (TextView) fragmentView.findViewById(R.id.four_hour_radio);
        four_hour_radio_indicator = fragmentView.findViewById(R.id.four_hour_radio_indicator);
        one_day_radio = (TextView) fragmentView.findViewById(R.id.one_day_radio);
        one_day_radio_indicator = fragmentView.findViewById(R.id.one_day_radio_indicator);
        market_info_more = (TextView) fragmentView.findViewById(R.id.market_info_more);
        more_period_indicator = fragmentView.findViewById(R.id.more_period_indicator);
        one_min_period = fragmentView.findViewById(R.id.one_min_period);
        five_min_period = fragmentView.findViewById(R.id.five_min_period);
        thirty_min_period = fragmentView.findViewById(R.id.thirty_min_period);
        one_week_period = fragmentView.findViewById(R.id.one_week_period);
        one_month_period = fragmentView.findViewById(R.id.one_month_period);
        market_info_more_layout = fragmentView.findViewById(R.id.market_info_more_layout);
        tab_depth = fragmentView.findViewById(R.id.tab_depth);
        tab_trade = fragmentView.findViewById(R.id.tab_trade);
        tab_desc = fragmentView.findViewById(R.id.tab_desc);
        time_sharing_radio_layout = fragmentView.findViewById(R.id.time_sharing_radio_layout);
        fifteen_min_radio_layout = fragmentView.findViewById(R.id.fifteen_min_radio_layout);
        sixty_min_radio_layout = fragmentView.findViewById(R.id.sixty_min_radio_layout);
        four_hour_radio_layout = fragmentView.findViewById(R.id.four_hour_radio_layout);
        one_day_radio_layout = fragmentView.findViewById(R.id.one_day_radio_layout);
        market_info_buy_amount_tv = (TextView) fragmentView.findViewById(R.id.market_info_buy_amount_tv);
        market_info_price_tv = (TextView) fragmentView.findViewById(R.id.market_info_price_tv);
        market_info_sell_amount_tv = (TextView) fragmentView.findViewById(R.id.market_info_sell_amount_tv);
        trade_info_price_tv = (TextView) fragmentView.findViewById(R.id.trade_info_price_tv);
        trade_info_amount_tv = (TextView) fragmentView.findViewById(R.id.trade_info_amount_tv);

        gray_arrow = ContextCompat.getDrawable(getParentActivity(), R.drawable.gray_arrow_down_small);
        gray_arrow.setBounds(0, 0, gray_arrow.getIntrinsicWidth(), gray_arrow.getIntrinsicHeight());
        white_arrow = ContextCompat.getDrawable(getParentActivity(), R.drawable.white_arrow_down_small);
        white_arrow.setBounds(0, 0, white_arrow.getIntrinsicWidth(), white_arrow.getIntrinsicHeight());

        // Restores the last period chosen on any market screen, because neither the preference
        // file nor the key depends on the symbol. For time-share, updatePeriodUI is skipped and
        // the selector views stay as inflated.
        SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences("kline", Activity.MODE_PRIVATE);
        kLinePeriod = sharedPreferences.getInt(PREFERENCE_LAST_PERIOD, PERIOD_TIME_SHARE);
        if (kLinePeriod != PERIOD_TIME_SHARE) {
            updatePeriodUI(kLinePeriod);
        }

        // kLinePeriod is already restored at this point, so the date format, later chart fetches
        // and the topic list all use the saved period.
        mKLineView.setDateFormat(getDateFormatForPeriod(kLinePeriod));
        mKLineView.setPricePrecision(Integer.valueOf(mSymbolInfo.price_precision));
        mDepthListAdapter = new DepthListAdapter(mSymbolInfo.amount_precision, mSymbolInfo.price_precision);
        LinearLayoutManager depthLayoutManager = new LinearLayoutManager(context);
        depth_list.setLayoutManager(depthLayoutManager);
        depth_list.setAdapter(mDepthListAdapter);
        mTradeListAdapter = new TradeListAdapter(mSymbolInfo.amount_precision, mSymbolInfo.price_precision);
        LinearLayoutManager tradeLayoutManager = new LinearLayoutManager(context);
        trade_list.setLayoutManager(tradeLayoutManager);
        trade_list.setAdapter(mTradeListAdapter);
        // Column headers show amounts in the base currency and prices in the quote currency,
        // upper-cased; for example, base currency "btc" gives a label ending in "(BTC)".
        String amount = String.format("数量(%s)", mSymbolInfo.base_currency).toUpperCase();
        String price = String.format("价格(%s)", mSymbolInfo.quote_currency).toUpperCase();
        market_info_buy_amount_tv.setText(amount);
        market_info_sell_amount_tv.setText(amount);
        market_info_price_tv.setText(price);
        trade_info_amount_tv.setText(amount);
        trade_info_price_tv.setText(price);
        depth_chart.setPricePrecision(Integer.valueOf(mSymbolInfo.price_precision));

        trade_price_text.setTypeface(AndroidUtilities.getTypeface("fonts/dinmittelschrift.ttf"));

        tv_buy.setOnClickListener(this);
        tv_sell.setOnClickListener(this);
        time_sharing_radio_layout.setOnClickListener(this);
        fifteen_min_radio_layout.setOnClickListener(this);
        sixty_min_radio_layout.setOnClickListener(this);
        four_hour_radio_layout.setOnClickListener(this);
        one_day_radio_layout.setOnClickListener(this);
        one_min_period.setOnClickListener(this);
        five_min_period.setOnClickListener(this);
        thirty_min_period.setOnClickListener(this);
        one_week_period.setOnClickListener(this);
        one_month_period.setOnClickListener(this);
        market_info_more_layout.setOnClickListener(this);
        tab_depth.setOnClickListener(this);
        tab_trade.setOnClickListener(this);
        tab_desc.setOnClickListener(this);
    }

    @Override
    public boolean onFragmentCreate() {
        // Returning false when the symbol is missing stops creation. The other methods read
        // mSymbolInfo without a null check.
        mSymbolInfo = (SymbolInfo) getArguments().getSerializable(PARAM_SYMBOL);
        if (mSymbolInfo == null) {
            LogUtils.e("symbol_info can't be null");
            return false;
        }
        // Registered here and unregistered in onFragmentDestroy, so it follows the fragment's
        // lifetime rather than its visibility.
        RedPacketAPIManager.get().registerCallback(mRedPacketAPICallback);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        uninitListener();
        // oldLike is the server value from onGetSymbolInfo, or the argument value if that call
        // never succeeded. The event's flag is therefore true only when the toggles end in a
        // different state than they started; two toggles cancel out.
        boolean oldLike = mSymbolInfo.like == 1;
        EventBus.getDefault().post(new RefreshLikeListEvent(isLike != oldLike));
        RedPacketAPIManager.get().unregisterCallback(mRedPacketAPICallback);

        // Saving kLinePeriod here makes initView on the next market screen open with this period.
        SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences("kline", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_LAST_PERIOD, kLinePeriod);
        editor.apply();
    }

    @Override
    public void onWebSocketConnected() {
        // On connect, the whole chart is reloaded through getKLine rather than relying on pushes
        // alone, and the start time is reset for the timing log.
        mKLineView.showLoading(false, false);
        mStartKLineTimestamp = System.currentTimeMillis();
        KLineApiManager.get().getKLine(mSymbolInfo.symbol, getTimePeriod(kLinePeriod));
    }

    @Override
    public void onWebSocketDisconnect() {
        // Shows the chart's loading state until onWebSocketConnected clears it.
        mKLineView.showLoading(true, false);
    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes response) {
        // Channel names follow market.<symbol>.kline.<period>. A push for another symbol or for a
        // period left by changePeriod does not match and is ignored.
        if (TextUtils.equals(response.ch, String.format("market.%s.kline.%s", mSymbolInfo.symbol, getTimePeriod(kLinePeriod)))) {
            HisData kLineItem = new HisData();
            kLineItem.setClose(response.tick.close);
            kLineItem.setOpen(response.tick.open);
            kLineItem.setHigh(response.tick.high);
            kLineItem.setLow(response.tick.low);
            kLineItem.setVol((long) response.tick.amount);
            kLineItem.setDate(response.tick.id * 1000L);
            mKLineView.addData(kLineItem);
        }
    }

    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes response) {
        // Only the step0 depth channel is subscribed in getTopicList, so only that channel is
        // shown.
        if (TextUtils.equals(response.ch, String.format("market.%s.depth.step0", mSymbolInfo.symbol))) {
            depth_chart.setDepthData(response.tick);
            mDepthListAdapter.setNewData(response.tick.getAdapterData());
        }
    }

    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes response) {
        // Detail pushes keep the price header current between request replies.
        if (TextUtils.equals(response.ch, String.format("market.%s.detail", mSymbolInfo.symbol))) {
            updateMarketDetail(response.tick);
        }
    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes response) {
        if (TextUtils.equals(response.ch, String.format("market.%s.trade.detail", mSymbolInfo.symbol))) {
            // Changes the adapter's own list in place, then notifyDataSetChanged redraws it. A
            // null list or missing tick data leaves the list untouched.
            List<TradeItem.Item> data = mTradeListAdapter.getData();
            if (data == null) {
                return;
            }
            if (response.tick == null) {
                return;
            }
            if (response.tick.data == null) {
                return;
            }
            // Puts the newest trades on top, then cuts the list to 20. For example, 18 kept plus 5
            // new is 23, so indices 22, 21 and 20 are removed. Removing from the end keeps the
            // lower indices valid while the loop runs.
            data.addAll(0, response.tick.data);
            int size = data.size();
            if (size > 20) {
                for (int i = size - 1; i > 19; i--) {
                    data.remove(i);
                }
            }
            mTradeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击切换K线周期按钮
     *
     * @param v 分钟按钮
     */
    public void onChangeKLinePeriod(View v) {
        // The five main layouts cover time-share, 15 minutes, one hour, four hours and one day.
        // The other five periods sit in the more container.
        switch (v.getId()) {
            case R.id.time_sharing_radio_layout:
                changePeriod(PERIOD_TIME_SHARE);
                break;
            case R.id.fifteen_min_radio_layout:
                changePeriod(PERIOD_FIFTEEN_MIN);
                break;
            case R.id.sixty_min_radio_layout:
                changePeriod(PERIOD_ONE_HOUR);
                break;
            case R.id.four_hour_radio_layout:
                changePeriod(PERIOD_FOUR_HOUR);
                break;
            case R.id.one_day_radio_layout:
                changePeriod(PERIOD_ONE_DAY);
                break;
            case R.id.one_min_period:
                changePeriod(PERIOD_ONE_MIN);
                break;
            case R.id.five_min_period:
                changePeriod(PERIOD_FIVE_MIN);
                break;
            case R.id.thirty_min_period:
                changePeriod(PERIOD_THIRTY_MIN);
                break;
            case R.id.one_week_period:
                changePeriod(PERIOD_ONE_WEEK);
                break;
            case R.id.one_month_period:
                changePeriod(PERIOD_ONE_MONTH);
                break;
            default:
                break;
        }
    }

    /**
     * 点击更多按钮
     */
    public void onClickMorePeriod() {
        // Toggles the more-periods container. Open shows the white arrow on black, and closed
        // shows the gray arrow on background color 0, which is fully transparent.
        boolean moreVisible = more_period_container.getVisibility() == View.VISIBLE;
        more_period_container.setVisibility(moreVisible ? View.GONE : View.VISIBLE);
        market_info_more.setCompoundDrawables(null, null, moreVisible ? gray_arrow : white_arrow, null);
        market_info_more_layout.setBackgroundColor(moreVisible ? 0 : Color.BLACK);
    }

    /**
     * 点击切换深度按钮
     */
    public void onClickTabDepth() {
        // Each of the three tab methods shows one container and hides the other two with GONE. The
        // indicators use INVISIBLE instead, so they keep their space in the tab row.
        tab_depth_indicator.setVisibility(View.VISIBLE);
        depth_container.setVisibility(View.VISIBLE);
        tab_depth_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_blue));
        tab_trade_indicator.setVisibility(View.INVISIBLE);
        trade_container.setVisibility(View.GONE);
        tab_trade_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        tab_desc_indicator.setVisibility(View.INVISIBLE);
        desc_container.setVisibility(View.GONE);
        tab_desc_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_depth", UtilsKt.getChannel(getParentActivity()));
    }

    /**
     * 点击切换成交按钮
     */
    public void onClickTabTrade() {
        tab_depth_indicator.setVisibility(View.INVISIBLE);
        depth_container.setVisibility(View.GONE);
        tab_depth_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        tab_trade_indicator.setVisibility(View.VISIBLE);
        trade_container.setVisibility(View.VISIBLE);
        tab_trade_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_blue));
        tab_desc_indicator.setVisibility(View.INVISIBLE);
        desc_container.setVisibility(View.GONE);
        tab_desc_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_Deal", UtilsKt.getChannel(getParentActivity()));

        // Trades are fetched only while the list is empty, normally on the first visit. After
        // that, pushes keep the list current.
        if (mTradeListAdapter.getData().size() == 0) {
            KLineApiManager.get().getTradeRecord(mSymbolInfo.symbol);
        }
    }

    /**
     * 点击切换简介按钮
     */
    public void onClickTabDesc() {
        tab_depth_indicator.setVisibility(View.INVISIBLE);
        depth_container.setVisibility(View.GONE);
        tab_depth_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        tab_trade_indicator.setVisibility(View.INVISIBLE);
        trade_container.setVisibility(View.GONE);
        tab_trade_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
        tab_desc_indicator.setVisibility(View.VISIBLE);
        desc_container.setVisibility(View.VISIBLE);
        tab_desc_label.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_blue));
        MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_Sketch", UtilsKt.getChannel(getParentActivity()));

        // The description is fetched only while its name field is empty, so reopening the tab
        // after a successful load sends no request. A failed load leaves the field empty, and the
        // next visit tries again.
        if (desc_name.getText().toString().isEmpty()) {
            KLineApiManager.get().getCurrencyInfo(mSymbolInfo.base_currency);
        }
    }

    /**
     * 切换K线周期
     */
    private void changePeriod(int targetPeriod) {
        // Re-selecting the current period does nothing, so the chart and subscription stay as they
        // are.
        if (kLinePeriod == targetPeriod) {
            return;
        }
        mKLineView.hideInfoView();
        updatePeriodUI(targetPeriod);
        // The old topic must be built before kLinePeriod changes; otherwise both strings name the
        // new period and the old subscription is never cancelled. Between time-share and one
        // minute the two topics are equal, so the same topic is cancelled and created again.
        String oldTopic = String.format("market.%s.kline.%s", mSymbolInfo.symbol, getTimePeriod(kLinePeriod));
        kLinePeriod = targetPeriod;
        String newTopic = String.format("market.%s.kline.%s", mSymbolInfo.symbol, getTimePeriod(kLinePeriod));
        KLineWebSocketManager.get().cancelTopic(oldTopic);
        KLineWebSocketManager.get().createTopic(newTopic);
        mKLineView.setDateFormat(getDateFormatForPeriod(kLinePeriod));
        // Clears the chart into loading and reloads it for the new period. onGetKLineFinish
        // accepts the reply only if this period is still current.
        mKLineView.showLoading(true, true);
        mStartKLineTimestamp = System.currentTimeMillis();
        KLineApiManager.get().getKLine(mSymbolInfo.symbol, getTimePeriod(kLinePeriod));
    }

    private void updatePeriodUI(int targetPeriod) {
        // The two arrays are index-aligned, with one entry for each main selector plus the more
        // selector. Exactly one radio turns blue and exactly one indicator is shown.
        View[] indicators = new View[]{time_sharing_radio_indicator, fifteen_min_radio_indicator, sixty_min_radio_indicator, four_hour_radio_indicator, one_day_radio_indicator, more_period_indicator};
        TextView[] radios = new TextView[]{time_sharing_radio, fifteen_min_radio, sixty_min_radio, four_hour_radio, one_day_radio, market_info_more};
        TextView selectRadio = time_sharing_radio;
        View selectIndicator = time_sharing_radio_indicator;
        // Default label for the more selector. Periods chosen from the more menu replace it with
        // their own name, so the active hidden period stays visible. An unknown code leaves
        // time-share selected.
        String radioText = "更多";
        if (targetPeriod == PERIOD_ONE_MIN) {
            selectRadio = market_info_more;
            selectIndicator = more_period_indicator;
            radioText = "1分钟";
        } else if (targetPeriod == PERIOD_FIVE_MIN) {
            selectRadio = market_info_more;
            selectIndicator = more_period_indicator;
            radioText = "5分钟";
        } else if (targetPeriod == PERIOD_FIFTEEN_MIN) {
            selectRadio = fifteen_min_radio;
            selectIndicator = fifteen_min_radio_indicator;
        } else if (targetPeriod == PERIOD_THIRTY_MIN) {
            selectRadio = market_info_more;
            selectIndicator = more_period_indicator;
            radioText = "30分钟";
        } else if (targetPeriod == PERIOD_ONE_HOUR) {
            selectRadio = sixty_min_radio;
            selectIndicator = sixty_min_radio_indicator;
        } else if (targetPeriod == PERIOD_FOUR_HOUR) {
            selectRadio = four_hour_radio;
            selectIndicator = four_hour_radio_indicator;
        } else if (targetPeriod == PERIOD_ONE_DAY) {
            selectRadio = one_day_radio;
            selectIndicator = one_day_radio_indicator;
        } else if (targetPeriod == PERIOD_ONE_WEEK) {
            selectRadio = market_info_more;
            selectIndicator = more_period_indicator;
            radioText = "1周";
        } else if (targetPeriod == PERIOD_ONE_MONTH) {
            selectRadio = market_info_more;
            selectIndicator = more_period_indicator;
            radioText = "1月";
        } else if (targetPeriod == PERIOD_TIME_SHARE) {
            selectRadio = time_sharing_radio;
            selectIndicator = time_sharing_radio_indicator;
        }
        // Choosing any period closes the more menu and resets its arrow and background, just as
        // onClickMorePeriod does when closing it.
        more_period_container.setVisibility(View.GONE);
        market_info_more.setCompoundDrawables(null, null, gray_arrow, null);
        market_info_more_layout.setBackgroundColor(0);
        for (TextView radio : radios) {
            if (radio == selectRadio) {
                radio.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_blue));
            } else {
                radio.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
            }
        }
        for (View indicator : indicators) {
            if (indicator == selectIndicator) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }
        market_info_more.setText(radioText);
        // The chart is put in K-line mode for every period except time-share.
        mKLineView.setKLine(targetPeriod != PERIOD_TIME_SHARE);
    }


    /**
     * 设置涨跌幅文本
     */
    private void setRaiseOrFallText(double raiseOrFall) {
        // A positive change gets an explicit plus sign and green, a negative one red, and zero
        // gray. The trade price text takes the same color as the change text.
        String newText = DoubleUtil.formatPercent(raiseOrFall, 2);
        if (raiseOrFall > 0) {
            int mainColor = ContextCompat.getColor(getParentActivity(), R.color.main_color_green);
            the_rise_and_fall_text.setTextColor(mainColor);
            trade_price_text.setTextColor(mainColor);
            the_rise_and_fall_text.setText("+" + newText);
        } else if (raiseOrFall < 0) {
            int mainColor = ContextCompat.getColor(getParentActivity(), R.color.main_color_red);
            the_rise_and_fall_text.setTextColor(mainColor);
            trade_price_text.setTextColor(mainColor);
            the_rise_and_fall_text.setText(newText);
        } else {
            int mainColor = ContextCompat.getColor(getParentActivity(), R.color.main_color_gray);
            the_rise_and_fall_text.setTextColor(mainColor);
            trade_price_text.setTextColor(mainColor);
            the_rise_and_fall_text.setText(newText);
        }
    }


    /**
     * 根据币种获取订阅话题列表
     */
    private List<String> getTopicList() {
        // Topics for trades, detail, depth and the current K-line period. onResume and onPause
        // both build this list from kLinePeriod, and changePeriod swaps the K-line topic in
        // between, so the list cancelled in onPause matches what is subscribed.
        List<String> topics = new ArrayList<>();
        topics.add(String.format("market.%s.trade.detail", mSymbolInfo.symbol));
        topics.add(String.format("market.%s.detail", mSymbolInfo.symbol));
        topics.add(String.format("market.%s.depth.step0", mSymbolInfo.symbol));
        topics.add(String.format("market.%s.kline.%s", mSymbolInfo.symbol, getTimePeriod(kLinePeriod)));
        return topics;
    }

    /**
     * 注册监听器
     */
    private void initListener() {
        // Registered once in createView and removed in onFragmentDestroy, whereas topics follow
        // resume and pause.
        KLineApiManager.get().registerCallback(kLineApiCallback);
        KLineWebSocketManager.get().addListener(this);
    }

    /**
     * 注册话题
     */
    private void initTopic() {
        List<String> topics = getTopicList();
        KLineWebSocketManager.get().createTopics(topics, false);
    }

    /**
     * 解除监听器
     */
    private void uninitListener() {
        KLineApiManager.get().unregisterCallback(kLineApiCallback);
        KLineWebSocketManager.get().removeListener(this);
    }

    /**
     * 解除话题订阅
     */
    private void uninitTopic() {
        List<String> topics = getTopicList();
        KLineWebSocketManager.get().cancelTopics(topics);
    }

    /**
     * Shared by the symbol info, amount and detail-push paths; a null item is ignored.
     */
    private void updateMarketDetail(KLineItem item) {
        if (item == null) {
            return;
        }
        // Builds a printf pattern from the price precision. For example, precision 4 gives "%.4f",
        // so a close of 0.123456 shows as 0.1235 and the CNY line reads ≈0.1235CNY.
        String format = String.format("%%.%sf", mSymbolInfo.price_precision);
        trade_price_text.setText(String.format(format, item.close));
        market_info_cny.setText(String.format("≈" + format + "CNY", item.rmb_price));
        setRaiseOrFallText(item.getRaiseOrFall());
        high_price_text.setText(String.format(format, item.high));
        low_price_text.setText(String.format(format, item.low));
        // Volume is truncated to an int, so 1234.9 shows as 1234.
        volume_sum_text.setText(String.valueOf((int) item.amount));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the whole chart and resubscribes every topic, because onPause
        // cancelled them.
        mKLineView.showLoading(true, false);
        mStartKLineTimestamp = System.currentTimeMillis();
        KLineApiManager.get().getKLine(mSymbolInfo.symbol, getTimePeriod(kLinePeriod));
        initTopic();
    }

    @Override
    public void onPause() {
        super.onPause();
        uninitTopic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_sharing_radio_layout:
            case R.id.fifteen_min_radio_layout:
            case R.id.sixty_min_radio_layout:
            case R.id.four_hour_radio_layout:
            case R.id.one_day_radio_layout:
            case R.id.one_min_period:
            case R.id.five_min_period:
            case R.id.thirty_min_period:
            case R.id.one_week_period:
            case R.id.one_month_period:
                // All ten period selectors share one handler, which maps the view id to a period
                // code.
                onChangeKLinePeriod(v);
                break;
            case R.id.market_info_more_layout:
                onClickMorePeriod();
                break;
            case R.id.tab_depth:
                onClickTabDepth();
                break;
            case R.id.tab_trade:
                onClickTabTrade();
                break;
            case R.id.tab_desc:
                onClickTabDesc();
                break;
            // Buy and sell require an activated client, and a logout runs otherwise. The chosen
            // side is stored in isBuying, which the pay password callback and
            // onActivityResultFragment read.
            case R.id.tv_buy: {
                if (!UserConfig.isClientActivated()) {
                    MessagesController.getInstance().performLogout(false);
                    return;
                }
                isBuying = true;
                MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_Buy", UtilsKt.getChannel(getParentActivity()));
                ToastUtils.show(getParentActivity(),R.string.developing);
                break;
            }
            case R.id.tv_sell: {
                if (!UserConfig.isClientActivated()) {
                    MessagesController.getInstance().performLogout(false);
                    return;
                }
                isBuying = false;
                MobclickAgent.onEvent(getParentActivity(), "find_Market_Details_Sell", UtilsKt.getChannel(getParentActivity()));
                ToastUtils.show(getParentActivity(),R.string.developing);
                break;
            }
        }
    }

    /**
     * Side chosen by the last buy or sell tap; it defaults to buying.
     */
    private boolean isBuying = true;

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Runs only when the setup started with REQUEST_CODE_SET_PAY_PASSWORD returns RESULT_OK.
        // It then opens the same transaction screen as a successful pay password check.
        if (requestCode == REQUEST_CODE_SET_PAY_PASSWORD && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putInt(MarketTransactionsFragment.PARAM_TRANS_TYPE, isBuying ? MarketTransactionsFragment.PARAM_TRANS_TYPE_BUY : MarketTransactionsFragment.PARAM_TRANS_TYPE_SALE);
            bundle.putSerializable(PARAM_SYMBOL, mSymbolInfo);
            presentFragment(new MarketTransactionsFragment(bundle));
        }
    }

    /**
     * For example, PERIOD_FOUR_HOUR gives "MM-dd HH:mm". An unknown code such as 12 falls back to
     * "yyyy-MM-dd".
     */
    private String getDateFormatForPeriod(int period) {
        switch (period) {
            case PERIOD_TIME_SHARE:
            case PERIOD_ONE_MIN:
                return sFormatHM;
            case PERIOD_FIVE_MIN:
            case PERIOD_FIFTEEN_MIN:
            case PERIOD_THIRTY_MIN:
            case PERIOD_ONE_HOUR:
            case PERIOD_FOUR_HOUR:
                return sFormatMDHM;
            case PERIOD_ONE_DAY:
            case PERIOD_ONE_WEEK:
            case PERIOD_ONE_MONTH:
                return sFormatYMD;
            default:
                return sFormatYMD;
        }
    }

    /**
     * Maps a period code to the server period string used in requests, topic names and the
     * stale-reply check. Time-share and one minute both map to KLinePeriod.ONE_MIN, and unknown
     * codes fall back to one day.
     */
    private String getTimePeriod(int period) {
        switch (period) {
            case PERIOD_TIME_SHARE:
            case PERIOD_ONE_MIN:
                return KLinePeriod.ONE_MIN;
            case PERIOD_FIVE_MIN:
                return KLinePeriod.FIVE_MIN;
            case PERIOD_FIFTEEN_MIN:
                return KLinePeriod.FIFTEEN_MIN;
            case PERIOD_THIRTY_MIN:
                return KLinePeriod.THIRTY_MIN;
            case PERIOD_ONE_HOUR:
                return KLinePeriod.ONE_HOUR;
            case PERIOD_FOUR_HOUR:
                return KLinePeriod.FOUR_HOUR;
            case PERIOD_ONE_DAY:
                return KLinePeriod.ONE_DAY;
            case PERIOD_ONE_WEEK:
                return KLinePeriod.ONE_WEEK;
            case PERIOD_ONE_MONTH:
                return KLinePeriod.ONE_MONTH;
            default:
                return KLinePeriod.ONE_DAY;
        }
    }

    /**
     * Key in the "kline" preference file that holds the last kLinePeriod code.
     */
    public static final String PREFERENCE_LAST_PERIOD = "last_period";
}
