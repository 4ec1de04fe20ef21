/*
 * Detail screen for one coin that shows its icon, name, price and total balance from the CoinData
 * extra and lists its transaction history fetched through the shared RedPacketAPIManager. onCreate
 * registers the callback before setData requests the history, and init creates the adapter before
 * that request so the callback has a list to fill. onDestroy unregisters the callback again. The
 * list shows a loading view until the result arrives, then a no-data view whenever nothing was
 * set.
 */
package com.dalvonex.tbox.wallet

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.dalvonex.flyn.Eyes
import com.dalvonex.tbox.BaseActivity
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager
import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult
import com.dalvonex.tbox.util.StatusBarUtils
import com.dalvonex.tbox.util.ToastUtils
import com.dalvonex.wallet.CoinData
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_wallet_coin_detail.*
import org.telegram.messenger.R

class WalletCoinDetailActivity : BaseActivity() {
    private lateinit var mData: CoinData
    private lateinit var mCoinHistoryAdapter: CoinHistoryAdapter
    private val mRedPacketAPIManager = RedPacketAPIManager.get();
    private val mRedPacketAPICallback = object : RedPacketAPICallback() {
        override fun onGetCoinHistoryFinish(result: CoinHistoryResult) {
            // The loading view is replaced by the no-data view on every result, so an empty list
            // or a failed request ends up showing that view.
            var emptyView = View.inflate(this@WalletCoinDetailActivity, R.layout.no_translation_view,
                    null)
            mCoinHistoryAdapter.setEmptyView(emptyView)
            // A code of 0 marks success; any other code shows the server's message and leaves the
            // list unchanged.
            if (result.code == 0) {
                mCoinHistoryAdapter.setNewData(result.data)
            } else {
                ToastUtils.show(this@WalletCoinDetailActivity, result.msg)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback must be registered before the history request made in setData, and init
        // must run first because the callback writes to mCoinHistoryAdapter.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback)
        setContentView(R.layout.activity_wallet_coin_detail)
        init()
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerCallback in onCreate.
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback)
    }

    private fun init() {
        Eyes.translucentStatusBar(this, true)
        StatusBarUtils.addMarginTop(llMain)
        var manager = LinearLayoutManager(this)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        recycler_view.layoutManager = manager
        val itemDecoration = DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider_left_pading)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(drawable!!)

        recycler_view.addItemDecoration(itemDecoration)
        mCoinHistoryAdapter = CoinHistoryAdapter()
        recycler_view.adapter = mCoinHistoryAdapter
        var loadingView = View.inflate(this, R.layout.loading_view_layout,
                null)

        // The loading view stays as the empty view until onGetCoinHistoryFinish replaces it.
        mCoinHistoryAdapter.setEmptyView(loadingView)

        // Both transfer buttons only show a not-open toast.
        btnTXOut.setOnClickListener {
            Toast.makeText(this, getString(R.string.tranfer_not_open),
                    Toast.LENGTH_SHORT).show();
        }
        btnTXIn.setOnClickListener {
            Toast.makeText(this, getString(R.string.tranfer_not_open),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private fun setData() {
        // The Intent must carry a parcelable CoinData under the key "data".
        mData = intent.getParcelableExtra("data")
        title = mData.shortName
        Glide.with(this).load(mData.iconRes).into(iv_coin_image)
        tv_coin_name.text = mData.shortName
        // The price is shown as given, after a fixed "≈￥ " prefix.
        tv_coin_price_cny.text = "≈￥ " + mData.priceInCurrency

        // Shows the sum of both balances with eight decimals, e.g. 1.5 and 0.25 give "1.75000000";
        // String.format uses the default locale, so the decimal separator can be a comma.
        tv_balance.text = String.format("%.8f", mData.balance + mData.balance_on_server)
        // The history is requested by the coin's short name.
        mRedPacketAPIManager.getCoinHistory(mData.shortName)

    }
}
