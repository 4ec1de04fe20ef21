/*
 * Describes one POST call to a path under the host held by ApiHostManager. A response body is
 * parsed into a TBoxAPIResult, while an error code and message are wrapped in one directly.
 */
package com.dalvonex.tbox.api

import android.content.Context
import com.dalvonex.base.ApiHostManager
import com.dalvonex.tbox.api.entity.TBoxAPIResult
import com.dalvonex.wallet.network.BaseTextRequest
import com.dalvonex.wallet.network.IRequest

class TBoxAPIRequest<T>(var path: String = "", context: Context): BaseTextRequest<TBoxAPIResult<T>>(context) {
    override fun getUrl(): String {
        // The path is joined with no separator, so "/uploadUserInfo" supplies its own leading
        // slash.
        return ApiHostManager.getInstance().host + path
    }

    override fun getHttpMethod(): IRequest.HttpMethod {
        return IRequest.HttpMethod.POST
    }

    override fun onRequestFinish(result: String?): TBoxAPIResult<T> {
        return TBoxAPIResult.parseResult(result!!)
    }

    override fun onRequestError(code: Int, message: String?): TBoxAPIResult<T> {
        return TBoxAPIResult(code, message)
    }
}
