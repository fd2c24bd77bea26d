// Stand-in for the emoji loader's read-only file mapper.
package mapping

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object FileMapper {
    /**
     * Unlike emoji2, opens uri.path, ignoring context.
     */
    @JvmStatic fun mapReadOnly(context: Context, uri: Uri): MappedByteBuffer? = try {
        FileInputStream(uri.path).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
    } catch (e: Exception) {
        null
    }
}
