/*
 * Base activity that applies AppTheme on creation and, after each layout is set, supplies the up
 * navigation and places the title. If the framework action bar is present, it just enables its up
 * arrow. Otherwise it looks up a toolbar in the layout, installs it as the support action bar, and
 * sends the home button and navigation clicks to onBackPressed. Both setTitle overloads write into
 * the toolbar's custom title view when there is one, and fall back to the standard title when
 * there is not.
 */
package com.dalvonex.tbox

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import org.telegram.messenger.R

abstract class BaseActivity: AppCompatActivity() {
    /**
     * Set by setContentView only when there is no framework action bar; while it stays null,
     * setTitle uses the standard title.
     */
    var toolbar: Toolbar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            // The id comes from the com.vm.shadowsocks resource class; a layout without that view
            // leaves the toolbar null, and no support action bar is installed.
            val toolbar = findViewById<Toolbar>(com.vm.shadowsocks.R.id.toolbar)
            this.toolbar = toolbar
            if (toolbar != null) {
                setSupportActionBar(toolbar)
                if (isShowHomeAsUpIndicator()) {
                    supportActionBar?.setHomeButtonEnabled(true)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_back)
                }
                toolbar.setNavigationOnClickListener { onBackPressed() }
            }
        }
        // Assigning the current title back to itself sends it through the overridden setTitle now
        // that the toolbar exists, so it moves into the custom title view.
        title = title
    }

    /**
     * Subclasses return false to hide the back arrow; the navigation click listener is still
     * attached.
     */
    open fun isShowHomeAsUpIndicator(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Clearing the built-in title after filling the custom view stops the text from showing twice.
     */
    override fun setTitle(title: CharSequence?) {
        var success = false
        if (toolbar != null) {
            val titleTextView = toolbar?.findViewById<TextView>(com.vm.shadowsocks.R.id.toolbar_title)
            if (titleTextView != null) {
                titleTextView.text = title
                success = true
                super@BaseActivity.setTitle("")
            }
        }
        if (!success) {
            super.setTitle(title)
        }
    }

    override fun setTitle(titleId: Int) {
        var success = false
        if (toolbar != null) {
            val titleTextView = toolbar?.findViewById<TextView>(com.vm.shadowsocks.R.id.toolbar_title)
            if (titleTextView != null) {
                titleTextView.setText(titleId)
                success = true
                super@BaseActivity.setTitle("")
            }
        }
        if (!success) {
            super.setTitle(titleId)
        }
    }
}
