/*
 * Reads passwordView.hasRecovery on each tap and either starts the recovery request or shows an
 * alert. The listener passes itself to RecoverPasswordDelegate, which can reach the page again
 * through passwordView.
 */
package com.dalvonex.tbox.login

import android.view.View
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC

/**
 * "Forgot password" on the password page. With a recovery e-mail the server is asked to send a code there and
 * RecoverPasswordDelegate handles the reply; without one only the account reset is left, which an alert says.
 */
class RecoverPasswordClickListener(val passwordView: LoginActivityEx.LoginActivityPasswordView) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (passwordView.hasRecovery) {
            // The progress indicator goes up before the request is sent, so the page stays busy
            // until the delegate handles the reply.
            passwordView.loginActivity.needShowProgress(0)
            ConnectionsManager.getInstance().sendRequest(TLRPC.TL_auth_requestPasswordRecovery(), RecoverPasswordDelegate(this), 10)
        } else {
            // Nothing is sent and no progress is shown in this branch. The alert's title and text
            // come from localized string resources.
            passwordView.loginActivity.needShowAlert(
                LocaleController.getString("RestorePasswordNoEmailTitle", R.string.RestorePasswordNoEmailTitle),
                LocaleController.getString("RestorePasswordNoEmailText", R.string.RestorePasswordNoEmailText)
            )
        }
    }
}
