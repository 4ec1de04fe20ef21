/*
 * Result that adds a token and an address to the inherited error code and message.
 */
package com.dalvonex.tbox.market.infoApi.entry;

import com.dalvonex.tbox.market.KLineApi.entry.Result;

public class GetTokenResult extends Result {

    public String token;

    public String address;

    public GetTokenResult(int error, String msg) {
        super(error, msg);
    }
}
