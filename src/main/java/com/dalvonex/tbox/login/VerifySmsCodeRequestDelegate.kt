/*
 * Receives the sign-in reply and reposts the response and error to VerifySmsCodeResultTask on the
 * UI thread, keeping the screen and request for that task.
 */
package com.dalvonex.tbox.login

import org.telegram.messenger.AndroidUtilities
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class VerifySmsCodeRequestDelegate(val activity: LoginActivityEx, val req: TLRPC.TL_auth_signIn):
    RequestDelegate {


    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread(VerifySmsCodeResultTask(this, error, response))
    }
}
