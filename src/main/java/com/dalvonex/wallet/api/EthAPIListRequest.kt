/*
 * Builds a GET request whose JSON reply is an array, parsed element by element into clazz and
 * returned as an EthAPIResult holding a List. Failures become an EthAPIResult with the code and
 * message, and the URL defaults to Constants.API_TBOX.
 */
package com.dalvonex.wallet.api

import android.content.Context

import com.dalvonex.wallet.api.entity.Constants
import com.dalvonex.wallet.api.entity.EthAPIResult
import com.dalvonex.wallet.api.gson.GsonUtils
import com.dalvonex.wallet.network.BaseTextRequest
import com.dalvonex.wallet.network.IRequest

open class EthAPIListRequest<T>(
        context: Context,
        var clazz: Class<T>,
        private var requestUrl: String = Constants.API_TBOX
) : BaseTextRequest<EthAPIResult<List<T>>>(context) {

    override fun onRequestFinish(result: String?): EthAPIResult<List<T>> {
        // A null body throws NullPointerException here.
        return GsonUtils.fromJsonArray(result!!, clazz)
    }

    override fun onRequestError(code: Int, message: String?): EthAPIResult<List<T>> {
        return EthAPIResult(code, message)
    }


    override fun getUrl(): String {
        return requestUrl
    }

    override fun getHttpMethod(): IRequest.HttpMethod {
        return IRequest.HttpMethod.GET
    }
}
