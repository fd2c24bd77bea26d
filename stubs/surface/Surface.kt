// Stand-in for a surface sync-group holder and the surface transaction factory.
package surface

import android.view.SurfaceControl
import androidx.core.view.SyncGroup

class SyncGroupHolder(var syncGroup: SyncGroup? = null)

object TransactionFactory {
    @JvmStatic fun create() = SurfaceControl.Transaction()
}
