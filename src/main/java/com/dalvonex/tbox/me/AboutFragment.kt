/*
 * Builds the About screen from a layout and wires three actions. The action bar back button closes
 * the fragment, a button asks Bugly's Beta module for an upgrade check, and a long press on the
 * version label opens the server host settings screen.
 */
package com.dalvonex.tbox.me

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tencent.bugly.beta.Beta
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment

/**
 * 关于设置
 */
class AboutFragment : BaseFragment() {

    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.fragment_about, null)

        actionBar.setTitle(context?.resources?.getString(R.string.setting_about))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1, the back button set just above, closes the screen; any other id is
                // ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        //检查更新
        val btnCheckUpdate = fragmentView.findViewById<Button>(R.id.btnCheckUpdate)
        btnCheckUpdate.setOnClickListener { Beta.checkUpgrade(true,false) }

        val tvVersion: TextView = fragmentView.findViewById(R.id.tvVersion)
        // The version is a fixed literal rather than one read from the package, and the !! throws
        // if context is null.
        tvVersion.text = String.format(context?.getString(R.string.setting_version)!!, "1.4.0.1")
        tvVersion.setOnLongClickListener(CreateViewLongClickListener(this))

        return fragmentView
    }

}
