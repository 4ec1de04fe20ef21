/*
 * Small helpers: one turns a list into a JSON array of each element's toString text, and one
 * hashes a string with MD5.
 */
@file:JvmName("ExtKt")

package com.dalvonex.wallet.util

import com.dalvonex.tbox.util.MD5Util
import org.json.JSONArray

fun <T>List<T>.toJSONString(): String {
    val jsonArray = JSONArray();
    forEach {
        jsonArray.put(it.toString())
    }
    return jsonArray.toString()
}

/**
 * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits.
 */
fun String.md5(): String = MD5Util.MD5(this)
