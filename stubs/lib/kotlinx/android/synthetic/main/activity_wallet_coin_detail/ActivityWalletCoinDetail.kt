// Stand-in for the Kotlin Android Extensions synthetic view properties, which kotlin-maven-plugin cannot generate: the views of layout activity_wallet_coin_detail, each a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_wallet_coin_detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.telegram.messenger.R

/**
 * Each access calls findViewById anew, unlike Kotlin Android Extensions, which caches the views of
 * an Activity.
 */
val Activity.llMain: View get() = findViewById(R.id.llMain)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.btnTXOut: View get() = findViewById(R.id.btnTXOut)
val Activity.btnTXIn: View get() = findViewById(R.id.btnTXIn)
val Activity.iv_coin_image: ImageView get() = findViewById(R.id.iv_coin_image)
val Activity.tv_coin_name: TextView get() = findViewById(R.id.tv_coin_name)
val Activity.tv_coin_price_cny: TextView get() = findViewById(R.id.tv_coin_price_cny)
val Activity.tv_balance: TextView get() = findViewById(R.id.tv_balance)
