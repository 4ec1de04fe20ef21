/*
 * Lets the user choose between the default and a custom server host for two separate endpoints,
 * the app host and the market host, each shown as a radio group with a text field. createView
 * reads the current values from the ApiHostManager singleton to set the radios and fields.
 * onFragmentDestroy writes the user's choice back, so changes take effect only when the screen is
 * closed. The screen also shows the install channel, fixed build labels and the device token.
 */
package com.dalvonex.tbox.me

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.dalvonex.base.ApiHostManager
import com.dalvonex.tbox.util.CommonUtils
import com.meituan.android.walle.WalleChannelReader
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment

/**
 * 服务器地址设置
 */
class ApiHostSettingFragment : BaseFragment() {

    /**
     * All views are looked up lazily from fragmentView, so they can be touched only after
     * createView has assigned it, including in onFragmentDestroy.
     */
    private val edtHostOther by lazy { fragmentView.findViewById<EditText>(R.id.edtHostOther) }
    private val edtHostMarket by lazy { fragmentView.findViewById<EditText>(R.id.edtHostMarket) }
    private val tvDeviceToken by lazy { fragmentView.findViewById<TextView>(R.id.tvDeviceToken) }

    private val radioGroup by lazy { fragmentView.findViewById<RadioGroup>(R.id.radioGroup) }
    private val rbtnDefault by lazy { fragmentView.findViewById<RadioButton>(R.id.rbtn_default) }
    private val rbtnTest by lazy { fragmentView.findViewById<RadioButton>(R.id.rbtn_test) }

    private val radioGroupMarket by lazy { fragmentView.findViewById<RadioGroup>(R.id.radioGroupMarket) }
    private val rbtnDefaultMarket by lazy { fragmentView.findViewById<RadioButton>(R.id.rbtn_default_market) }
    private val rbtnTestMarket by lazy { fragmentView.findViewById<RadioButton>(R.id.rbtn_test_market) }

    private val tvChannel by lazy { fragmentView.findViewById<TextView>(R.id.tvChannel) }

    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.fragment_api_host, null)

        actionBar.setTitle(context?.run { resources?.getString(R.string.setting_about) })
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        //app
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_default -> edtHostOther.visibility = View.GONE
                R.id.rbtn_test -> edtHostOther.visibility = View.VISIBLE
            }
        }

        val apiHostManager = ApiHostManager.getInstance()
        val host = apiHostManager.host
        // Any stored host other than DEFAULT_HOST counts as custom; for example, a saved test host
        // checks the custom radio and prefills the field, selected so that typing replaces it.
        if (host == ApiHostManager.DEFAULT_HOST) {
            rbtnDefault.isChecked = true
        } else {
            rbtnTest.isChecked = true
            edtHostOther.setText(host)
            edtHostOther.selectAll()
        }

        //市场
        radioGroupMarket.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_default_market -> edtHostMarket.visibility = View.GONE
                R.id.rbtn_test_market -> edtHostMarket.visibility = View.VISIBLE
            }
        }

        // The market host follows the same default-or-custom rule.
        val hostMarket = apiHostManager.marketHost
        if (hostMarket == ApiHostManager.DEFAULT_HOST) {
            rbtnDefaultMarket.isChecked = true
        } else {
            rbtnTestMarket.isChecked = true
            edtHostMarket.setText(hostMarket)
            edtHostMarket.selectAll()
        }

        // The channel comes from the APK's Walle data and falls back to "guanwang" when none is
        // found; the version code and build time are fixed text.
        tvChannel.text = "${WalleChannelReader.getChannel(parentActivity, "guanwang")}\nVersionCode:71\nBuildTime:20180623_1643"
        tvDeviceToken.text = CommonUtils.getDeviceToken()

        return fragmentView
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        //app
        val hostOther = edtHostOther.text.toString().trim()
        // A custom host is kept only when its radio is checked and the trimmed text is non-empty;
        // for example, "  " or a checked default radio resets to the default host.
        if (rbtnTest.isChecked && !TextUtils.isEmpty(hostOther)) {
            ApiHostManager.getInstance().host = hostOther
        } else {
            ApiHostManager.getInstance().setDefaultHost()
        }

        //market
        val marketHostOth = edtHostMarket.text.toString().trim()
        if (rbtnTestMarket.isChecked && !TextUtils.isEmpty(marketHostOth)) {
            ApiHostManager.getInstance().marketHost = marketHostOth
        } else {
            ApiHostManager.getInstance().setDefaultHostMarket()
        }
    }

}
