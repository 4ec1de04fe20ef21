// Stand-in for Anko commons (org.jetbrains.anko), which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
