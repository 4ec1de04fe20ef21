/*
 * Models a response whose single "result" value maps to data, with code, msg and status alongside
 * it, and parses it from JSON with Gson.
 */
package com.dalvonex.wallet.api.entity

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class EthAPIResult<T>(var code : Int = 0,
                           var msg : String? = null,
                           @SerializedName("result") var data : T? = null,
                           var status : Boolean = false) {
    companion object {

        fun <T> parseResult(json: String): EthAPIResult<T> {
            val gson = GsonBuilder().create()
            // The anonymous TypeToken subclass keeps the generic EthAPIResult type visible to Gson
            // at runtime.
            val userType = object : TypeToken<EthAPIResult<T>>() {}.type
            return gson.fromJson(json, userType)
        }
    }
}
