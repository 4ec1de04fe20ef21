/*
 * Declares the two wallet calls a presenter offers, token balances and nonce, each answered
 * through a callback.
 */
package com.dalvonex.wallet.api

import com.dalvonex.wallet.api.entity.BalanceResult
import com.dalvonex.wallet.api.entity.EthAPIResult

class WalletAPIContract {
    interface Presenter {
        fun getTokenBalance(address: String, contractAddressList: List<String>, callback: (BalanceResult) -> Unit = {})
        fun getNonce(address: String, callback: (EthAPIResult<String>) -> Unit)
    }
}
