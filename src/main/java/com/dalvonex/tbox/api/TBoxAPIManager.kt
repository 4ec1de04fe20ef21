/*
 * Sends user data to the backend. uploadUserInfo builds a map of string parameters and passes it,
 * with a TBoxAPIRequest for the path, to doRequest. doRequest runs the request on an IO thread and
 * delivers a TBoxAPIResult to the callback on the Android main thread.
 */
package com.dalvonex.tbox.api

import android.content.Context
import com.dalvonex.tbox.api.entity.TBoxAPIResult
import com.dalvonex.wallet.network.BaseTextRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TBoxAPIManager(context: Context) {
    /**
     * Holding the application context keeps a pending request from retaining an Activity.
     */
    private var context: Context = context.applicationContext

    fun uploadUserInfo(userId: String, userName: String, avatar: String, callback: (TBoxAPIResult<String>) -> Unit) {
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["userName"] = userName
        params["avatar"] = avatar

        doRequest(TBoxAPIRequest("/uploadUserInfo", context), params, callback)
    }

    private fun <T> doRequest(request: BaseTextRequest<TBoxAPIResult<T>>, params: HashMap<String, String>, callback: (TBoxAPIResult<T>) -> Unit) {
        request.addParams(params)
        // A failure never reaches the caller as an exception: it becomes a result with code 0 and
        // the throwable's message, so the callback runs on both paths.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ data ->
                    callback(data)
                }, { throwable ->
                    callback(TBoxAPIResult(0, throwable.message))
                })
    }
}
