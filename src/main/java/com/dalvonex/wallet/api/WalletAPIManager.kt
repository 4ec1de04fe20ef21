/*
 * Fetches the keystore address's nonce and token balances and writes them into the keystore and a
 * list of CoinData. initWalletData sets the order: on a background thread it stamps every coin
 * with the address and collects contract addresses, then asks for the nonce, and requests balances
 * only once the nonce reply arrives. Each request runs on the IO scheduler and hands its result,
 * or an error result with status code 0, to its callback on the main thread.
 */
package com.dalvonex.wallet.api

import android.content.Context
import android.text.TextUtils

import com.dalvonex.wallet.CoinData
import com.dalvonex.wallet.api.entity.BalanceResult
import com.dalvonex.wallet.api.entity.Constants
import com.dalvonex.wallet.api.entity.EthAPIListResult
import com.dalvonex.wallet.api.entity.EthAPIResult
import com.dalvonex.wallet.keystore.KeystoreFactory
import com.dalvonex.wallet.network.BaseTextRequest
import com.dalvonex.wallet.util.toJSONString

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger
import java.util.HashMap

import org.jetbrains.anko.doAsync

class WalletAPIManager(context: Context) : WalletAPIContract.Presenter {
    private var context: Context = context.applicationContext


    companion object {

        /**
         * Mutates the coins in coinDataList in place. callback runs after the nonce step when
         * networkInit is false or no coin has a contract address, and otherwise after the balance
         * reply.
         */
        fun initWalletData(context: Context, coinDataList: List<CoinData>, networkInit: Boolean = true, callback: () -> Unit = {}) {
            val address = KeystoreFactory.getInstance().getAddress()
            val manager = WalletAPIManager(context)
            doAsync {
                val contractAddrList = ArrayList<String>()
                for (i in coinDataList.indices) {
                    val coin = coinDataList[i]
                    coin.address = address
                    if (!TextUtils.isEmpty(coin.contractAddress)) {
                        // Prepending "" turns the nullable contractAddress into a plain String.
                        contractAddrList.add("" + coin.contractAddress)
                    }
                }
                manager.getNonce(address) {
                    if (it.status) {
                        val data = it.data
                        if (data != null) {
                            // nonce arrives as a 0x-prefixed hex string
                            val nonce = data.substring(2).toLong(16)
                            // For example "0x1f" becomes "1f", which parses in base 16 to 31. A
                            // reply whose status is false, or whose data is null, leaves the
                            // keystore nonce unchanged.
                            KeystoreFactory.getInstance().nonce = BigInteger.valueOf(nonce)
                        }
                    }
                    // Skipping here means no balance request is sent, so coin balances keep their
                    // old values.
                    if (!networkInit || contractAddrList.isEmpty()) {
                        callback()
                        return@getNonce
                    }
                    // each token coin's on-chain balance, by its contract address
                    manager.getTokenBalance(address, contractAddrList) { result ->
                        for (balance in result.data ?: emptyList()) {
                            for (coin in coinDataList) {
                                // Addresses are matched ignoring case, so a mixed-case reply still
                                // finds its coin, and every coin with that contract address is
                                // updated.
                                if (balance.account.equals(coin.contractAddress, true)) {
                                    coin.balance = balance.balance.toFloat()
                                }
                            }
                        }
                        // Runs even when the balance call failed, since a null data list is
                        // treated as empty.
                        callback()
                    }
                }
            }
        }
    }

    override fun getTokenBalance(address: String, contractAddressList: List<String>, callback: (BalanceResult) -> Unit) {
        val map = HashMap<String, String>()
        map["address"] = address
        // All contract addresses travel as one JSON-array string in a single parameter.
        map["contract"] = contractAddressList.toJSONString()
        val request = BalanceRequest(context, Constants.API_GETBALANCE)
        request.addParams(map)
        // subscribeOn puts the network call on the IO scheduler, and observeOn delivers the
        // callback on the Android main thread.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ callback(it) }, { callback(BalanceResult(0, it.message)) })
    }

    override fun getNonce(address: String, callback: (EthAPIResult<String>) -> Unit) {
        val map = HashMap<String, String>()
        map["address"] = address
        doRequest(EthAPIRequest(context, Constants.API_GETNONCE), map, callback)
    }

    /**
     * Shared pipeline for EthAPIResult requests: it adds params, then maps any error to status 0
     * with the exception message.
     */
    private fun <T> doRequest(request: BaseTextRequest<EthAPIResult<T>>, params: HashMap<String, String>, callback: (EthAPIResult<T>) -> Unit) {
        request.addParams(params)
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ callback(it) }, { callback(EthAPIResult(0, it.message)) })
    }

    /**
     * Same pipeline as doRequest, for requests whose result is an EthAPIListResult.
     */
    private fun <T> doRequestList(request: BaseTextRequest<EthAPIListResult<T>>, params: HashMap<String, String>, callback: (EthAPIListResult<T>) -> Unit) {
        request.addParams(params)
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ callback(it) }, { callback(EthAPIListResult(0, it.message)) })
    }
}
