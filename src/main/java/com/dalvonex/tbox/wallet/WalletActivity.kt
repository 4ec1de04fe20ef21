/*
 * Shows the user's wallet: a list of added coins with a total currency figure, pull-to-refresh, a
 * floating export-key button and an optional red-packet fission entry. onCreate registers a
 * RedPacketAPICallback with the shared RedPacketAPIManager. It then either uploads fission info
 * first or initialises the wallet directly, and both routes end in initWalletCallback. On success,
 * getAllCoins is called when WalletManager has not loaded all coins yet, and a successful reply
 * chains into getMyCoins; otherwise getMyCoins is called directly. The getMyCoins callback
 * rebuilds WalletManager's added-coin state and the adapter through setData. NotificationCenter
 * events show or hide the fission entry, and onDestroy removes both observers and the callback.
 */
package com.dalvonex.tbox.wallet

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvonex.flyn.Eyes
import com.dalvonex.tbox.BaseActivity
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult
import com.dalvonex.tbox.util.CommonUtils
import com.dalvonex.tbox.util.StatusBarUtils
import com.dalvonex.tbox.util.ToastUtils
import com.dalvonex.tbox.util.exportKeypair
import com.dalvonex.tbox.util.getChannel
import com.dalvonex.tbox.util.initWallet
import com.dalvonex.tbox.web.BrowserActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_wallet.*
import org.jetbrains.anko.alert
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.support.widget.DividerItemDecoration
import org.telegram.messenger.support.widget.LinearLayoutManager
import org.telegram.messenger.support.widget.RecyclerView

class WalletActivity : BaseActivity(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned in initView and moved by hideFloatingButton; it is lateinit, so hideFloatingButton
     * must not run before initView, and onPause and the scroll listener only run after onCreate.
     */
    private lateinit var mBtnExportKey: View
    private var mRedPacketFission: LinearLayout? = null

    companion object {
        @JvmStatic
        fun launchActivity(context: Context) {
            // Passes false, so the activity initialises the wallet directly without uploading
            // fission info first.
            launchActivity(context, false)
        }

        @JvmStatic
        fun launchActivity(context: Context, chalkUpCandy: Boolean) {
            val intent = Intent(context, WalletActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a Context that is not
            // an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(CHALK_UP_CANDY, chalkUpCandy)
            context.startActivity(intent)
        }

        @JvmField
        val CHALK_UP_CANDY = "ChalkUpCandy"

        @JvmField
        val TAG = "WalletActivity"
    }
    /**
     * One-shot redirect request taken from the launching intent: it is consumed in
     * onGetMyCoinsFinish and cleared on any coin-loading failure.
     */
    var mAutoRedirectToDetailActivity = false
    /**
     * Defaults to 0; if WalletManager has no coin data for this id, no redirect happens.
     */
    var mAutoRedirectToDetailCoinId = 0
    private var mChalkUpCandy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any request is sent so that every reply reaches this instance; it is
        // unregistered in onDestroy.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback)
        setTitle(getString(com.dalvonex.wallet.R.string.wallet))
        mAutoRedirectToDetailActivity = intent.getBooleanExtra("autoRedirectToDetailActivity", false)
        mAutoRedirectToDetailCoinId = intent.getIntExtra("autoRedirectToDetailCoinId", 0)
        setContentView(R.layout.activity_wallet)
        initView()

        if (intent != null) {
            mChalkUpCandy = intent.getBooleanExtra(CHALK_UP_CANDY, false)
        }

        // In this mode the fission info is uploaded first. onUploadRedPktFissionInfo then runs
        // initWallet whatever the upload result was, so the wallet still gets initialised.
        if (mChalkUpCandy) {
            mRedPacketAPIManager.uploadRedPktFissionInfo()
        } else {
            initWallet { it: Boolean ->
                initWalletCallback(it)
            }
        }

        // Observers are added after initView, so the redPktFission views exist when a notification
        // arrives.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.showRedPktFissionEntra)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.hideRedPktFissionEntra)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.showRedPktFissionEntra)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.hideRedPktFissionEntra)
    }

    /**
     * A show event makes the entry visible and reloads its title from CommonUtils; a hide event
     * sets it GONE; any other id is ignored.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.showRedPktFissionEntra) {
            Log.d("red", "Red_fission-- recevier showRedPktFissionEntra")
            findViewById<View>(R.id.redPktFission).visibility = View.VISIBLE
            findViewById<TextView>(R.id.redPktFissionTitle).text = CommonUtils.getRedPktFissionTitle()
        } else if (id == NotificationCenter.hideRedPktFissionEntra) {
            Log.d("red", "Red_fission-- recevier hideRedPktFissionEntra")
            findViewById<View>(R.id.redPktFission).visibility = View.GONE
        }
    }

    private fun initView() {
        Eyes.translucentStatusBar(this, true)
        StatusBarUtils.addMarginTop(findViewById(R.id.llMain))

        mBtnExportKey = findViewById(com.dalvonex.tbox.messenger.R.id.btn_export_key)

        // Opens the fission URL in BrowserActivity and records an analytics event tagged with the
        // app channel.
        findViewById<View>(R.id.redPktFission).setOnClickListener {
            BrowserActivity.openUrl(this@WalletActivity, CommonUtils.getRedPktFissionUrl(), true)
            MobclickAgent.onEvent(this@WalletActivity, "me_wallet_notification_new", getChannel(this@WalletActivity))
        }
        if (CommonUtils.isShowRedPktFissionEntra()) {
            findViewById<View>(R.id.redPktFission).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.redPktFission).visibility = View.GONE
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_left_pading)!!)
        recycler_view.addItemDecoration(dividerItemDecoration)

        // The ARGB literal is larger than Int.MAX_VALUE, so Kotlin types it as Long and toInt() is
        // needed to pass it as a colour int.
        refreshLayout.setColorSchemeColors(0xFF1094FF.toInt())
        // Uses the same branch as initWalletCallback; the spinner is stopped in
        // onGetMyCoinsFinish, or in onGetAllCoinsFinish when that call fails.
        refreshLayout.setOnRefreshListener {
            if (WalletManager.get().hasLoadAllCoins()) {
                mRedPacketAPIManager.getMyCoins()
            } else {
                mRedPacketAPIManager.getAllCoins()
            }
        }
        tvSmallMoney.setOnClickListener {
            startActivity(Intent(this@WalletActivity, SmallMoneyActivity::class.java))
        }
        findViewById<View>(R.id.btn_export_key).setOnClickListener {
            // An empty key string means the password check failed, so a toast is shown instead of
            // the export fragment.
            exportKeypair { priKey: String ->
                if (!TextUtils.isEmpty(priKey)) {
                    ExportScretKeyFragment.start(fragmentManager, priKey)
                } else ToastUtils.show(this@WalletActivity, R.string.PasswordDoNotMatch)
            }
        }

        // Scrolling up (dy < 0) brings the button back and scrolling down hides it; dy == 0
        // changes nothing.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0)
                    hideFloatingButton(false)
                else if (dy > 0) {
                    hideFloatingButton(true)
                }
            }
        })
        // Besides the visibility, this sets the entry's title so it shows the current text when
        // the screen opens.
        if (CommonUtils.isShowRedPktFissionEntra()) {
            findViewById<View>(R.id.redPktFission).visibility = View.VISIBLE
            findViewById<TextView>(R.id.redPktFissionTitle).text = CommonUtils.getRedPktFissionTitle()
        } else {
            findViewById<View>(R.id.redPktFission).visibility = View.GONE
        }

    }

    /**
     * Holds the state the button is animating toward, so repeated scroll events with the same
     * direction return early instead of restarting the animation.
     */
    private var floatingHidden: Boolean = false
    private val floatingInterpolator = AccelerateDecelerateInterpolator()
    private fun hideFloatingButton(hide: Boolean) {
        if (floatingHidden == hide) {
            return
        }
        floatingHidden = hide

        // Hiding slides the button 100dp down over 300 ms and showing returns it to 0; it stays
        // non-clickable while hidden.
        ObjectAnimator.ofFloat(mBtnExportKey, "translationY", if (floatingHidden) AndroidUtilities.dp(100f).toFloat() else 0f).setDuration(300)
                .apply { interpolator = floatingInterpolator }.also {
                    mBtnExportKey.isClickable = !hide
                    it.start()
                }
    }

    /**
     * On failure, shows an alert whose confirm button retries initWallet, which calls back here
     * again, and whose cancel button closes the activity. On success, shows the loader, requests
     * coins and displays the current total.
     */
    fun initWalletCallback(success: Boolean) {
        if (!success) {
            alert{
                message = getString(R.string.error_wallet_restore)
                positiveButton(R.string.confirm) {
                    initWallet { it: Boolean ->
                        initWalletCallback(it)
                    }
                }
                negativeButton(R.string.cancel) {
                    this@WalletActivity.finish()
                }
                show()
            }
        } else {
            loading.visibility = View.VISIBLE
            if (WalletManager.get().hasLoadAllCoins()) {
                mRedPacketAPIManager.getMyCoins()
            } else {
                mRedPacketAPIManager.getAllCoins()
            }

            // "%.2f" uses the default locale, so for example 3.14159 is shown as "3.14", with a
            // locale-specific decimal separator.
            tvTotalCurrency.text = String.format("%.2f", WalletManager.get().currencyInWallet)
            btn_export_key.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh adapter on each call from WalletManager's added-coin list. The click listener
     * captures that same list, so position indexes the items the adapter shows.
     */
    internal fun setData() {
        val coinDataList = WalletManager.get().addedCoinDatas
        mWalletAdapter = WalletAdapter(coinDataList)
        recycler_view.adapter = mWalletAdapter

        recycler_view.setOnItemClickListener({ view, position ->
            val intent = Intent(this@WalletActivity, WalletCoinDetailActivity::class.java)
            intent.putExtra("data",coinDataList[position])
            startActivity(intent)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_wallet, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.action_add) {
            // add asset
            mOldCoinIds = WalletManager.get().formatIdArray()
            val intent = Intent(this, AddAssetsActivity::class.java)
            startActivityForResult(intent, 1000)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1000 matches the one used in onOptionsItemSelected; updateMyCoins is only
        // sent when the id string differs from the snapshot.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            val newCoinIds = WalletManager.get().formatIdArray()

            if (!TextUtils.equals(mOldCoinIds, newCoinIds)) {
                mRedPacketAPIManager.updateMyCoins()
            }
        }
    }

    /**
     * Starts empty and is only meaningful after the add-asset menu item has stored a snapshot.
     */
    private var mOldCoinIds = ""

    override fun onResume() {
        super.onResume()

        //友盟埋点
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        //友盟埋点
        MobclickAgent.onPause(this)
        // Resets the floating button to shown whenever the screen is paused.
        hideFloatingButton(false)
    }

    /**
     * Shared manager obtained through get(); every request in this activity goes through it, and
     * the replies come back to mRedPacketAPICallback.
     */
    var mRedPacketAPIManager: RedPacketAPIManager = RedPacketAPIManager.get()

    /**
     * Assigned in setData; onGetCoinPriceFinish uses it.
     */
    lateinit var mWalletAdapter: WalletAdapter
    private var mRedPacketAPICallback: RedPacketAPICallback =
            object : RedPacketAPICallback() {

                // After a successful update the list is reloaded with getMyCoins; a failure only
                // shows the server message.
                override fun onUpdateMyCoinsFinish(result: com.dalvonex.tbox.redpacket.api.entity.Result) {
                    if (result.code == 0) {
                        // The reply is handled in onGetMyCoinsFinish.
                        mRedPacketAPIManager.getMyCoins()
                    }else {
                        ToastUtils.show(this@WalletActivity, result.msg)
                    }
                }

                // On success, the coin list is loaded through getMyCoins, which then hides the
                // loader. On failure, this method stops both spinners and cancels any pending
                // redirect.
                override fun onGetAllCoinsFinish(result: GetCoinsResult) {
                    if (result.code == 0) {
                        mRedPacketAPIManager.getMyCoins()
                    } else {
                        mAutoRedirectToDetailActivity = false
                        loading.visibility = View.INVISIBLE
                        this@WalletActivity.refreshLayout.isRefreshing = false
                    }
                }

                // Stops both spinners whatever the result. On success, added coins are cleared and
                // then re-added from the reply, each with its wallet balance, server balance and
                // CNY price. Null or empty data leaves the wallet empty, but setData still runs.
                // The total is refreshed in both branches.
                override fun onGetMyCoinsFinish(result: GetCoinsResult) {
                    loading.visibility = View.INVISIBLE
                    this@WalletActivity.refreshLayout.isRefreshing = false
                    if (result.code == 0) {
                        WalletManager.get().clearAddedCoins()
                        var itemSize = 0

                        if (result.data != null) {
                            itemSize = result.data.size
                        }

                        if (itemSize > 0) {
                            for (myCoin in result.data) {

                                WalletManager.get().setAddedToWallet(myCoin.id)

                                WalletManager.get().setCoinDataInfo(myCoin.id, myCoin.wallet_money, myCoin.server_money, myCoin.cnyPrice)
                            }
                        }
                        this@WalletActivity.setData()

                        // The flag is cleared before the lookup, so the redirect happens at most
                        // once even if the coin is missing.
                        if (mAutoRedirectToDetailActivity) {
                            mAutoRedirectToDetailActivity = false

                            val coinDataById = WalletManager.get().getCoinDataById(mAutoRedirectToDetailCoinId)

                            if (coinDataById != null) {
                                val intent = Intent(this@WalletActivity, WalletCoinDetailActivity::class.java)
                                intent.putExtra("data", coinDataById)
                                startActivity(intent)
                            }
                        }
                    } else {
                        mAutoRedirectToDetailActivity = false
                        ToastUtils.show(this@WalletActivity, result.msg)
                    }
                    findViewById<TextView>(R.id.tvTotalCurrency).text = String.format("%.2f", WalletManager.get().currencyInWallet)
                }

                // A price update refreshes that coin's row in the adapter and recomputes the
                // displayed total.
                override fun onGetCoinPriceFinish(coinName: String?) {
                    mWalletAdapter.updateCoinData(coinName)
                    findViewById<TextView>(R.id.tvTotalCurrency).text = String.format("%.2f", WalletManager.get().currencyInWallet)
                }

                // initWallet runs whatever the upload result was, so the wallet is always
                // initialised in chalk-up mode.
                override fun onUploadRedPktFissionInfo(result: com.dalvonex.tbox.redpacket.api.entity.Result) {
                    initWallet { it: Boolean ->
                        initWalletCallback(it)
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only error code 121 retries wallet initialisation; other codes get just the
                    // superclass handling.
                    if (code == 121) {
                        initWallet { it: Boolean ->
                            initWalletCallback(it)
                        }
                    }
                }

            }

}
