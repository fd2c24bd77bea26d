// Stand-in for compat helpers: the web-view reply proxy, surface transactions and the alarm id allocator.
package compat

import android.view.AttachedSurfaceControl
import android.view.SurfaceControl
import androidx.work.impl.WorkDatabase
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

class JsReplyProxyAdapter(val boundary: JsReplyProxyBoundaryInterface)

object SurfaceCompat {
    @JvmStatic fun applyTransactionOnDraw(surface: AttachedSurfaceControl, transaction: SurfaceControl.Transaction) = surface.applyTransactionOnDraw(transaction)
}

class WorkIdAllocator(val database: WorkDatabase)
