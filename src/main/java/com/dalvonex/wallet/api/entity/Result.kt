/*
 * Carries a sign-in state code from 0 to 2 and an error message; reading message before it is
 * assigned throws, because it is lateinit.
 */
package com.dalvonex.wallet.api.entity

open class Result {

    /**
     * 0-need init user info
     * 1-has signed in and init the user info but not login in jwt
     * 2-already logged in
     */
    var status : Int = 0
    /**
     * exception message string
     */
    lateinit var message : String
}
