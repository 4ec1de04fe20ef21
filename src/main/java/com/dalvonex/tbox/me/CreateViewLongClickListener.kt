package com.dalvonex.tbox.me

import android.view.View

/**
 * Long-click listener that pushes a new ApiHostSettingFragment on top of the given AboutFragment.
 */
internal class CreateViewLongClickListener(private val fragment: AboutFragment): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return fragment.presentFragment(ApiHostSettingFragment())
    }
}
