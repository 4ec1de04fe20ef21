/*
 * Builds one page of a market list: a vertical RecyclerView whose adapter shows SymbolInfo rows
 * with currency labels, 24h amount, close price, RMB price and gains. The constructor runs init,
 * which wires the empty view, row clicks and paging. The owner then pushes data through
 * setSymbolInfoList, setMoreSymbolInfoList, networkError and updateMarketDetail, and gets events
 * back through CallBack, EmptyViewDelegate and LoadMoreData. Row clicks and partial rebinds index
 * mSymbolInfoList by adapter position, so that field must stay the list the adapter displays.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.web.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class MarketsPagerItemViewHelper {
    /**
     * Values for the constructor's type; within this class only SELF_SELECTION changes behavior,
     * and the type is otherwise handed back through getType and the reload and load-more
     * callbacks.
     */
    public static final int BTC_POSITION = 1;
    public static final int ETH_POSITION = 2;
    public static final int USDT_POSITION = 0;
    public static final int SELF_SELECTION = -1;
    private int mType;
    private RecyclerView mRecyclerView;
    private List<SymbolInfo> mSymbolInfoList;
    private MyAdapter mAdapter;

    public void setLoadMoreData(LoadMoreData loadMoreData) {
        this.mLoadMoreData = loadMoreData;
    }

    private LoadMoreData mLoadMoreData;

    public void setEmptyViewDelegate(EmptyViewDelegate emptyViewDelegate) {
        this.mEmptyViewDelegate = emptyViewDelegate;
    }

    private EmptyViewDelegate mEmptyViewDelegate;

    private EmptyView mEmptyView;

    public MarketsPagerItemViewHelper(Context context, int type, List<SymbolInfo> symbolInfoList) {
        this.mType = type;
        this.mSymbolInfoList = symbolInfoList;
        // Self-selection gets an empty list up front, while other types may keep null until data
        // arrives, a case networkError handles.
        if (SELF_SELECTION == mType && mSymbolInfoList == null) {//自选
            mSymbolInfoList = new ArrayList<>();
        }
        init(context);
    }

    public List<SymbolInfo> getSymbolInfoList() {
        return mSymbolInfoList;
    }

    public void setSymbolInfoList(List<SymbolInfo> symbolInfoList) {
        this.mSymbolInfoList = symbolInfoList;
        // For self-selection, load more stays enabled only while the adapter holds at least
        // PAGE_LIMIT rows; this reads the adapter data before setNewData swaps in the new list.
        if (SELF_SELECTION == mType){
            mAdapter.setEnableLoadMore(mAdapter.getData().size() >= MarketsFragment.PAGE_LIMIT);
        }

        mAdapter.setNewData(mSymbolInfoList);
    }

    /**
     * Appends a fetched page. A page of at least PAGE_LIMIT items marks loading complete so
     * another page can be requested; a shorter, empty or null page ends loading.
     */
    public void setMoreSymbolInfoList(List<SymbolInfo> list) {
        if (null != list && !list.isEmpty()) {
            mAdapter.addData(list);
        }

        if (null != list && list.size() >= MarketsFragment.PAGE_LIMIT) {
            mAdapter.loadMoreComplete();
        } else {
            // When true, the end-of-list footer is hidden, which happens for self-selection lists
            // still shorter than one full page.
            boolean gone = SELF_SELECTION == mType && mAdapter.getData().size() < MarketsFragment.PAGE_LIMIT;
            mAdapter.loadMoreEnd(gone);
        }
    }


    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    private CallBack mCallBack;

    public MyAdapter getAdapter() {
        return mAdapter;
    }

    public void networkError(int status) {
        if (null == mSymbolInfoList){
            mSymbolInfoList = new ArrayList<>();
        }

        // With no rows on screen the failure is shown as status 2 on the empty view; otherwise the
        // pending load-more footer is marked failed.
        if (mSymbolInfoList.isEmpty()) {
            mEmptyView.setStatus(2);

        } else {
            mAdapter.loadMoreFail();
        }
    }

    /**
     * Binds item_market_info rows; full binds go through convert, payload binds go straight to
     * updateView.
     */
    class MyAdapter extends BaseQuickAdapter<SymbolInfo, BaseViewHolder> {


        public MyAdapter() {
            super(R.layout.item_market_info);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
            // A plain notify carries no payload and gets the full bind, labels and typefaces
            // included.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Partial rebinds from updateMarketDetail land here. They refresh only the price
                // fields, skipping the currency labels and typefaces. The position indexes
                // mSymbolInfoList, so that list must be the one the adapter shows.
                SymbolInfo symbolInfo = mSymbolInfoList.get(position);
                updateView(holder, symbolInfo);
            }
        }


        @Override
        protected void convert(BaseViewHolder helper, SymbolInfo item) {
            // Null or empty currencies become blank text, and others are uppercased, e.g. base
            // "btc" and quote "usdt" give "BTC" and " /USDT".
            helper
                    .setText(R.id.tv_quote_currency, String.format(" /%s", TextUtils.isEmpty(item.quote_currency) ? "" : item.quote_currency.toUpperCase()))
                    .setText(R.id.tv_base_currency, String.format("%s", TextUtils.isEmpty(item.base_currency) ? "" : item.base_currency.toUpperCase()));

            setTypeface(helper, R.id.tv_quote_currency);
            setTypeface(helper, R.id.tv_base_currency);
            setTypeface(helper, R.id.tv_price_precision);
            setTypeface(helper, R.id.tv_rmb_price);
            setTypeface(helper, R.id.tv_gains);


            updateView(helper, item);


        }

        private void updateView(BaseViewHolder helper, SymbolInfo item) {

            KLineItem market_detail = item.market_detail;
            // Rows without market_detail keep whatever price text their views already hold.
            if (null == market_detail) {
                return;
            }
            // One NumberFormat serves two fields: the amount is rounded to whole units, e.g.
            // 1234567.8 gives "1,234,568" where the locale groups with commas, then up to 10
            // fraction digits are allowed so a small close such as 0.00012345 keeps its digits.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);

            String amount = numberFormat.format(market_detail.amount);
            numberFormat.setMaximumFractionDigits(10);

            // Only gains above zero get the up background and a "+" sign; zero and negatives get
            // the down background. Gains are a fraction: 0.0523 shows "+5.23%", -0.012 shows
            // "-1.20%".
            helper
                    .setText(R.id.tv_amount, String.format("%s %s", LocaleController.getString("twenty_four_hour_amount", R.string.twenty_four_hour_amount), amount))
                    .setText(R.id.tv_price_precision, numberFormat.format(market_detail.close))
                    .setText(R.id.tv_rmb_price, String.format("¥ %s", format(market_detail.rmb_price)))
                    .setBackgroundRes(R.id.tv_gains, market_detail.gains > 0 ? R.drawable.bg_gains_up_btn : R.drawable.bg_gains_down_btn)
                    .setText(R.id.tv_gains, String.format(Locale.getDefault(), "%s%s%s", market_detail.gains > 0 ? "+" : "", format(market_detail.gains * 100), "%"));

        }

        /**
         * Two decimals with grouping, e.g. 6543.219 gives "6,543.22", shared by the RMB price and
         * the gains percentage.
         */
        private String format(Double price) {
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            return decimalFormat.format(price);
        }

        /**
         * Applies the digital font only when the layout has a TextView with that id.
         */
        private void setTypeface(BaseViewHolder helper, int id) {
            TextView textView = helper.getView(id);
            if (null != textView) {
                Typeface tfDigital = AndroidUtilities.getTypeface("fonts/dinmittelschrift.ttf");
                textView.setTypeface(tfDigital);
            }
        }

    }

    private void init(Context context) {

        mEmptyView = new EmptyView(context);
        mEmptyView.setStatus(0);
        // A reload first puts the empty view back to status 0, then passes mType so the owner
        // knows which page to refetch.
        mEmptyView.setEmptyViewDelegate(new EmptyView.EmptyViewDelegate() {
            @Override
            public void onReload() {
                mEmptyView.setStatus(0);
                if (null != mEmptyViewDelegate) {
                    mEmptyViewDelegate.onReload(mType);
                }
            }
        });

        mAdapter = new MyAdapter();

        mRecyclerView = new RecyclerView(context);
        final int padding = AndroidUtilities.dp(12);

        // Self-selection gets 84dp of bottom padding instead of 12dp; with clipToPadding off, rows
        // still draw inside that padding while scrolling.
        mRecyclerView.setPadding(padding, padding, padding, SELF_SELECTION == mType ? 7 * padding : padding);

        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Used only for spacing: every row after the first gets a 12dp top offset, and the
        // transparent drawable set below draws nothing visible.
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {


            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = padding;
                }
            }

        };
        decoration.setDrawable(new ColorDrawable(0));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (null != mCallBack) {
                    // The clicked SymbolInfo is looked up in mSymbolInfoList and sent serialized
                    // under MarketFragment.PARAM_SYMBOL.
                    SymbolInfo info = mSymbolInfoList.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(MarketFragment.PARAM_SYMBOL, info);

                    mCallBack.onCall(bundle);
                }
            }
        });
        mAdapter.setNewData(mSymbolInfoList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (null != mLoadMoreData) {
                    // The page argument is the current row count, acting as an offset: with 20
                    // rows loaded the owner gets onLoadMore(20, type).
                    int page = mAdapter.getData().size();
                    mLoadMoreData.onLoadMore(page, mType);
                    mAdapter.setEnableLoadMore(true);
                }

            }
        }, mRecyclerView);
        // Disables load more while the rows don't fill the screen; for self-selection the
        // setEnableLoadMore call below turns it back on.
        mAdapter.disableLoadMoreIfNotFullPage(mRecyclerView);
        // The generic EmptyView is set for every type, and self-selection then replaces it with
        // its own layout and message.
        mAdapter.setEmptyView(mEmptyView);
        if (SELF_SELECTION == mType) {
            View emptyView = View.inflate(context, R.layout.layout_market_empty, null);
            TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);
            tvContent.setText(LocaleController.getString("self_selection_empty_content", R.string.self_selection_empty_content));

            mAdapter.setEmptyView(emptyView);
            mAdapter.setEnableLoadMore(true);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public int getType() {
        return mType;
    }

    /**
     * Replaces market_detail on the first row whose symbol matches and notifies with a payload, so
     * onBindViewHolder takes the partial path and refreshes only the price fields.
     */
    public void updateMarketDetail(KLineItem market_detail, String symbol) {
        if (null == market_detail || null == mSymbolInfoList || 0 >= mSymbolInfoList.size()) {
            return;
        }

        int size = mSymbolInfoList.size();
        for (int i = 0; i < size; i++) {
            SymbolInfo symbolInfo = mSymbolInfoList.get(i);
            if (TextUtils.equals(symbol, symbolInfo.symbol)) {
                LogUtils.d("---currency = " + symbolInfo.symbol);
                symbolInfo.market_detail = market_detail;
                mAdapter.notifyItemChanged(i, symbolInfo);
                break;
            }
        }

    }

    /**
     * Receives a Bundle holding the clicked row's SymbolInfo.
     */
    public interface CallBack {
        void onCall(Bundle bundle);
    }

    /**
     * Asked to refetch the page of the given type after the user taps reload.
     */
    public interface EmptyViewDelegate{
        void onReload(int type);
    }

    /**
     * Asked for the next page, given the current row count and this page's type.
     */
    public interface LoadMoreData{
        void onLoadMore(int page,int type);
    }
}
