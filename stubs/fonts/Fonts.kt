// Stand-in for the device's downloadable-font provider, which offers no font unless a test installs one, and a typeface callback.
package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.emoji2.text.FontResult
import androidx.emoji2.text.o

class FontConfig(val b: Any?)

object FontConfigFactory {
    @JvmField var installedFont: FontResult? = null

    @JvmStatic fun create(context: Context): FontConfig? = installedFont?.let { FontConfig(o(context, it)) }
}

class TypefaceCallback {
    var typeface: Typeface? = null

    fun onTypefaceLoaded(typeface: Typeface?) {
        this.typeface = typeface
    }
}
