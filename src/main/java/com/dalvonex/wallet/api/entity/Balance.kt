/*
 * Pairs an account with its balance, both kept as strings.
 */
package com.dalvonex.wallet.api.entity

data class Balance(var 	account : String, var 	balance : String)
