/*
 * The contract BaseTextRequest fulfils: a URL, a method and an Observable answer.
 */
package com.dalvonex.wallet.network;

import io.reactivex.Observable;

public interface IRequest<T> {

    enum HttpMethod {
        GET, POST
    }

    String getUrl();

    HttpMethod getHttpMethod();

    Observable<T> request();
}
