/*
 * Orders country name strings with String.compareTo, which is case-sensitive.
 */
package com.dalvonex.tbox.login

object LoginActivityExCountryComparator : Comparator<String> {
    override fun compare(lhs: String, rhs: String): Int {
        return lhs.compareTo(rhs)
    }
}
