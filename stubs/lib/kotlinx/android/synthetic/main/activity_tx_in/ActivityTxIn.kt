// Stand-in for the Kotlin Android Extensions synthetic view properties, which kotlin-maven-plugin cannot generate: the views of layout activity_tx_in, each a findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_tx_in

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.telegram.messenger.R

/**
 * Each access calls findViewById again, unlike the generated synthetic properties, which cache the
 * views per activity.
 */
val Activity.qrcodeImage: ImageView get() = findViewById(R.id.qrcodeImage)
val Activity.tvQRCode: TextView get() = findViewById(R.id.tvQRCode)
val Activity.btnCopy: View get() = findViewById(R.id.btnCopy)
