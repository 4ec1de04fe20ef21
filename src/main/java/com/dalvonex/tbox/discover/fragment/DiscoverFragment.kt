/*
 * Builds a discover screen with entry tiles that open a bundled page, web pages or the markets
 * list, a vertically scrolling ad ticker, and three live quote tiles for BTCUSDT, ETHUSDT and
 * EOSUSDT. Quote data comes by two paths: createView asks the KLineApiManager singleton for a
 * one-off snapshot per symbol and for the ad list, with answers on mKLineApiCallback, while the
 * KLineWebSocketManager singleton pushes detail updates to this fragment as its listener. Both
 * paths end in the same per-symbol update methods, chosen by symbol string or by the topic name
 * built from it. Topics are subscribed in onResume and cancelled in onPause; the callback and
 * listener are removed only in onFragmentDestroy.
 */
package com.dalvonex.tbox.discover.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.holder.Holder
import com.dalvonex.tbox.market.KLineApi.KLineApiCallback
import com.dalvonex.tbox.market.KLineApi.KLineApiManager
import com.dalvonex.tbox.market.KLineApi.entry.AdverListResult
import com.dalvonex.tbox.market.KLineApi.entry.KLineItem
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes
import com.dalvonex.tbox.market.KLineWebSocketManager
import com.dalvonex.tbox.market.fragment.MarketFragment
import com.dalvonex.tbox.market.fragment.MarketsFragment
import com.dalvonex.tbox.util.ToastUtils
import com.dalvonex.tbox.util.getChannel
import com.dalvonex.tbox.web.BrowserActivity
import com.dalvonex.tbox.web.BrowserFragment
import com.dalvonex.tbox.widget.VerticalTextView
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.JvmField
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.BaseFragment

/**
 * Acts as the WebSocket listener itself, so the onRecv* overrides below are the entry points for
 * pushed market data.
 */
class DiscoverFragment : BaseFragment(), KLineWebSocketManager.KLineWebSocketManagerListener {
    /**
     * Set in createView before init runs; the click listeners and analytics calls read it, so
     * touching it earlier throws because it is lateinit.
     */
    lateinit var context: Context

    lateinit var mVerTextView: VerticalTextView
    /**
     * Ad names in display order; a ticker click position indexes this list, so it must stay in
     * step with the list passed to setTextList.
     */
    var mAdList = ArrayList<String>()
    /**
     * Maps each ad name to its URL. Names are the keys, so if two ads share a name the later URL
     * wins for both ticker entries.
     */
    var mAdNameToUrl: MutableMap<String, String> = mutableMapOf()

    override fun onFragmentCreate(): Boolean {

        return super.onFragmentCreate()
    }

    /**
     * The layout must be inflated into fragmentView before init, because init looks up every child
     * view by id.
     */
    override fun createView(context: Context): View? {

        fragmentView = View.inflate(context, R.layout.fragment_discover, null);

        this.context = context

        init()

        return fragmentView
    }

    /**
     * Wires clicks, sets up the ticker and quote fonts, registers for data, and only then sends
     * the symbol and ad requests, so their answers reach a callback that is already registered.
     */
    private fun init() {
        actionBar.setTitle(context.resources.getString(R.string.discover))

        // Opens a page bundled in the app assets inside the in-app browser fragment, then logs an
        // analytics event tagged with the install channel.
        fragmentView.findViewById<View>(R.id.itemGroupHot).setOnClickListener {
            val args = Bundle()
            args.putString("url", "file:///android_asset/discover/hotgroups/hotgroups.html")
            args.putString("title", ApplicationLoader.applicationContext.getString(R.string.HotGroup))
            presentFragment(BrowserFragment(args));
            MobclickAgent.onEvent(context, "find_hot_group", getChannel(context));
        }

        fragmentView.findViewById<View>(R.id.itemMarket).setOnClickListener {
            presentFragment(MarketsFragment())
            MobclickAgent.onEvent(context, "find_market", getChannel(context));
        }

        // These two tiles open remote pages in BrowserFragment; each passes the page title as a
        // string resource through the same "url" and "title" bundle keys.
        fragmentView.findViewById<View>(R.id.itemNews).setOnClickListener {
            val args = Bundle()
            args.putString("url", "https://m.jinse.com/")
            args.putString("title", ApplicationLoader.applicationContext.getString(R.string.News))
            presentFragment(BrowserFragment(args));
            // The !! on getParentActivity() throws if the fragment is no longer attached to an
            // activity when the click arrives.
            MobclickAgent.onEvent(getParentActivity()!!, "find_new", getChannel(getParentActivity()!!));
        }

        fragmentView.findViewById<View>(R.id.itemNotice).setOnClickListener {
            val args = Bundle()
            args.putString("url", "https://m.jinse.com/lives")
            args.putString("title", ApplicationLoader.applicationContext.getString(R.string.Alerts))
            presentFragment(BrowserFragment(args));
            MobclickAgent.onEvent(context, "find_short_new", getChannel(getParentActivity()!!));
        }

        mVerTextView = fragmentView.findViewById(R.id.tvVerText)
        mVerTextView.setText(14.0f, 0, Color.parseColor("#4B96FF")) //设置属性
        mVerTextView.setTextStillTime(3000) //设置停留时长间隔
        mVerTextView.setAnimTime(300) //设置进入和退出的时间间隔

        // Runs only when the ticker reports a click; position is used directly as an index into
        // mAdList.
        mVerTextView.setOnItemClickListener(object: VerticalTextView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A client that is not activated is logged out instead of being sent to the ad.
                if (!UserConfig.isClientActivated()) {
                    MessagesController.getInstance().performLogout(false);
                } else {
                    var adverName = mAdList[position]
                    // getValue throws when the key is missing; this holds because onGetAdverList
                    // fills the map and the list together from the same entries.
                    var adverUrl = mAdNameToUrl.getValue(adverName)
                    // An ad with an empty URL is shown but does nothing when clicked.
                    if(!TextUtils.isEmpty(adverUrl)){
                        MobclickAgent.onEvent(getParentActivity()!!, "find_Click_pushContent", getChannel(getParentActivity()!!));
                        BrowserFragment.openUrl(this@DiscoverFragment, adverUrl, true)
                    }
                }
            }
        })

        // Fonts are set before any data arrives, so the first quote is drawn in the quote
        // typeface.
        initQuotation()
        initWebSocketListen()

        // Each quote tile opens MarketFragment for its symbol, but only once the snapshot has
        // stored a SymbolInfo; until then a toast asks the user to wait. The llEtc tile is the
        // BTCUSDT tile.
        fragmentView.findViewById<View>(R.id.llEtc).setOnClickListener {
            if (!UserConfig.isClientActivated()) {
                MessagesController.getInstance().performLogout(false);
            } else {
                if(mBtcSymbolInfo == null){
                    ToastUtils.show(getParentActivity(), "正在获取信息，请稍候")
                    return@setOnClickListener
                }
                val args = Bundle()
                args.putSerializable("param_symbol", mBtcSymbolInfo)
                MobclickAgent.onEvent(getParentActivity()!!, "find_transaction", getChannel(getParentActivity()!!));
                presentFragment(MarketFragment(args))
            }
        }
        fragmentView.findViewById<View>(R.id.llEth).setOnClickListener {
            if (!UserConfig.isClientActivated()) {
                MessagesController.getInstance().performLogout(false);
            } else {
                if(mEthSymbolInfo == null){
                    ToastUtils.show(getParentActivity(), "正在获取信息，请稍候")
                    return@setOnClickListener
                }
                val args = Bundle()
                args.putSerializable("param_symbol", mEthSymbolInfo)
                MobclickAgent.onEvent(getParentActivity()!!, "find_transaction", getChannel(getParentActivity()!!));
                presentFragment(MarketFragment(args))
            }
        }
        fragmentView.findViewById<View>(R.id.llEos).setOnClickListener {
            if (!UserConfig.isClientActivated()) {
                MessagesController.getInstance().performLogout(false);
            } else {
                if(mEosSymbolInfo == null){
                    ToastUtils.show(getParentActivity(), "正在获取信息，请稍候")
                    return@setOnClickListener
                }

                MobclickAgent.onEvent(getParentActivity()!!, "find_transaction", getChannel(getParentActivity()!!));

                val args = Bundle()
                args.putSerializable("param_symbol", mEosSymbolInfo)

                presentFragment(MarketFragment(args))
            }
        }

        // Results come back asynchronously through mKLineApiCallback; each tile stays blank and
        // unclickable until its answer with market_detail arrives.
        KLineApiManager.get().getSymbolInfo(ETHUSDT)
        KLineApiManager.get().getSymbolInfo(EOSUSDT)
        KLineApiManager.get().getSymbolInfo(BTCUSDT)
        KLineApiManager.get().getAdverList()

    }


    /**
     * Restarts the ticker only when ads were already loaded; on the first resume the list is
     * usually empty, and updateAdverUi starts scrolling once ads arrive.
     */
    override fun onResume() {
        super.onResume()

        if(mAdList.size > 0) {
            mVerTextView.startAutoScroll()
        }

        Log.d("picher_log"," DiscoverFragment onResume()")
        // Subscribing here and cancelling in onPause means pushed quotes flow only while the
        // screen is visible.
        initWebSocketTopic()
        initWebSocketListen()
    }

    /**
     * Only the topics are cancelled here; the API callback and socket listener stay registered
     * until onFragmentDestroy.
     */
    override fun onPause() {
        super.onPause()

        mVerTextView.stopAutoScroll()

        Log.d("picher_log"," DiscoverFragment onPause()")

        uninitTopic()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()

        uninitListener()
    }

    /**
     * Four views per tile (pair label, price, change, CNY value) for the BTC (EU), ETH (HU) and
     * EOS (SU) tiles.
     */
    private fun initQuotation(){
        setTypeFace(fragmentView.findViewById(R.id.tvEtcUsdt) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvEUPrice) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvEUQuotation) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvEUCny) as TextView);

        setTypeFace(fragmentView.findViewById(R.id.tvEthUsdt) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvHUPrice) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvHUQuotation) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvHUCny) as TextView);

        setTypeFace(fragmentView.findViewById(R.id.tvEosUsdt) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvSUPrice) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvSUQuotation) as TextView);
        setTypeFace(fragmentView.findViewById(R.id.tvSUCny) as TextView);

    }

    /**
     * Snapshots kept for the tile clicks, passed to MarketFragment as "param_symbol". Each stays
     * null until a successful answer with market_detail for that symbol.
     */
    internal var mBtcSymbolInfo:SymbolInfo? = null;
    internal var mEosSymbolInfo:SymbolInfo? = null;
    internal var mEthSymbolInfo:SymbolInfo? = null;

    /**
     * The same instance is registered and unregistered, so it is kept in a field rather than
     * created per call.
     */
    internal var mKLineApiCallback:KLineApiCallback = object:KLineApiCallback(){
        override fun onGetSymbolInfo(result: SymbolInfoResult, symbol: String) {
            // A failed request shows the server message; a successful one with no symbol_info or
            // no market_detail is silently ignored.
            if(result.status && result.symbol_info != null){
                if(result.symbol_info.market_detail != null) {
                    // The tile is drawn before the snapshot is stored; answers for any symbol
                    // other than the three are drawn nowhere and not stored.
                    updateUIForSymbolInfo(result.symbol_info)
                    if (result.symbol_info.symbol == BTCUSDT) {
                        mBtcSymbolInfo = result.symbol_info
                    } else if (result.symbol_info.symbol == EOSUSDT) {
                        mEosSymbolInfo = result.symbol_info
                    } else if (result.symbol_info.symbol == ETHUSDT) {
                        mEthSymbolInfo = result.symbol_info
                    }
                }
            }
            else{
                ToastUtils.show(getParentActivity()!!, result.msg)
            }
        }

        override fun onGetAdverList(result: AdverListResult) {
            // An empty list leaves the previous ads and ticker state as they were.
            if(result.adver_infos.size <= 0){
                return;
            }

            mAdNameToUrl.clear()
            mAdList.clear()

            for (adverInfo in result.adver_infos){
                mAdNameToUrl.put(adverInfo.adver_name, adverInfo.adver_url)

                mAdList.add(adverInfo.adver_name)
            }

            updateAdverUi()
        }

        // Errors are only passed to the base class; no tile or toast changes here.
        override fun onError(code: Int, msg: String?) {
            super.onError(code, msg)
        }
    }

    /**
     * Pushed detail frames and REST snapshots feed the same tile update methods.
     */
    override fun onRecvMarketDetailWebsocketData(webSocketRes: MarketDetailWebSocketRes) {
        updateUIForMarketDetail(webSocketRes)
    }

    /**
     * Kline, trade, depth and connection events are not used on this screen.
     */
    override fun onRecvMarketKLineWebsocketData(webSocketRes: MarketKLineWebSocketRes) {

    }

    override fun onWebSocketConnected() {
    }

    override fun onWebSocketDisconnect() {
    }

    override fun onRecvMarketTradeDetailWebsocketData(webSocketRes: MarketTradeDetailWebSocketRes) {
    }

    override fun onRecvMarketDepthWebsocketData(webSocketRes: MarketDepthWebSocketRes) {
    }

    /**
     * Matches the frame channel against the same "market.<symbol>.detail" strings that
     * getTopicList subscribes to, e.g. "market.btcusdt.detail" goes to the BTC tile; unknown
     * channels are ignored.
     */
    private fun updateUIForMarketDetail(res: MarketDetailWebSocketRes?){
        Log.d("picher_log"," updateUIForMarketDetail updateUIForMarketDetail() begin")

        // fragmentView is checked because frames can arrive when no view exists.
        if(res != null && fragmentView != null) {
            Log.d("picher_log", " updateUIForMarketDetail updateUIForMarketDetail() res.ch"+ res.ch)

            if (res.ch == String.format("market.%s.detail", BTCUSDT)) {
                updateBtcUsdtUi(res.tick)
            } else if (res.ch == String.format("market.%s.detail", ETHUSDT)) {
                updateEthUsdtUi(res.tick)
            } else if (res.ch == String.format("market.%s.detail", EOSUSDT)) {
                updateEosUsdtUi(res.tick)
            }
        }
    }

    /**
     * Chooses the tile by the plain symbol string rather than a channel name.
     */
    private fun updateUIForSymbolInfo(symbolInfo: SymbolInfo?){
        Log.d("picher_log","  updateUIForSymbolInfo() begin")

        if(symbolInfo != null && fragmentView != null) {
            var symbol = symbolInfo.symbol

            Log.d("picher_log", " updateUIForMarketDetail() symbolInfo.symbol"+ symbol)

            if (symbol == BTCUSDT) {
                updateBtcUsdtUi(symbolInfo.market_detail)
            } else if (symbol == ETHUSDT) {
                updateEthUsdtUi(symbolInfo.market_detail)
            } else if (symbol == EOSUSDT) {
                updateEosUsdtUi(symbolInfo.market_detail)
            }
        }
    }


    /**
     * raiseOrFall is a fraction: 0.0123 becomes 1.23 and shows "+1.23%" on the rise background;
     * -0.005 becomes -0.5 and shows "-0.50%" on the falling background. Zero counts as a rise and
     * shows "+0.00%". Price and CNY value use two decimals, so a close of 3521.456 shows
     * "3521.46".
     */
    private fun updateBtcUsdtUi(tick:KLineItem){
        val raiseOrFall = tick.raiseOrFall*100
        if (raiseOrFall >= 0) {
            fragmentView.findViewById<View>(R.id.llEtc).setBackgroundResource(R.mipmap.bk_rise);
            fragmentView.findViewById<TextView>(R.id.tvEUQuotation).setText("+" + String.format("%.2f", raiseOrFall) + "%");
        } else {
            fragmentView.findViewById<TextView>(R.id.tvEUQuotation).setText(String.format("%.2f", raiseOrFall) + "%");
            fragmentView.findViewById<View>(R.id.llEtc).setBackgroundResource(R.mipmap.bk_falling);
        }
        fragmentView.findViewById<TextView>(R.id.tvEUPrice).setText(String.format("%.2f", tick.close));
        fragmentView.findViewById<TextView>(R.id.tvEUCny).setText(String.format("≈%.2fCNY", tick.rmb_price));
    }

    /**
     * Same rules as updateBtcUsdtUi, applied to the llEth tile.
     */
    private fun updateEthUsdtUi(tick:KLineItem){
        var raiseOrFall = tick.raiseOrFall*100
        if (raiseOrFall >= 0) {
            fragmentView.findViewById<View>(R.id.llEth).setBackgroundResource(R.mipmap.bk_rise);
            fragmentView.findViewById<TextView>(R.id.tvHUQuotation).setText("+" + String.format("%.2f", raiseOrFall) + "%");
        } else {
            fragmentView.findViewById<TextView>(R.id.tvHUQuotation).setText(String.format("%.2f", raiseOrFall) + "%");
            fragmentView.findViewById<View>(R.id.llEth).setBackgroundResource(R.mipmap.bk_falling);
        }
        fragmentView.findViewById<TextView>(R.id.tvHUPrice).setText(String.format("%.2f", tick.close));
        fragmentView.findViewById<TextView>(R.id.tvHUCny).setText(String.format("≈%.2fCNY", tick.rmb_price));
    }

    /**
     * Same rules as updateBtcUsdtUi, applied to the llEos tile.
     */
    private fun updateEosUsdtUi(tick:KLineItem){
        var raiseOrFall = tick.raiseOrFall*100
        if (raiseOrFall >= 0) {
            fragmentView.findViewById<View>(R.id.llEos).setBackgroundResource(R.mipmap.bk_rise);
            fragmentView.findViewById<TextView>(R.id.tvSUQuotation).setText("+" + String.format("%.2f", raiseOrFall) + "%");
        } else {
            fragmentView.findViewById<TextView>(R.id.tvSUQuotation).setText(String.format("%.2f", raiseOrFall) + "%");
            fragmentView.findViewById<View>(R.id.llEos).setBackgroundResource(R.mipmap.bk_falling);
        }
        fragmentView.findViewById<TextView>(R.id.tvSUPrice).setText(String.format("%.2f", tick.close));
        fragmentView.findViewById<TextView>(R.id.tvSUCny).setText(String.format("≈%.2fCNY", tick.rmb_price));
    }

    /**
     * Shows the ad container and hands the current mAdList to the ticker, then starts scrolling;
     * called after every non-empty ad list.
     */
    private fun updateAdverUi(){
        fragmentView.findViewById<View>(R.id.ll_adver).setVisibility(View.VISIBLE)

        mVerTextView.setTextList(mAdList) //设置数据源
        mVerTextView.startAutoScroll() //开始自动滚动
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a Context that may not be an
     * Activity.
     */
    private fun openUrl(url:String){
        val intent = Intent(context, BrowserActivity::class.java)
        intent.putExtra("url", url)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Adds the API callback and the socket listener; onResume calls this again after createView
     * already has.
     */
    private fun initWebSocketListen(){
        KLineApiManager.get().registerCallback(mKLineApiCallback)
        KLineWebSocketManager.get().addListener(this)
    }

    /**
     * Subscribes the three detail topics; the boolean is passed through to createTopics unchanged.
     */
    private fun initWebSocketTopic(){
        val topicList = getTopicList()

        KLineWebSocketManager.get().createTopics(topicList, false)
    }

    private fun uninitListener(){
        KLineApiManager.get().unregisterCallback(mKLineApiCallback)
        KLineWebSocketManager.get().removeListener(this);
    }

    /**
     * Cancels the same topic list that initWebSocketTopic created, so both must keep building it
     * through getTopicList.
     */
    private fun uninitTopic(){
        val topicList = getTopicList()

        KLineWebSocketManager.get().cancelTopics(topicList)
    }

    /**
     * Builds the three channel names, e.g. "market.ethusdt.detail"; updateUIForMarketDetail
     * compares incoming channels against this format.
     */
    private fun getTopicList():List<String>{
        val topicList = ArrayList<String>()

        topicList.add(String.format("market.%s.detail", BTCUSDT))
        topicList.add(String.format("market.%s.detail", ETHUSDT))
        topicList.add(String.format("market.%s.detail", EOSUSDT))
        return topicList
    }

    private fun setTypeFace(tv: TextView){
        // Every quote TextView loads its typeface from this asset path. initQuotation applies it
        // once, when the view is created.
        tv.setTypeface(AndroidUtilities.getTypeface("fonts/quotation.ttf"));
    }

    override fun canShowBottomTabLayout(): Boolean {
        return true
    }

    companion object {
        @JvmField
        val BTCUSDT:String = "btcusdt"
        @JvmField
        val ETHUSDT:String = "ethusdt"
        @JvmField
        val EOSUSDT:String = "eosusdt"
    }

    /**
     * Banner page holder in which each data item is a drawable resource id, shown stretched to
     * fill the page with FIT_XY.
     */
    inner class LocalImageHolderView : Holder<Int> {
        private var imageView: ImageView? = null
        override fun createView(context: Context): View {
            imageView = ImageView(context);
            imageView!!.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView!!;
        }

        /**
         * Expects createView to have run first and data to be non-null; the !! operators throw
         * otherwise.
         */
        override fun UpdateUI(context: Context, position: Int, data: Int?) {
            imageView!!.setImageResource(data!!);
        }
    }

}
