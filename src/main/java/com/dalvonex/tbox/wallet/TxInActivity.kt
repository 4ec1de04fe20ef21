/*
 * Screen that shows the wallet's receiving address for one coin as a QR code and as text, with a
 * button that copies it to the clipboard. init reads the CoinData extra, sets the title and calls
 * showAddress, either directly when a stored PIN exists or from the checkWalletPin callback.
 * showAddress loads the address and builds the bitmap on a background thread, then switches to the
 * UI thread to fill the views. On any exception it asks for the PIN and calls itself again.
 */
package com.dalvonex.tbox.wallet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.dalvonex.tbox.BaseActivity
import com.dalvonex.tbox.util.checkWalletPin
import com.dalvonex.tbox.util.getWalletPin
import com.dalvonex.tbox.util.inputWalletPin
import com.dalvonex.wallet.CoinData
import com.dalvonex.wallet.keystore.KeystoreFactory
import com.dalvonex.wallet.util.QRCodeUtils
import kotlinx.android.synthetic.main.activity_tx_in.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.telegram.messenger.R

class TxInActivity : BaseActivity() {
    private lateinit var mData: CoinData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tx_in)
        init()
    }

    private fun init() {
        // The Intent must carry a parcelable CoinData under the key "data"; the title becomes the
        // transferIn string plus the coin's short name.
        mData = intent.getParcelableExtra("data")
        title = getString(R.string.transferIn) + ' ' + mData.shortName

        val password = getWalletPin()
        if (password.isEmpty()) {
            checkWalletPin {
                showAddress(password)
            }
        } else {
            showAddress(password)
        }
    }

    /**
     * The password is not used to fetch the address; it is only forwarded to the retry after a
     * failure.
     */
    internal fun showAddress(password: String) {
        doAsync {
            try {
                val address = KeystoreFactory.getInstance().getAddress()
                val w = this@TxInActivity.resources.displayMetrics.widthPixels
                // The QR bitmap is square, with both sides equal to the screen width in pixels.
                val bmp = QRCodeUtils.createQRCode(address, w, w)

                // Views may only be touched on the main thread, so the results are applied inside
                // uiThread.
                uiThread {
                    this@TxInActivity.qrcodeImage.setImageBitmap(bmp)

                    this@TxInActivity.tvQRCode.text = address

                    // The copy button is revealed only after an address has loaded.
                    this@TxInActivity.btnCopy.visibility = View.VISIBLE
                    this@TxInActivity.btnCopy.setOnClickListener {
                        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("address", address)
                        cm.primaryClip = clip

                        Toast.makeText(this@TxInActivity,
                                this@TxInActivity.getString(R.string.hasCopy),
                                Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uiThread {
                    // Each failure prompts for the PIN again with a retry callback.
                    this@TxInActivity.inputWalletPin { showAddress(password) }
                }
            }
        }
    }
}
