/*
 * Models a response whose "result" key holds a JSON array, and parses such JSON into a list of
 * typed items.
 */
package com.dalvonex.wallet.api.entity

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

open class EthAPIListResult<T>(var code : Int = 0,
                               var msg : String? = null,
                               //result is array
                               @SerializedName("result") var data : List<T>? = null,
                               var status : Boolean = false) {
    companion object {

        /**
         * Because the function is inline with reified T, the anonymous TypeToken captures the
         * concrete element type, so Gson can build T items for the list.
         */
        inline fun <reified T : Any> parseResult(json: String): EthAPIListResult<T> {
            val gson = GsonBuilder().create()
            val userType = object : TypeToken<EthAPIListResult<T>>() {}.type
            return gson.fromJson(json, userType)
        }
    }
}
