/*
 * Builds a GET request for token balances, sent to requestUrl, which defaults to the balance
 * endpoint. A reply body is parsed by APIResult.parseResult into a BalanceResult, and a failure
 * code and message are wrapped straight into a BalanceResult.
 */
package com.dalvonex.wallet.api

import android.content.Context

import com.dalvonex.wallet.api.entity.APIResult
import com.dalvonex.wallet.api.entity.BalanceResult
import com.dalvonex.wallet.api.entity.Constants
import com.dalvonex.wallet.network.BaseTextRequest
import com.dalvonex.wallet.network.IRequest

class BalanceRequest(
        context: Context,
        var requestUrl: String = Constants.API_GETBALANCE
) : BaseTextRequest<BalanceResult>(context) {

    override fun onRequestFinish(result: String?): BalanceResult {
        // A null body throws NullPointerException here.
        return APIResult.parseResult(result!!, BalanceResult::class.java)
    }

    override fun onRequestError(code: Int, message: String?): BalanceResult {
        return BalanceResult(code, message)
    }


    override fun getUrl(): String {
        return requestUrl
    }

    override fun getHttpMethod(): IRequest.HttpMethod {
        return IRequest.HttpMethod.GET
    }
}
