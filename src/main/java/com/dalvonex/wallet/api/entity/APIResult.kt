/*
 * Holds a generic server response envelope and turns raw JSON text into an object of a
 * caller-chosen class through Gson.
 */
package com.dalvonex.wallet.api.entity

import com.google.gson.GsonBuilder

open class APIResult<T>(var resultCode: Int = 0,
                        var message: String? = null,
                        var success: Boolean = false,
                        var data: T? = null) {

    companion object {
        /**
         * Parse the json string into an object of the given class
         *
         * @param json the string in json format, returned by the remote server-side program
         * @param clazz the class to parse the json into
         * @return the object corresponding to the json
         */
        fun <T> parseResult(json: String, clazz: Class<T>): T {
            // A new Gson instance is built on each call, with default settings and no custom
            // adapters.
            val gson = GsonBuilder().create()
            return gson.fromJson<T>(json, clazz)
        }
    }
}
