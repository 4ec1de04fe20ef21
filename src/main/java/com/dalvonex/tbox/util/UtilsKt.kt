/*
 * Keeps a per-user wallet PIN in the default shared preferences and runs the dialogs that set it,
 * then create, restore or export the wallet keystore. initWallet is the entry point. It checks for
 * the user's keystore file in external storage and, when needed, asks for a password through
 * alertCreateWallet or alertRestoreWallet. It then calls createWallet or restoreWallet, which open
 * the keypair with the stored PIN and load coin data. Every dialog stores the MD5 of the typed
 * password rather than the text, so the PIN must be set before loadKeyPair runs.
 */
@file:JvmName("UtilsKt")

package com.dalvonex.tbox.util

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dalvonex.tbox.redpacket.activity.SendRedPacketActivity
import com.dalvonex.tbox.wallet.WalletActivity
import com.dalvonex.tbox.wallet.WalletManager
import com.dalvonex.wallet.api.WalletAPIManager
import com.dalvonex.wallet.keystore.KeystoreFactory
import com.dalvonex.wallet.util.md5
import com.meituan.android.walle.WalleChannelReader
import java.io.File
import org.bouncycastle.util.encoders.Hex
import org.jetbrains.anko.alert
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig

/**
 * 获取本地保存的钱包PIN
 */
fun Context.getWalletPin(): String {
    // The key is the logged-in user id plus a suffix, so each account on the device has its own
    // PIN; for example, user 42 reads key 42-pwd. A missing value returns an empty string, which
    // callers treat as no PIN.
    val key = UserConfig.getClientUserId().toString() + "-pwd"
    val sp = PreferenceManager.getDefaultSharedPreferences(this)
    return sp.getString(key, "") ?: ""
}

/**
 * 保存PIN到本地
 */
fun Context.setWalletPin(userPwd: String) {
    val key = UserConfig.getClientUserId().toString() + "-pwd"
    val sp = PreferenceManager.getDefaultSharedPreferences(this)
    // apply() writes to disk in the background, but the in-memory preferences change at once, so a
    // getWalletPin call right after this sees the new value.
    sp.edit().putString(key, userPwd).apply()
}

/**
 * 检测是否有PIN,没有的话就创建
 */
fun Activity.checkWalletPin(callback: (Boolean) -> Unit = {}): Boolean {
    // Returns true only when a PIN is already stored, and then runs the callback at once with
    // false. With no PIN it opens the input dialog and returns false. The callback later gets true
    // when no keystore file exists and false when one does, but only after the user confirms.
    val walletPassword = getWalletPin()
    //判断keystore文件是否存在
    val keystorePath =
        Environment.getExternalStorageDirectory().absolutePath + "/tbox/${UserConfig.getClientUserId()}.keystore"
    val keyStoreFile = File(keystorePath)
    if (walletPassword.isEmpty()) {
        if (!keyStoreFile.exists()) {
            inputWalletPin { callback(true) }

        } else {
            inputWalletPin(false) { callback(false) }
        }
        return false
    }
    callback(false)
    return true
}

/**
 * createNewWallet only chooses the dialog title and whether a success alert follows; the stored
 * PIN is always the MD5 of the entered text.
 */
fun Activity.inputWalletPin(createNewWallet: Boolean = true, callback: (Boolean) -> Unit) {
    alert {
        var title = ""
        var hintStr = ""
        val inputPwd = this@inputWalletPin.layoutInflater.inflate(R.layout.edt_dialog, null) as EditText
        if (createNewWallet) {
            title = this@inputWalletPin.getString(R.string.setWalletPasswordTitle)
            hintStr = this@inputWalletPin.getString(R.string.pleaseInputPassword)
        } else {
            title = this@inputWalletPin.getString(R.string.restoreWallet)
            hintStr = this@inputWalletPin.getString(R.string.pleaseInputPassword)
        }

        this.title = title
        inputPwd.hint = hintStr
        customView = inputPwd

        positiveButton(R.string.confirm) {
            val inputPassword = inputPwd.text.toString()
            // Empty input shows a toast and leaves the click handler; nothing is stored and the
            // callback does not run.
            if (inputPassword.isEmpty()) {
                Toast.makeText(
                    this@inputWalletPin,
                    this@inputWalletPin.getString(R.string.pleaseInputPassword),
                    Toast.LENGTH_SHORT
                ).show()
                return@positiveButton
            }

            // The PIN is written before the callback, so code inside the callback can read it with
            // getWalletPin.
            this@inputWalletPin.setWalletPin(inputPassword.md5())
            //提示密码已设置
            if (createNewWallet) {
                this@inputWalletPin.alert {
                    this.message = this@inputWalletPin.getString(R.string.walletPasswordSetSuccess)
                    positiveButton(R.string.confirm) {
                        callback(createNewWallet)
                    }
                    show()
                }
            } else {
                callback(createNewWallet)
            }
        }
        // Cancel does nothing more, so the callback never runs.
        negativeButton(R.string.cancel) {}
        show()
    }
}


/**
 * 创建钱包
 */
fun Activity.createWallet(callback: (Boolean) -> Unit = {}) {
    val password = getWalletPin()
    // loadKeyPair receives the stored PIN and the user id; if it fails, the callback gets false
    // and coin data is not initialised.
    if (!KeystoreFactory.loadKeyPair(password, UserConfig.getClientUserId())) {
        callback(false)
        return
    }
    val coins = WalletManager.get().getCoinDataList()
    // Passes an explicit false as the third argument, while restoreWallet leaves that argument
    // out.
    WalletAPIManager.initWalletData(this, coins, false)
    callback(true)
}

/**
 * 恢复钱包
 */
fun Activity.restoreWallet(callback: (Boolean) -> Unit = {}) {
    val password = getWalletPin()
    if (KeystoreFactory.loadKeyPair(password, UserConfig.getClientUserId())) {
        val coins = WalletManager.get().getCoinDataList()
        WalletAPIManager.initWalletData(this, coins)
        callback(true)
    } else {
        // Clearing the PIN means the next initWallet finds an existing keystore with an empty PIN
        // and prompts for the password again.
        setWalletPin("") //重置密码
        callback(false)
    }
}


/**
 * 设置密码：创建钱包
 *
 * 钱包密码恢复：出现弹框，设置密码，恢复钱包
 */
fun Activity.initWallet(callback: (Boolean) -> Unit) {
    // A non-positive user id means nobody is logged in; the method returns without calling the
    // callback.
    if (UserConfig.getClientUserId() <= 0) {
        Log.d("wallet", "user is not login.")
        return
    }
    val walletPassword = getWalletPin()
    //判断keystore文件是否存在
    val keystorePath =
        Environment.getExternalStorageDirectory().absolutePath + "/tbox/${UserConfig.getClientUserId()}.keystore"
    val keyStoreFile = File(keystorePath)
    // File present and PIN empty: ask for the password, then restore. File present and PIN stored:
    // restore without a dialog. No file: always ask to create, even if a PIN is stored, because
    // alertCreateWallet overwrites it.
    if (keyStoreFile.exists()) {
        if (walletPassword.isEmpty()) {
            alertRestoreWallet {
                restoreWallet(callback)
            }
        } else {
            restoreWallet(callback)
        }
    } else {
        alertCreateWallet { createWallet(callback) }
    }

}

/**
 * 提示输入密码恢复钱包
 */
fun Activity.alertRestoreWallet(callback: () -> Unit = {}) {
    // Uses the same fragment_create_wallet layout as alertCreateWallet and exportKeypair, retitled
    // for restore.
    val dialogView =
        layoutInflater.inflate(R.layout.fragment_create_wallet, null) as LinearLayout
    val builder = alert {
        customView = dialogView
        // Cancelling finishes the host only when it is WalletActivity or SendRedPacketActivity;
        // other hosts stay open, and the callback never runs.
        onCancelled {
            if (this@alertRestoreWallet is WalletActivity) {
                this@alertRestoreWallet.finish()
            }
            if (this@alertRestoreWallet is SendRedPacketActivity) {
                this@alertRestoreWallet.finish()
            }
        }
    }

    val dialog = builder.show()

    val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
    tvTitle.setText(R.string.restoreWallet)
    val editPwd = dialogView.findViewById<EditText>(R.id.editPwd)
    editPwd.hint = getString(R.string.pleaseInputPassword)
    editPwd.postDelayed(
        {
            AndroidUtilities.showKeyboard(editPwd)
        },
        300
    )
    val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
    tvCancel.setOnClickListener {
        // cancel(), unlike dismiss(), fires the onCancelled handler above.
        dialog.cancel()
    }
    val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
    tvConfirm.setOnClickListener {
        val password = editPwd.text.toString()
        // Empty input is silently ignored. Any non-empty password is accepted here, and a wrong
        // one only shows up later when restoreWallet fails to load the keypair.
        if (password.isNotEmpty()) {
            // dismiss() is used so that onCancelled does not finish the activity on a successful
            // entry.
            dialog.dismiss()
            val md5Str = password.md5()
            setWalletPin(md5Str)
            callback()
            AndroidUtilities.hideKeyboard(editPwd)
        }
    }
}

/**
 * 提示创建钱包
 */
fun Activity.alertCreateWallet(callback: () -> Unit = {}) {
    val dialogView =
        layoutInflater.inflate(R.layout.fragment_create_wallet, null) as LinearLayout
    val builder = alert {
        customView = dialogView
        onCancelled {
            if (this@alertCreateWallet is WalletActivity) {
                this@alertCreateWallet.finish()
            }
            if (this@alertCreateWallet is SendRedPacketActivity) {
                this@alertCreateWallet.finish()
            }
        }
    }

    val dialog = builder.show()

    val editPwd = dialogView.findViewById<EditText>(R.id.editPwd)
    editPwd.postDelayed(
        {
            AndroidUtilities.showKeyboard(editPwd)
        },
        300
    )
    val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
    tvCancel.setOnClickListener {
        dialog.cancel()
    }
    val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
    tvConfirm.setOnClickListener {
        val password = editPwd.text.toString()
        // A new password needs at least six characters; for example, 12345 shows the toast and
        // keeps the dialog open.
        if (password.isNotEmpty() && password.length >= 6) {
            dialog.dismiss()
            val md5Str = password.md5()
            setWalletPin(md5Str)

            AndroidUtilities.hideKeyboard(editPwd)

            //提示密码已设置
            alert {
                this.message = this@alertCreateWallet.getString(R.string.walletPasswordSetSuccess)
                positiveButton(R.string.confirm) {
                    callback()
                }
                show()
            }
        } else {
            Toast.makeText(this, R.string.passwordMinSix, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * 输入钱包密码后导出十六进制私钥，密码错误时回调空字符串
 */
fun Activity.exportKeypair(callback: (String) -> Unit = {}) {
    val dialogView =
        layoutInflater.inflate(R.layout.fragment_create_wallet, null) as LinearLayout
    // There is no onCancelled handler, so cancelling just closes the dialog and the callback is
    // not called.
    val builder = alert {
        customView = dialogView
    }

    val dialog = builder.show()
    val editPwd = dialogView.findViewById<EditText>(R.id.editPwd)
    editPwd.hint = getString(R.string.pleaseInputPassword)
    val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
    tvTitle.setText(R.string.input_wallet_password)
    editPwd.postDelayed(
        {
            AndroidUtilities.showKeyboard(editPwd)
        },
        300
    )
    val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
    tvCancel.setOnClickListener {
        dialog.cancel()
    }
    val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
    tvConfirm.setOnClickListener {
        val password = editPwd.text.toString()
        if (password.isNotEmpty()) {
            dialog.dismiss()
            val md5Str = password.md5()
            // The typed password is hashed and checked by loading the keystore directly; the
            // stored PIN is neither read nor changed.
            if (KeystoreFactory.loadKeyPair(
                    md5Str,
                    UserConfig.getClientUserId()
                )
            ) {
                val priKey = KeystoreFactory.keyPair.getPrivKeyBytes()
                // The private key bytes become a lowercase hex string; a wrong password gives the
                // empty string instead.
                val hexPri = Hex.toHexString(priKey)
                callback(hexPri)
            } else {
                callback("")
            }
            AndroidUtilities.hideKeyboard(editPwd)
        }
    }
}

/**
 * 获取应用渠道号
 */
fun getChannel(context: Context): String {
    // The first channel found is cached under data_channel in mainconfig, so later calls skip
    // reading it from the APK.
    val sharedPreferences = context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
    var dataChannel = sharedPreferences.getString("data_channel", "")
    if (dataChannel.isNullOrEmpty()) {
        // WalleChannelReader returns the given default when the package carries no channel.
        dataChannel = WalleChannelReader.getChannel(context, "guanwang")
        sharedPreferences.edit().putString("data_channel", dataChannel).apply()
    }
    return dataChannel
}

/**
 * 获取app版本号
 */
fun getVersionName(context: Context): String {
    var versionName: String
    try {
        versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        // Any failure while reading the package info falls back to 0.0.
        versionName = "0.0"
    }

    return versionName
}
