/*
 * A tab item that inflates its own layout, copies styled attributes onto an inner CheckedTextView
 * and uses a second TextView as a badge that callers show as a numbered dot or a small plain dot.
 * The attributes are the label text, a text color list, a top icon and the initial checked state.
 * Every method looks the child views up by id on each call instead of caching them, so they all
 * depend on the inflate done in the constructor.
 */
package com.dalvonex.tbox.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import org.jetbrains.anko.dip
import org.telegram.messenger.R

class TabView : RelativeLayout {
    /**
     * The shorter constructors pass null attributes and a zero default style down to the
     * three-argument one, where all the setup happens.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.tab_view, this)
        // Attributes are read by raw index, so 0 to 3 must match the order of the entries in
        // R.styleable.TabView; a missing text attribute gives null text.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        val text = typedArray.getString(2)
        findViewById<CheckedTextView>(R.id.tvTab).text = text

        // Without the attribute the color falls back to the selector resource.
        val tabTextColor = typedArray.getResourceId(3,
                R.color.selector_tab_text_color)
        findViewById<CheckedTextView>(R.id.tvTab)
                .setTextColor(ContextCompat.getColorStateList(context, tabTextColor))

        val drawable = typedArray.getResourceId(1, 0);
        // A resource id of 0 means the attribute was absent, so only a real id sets a top icon;
        // the left, right and bottom drawables stay empty.
        if (drawable > 0) {
            findViewById<CheckedTextView>(R.id.tvTab).setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        }
        val tabChecked = typedArray.getBoolean(0, false)
        findViewById<CheckedTextView>(R.id.tvTab).isChecked = tabChecked
        // Recycling releases the TypedArray, so no attribute reads may follow it.
        typedArray.recycle()
    }

    /**
     * defStyleRes is ignored; this overload only forwards to the three-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) :
            this(context, attrs, defStyleAttr)

    fun showRedDot(show: Boolean, count: Int) {
        // Counts above 99 are capped, e.g. 150 shows "99"; ct is only used when count is positive.
        val ct = if (count > 99) 99 else count
        if (show) {
            findViewById<TextView>(R.id.tvRedDot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRedDot).text = ""
            // Only a visible request with a count above zero returns early; a false show or a zero
            // or negative count falls through to the last line.
            if (count > 0) {
                findViewById<TextView>(R.id.tvRedDot).text = "" + ct
                return
            }
        }
        // Without a positive count the dot is hidden
        findViewById<TextView>(R.id.tvRedDot).visibility = View.GONE
    }

    fun showSmallRedDot(show: Boolean) {
        if (show) {
            findViewById<TextView>(R.id.tvRedDot).visibility = View.VISIBLE
            // The badge is shrunk to a 5dp square by editing its existing layout params.
            findViewById<TextView>(R.id.tvRedDot).layoutParams.width = context.dip(5)
            findViewById<TextView>(R.id.tvRedDot).layoutParams.height = context.dip(5)
            findViewById<TextView>(R.id.tvRedDot).text = ""
        } else {
            findViewById<TextView>(R.id.tvRedDot).visibility = View.GONE
        }
    }

    fun setChecked(checked: Boolean) {
        if (findViewById<CheckedTextView>(R.id.tvTab) is CheckedTextView) {
            // The color state list applied in the constructor resolves against this checked state.
            findViewById<CheckedTextView>(R.id.tvTab).isChecked = checked
        }
    }

    fun setText(text:String){
        findViewById<CheckedTextView>(R.id.tvTab).text=text
    }

}
