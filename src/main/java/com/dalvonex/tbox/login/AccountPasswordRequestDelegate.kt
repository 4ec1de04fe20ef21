/*
 * Receives the reply to the password-info request sent from VerifySmsCodeResultTask and passes the
 * response and error to AccountPasswordResultTask on the UI thread.
 */
package com.dalvonex.tbox.login

import org.telegram.messenger.AndroidUtilities
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class AccountPasswordRequestDelegate(val signInTask: VerifySmsCodeResultTask):
    RequestDelegate {

    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread(AccountPasswordResultTask(this, error, response))
    }
}
