package com.dalvonex.wallet.api.entity

import com.google.gson.annotations.SerializedName

/**
 * Balance for wallet address
 */
data class BalanceResult(var code : Int = 0,
                         var msg : String? = null,
                         //result is array
                         @SerializedName("result") var data : List<Balance>? = null,
                         var status : Boolean = false)
