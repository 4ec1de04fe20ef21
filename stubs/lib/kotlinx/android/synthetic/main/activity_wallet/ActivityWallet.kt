// Stand-in for the Kotlin Android Extensions synthetic view properties, which kotlin-maven-plugin cannot generate: the views of layout activity_wallet, each a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_wallet

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import org.telegram.messenger.R
import org.telegram.ui.Components.RecyclerListView

/**
 * Each access calls findViewById again, unlike the generated synthetic properties, which cache the
 * views per activity.
 */
val Activity.recycler_view: RecyclerListView get() = findViewById(R.id.recycler_view)
val Activity.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.tvSmallMoney: TextView get() = findViewById(R.id.tvSmallMoney)
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity.tvTotalCurrency: TextView get() = findViewById(R.id.tvTotalCurrency)
val Activity.btn_export_key: View get() = findViewById(R.id.btn_export_key)
