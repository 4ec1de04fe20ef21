// Stand-in for Anko commons (org.jetbrains.anko), which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

interface AlertBuilder<out D : DialogInterface> {
    var title: CharSequence
    var message: CharSequence
    var customView: View
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

/** An AlertBuilder over the platform AlertDialog.Builder. */
class AndroidAlertBuilder(ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    /**
     * Reading these three gives the last value set, while Anko forbids their getters.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var customView: View = View(ctx)
        set(value) { field = value; builder.setView(value) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply { init() }

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [task] on a worker thread; a failure goes to [exceptionHandler], or is thrown on the main thread. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            // Without a handler, the failure is rethrown on the main thread, while Anko's default
            // handler only prints the stack trace.
            if (exceptionHandler != null) exceptionHandler(e) else mainHandler.post { throw e }
        }
    }
}

/** Posts [f] to the main thread while the receiver is still alive; false when it is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else mainHandler.post { f(receiver) }
    return true
}
