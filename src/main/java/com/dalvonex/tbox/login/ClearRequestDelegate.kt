/*
 * Empty RequestDelegate that takes a response or error and ignores both, for requests whose result
 * needs no handling.
 */
package com.dalvonex.tbox.login

import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

object ClearRequestDelegate: RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
    }
}
