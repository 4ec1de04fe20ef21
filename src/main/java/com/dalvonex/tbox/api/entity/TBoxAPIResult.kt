/*
 * Holds a backend reply's code, message and payload, parsed from JSON with Gson.
 */
package com.dalvonex.tbox.api.entity

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class TBoxAPIResult<T>(
        var code: Int = 0,
        var msg: String? = null,
        var data: T? = null) {

    companion object {
        fun <T> parseResult(json: String): TBoxAPIResult<T> {
            // T is not reified, so the token carries only a type variable, and Gson builds data
            // from the JSON's own shape.
            return GsonBuilder().create().fromJson<TBoxAPIResult<T>>(json, object : TypeToken<TBoxAPIResult<T>>() {

            }.type)
        }
    }
}
