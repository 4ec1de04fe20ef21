/*
 * Base activity that applies the action-bar theme, shows the up arrow and makes that arrow act as
 * back.
 */
package com.dalvonex.tbox

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import org.telegram.messenger.R

/**
 * Base of the red-packet activities: the app theme with its own action bar, whose up arrow goes back.
 */
abstract class BaseActionBarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the window and action bar are built with this theme.
        setTheme(R.style.AppTheme_ActionBar)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
