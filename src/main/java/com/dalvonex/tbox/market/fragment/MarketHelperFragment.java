/*
 * Shows a market assistant screen: a header of help text from the server, then the user's selected
 * symbols, each with live price detail and a switch for price notices. Loading is a chain of
 * callbacks. loadData asks for the help text, and its callback fills the header and asks for the
 * selected list. That callback then replaces symbolInfoList, rebuilds the "market.<symbol>.detail"
 * topics in mSymbols and subscribes them on KLineWebSocketManager. Incoming detail frames are
 * matched back to rows by symbol. Topics are subscribed again one second after onResume and
 * cancelled in onPause. Only one notice request runs at a time, tracked by isInTheRequest and
 * currentSymbol.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLineItem;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.adapter.FriedCoinAdapter;
import com.dalvonex.tbox.market.helperapi.MarketHelperApiCallback;
import com.dalvonex.tbox.market.helperapi.MarketHelperApiManager;
import com.dalvonex.tbox.market.helperapi.entity.HelperCopyWriting;
import com.dalvonex.tbox.market.helperapi.entity.HelperResult;
import com.dalvonex.tbox.market.helperapi.entity.Result;
import com.dalvonex.tbox.market.infoApi.entry.RefreshLikeListEvent;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.web.LogUtils;
import com.dalvonex.tbox.widget.TBoxProgressDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RadialProgressView;

public class MarketHelperFragment extends BaseFragment implements KLineWebSocketManager.KLineWebSocketManagerListener {

    /**
     * Delay in milliseconds before onResume subscribes the topics again.
     */
    private static final long INIT_DELAY_TIME = 1000;

    private RadialProgressView mRadialProgressView;

    private RelativeLayout rlAddSelfSelect;
    private FriedCoinAdapter friedCoinAdapter;
    /**
     * The adapter's data. onGetSymbolLikeListFinish replaces this reference, and setSelfSelectList
     * passes the new list to the adapter with setNewData so the two stay the same object.
     */
    private List<SymbolInfo> symbolInfoList;

    private TBoxProgressDialog tBoxProgressDialog;

    private View mHeaderView;
    private TextView tvTitle;
    private LinearLayout ll_contents;
    private TextView tvFooter;

    /**
     * Topic names built from symbolInfoList and used both to subscribe and to cancel, so they must
     * still hold the old names when unInitTopic runs.
     */
    private List<String> mSymbols;

    /**
     * The row whose notice switch is in flight; the finish callbacks look up the list row by this
     * symbol.
     */
    private SymbolInfo currentSymbol;
    /**
     * Blocks a second switch while a request is pending. It is cleared in onAddNoticeFinish and
     * onCancelNoticeFinish, and in onError when the progress dialog exists.
     */
    private boolean isInTheRequest = false;

    public MarketHelperFragment() {
        symbolInfoList = new ArrayList<>();
        mSymbols = new ArrayList<>();
    }

    /**
     * Delivered on the main thread. An event with isRefresh set asks for the selected list again,
     * and the answer is handled in onGetSymbolLikeListFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLikeList(RefreshLikeListEvent event) {
        if (event == null) {
            return;
        }
        if (event.isRefresh) {
            // Get symbol choice list.
            MarketHelperApiManager.getInstance().getSymbolLikeList();
        }
    }

    @Override
    public View createView(Context context) {
        initActionBar();
        initFragmentView(context);
        initListener();
        loadData();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on the progress view so that initTopic runs on the UI thread one second later.
        // mSymbols stays empty until the selected list has arrived, so on the first resume this
        // may subscribe nothing.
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
        // Cancels the detail topics while the screen is paused; onResume subscribes them again.
        unInitTopic();
    }

    @Override
    public boolean onFragmentCreate() {
        // These three registrations are undone in onFragmentDestroy. Without that, API callbacks,
        // events and socket frames would keep reaching this fragment after it is gone.
        EventBus.getDefault().register(this);
        MarketHelperApiManager.getInstance().registerCallback(marketHelperApiCallback);
        KLineWebSocketManager.get().addListener(this);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        MarketHelperApiManager.getInstance().unregisterCallback(marketHelperApiCallback);
        EventBus.getDefault().unregister(this);
        KLineWebSocketManager.get().removeListener(this);
    }

    private void initActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("fried_coin_assistant", R.string.fried_coin_assistant));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
    }

    private void initFragmentView(Context context) {
        fragmentView = View.inflate(context, R.layout.fragment_market_helper, null);
        RecyclerView recyclerView = fragmentView.findViewById(R.id.rv_all_transaction);
        rlAddSelfSelect = fragmentView.findViewById(R.id.rl_add_self_select);
        mRadialProgressView = fragmentView.findViewById(R.id.progress);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // 设置item下滑线
        final int padding = AndroidUtilities.dp(12);
        // The divider is used only for spacing. Adapter position 0 is the header, which gets no
        // side inset. Every other row is inset 12dp left and right, and every item gets 12dp at
        // the bottom.
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {    // 第一个item不设置padding
                    outRect.left = 0;
                    outRect.right = 0;
                } else {
                    outRect.left = padding;
                    outRect.right = padding;
                }
                outRect.bottom = padding;
            }
        };
        // ColorDrawable(0) is fully transparent, so only the offsets above show up, not a drawn
        // line.
        decoration.setDrawable(new ColorDrawable(0));
        recyclerView.addItemDecoration(decoration);

        // 添加头布局
        mHeaderView = View.inflate(context, R.layout.rv_header_view, null);
        tvTitle = mHeaderView.findViewById(R.id.tv_title);
        ll_contents = mHeaderView.findViewById(R.id.ll_contents);
        tvFooter = mHeaderView.findViewById(R.id.tv_footer);
        // Both stay hidden until the server responses decide which one to show.
        mHeaderView.setVisibility(View.GONE);
        rlAddSelfSelect.setVisibility(View.GONE);

        friedCoinAdapter = new FriedCoinAdapter(R.layout.item_market_info, symbolInfoList);
        // The header shifts adapter positions by getHeaderLayoutCount, which is why each
        // notifyItemChanged call below adds that count to the list index.
        friedCoinAdapter.setHeaderView(mHeaderView);
        recyclerView.setAdapter(friedCoinAdapter);

        tBoxProgressDialog = new TBoxProgressDialog(getParentActivity());
    }

    private void initListener() {
        // 跳转到设置自选页面
        rlAddSelfSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new MarketsSelectionFragment());
            }
        });
        friedCoinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as an index into symbolInfoList, so it is taken as a
                // data position that excludes the header.
                SymbolInfo symbolInfo = symbolInfoList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable(MarketFragment.PARAM_SYMBOL, symbolInfo);
                presentFragment(new MarketFragment(bundle));
            }
        });
        friedCoinAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.tv_gains) {
                    // A tap during a pending request only shows a toast and sends nothing.
                    if (isInTheRequest) {
                        ToastUtils.show(getParentActivity(), LocaleController.getString("remind_have_operated", R.string.remind_have_operated));
                    } else {
                        // Remind add notice.
                        isInTheRequest = true;
                        // The row is saved so the finish callback knows which symbol to update and
                        // which name to show in its toast.
                        currentSymbol = symbolInfoList.get(position);
                        String currentId = currentSymbol.symbol;
                        int notice = currentSymbol.notice;
                        // notice 0 sends addNotice and notice 1 sends cancelNotice. Each shows a
                        // blocking progress dialog and records an analytics event tagged with the
                        // channel.
                        if (notice == 0) {
                            // 闭合
                            tBoxProgressDialog.show(LocaleController.getString("market_helper_opening", R.string.market_helper_opening), false);
                            MarketHelperApiManager.getInstance().addNotice(currentId);
                            MobclickAgent.onEvent(getParentActivity(), "find_Market_assistantOpen", UtilsKt.getChannel(getParentActivity()));
                        } else if (notice == 1) {
                            // 张开
                            tBoxProgressDialog.show(LocaleController.getString("market_helper_closing", R.string.market_helper_closing), false);
                            MarketHelperApiManager.getInstance().cancelNotice(currentId);
                            MobclickAgent.onEvent(getParentActivity(), "find_Market_assistantClose", UtilsKt.getChannel(getParentActivity()));
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        // The spinner stays until the selected list arrives, the help text request fails, or
        // onError runs.
        mRadialProgressView.setVisibility(View.VISIBLE);
        // Get help copywriting.
        MarketHelperApiManager.getInstance().getHelperCopyWriting();
    }

    private void setCopyWriting(HelperCopyWriting helperCopyWriting) {
        if (helperCopyWriting == null) {
            return;
        }
        mHeaderView.setVisibility(View.VISIBLE);
        // Old lines are removed first so that calling this again replaces the header content
        // instead of appending to it.
        ll_contents.removeAllViews();
        tvTitle.setText(helperCopyWriting.getTitle());
        tvFooter.setText(helperCopyWriting.getFooter());
        List<String> contents = helperCopyWriting.getContents();
        if (contents == null) {
            return;
        }
        // Each line is numbered from 1 with a "、" separator, and a 4dp spacer goes before every
        // line except the first. For example, ["a","b"] gives "1、a", spacer, "2、b".
        for (int i = 0; i < contents.size(); i++) {
            if (i != 0) {
                View spacer = new View(getParentActivity());
                spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(4)));
                ll_contents.addView(spacer);
            }
            String contentItem = contents.get(i);
            TextView textView = new TextView(getParentActivity());
            textView.setText(MessageFormat.format("{0}、{1}", i + 1,contentItem));
            textView.setTextColor(ContextCompat.getColor(getParentActivity(), com.vm.shadowsocks.R.color.secondaryText));
            textView.setTextSize(14);
            ll_contents.addView(textView);
        }
    }

    private void setSelfSelectList() {
        // The old topics are cancelled while mSymbols still holds their names. The list is then
        // rebuilt from the new rows and subscribed.
        if (symbolInfoList != null) {
            unInitTopic();
            mSymbols.clear();
            for (SymbolInfo info : symbolInfoList) {
                // For example, symbol "btcusdt" becomes "market.btcusdt.detail", the same form
                // that onRecvMarketDetailWebsocketData takes apart again.
                mSymbols.add(String.format("market.%s.detail", info.symbol));
            }
            initTopic();
        }
        friedCoinAdapter.setNewData(symbolInfoList);
    }

    private void hideProgressView() {
        if (mRadialProgressView != null && mRadialProgressView.isShown()) {
            mRadialProgressView.setVisibility(View.GONE);
        }
    }

    private MarketHelperApiCallback marketHelperApiCallback = new MarketHelperApiCallback() {

        @Override
        public void onGetHelperCopyWritingFinish(HelperResult result) {
            // On failure the spinner is hidden, the server message is toasted (null when there is
            // no result), and the chain stops, so the selected list is not requested.
            if (result == null || result.getCode() != 0) {
                hideProgressView();
                ToastUtils.show(getParentActivity(), result == null ? null : result.getMsg());
                return;
            }
            HelperCopyWriting helperCopyWriting = result.getData();
            if (helperCopyWriting != null) {
                setCopyWriting(helperCopyWriting);
            }
            // Get symbol choice list.
            MarketHelperApiManager.getInstance().getSymbolLikeList();
        }

        @Override
        public void onGetSymbolLikeListFinish(SymbolListResult result) {
            // On failure the add-selection entry is shown. The spinner is hidden at the end of
            // every branch.
            if (result == null || result.code != 0) {
                rlAddSelfSelect.setVisibility(View.VISIBLE);
                ToastUtils.show(getParentActivity(), result == null ? null : result.msg);
            } else {
                if (result.symbol_infos != null) {
                    rlAddSelfSelect.setVisibility(View.GONE);
                    // The reference is replaced here, and setSelfSelectList then passes it to the
                    // adapter and rebuilds the topics.
                    symbolInfoList = result.symbol_infos;
                    setSelfSelectList();
                } else {
                    // A null symbol list means there are no selections. The list is cleared only
                    // when it held exactly one row: that row's topic is added to mSymbols, all of
                    // mSymbols is cancelled, and the adapter is refreshed on the emptied list.
                    if (symbolInfoList != null && symbolInfoList.size() == 1) {
                        for (SymbolInfo info : symbolInfoList) {
                            mSymbols.add(String.format("market.%s.detail", info.symbol));
                        }
                        unInitTopic();
                        symbolInfoList.clear();
                        friedCoinAdapter.notifyDataSetChanged();
                    }
                    rlAddSelfSelect.setVisibility(View.VISIBLE);
                }
            }
            hideProgressView();
        }

        @Override
        public void onAddNoticeFinish(Result result) {
            // The flag is cleared first, so a new switch is allowed whatever the outcome.
            isInTheRequest = false;
            if (result != null && result.getCode() == 0) {
                // Finds the row matching currentSymbol, marks notice 1, and refreshes it at index
                // plus the header count, passing the item as the payload; only the first match is
                // updated.
                for (int i = 0; i < symbolInfoList.size(); i++) {
                    SymbolInfo item = symbolInfoList.get(i);
                    if (TextUtils.equals(currentSymbol.symbol, item.symbol)) {
                        LogUtils.d("---onAddNoticeFinish currentId = " + currentSymbol.symbol);
                        item.notice = 1;
                        friedCoinAdapter.notifyItemChanged(i + friedCoinAdapter.getHeaderLayoutCount(), item);
                        break;
                    }
                }
                ToastUtils.show(getParentActivity(), String.format(LocaleController.getString("market_helper_open_success", R.string.market_helper_open_success), currentSymbol.symbol_name));
            } else if (result != null && -5 == result.getCode()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setMessage(LocaleController.getString("remind_notice_count_max", R.string.remind_notice_count_max));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Any other failure toasts the server message, or an empty string when there is no
                // result.
                ToastUtils.show(getParentActivity(), String.format(LocaleController.getString("market_helper_open_failed", R.string.market_helper_open_failed), result == null ? "" : result.getMsg()));
            }
            // The progress dialog is dismissed on every path.
            tBoxProgressDialog.dismiss();
        }

        @Override
        public void onCancelNoticeFinish(Result result) {
            // Mirrors onAddNoticeFinish, but sets notice 0 on the matching row and has no special
            // error code.
            isInTheRequest = false;
            if (result != null && result.getCode() == 0) {
                for (int i = 0; i < symbolInfoList.size(); i++) {
                    SymbolInfo item = symbolInfoList.get(i);
                    if (TextUtils.equals(currentSymbol.symbol, item.symbol)) {
                        LogUtils.d("---onCancelNoticeFinish currentId = " + currentSymbol.symbol);
                        item.notice = 0;
                        friedCoinAdapter.notifyItemChanged(i + friedCoinAdapter.getHeaderLayoutCount(), item);
                        break;
                    }
                }
                ToastUtils.show(getParentActivity(), String.format(LocaleController.getString("market_helper_close_success", R.string.market_helper_close_success), currentSymbol.symbol_name));
            } else {
                ToastUtils.show(getParentActivity(), String.format(LocaleController.getString("market_helper_close_failed", R.string.market_helper_close_failed), result == null ? "" : result.getMsg()));
            }
            tBoxProgressDialog.dismiss();
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Any API error ends loading and any pending switch. The add-selection entry is shown
            // only when no rows are listed.
            hideProgressView();
            if (tBoxProgressDialog != null) {
                tBoxProgressDialog.dismiss();
                isInTheRequest = false;
            }
            if (symbolInfoList != null && symbolInfoList.size() > 0) {
                rlAddSelfSelect.setVisibility(View.GONE);
            } else {
                rlAddSelfSelect.setVisibility(View.VISIBLE);
            }
            ToastUtils.show(getParentActivity(), msg);
        }
    };

    @Override
    public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes data) {
        // Frames are expected on channels like "market.btcusdt.detail". Trade-detail channels also
        // contain "detail", so they are excluded.
        if (TextUtils.isEmpty(data.ch)) {
            return;
        }
        if (data.ch.contains("detail") && !data.ch.contains("trade")) {
            // Trace: "market.btcusdt.detail" becomes "btcusdt.detail" after the first replace and
            // "btcusdt" after the second, which matches SymbolInfo.symbol.
            String symbol = data.ch.replaceAll("market.", "");
            symbol = symbol.replace(".detail", "");
            LogUtils.d("---symbol = " + symbol);
            updateMarketDetail(data.tick, symbol == null ? "" : symbol);
        }
    }

    /**
     * Depth, k-line, trade and connection events are not used by this screen, so these callbacks
     * are left empty.
     */
    @Override
    public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes data) {

    }

    @Override
    public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes data) {

    }

    @Override
    public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes data) {

    }

    @Override
    public void onWebSocketConnected() {

    }

    @Override
    public void onWebSocketDisconnect() {

    }

    /**
     * Stores the new tick on the first row whose symbol matches and refreshes only that row, at
     * its index plus the header count. A null tick or an empty list changes nothing.
     */
    private void updateMarketDetail(KLineItem marketDetail, String symbol) {
        if (marketDetail == null || symbolInfoList == null || symbolInfoList.size() <= 0) {
            return;
        }
        for (int i = 0; i < symbolInfoList.size(); i++) {
            SymbolInfo item = symbolInfoList.get(i);
            if (TextUtils.equals(symbol, item.symbol)) {
                LogUtils.d("---currency = " + item.symbol);
                item.market_detail = marketDetail;
                friedCoinAdapter.notifyItemChanged(i + friedCoinAdapter.getHeaderLayoutCount(), item);
                break;
            }
        }
    }

    private void initTopic() {
        // Nothing is sent when there are no topics. The same list is later handed to cancelTopics.
        if (mSymbols.size() > 0) {
            KLineWebSocketManager.get().createTopics(mSymbols, false);
        }
    }

    private void unInitTopic() {
        // Cancels exactly the names currently in mSymbols, so callers must cancel before clearing
        // or replacing it.
        if (mSymbols.size() > 0) {
            KLineWebSocketManager.get().cancelTopics(mSymbols);
        }
    }
}
