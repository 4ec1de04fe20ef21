/*
 * Gathers server hosts and path prefixes for wallet, group and market calls; the full wallet URLs
 * join the host manager's current host with the wallet prefix.
 */
package com.dalvonex.wallet.api.entity

import com.dalvonex.base.ApiHostManager

/**
 * Define Constants here
 */
class Constants {
    companion object {
        const val API_TBOX = "203.0.113.17"
        const val GROUP_API_PREFIX : String = "/telebox/api/1.0/"
        const val MARKET_API_PREFIX : String = "/exchange/api/1.0/"
        const val API_ETHERSCAN : String = "https://api.etherscan.io/api"

        /* tbox server api start */
        const val WALLET_API_PREFIX : String = "/vtserver"
        /* tbox server api end */

        val API_GETNONCE : String = "https://${ApiHostManager.getInstance().host}$WALLET_API_PREFIX/getNonce"
        /**
         * Companion vals are computed once, when the companion first initializes, so later host
         * changes do not reach these URLs.
         */
        val API_GETBALANCE : String = "https://${ApiHostManager.getInstance().host}$WALLET_API_PREFIX/getBalance"
    }

}
