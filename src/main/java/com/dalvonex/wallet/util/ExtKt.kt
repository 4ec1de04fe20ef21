@file:JvmName("ExtKt")

package com.dalvonex.wallet.util

import org.json.JSONArray

fun <T>List<T>.toJSONString(): String {
    val jsonArray = JSONArray();
    forEach {
        jsonArray.put(it.toString())
    }
    return jsonArray.toString()
}
