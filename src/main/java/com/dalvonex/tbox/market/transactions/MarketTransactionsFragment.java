/*
 * Builds the buy and sell order screen for one trading symbol, with a third tab for current
 * orders. onFragmentCreate reads the symbol and its precisions from the arguments. createView then
 * builds the views, wires the listeners and sends the first amount and depth requests. REST
 * results arrive through kLineApiCallback and live pushes through the websocket listener methods,
 * and both feed updateMarketDetail and setSymbolDataAndView. The price field, the amount field and
 * the seek bar share the maxima kept in transaction_volume_max_buying and
 * transaction_volume_max_sale, which getTransVolumeMax recomputes from the current price text.
 * Websocket topics are subscribed in onResume and on connect, and cancelled in onPause.
 */
package com.dalvonex.tbox.market.transactions;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.KLineApiCallback;
import com.dalvonex.tbox.market.KLineApi.KLineApiManager;
import com.dalvonex.tbox.market.KLineApi.entry.AmountResult;
import com.dalvonex.tbox.market.KLineApi.entry.DepthData;
import com.dalvonex.tbox.market.KLineApi.entry.DepthResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.KLinePeriod;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.adapter.BuyingSaleListAdapter;
import com.dalvonex.tbox.market.adapter.CurrentDelegationAdapter;
import com.dalvonex.tbox.market.fragment.MarketsSelectionFragment;
import com.dalvonex.tbox.market.transactions.api.entity.TransOrder;
import com.dalvonex.tbox.market.transactions.widget.BubbleSeekBar;
import com.dalvonex.tbox.market.transactions.widget.MarketTransTabBar;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.web.LogUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Receives websocket market pushes through KLineWebSocketManagerListener and handles the plus and
 * minus buttons and the two hint labels through its own onClick. transType decides which balance,
 * maximum and button colour the shared form uses.
 */
public class MarketTransactionsFragment extends BaseFragment implements KLineWebSocketManager.KLineWebSocketManagerListener, View.OnClickListener {
    private static final String TAG = "MarketTransactionsFragm";
    /**
     * 交易类型 1:买 2:卖 3:当前委托
     */
    private int transType = PARAM_TRANS_TYPE_BUY;
    /**
     * Bundle keys read back in onFragmentCreate. The buy and sell values also serve as tab ids in
     * the tab listener; the current orders tab is the literal 3.
     */
    public static final String PARAM_TRANS_TYPE = "param_trans_type";
    public static final int PARAM_TRANS_TYPE_BUY = 1;
    public static final int PARAM_TRANS_TYPE_SALE = 2;
    public static final String PARAM_TRANS_SYMBOL = "param_symbol";

    /**
     * Caps how many depth levels per side go into the depth list and into the volume sums for the
     * ratio bar.
     */
    private int depthLevelCount = 10;
    /**
     * Required. onFragmentCreate stops when it is missing, and every later method reads symbol
     * names, currencies and precisions from it.
     */
    private SymbolInfo mSymbolInfo;
    private RecyclerView mRvBuying;
    private RecyclerView mRvSale;
    private RecyclerView mRvDelegation;
    private NestedScrollView buying_sale_container;//买卖models
    private FrameLayout delegation_container;//当前委托models
    private TextView tv_current_price;
    private TextView tv_gains;
    private TextView tv_trading_volume;//买卖：交易额
    private TextView tv_cny;
    private TextView tv_available_coin;
    private EditText et_coin_price;
    private EditText et_coin_num;
    private Button btn_buying_sale;
    private ImageView iv_sub_price, iv_plus_price, iv_sub_sum, iv_plus_sum;
    /**
     * Base and quote balances used by setAvailableCurrency and getTransVolumeMax. No method here
     * assigns them, so they keep these initial values.
     */
    private String available_currency_base = "0.00154300";
    private String available_currency_quote = "12.95336700";
    /**
     * Both maxima are amounts in base currency. They stay null until getTransVolumeMax first runs
     * with a non-empty price, which is why the seek bar listener checks for null.
     */
    private String transaction_volume_max_buying;
    private String transaction_volume_max_sale;

    private LinearLayout ll_buy_sale_text;
    private LinearLayout ll_scale_container;//买卖转化展示的container
    private TextView tv_order_type;
    private TextView tv_decimal_point;
    private MarketTransTabBar marketTransTabBar;
    private BubbleSeekBar bubbleSeekBar;
    private BuyingSaleListAdapter buyingSaleListAdapter;
    private CurrentDelegationAdapter currentDelegationAdapter;

    //买卖牌价
    private RecyclerView depth_list;

    private EmptyView mDepthEmptyView;



    /**
     * Written only by setSumData: price times amount in quote currency, and that product converted
     * with current_exchange_rate.
     */
    private String transaction_amount;//交易额
    private String transaction_amount_rmb;//交易额折合rmb
    /**
     * Screen width in pixels, taken once in initFragmentView and used as the full width of the
     * buy/sell ratio bar.
     */
    private int width;
    /**
     * These defaults are replaced in onFragmentCreate from the symbol. price_precision_bs is a
     * copy of price_precision, used when the best bid or ask is written into the price field.
     */
    private int price_precision = 2;
    private int amount_precision = 4;
    /**
     * Decimal places used for the trading volume text and the available balance text.
     */
    private int precision_max = 8;
    private int price_precision_bs = 2;//价格精度
    /**
     * Converts a quote currency amount to CNY. It stays 0 until an item with a non-zero close
     * arrives, so until then the CNY text shows zero.
     */
    private double current_exchange_rate;
    /**
     * The first [price, amount] level of each side from the latest depth data, or null when that
     * side was empty. A tab switch prefills the price from them.
     */
    private List<Double> bidsFirst;
    private List<Double> asksFirst;


    /**
     * The args Bundle is handed to BaseFragment and read back with getArguments in
     * onFragmentCreate.
     */
    public MarketTransactionsFragment(Bundle args) {
        super(args);
    }


    /**
     * Returns false without calling super when the symbol is missing, so none of the later setup
     * runs. The exchange rate is seeded from the symbol's own market detail, so the CNY amount can
     * be shown before any live update arrives.
     */
    @Override
    public boolean onFragmentCreate() {
        transType = getArguments().getInt(PARAM_TRANS_TYPE, PARAM_TRANS_TYPE_BUY);
        mSymbolInfo = (SymbolInfo) getArguments().getSerializable(PARAM_TRANS_SYMBOL);

        if (mSymbolInfo == null) {
            LogUtils.e("symbol_info can't be null");
            return false;
        }

        price_precision = Integer.valueOf(mSymbolInfo.price_precision);
        amount_precision = Integer.valueOf(mSymbolInfo.amount_precision);
        price_precision_bs = price_precision;
        Log.e(TAG, "onFragmentCreate: price_precision " + price_precision + " amount_precision " + amount_precision);
        getCurrentExchangeRate(mSymbolInfo.market_detail);//获取当前交易币种与法币汇率

        return super.onFragmentCreate();
    }

    /**
     * Removes the API callback and websocket listener that initListenerK registered. Topic
     * subscriptions are cancelled separately in onPause.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        uninitListener();
    }

    /**
     * The order matters. Views must be found before listeners attach to them. loadData runs last
     * so that the API callback, registered at the end of initListener, is in place before the
     * first requests go out.
     */
    @Override
    public View createView(Context context) {
        initActionBar();
        initFragmentView(context);
        initListener();
        loadData();
        return fragmentView;
    }

    /**
     * A click on the title opens the market selection screen in buying mode. Only id -1, the back
     * button, is handled, so clicks on menu items 0 and 1 do nothing here.
     */
    private void initActionBar() {
        actionBar.setCastShadows(false);
        actionBar.setBackgroundResource(R.color.action_bar_bg);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(mSymbolInfo.symbol_name);

        TextView titleTextView = actionBar.getTitleTextView();
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getParentActivity().getResources().getDrawable(R.drawable.blue_arrow_down_big), null);
        titleTextView.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putInt(MarketsSelectionFragment.TYPE, MarketsSelectionFragment.TYPE_BUYING);
                presentFragment(new MarketsSelectionFragment(args));
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        // INVISIBLE rather than GONE, so the hidden item still takes its 40dp and the history item
        // keeps its place.
        ActionBarMenuItem item = menu.addItemWithWidth(0, R.drawable.market_symbol_detail, AndroidUtilities.dp(40));
        item.setVisibility(View.INVISIBLE);
        menu.addItemWithWidth(1, R.drawable.market_trans_history, AndroidUtilities.dp(40));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
    }

    /**
     * Inflates the layout, sets up the four lists and fills in the hints and the decimal label
     * that depend on the symbol.
     */
    private void initFragmentView(Context context) {
        fragmentView = View.inflate(context, R.layout.fragment_market_transactions, null);
        findView();
//设置RecyclerView 管理器
        mRvBuying.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRvSale.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        depth_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRvDelegation.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The buy, sale and depth lists sit inside the NestedScrollView, so they hand scrolling to
        // that container. The delegation list is left scrollable.
        mRvBuying.setNestedScrollingEnabled(false); //禁止RecyclerView 滑动
        mRvSale.setNestedScrollingEnabled(false); //禁止RecyclerView 滑动
        depth_list.setNestedScrollingEnabled(false); //禁止RecyclerView 滑动
//分割线
        int firstItemTop = AndroidUtilities.dp(10);
        int itemTop = AndroidUtilities.dp(1);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = firstItemTop;
                    outRect.bottom = 0;
                } else {
                    outRect.top = itemTop;
                    outRect.bottom = 0;
                }
            }
        };
        divider.setDrawable(new ColorDrawable(0));
        mRvDelegation.addItemDecoration(divider);

        //买卖牌价文字区域 invisible
        ll_buy_sale_text.setVisibility(View.INVISIBLE);
        //获取屏幕宽度
        WindowManager wm = getParentActivity().getWindowManager();
        // Pixel width of the default display. setBuyingSaleScaleView splits it between the buy and
        // sell parts of the ratio bar.
        width = wm.getDefaultDisplay().getWidth();

        //设置限价的hint
        et_coin_price.setHint(String.format(LocaleController.getString("et_hint_price", R.string.et_hint_price), mSymbolInfo.quote_currency.toUpperCase()));
        //设置数量的hint
        et_coin_num.setHint(String.format(LocaleController.getString("et_hint_count", R.string.et_hint_count), mSymbolInfo.base_currency.toUpperCase()));
        //设置保留小数位数
        tv_decimal_point.setText(String.format(LocaleController.getString("decimal_places", R.string.decimal_places), price_precision));
    }

    /**
     * Binds every view field from fragmentView. It must run right after inflation, because
     * everything set up after it uses these fields.
     */
    private void findView() {
        marketTransTabBar = (MarketTransTabBar) fragmentView.findViewById(R.id.tab_bar);
        buying_sale_container = (NestedScrollView) fragmentView.findViewById(R.id.buying_sale_container);
        delegation_container = (FrameLayout) fragmentView.findViewById(R.id.delegation_container);

        mRvBuying = (RecyclerView) fragmentView.findViewById(R.id.rv_buying_list);
        mRvSale = (RecyclerView) fragmentView.findViewById(R.id.rv_sale_list);
        depth_list = (RecyclerView) fragmentView.findViewById(R.id.depth_list);//牌价
        mRvDelegation = (RecyclerView) fragmentView.findViewById(R.id.rv_delegation_list);

        tv_current_price = (TextView) fragmentView.findViewById(R.id.tv_current_price);
        tv_gains = (TextView) fragmentView.findViewById(R.id.tv_gains);
        tv_trading_volume = (TextView) fragmentView.findViewById(R.id.tv_trading_volume);
        tv_cny = (TextView) fragmentView.findViewById(R.id.tv_cny);
        tv_available_coin = (TextView) fragmentView.findViewById(R.id.tv_available_coin);

        et_coin_price = (EditText) fragmentView.findViewById(R.id.et_coin_price);
        et_coin_num = (EditText) fragmentView.findViewById(R.id.et_coin_num);
        iv_sub_price = (ImageView) fragmentView.findViewById(R.id.iv_sub_price);
        iv_plus_price = (ImageView) fragmentView.findViewById(R.id.iv_plus_price);
        iv_sub_sum = (ImageView) fragmentView.findViewById(R.id.iv_sub_sum);
        iv_plus_sum = (ImageView) fragmentView.findViewById(R.id.iv_plus_sum);
        btn_buying_sale = (Button) fragmentView.findViewById(R.id.btn_buying_sale);

        tv_order_type = (TextView) fragmentView.findViewById(R.id.tv_order_type);
        tv_decimal_point = (TextView) fragmentView.findViewById(R.id.tv_decimal_point);
        ll_scale_container = (LinearLayout) fragmentView.findViewById(R.id.ll_scale_container);
        ll_buy_sale_text = (LinearLayout) fragmentView.findViewById(R.id.ll_buy_sale_text);
        bubbleSeekBar = (BubbleSeekBar) fragmentView.findViewById(R.id.demo_4_seek_bar);

    }

    /**
     * Wires the tab bar, the seek bar and the two text fields into one loop. A text change
     * recomputes the maximum and moves the seek bar. A user drag on the seek bar writes a new
     * amount. Both paths end in setSumData.
     */
    private void initListener() {
        marketTransTabBar.setOnTabClickListener(new MarketTransTabBar.OnTabClickListener() {
            @Override
            public void onClick(int tabType) {
                // Cases 1 and 2 use the same values as PARAM_TRANS_TYPE_BUY and
                // PARAM_TRANS_TYPE_SALE. Case 3 shows the current orders list.
                switch (tabType) {
                    case 1:
                        transType = PARAM_TRANS_TYPE_BUY;
                        if (buying_sale_container.getVisibility() == View.GONE) {
                            buying_sale_container.setVisibility(View.VISIBLE);
                        }
                        if (delegation_container.getVisibility() == View.VISIBLE) {
                            delegation_container.setVisibility(View.GONE);
                        }
                        btn_buying_sale.setBackgroundResource(R.color.scale_bg_buying);
                        btn_buying_sale.setText(String.format(LocaleController.getString("trans_btn_text_buying", R.string.trans_btn_text_buying), mSymbolInfo.base_currency.toUpperCase()));

                        // Buying is prefilled with the first ask price and selling with the first
                        // bid price. Both lists are filled only by setSymbolDataAndView; without
                        // them the price is left as it is. setText fires the price watcher at
                        // once, so the maximum is recomputed before the amount is cleared.
                        if (asksFirst != null) {
                            setEditTransPrice(NumberUtils.keepPrecision(new BigDecimal(asksFirst.get(0)).toPlainString(), price_precision_bs, false));
                        }
                        // Clearing the amount fires the amount watcher with empty text, which
                        // returns at once because of its isEmpty check.
                        setEditTransSum(null);
                        // Recolours the seek bar for this side, recomputes the maximum for the new
                        // transType and resets progress to 0.
                        updateSeekBar(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_buying));
                        // With true, setSumData shows "--" and an empty CNY text, because the
                        // amount was just cleared.
                        setSumData(true);
                        setAvailableCurrency();
                        break;
                    case 2:
                        transType = PARAM_TRANS_TYPE_SALE;
                        if (buying_sale_container.getVisibility() == View.GONE) {
                            buying_sale_container.setVisibility(View.VISIBLE);
                        }
                        if (delegation_container.getVisibility() == View.VISIBLE) {
                            delegation_container.setVisibility(View.GONE);
                        }
                        btn_buying_sale.setBackgroundResource(R.color.scale_bg_sale);
                        btn_buying_sale.setText(String.format(LocaleController.getString("trans_btn_text_sale", R.string.trans_btn_text_sale), mSymbolInfo.base_currency.toUpperCase()));

                        if (bidsFirst != null) {
                            setEditTransPrice(NumberUtils.keepPrecision(new BigDecimal(bidsFirst.get(0)).toPlainString(), price_precision_bs, false));
                        }
                        setEditTransSum(null);
                        updateSeekBar(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_sale));
                        setSumData(true);
                        setAvailableCurrency();
                        break;
                    case 3:
                        // Only swaps the visible containers. The price, amount and seek bar keep
                        // their values for when the user comes back to a buy or sell tab.
                        transType = 3;
                        if (buying_sale_container.getVisibility() == View.VISIBLE) {
                            buying_sale_container.setVisibility(View.GONE);
                        }
                        if (delegation_container.getVisibility() == View.GONE) {
                            delegation_container.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        //拖动滑块
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.e(TAG, "onProgressChanged: " + progress + " float " + progressFloat);
                // Only user drags rewrite the amount. Progress set from the text watchers arrives
                // with fromUser false, so it does not write the amount back and fire the watchers
                // again. Before any price there is no maximum, so no amount is written.
                String max = transType == PARAM_TRANS_TYPE_BUY ? transaction_volume_max_buying : transaction_volume_max_sale;
                if (fromUser && max != null) {
                    BigDecimal bg = new BigDecimal(max);
                    // progress times 0.01 gives the share of the maximum. For example, a maximum
                    // of 5.1813 at progress 50 gives about 2.59065, which is then passed through
                    // keepPrecision with amount_precision before being written.
                    bg = bg.multiply(new BigDecimal(progress * Math.pow(0.1, 2)));
                    String format = bg.toPlainString();
                    setEditTransSum(NumberUtils.keepPrecision(format, amount_precision, false));
                }
            }
        });
        //交易价 edittext
        et_coin_price.addTextChangedListener(new MyTextWatcher(getParentActivity(), et_coin_price, price_precision) {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    String price_ = s.toString();
                    if (price_.startsWith(".") || price_.startsWith("-")) {
                        super.afterTextChanged(s);
                        return;
                    }
                    BigDecimal bg_ = new BigDecimal(price_);
                    if (bg_.scale() > price_precision) {
                        super.afterTextChanged(s);
                        return;
                    }
                    //动态改变seekbar的最大值
                    updateSeekBarMax();
                    if (TextUtils.isEmpty(getEditTransSum())) {
                        return;
                    }
                    BigDecimal bg = new BigDecimal(getEditTransSum());
                    BigDecimal trans = new BigDecimal(transType == PARAM_TRANS_TYPE_BUY ? transaction_volume_max_buying : transaction_volume_max_sale);
                    // A zero maximum, from a zero price or zero balance, pins the bar at full
                    // instead of dividing by zero.
                    if (trans.floatValue() == 0) {
                        updateSeekBarProgress(100f);
                    } else {
                        //当前交易数量占 最大的交易数量的百分含量
                        BigDecimal bg_trans = bg.divide(trans, 2, BigDecimal.ROUND_HALF_UP);
                        if (bg_trans.floatValue() >= 1f) {
                            updateSeekBarProgress(100f);
                        } else if (bg_trans.floatValue() <= 0) {
                            updateSeekBarProgress(0f);
                        } else {
                            updateSeekBarProgress(bg_trans.floatValue() * 100);
                        }
                        Log.e(TAG, "1 afterTextChanged: sum " + bg + " max " + trans + " progressB " + bg_trans + " progress " + bg_trans.floatValue() * 100);
                    }


                    // Recomputes the trading volume and CNY text with the new price.
                    setSumData(false);
                }
            }
        });
        //交易数量 edittext
        et_coin_num.addTextChangedListener(new MyTextWatcher(getParentActivity(), et_coin_num, amount_precision) {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    String amount = s.toString();
                    if (amount.startsWith(".") || amount.startsWith("-")) {
                        super.afterTextChanged(s);
                        return;
                    }
                    BigDecimal bg_ = new BigDecimal(amount);
                    if (bg_.scale() > amount_precision) {
                        super.afterTextChanged(s);
                        return;
                    }

                    //动态改变seekbar的最大值
                    updateSeekBarMax();
                    // Without a price there is no buy maximum to compare against, so the progress
                    // and volume updates are skipped.
                    if (TextUtils.isEmpty(getEditTransPrice())) {
                        return;
                    }
                    BigDecimal bg = new BigDecimal(s.toString());
                    BigDecimal trans = new BigDecimal(transType == PARAM_TRANS_TYPE_BUY ? transaction_volume_max_buying : transaction_volume_max_sale);

                    //交易量限制
                    if (bg.compareTo(trans) > 0) {
                        ToastUtils.show(getParentActivity(), LocaleController.getString("available_insufficient", R.string.available_insufficient));
                    }

                    if (trans.floatValue() == 0) {
                        updateSeekBarProgress(100f);
                    } else {
                        //当前交易数量占 最大的交易数量的百分含量
                        BigDecimal bg_trans = bg.divide(trans, 2, BigDecimal.ROUND_HALF_UP);
                        if (bg_trans.floatValue() >= 1f) {
                            updateSeekBarProgress(100f);
                        } else if (bg_trans.floatValue() <= 0) {
                            updateSeekBarProgress(0f);
                        } else {
                            updateSeekBarProgress(bg_trans.floatValue() * 100);
                        }
                        Log.e(TAG, "2 afterTextChanged: sum " + bg + " max " + trans + " progressB " + bg_trans + " progress " + bg_trans.floatValue() * 100);
                    }
                    setSumData(false);
                }
            }
        });
        // These clicks are routed by view id through onClick.
        iv_sub_price.setOnClickListener(this);
        iv_plus_price.setOnClickListener(this);
        iv_sub_sum.setOnClickListener(this);
        iv_plus_sum.setOnClickListener(this);
        tv_order_type.setOnClickListener(this);
        tv_decimal_point.setOnClickListener(this);
        btn_buying_sale.setOnClickListener(this);

        // Called last so that the API callback and websocket listener are registered before
        // loadData sends requests.
        initListenerK();
    }

    /**
     * The delegation list is filled with 30 locally built orders that all share the same values.
     * The depth list gets an empty view whose click resends the depth request. Status 0 is set
     * just before the depth request, and setSymbolDataAndView sets status 1 when the answer yields
     * no levels.
     */
    private void loadData() {
        List<TransOrder> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            TransOrder order = new TransOrder();
            order.setPrice("12.9");
            order.setCreatedat(150L);
            order.setFieldfees("122");
            list.add(order);
        }
        currentDelegationAdapter = new CurrentDelegationAdapter(R.layout.item_trans_delegation, list);
        mRvDelegation.setAdapter(currentDelegationAdapter);

        buyingSaleListAdapter = new BuyingSaleListAdapter(mSymbolInfo.amount_precision, mSymbolInfo.price_precision);
        mDepthEmptyView = new EmptyView(getParentActivity());
        mDepthEmptyView.setNoDataTip(R.string.NoResult);
        mDepthEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLineApiManager.get().getDepth(mSymbolInfo.symbol);
            }
        });
        buyingSaleListAdapter.setEmptyView(mDepthEmptyView);
        depth_list.setAdapter(buyingSaleListAdapter);

        KLineApiManager.get().getAmount(mSymbolInfo.symbol);

        mDepthEmptyView.setStatus(0);
        KLineApiManager.get().getDepth(mSymbolInfo.symbol);
    }

    /**
     * Builds the two channel names used both to subscribe and to cancel, so onResume and onPause
     * always act on the same pair. The onRecv handlers match incoming ch values against these same
     * formats.
     */
    private List<String> getTopicList() {
        List<String> topics = new ArrayList<>();
        topics.add(String.format("market.%s.detail", mSymbolInfo.symbol)); //最新成交价，最近24小时成交量等
        topics.add(String.format("market.%s.depth.step0", mSymbolInfo.symbol)); //最新交易盘口信息
        return topics;
    }

    /**
     * The API manager is reached through get() and shared, so each handler first drops results for
     * any other symbol. A failed result shows its msg as a toast.
     */
    KLineApiCallback kLineApiCallback = new KLineApiCallback() {

        @Override
        public void onError(int commandId, final String cause) {
            super.onError(commandId, cause);
        }

        @Override
        public void onGetSymbolInfo(SymbolInfoResult result, String symbol) {
            if (!symbol.equals(mSymbolInfo.symbol)) {
                return;
            }
            // The market detail is applied only when the result succeeded and carries symbol info.
            // A success without market_detail changes nothing.
            if (result.status && result.symbol_info != null) {
                if (result.symbol_info.market_detail != null) {
                    updateMarketDetail(result.symbol_info.market_detail);
                }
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
                // Runs before the tab is re-selected, so bidsFirst and asksFirst already hold this
                // answer's levels.
                setSymbolDataAndView(result.data);
                //必须刷新一下要不然进来的时候tab的默认不显示
                marketTransTabBar.setTabViewSelected(transType);
            } else {
                ToastUtils.show(getParentActivity(), result.msg);
            }
        }
    };

    private void initListenerK() {
        KLineApiManager.get().registerCallback(kLineApiCallback);

        KLineWebSocketManager.get().addListener(this);
    }

    /**
     * Subscribes to the detail and depth channels for the current symbol.
     */
    private void initTopic() {
        List<String> topics = getTopicList();
        KLineWebSocketManager.get().createTopics(topics, false);
    }

    private void uninitListener() {
        KLineApiManager.get().unregisterCallback(kLineApiCallback);

        KLineWebSocketManager.get().removeListener(this);
    }

    /**
     * Cancels the same two channels that initTopic subscribed.
     */
    private void uninitTopic() {
        List<String> topics = getTopicList();
        KLineWebSocketManager.get().cancelTopics(topics);
    }

    /**
     * Together with onPause, this keeps live pushes on only while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        //页面恢复就重新订阅websocket topic
        initTopic();
    }

    @Override
    public void onPause() {
        super.onPause();
        //页面暂停取消订阅websocket topic
        uninitTopic();
    }

    /**
     * btn_buying_sale is also routed here. The decimal label toast repeats the same formatted text
     * as the label itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sub_price:
                changePrice(false);
                break;
            case R.id.iv_plus_price:
                changePrice(true);
                break;
            case R.id.iv_sub_sum:
                changeSum(false);
                break;
            case R.id.iv_plus_sum:
                changeSum(true);
                break;
            case R.id.tv_decimal_point:
                ToastUtils.show(getParentActivity(), String.format(LocaleController.getString("decimal_places", R.string.decimal_places), price_precision));
                break;
            case R.id.tv_order_type:
                ToastUtils.show(getParentActivity(), LocaleController.getString("price_type_hint", R.string.price_type_hint));
                break;
        }
    }

    /**
     * 价格改变
     *
     * @param isPlus true: ＋ false:-
     */
    private void changePrice(boolean isPlus) {
        String old_price = getEditTransPrice();
        String new_price = NumberUtils.getBigDecimalString(isPlus, TextUtils.isEmpty(old_price) ? NumberUtils.getDefaultString(price_precision) : old_price);
        setEditTransPrice(new_price);
        //刷新金额
        setSumData(false);
        et_coin_price.requestFocus();
    }

    /**
     * 数量改变
     *
     * @param isPlus true: ＋ false:-
     */
    private void changeSum(boolean isPlus) {
        String old_sum = getEditTransSum();
        String new_sum = NumberUtils.getBigDecimalString(isPlus, TextUtils.isEmpty(old_sum) ? NumberUtils.getDefaultString(amount_precision) : old_sum);
        setEditTransSum(new_sum);
        //刷新金额
        setSumData(false);
        et_coin_num.requestFocus();
    }

    //交易额的数值变化,交易额和折合人名币
    //transaction_volume
    //交易额 = 限价 * 数量
    private void setSumData(boolean isClearData) {
        if (isClearData) {
            tv_trading_volume.setText("--");
            tv_cny.setText(null);
            return;
        }
        if (TextUtils.isEmpty(getEditTransPrice()) || TextUtils.isEmpty(getEditTransSum())) {
            return;
        }
        BigDecimal bg = new BigDecimal(getEditTransPrice());
        bg = bg.multiply(new BigDecimal(getEditTransSum()));
        transaction_amount = NumberUtils.keepPrecision(bg.toPlainString(), precision_max, false);

        //对交易额进行直接换算的rmb
        transaction_amount_rmb = bg.multiply(new BigDecimal(current_exchange_rate)).toPlainString();
        transaction_amount_rmb = NumberUtils.keepPrecision(transaction_amount_rmb, price_precision, false);

        tv_trading_volume.setText(String.format("%s %s", transaction_amount, mSymbolInfo.quote_currency.toUpperCase()));
        tv_cny.setText(String.format("(≈%s CNY)", transaction_amount_rmb));
    }

    //可用币种数量
    private void setAvailableCurrency() {
        BigDecimal base = new BigDecimal(available_currency_base);
        BigDecimal quote = new BigDecimal(available_currency_quote);
        if (transType == PARAM_TRANS_TYPE_BUY) {
            //买入计价币
            String unit_currency = mSymbolInfo.quote_currency.toUpperCase();
            tv_available_coin.setText(String.format(LocaleController.getString("available_currency", R.string.available_currency), NumberUtils.keepPrecision(quote.toPlainString(), precision_max, false), unit_currency));
        } else if (transType == PARAM_TRANS_TYPE_SALE) {
            //卖出基准币
            String base_currency = mSymbolInfo.base_currency.toUpperCase();
            tv_available_coin.setText(String.format(LocaleController.getString("available_currency", R.string.available_currency), NumberUtils.keepPrecision(base.toPlainString(), precision_max, false), base_currency));
        }
    }

    /**
     * Returns the raw text, so it may be empty or partly typed.
     */
    private String getEditTransPrice() {
        return et_coin_price.getText().toString();
    }

    /**
     * setText runs the attached TextWatchers at once, so callers get the watcher side effects. The
     * cursor is moved to the end, or to 0 for null or empty text.
     */
    private void setEditTransPrice(String value) {
        et_coin_price.setText(value);
        et_coin_price.setSelection(TextUtils.isEmpty(value) ? 0 : value.length());
    }

    private String getEditTransSum() {
        return et_coin_num.getText().toString();
    }

    /**
     * Same as setEditTransPrice, for the amount field. null clears the field.
     */
    private void setEditTransSum(String value) {
        et_coin_num.setText(value);
        et_coin_num.setSelection(TextUtils.isEmpty(value) ? 0 : value.length());
    }

    /**
     * Seekbar 一些属性更新
     */

    private void updateSeekBar(int color) {
        updateSeekBarColor(color);
        updateSeekBarMax();
        updateSeekBarProgress(0);
    }

    private void updateSeekBarColor(int color) {
        bubbleSeekBar.setSecondTrackColor(color);
        bubbleSeekBar.setThumbColor(color);
        bubbleSeekBar.setBubbleColor(color);
    }

    /**
     * Recomputes the maxima, then relabels the seek bar. Section 0 shows "0" and section 4 shows
     * the maximum. The unit is always the base currency, because both maxima are base amounts. The
     * callback reads the fields when it is invoked.
     */
    private void updateSeekBarMax() {
        getTransVolumeMax();
        bubbleSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @NonNull
            @Override
            public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
                array.clear();
                array.put(0, "0");
                array.put(4, String.format("%s %s", transType == PARAM_TRANS_TYPE_BUY ? transaction_volume_max_buying : transaction_volume_max_sale,
                        mSymbolInfo.base_currency.toUpperCase()));
                return array;
            }
        });
    }

    private void updateSeekBarProgress(float progress) {
        bubbleSeekBar.setProgress(progress);
    }

    //获取 买卖 交易最大值
    private void getTransVolumeMax() {
        if (TextUtils.isEmpty(getEditTransPrice())) {
            return;
        }

        BigDecimal base = new BigDecimal(available_currency_base);
        BigDecimal quote = new BigDecimal(available_currency_quote);
        BigDecimal price = new BigDecimal(getEditTransPrice());
        if (price.floatValue() == 0) {
            transaction_volume_max_buying = "0";
        } else {
            // The buy maximum is the quote balance divided by the price at amount_precision,
            // rounded down so that it costs no more than the balance. For example, 12.953367 / 2.5
            // gives 5.1813 at four places. A zero price gives "0" instead of a division error.
            transaction_volume_max_buying = quote.divide(price, amount_precision, BigDecimal.ROUND_DOWN).toPlainString();
        }
        // The sell maximum is the whole base balance at amount_precision.
        transaction_volume_max_sale = NumberUtils.keepPrecision(base.toPlainString(), amount_precision, false);
        Log.e(TAG, "getTransVolumeMax: " + transaction_volume_max_buying + " " + transaction_volume_max_sale);
    }

    //获取当前交易货币 对法币的汇率 汇率 = rmb_price / close
    private void getCurrentExchangeRate(KLineItem item) {
        if (item == null) {
            return;
        }
        if (item.close != 0) {
            current_exchange_rate = item.rmb_price / item.close;
        }
        Log.e(TAG, "getCurrentExchangeRate: " + current_exchange_rate);
    }

    /**
     * Subscribes again on every connect, so topics return after a reconnect while the screen is
     * open.
     */
    @Override
    public void onWebSocketConnected() {
        initTopic();
    }

    @Override
    public void onWebSocketDisconnect() {

    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes data) {
        if (TextUtils.equals(data.ch, String.format("market.%s.kline.%s", mSymbolInfo.symbol, KLinePeriod.ONE_DAY))) {
        }
    }

    /**
     * Depth pushes take the same path as the REST depth answer, so the list, the best levels and
     * the ratio bar update in one place.
     */
    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes data) {
        if (TextUtils.equals(data.ch, String.format("market.%s.depth.step0", mSymbolInfo.symbol))) {
            setSymbolDataAndView(data.tick);
        }
    }

    /**
     * Only the detail channel of the current symbol is applied.
     */
    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes data) {
        if (TextUtils.equals(data.ch, String.format("market.%s.detail", mSymbolInfo.symbol))) {
            updateMarketDetail(data.tick);
        }
    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes data) {
        if (TextUtils.equals(data.ch, String.format("market.%s.trade.detail", mSymbolInfo.symbol))) {
        }
    }

    /**
     * Shared by the REST symbol info, the amount answer and the detail push. The rate is
     * refreshed, but setSumData is not re-run, so the CNY text changes on the next edit.
     */
    private void updateMarketDetail(KLineItem item) {
        if (item == null) {
            return;
        }
        // Builds a format string from the precision. For example, precision 4 gives "%.4f", so
        // close 1.23456 shows as "1.2346".
        String formatDecimal = String.format("%%.%sf", mSymbolInfo.price_precision);

        //第一部分 现价
        tv_current_price.setText(String.format(formatDecimal, item.close));

        //第二部分 涨幅
        setRaiseOrFallText(item.gains);

        //当前交易货币 对法币的汇率
        getCurrentExchangeRate(item);
    }

    //涨幅变化
    private void setRaiseOrFallText(double gains) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        String result = numberFormat.format(gains);

        // up
        if (gains > 0) {
            setRiseOrDropView(true);
            tv_gains.setText("+" + result);
        }
        // down
        else if (gains < 0) {
            setRiseOrDropView(false);
            tv_gains.setText(result);
        }
        // nochange
        else {
            // Zero change shows grey text and removes the arrow that an earlier rise or drop had
            // set.
            tv_current_price.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
            tv_gains.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.main_color_gray));
            tv_current_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_gains.setText(result);
        }
    }

    //改变view的状态
    private void setRiseOrDropView(boolean isRise) {
        if (isRise) {//上升
            tv_current_price.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_buying));
            tv_gains.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_buying));
            tv_current_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getParentActivity().getResources().getDrawable(R.drawable.trans_rise), null);
        } else {//下降
            tv_current_price.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_sale));
            tv_gains.setTextColor(ContextCompat.getColor(getParentActivity(), R.color.scale_bg_sale));
            tv_current_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getParentActivity().getResources().getDrawable(R.drawable.trans_drop), null);
        }
    }

    //设置买卖牌价数据，及买卖的所占比例
    private void setSymbolDataAndView(DepthData data) {
        if (data == null) {
            return;
        }

        //买卖牌价文字区域可见
        ll_buy_sale_text.setVisibility(View.VISIBLE);

        // Each depth level is a [price, amount] pair. Only the first depthLevelCount levels on each side
        // feed the list and the volume sums.
        List<List<Double>> data_buy_sale_list = data.getAdapterData(depthLevelCount);
        //如果为空，显示EMpty状态
        if (data_buy_sale_list == null) {
            mDepthEmptyView.setStatus(1);
        }
        buyingSaleListAdapter.setNewData(data_buy_sale_list);
        double buy_volume = 0f;
        double sale_volume = 0f;
        List<List<Double>> bids = data.bids;
        List<List<Double>> asks = data.asks;
        if (bids != null && asks != null) {

            for (int i = 0; i < bids.size() && i < depthLevelCount; i++) {
                // Index 1 of each level is its amount. For example, bid amounts 3 and 1 give
                // buy_volume 4.
                buy_volume = buy_volume + bids.get(i).get(1);
            }
            for (int i = 0; i < asks.size() && i < depthLevelCount; i++) {
                sale_volume = sale_volume + asks.get(i).get(1);
            }
            // An empty side has no first level.
            bidsFirst = bids.isEmpty() ? null : bids.get(0);
            asksFirst = asks.isEmpty() ? null : asks.get(0);
            Log.e(TAG, "setSymbolDataAndView: bidsFirst " + bidsFirst + " asksFirst " + asksFirst);
        }

        // The full screen width is split by the ratio of the summed volumes.
        setBuyingSaleScaleView(width, buy_volume, sale_volume);
    }

    /**
     * 设置买卖
     */
    private void setBuyingSaleScaleView(int widthContainer, double buy_volume, double sale_volume) {

        if (ll_scale_container == null) {
            return;
        }
        ll_scale_container.removeAllViews();
        //总数量
        double sum_volume = buy_volume + sale_volume;

        double buy_scale = buy_volume / sum_volume;//买所占百分比
        double sale_scale = sale_volume / sum_volume;//卖所占百分比

        int width_buying = (int) (widthContainer * buy_scale);//买所占宽度
        int width_sale = widthContainer - width_buying;//卖所占宽度

        DecimalFormat fnum = new DecimalFormat();
        // "#0%" multiplies by 100 and shows whole percents, so 0.75 appears as "75%".
        fnum.applyPattern("#0%");
        //买
        TextView tv_buying = new TextView(getParentActivity());
        tv_buying.setLayoutParams(new ViewGroup.LayoutParams(width_buying, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_buying.setText(fnum.format(buy_scale));
        tv_buying.setTextSize(10);
        tv_buying.setTextColor(ContextCompat.getColor(getParentActivity(), com.guoziwei.klinelib.R.color.white));
        tv_buying.setPadding(AndroidUtilities.dp(12), 0, 0, 0);
        tv_buying.setBackgroundResource(R.color.scale_bg_buying);
        tv_buying.setGravity(Gravity.CENTER_VERTICAL);

        //卖
        TextView tv_sale = new TextView(getParentActivity());
        tv_sale.setLayoutParams(new ViewGroup.LayoutParams(width_sale, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_sale.setText(fnum.format(sale_scale));
        tv_sale.setTextSize(10);
        tv_sale.setTextColor(ContextCompat.getColor(getParentActivity(), com.guoziwei.klinelib.R.color.white));
        tv_sale.setPadding(0, 0, AndroidUtilities.dp(12), 0);
        tv_sale.setBackgroundResource(R.color.scale_bg_sale);
        tv_sale.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // Buy is added first, so it sits on the left, with its label padded from the left edge.
        // Sell follows on the right, with its label aligned right.
        ll_scale_container.addView(tv_buying);
        ll_scale_container.addView(tv_sale);
    }

}
