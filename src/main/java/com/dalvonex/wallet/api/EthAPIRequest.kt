/*
 * Builds a GET request for a single value of type T. A reply body is parsed by
 * EthAPIResult.parseResult, failures become an EthAPIResult with the code and message, and the URL
 * defaults to Constants.API_TBOX.
 */
package com.dalvonex.wallet.api

import android.content.Context

import com.dalvonex.wallet.api.entity.Constants
import com.dalvonex.wallet.api.entity.EthAPIResult
import com.dalvonex.wallet.network.BaseTextRequest
import com.dalvonex.wallet.network.IRequest

open class EthAPIRequest<T>(
        context: Context,
        private var requestUrl: String = Constants.API_TBOX
) : BaseTextRequest<EthAPIResult<T>>(context) {

    override fun onRequestFinish(result: String?): EthAPIResult<T> {
        // A null body throws NullPointerException instead of producing an error result.
        return EthAPIResult.parseResult(result!!)
    }

    override fun onRequestError(code: Int, message: String?): EthAPIResult<T> {
        return EthAPIResult(code, message)
    }

    override fun getUrl(): String {
        return requestUrl
    }

    override fun getHttpMethod(): IRequest.HttpMethod {
        return IRequest.HttpMethod.GET
    }
}
