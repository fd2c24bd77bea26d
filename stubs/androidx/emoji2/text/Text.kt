// Stand-in for emoji2's font-request loader, its base loader and the callback that ends a load.
package androidx.emoji2.text

import android.content.Context
import android.net.Uri
import app.tasks.MultiTaskRunnable
import common.DataRepository
import loading.LoaderCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class FontResult(val resultCode: Int, val fileUri: Uri)

interface i {
    fun e(callback: LoaderCallback)
}

/** Loads the emoji font on its executor and hands the metadata to the callback. */
class o(val i: Context, private val font: FontResult, var w: LoaderCallback? = null) : androidx.emoji2.text.i {
    val s = Any()
    var u: Executor? = null

    fun b() = font

    fun a() {
        synchronized(s) { w = null }
    }

    override fun e(callback: LoaderCallback) {
        synchronized(s) { w = callback }
        u!!.execute(MultiTaskRunnable(this, 17))
    }
}

/** Forwards the load result, then shuts down the executor that loaded it. */
class k_2(private val callback: LoaderCallback, private val executor: ThreadPoolExecutor) : LoaderCallback() {
    override fun onLoaded(repository: DataRepository) {
        try {
            callback.onLoaded(repository)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
