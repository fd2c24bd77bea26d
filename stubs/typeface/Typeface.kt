// Stand-in for the typeface compat factory, which builds a typeface from the first font file.
package typeface

import android.content.Context
import android.graphics.Typeface
import androidx.emoji2.text.FontResult

class TypefaceImpl {
    fun createFromFonts(context: Context, fonts: Array<FontResult>, style: Int): Typeface? =
        fonts.firstOrNull()?.fileUri?.path?.let { Typeface.createFromFile(it) }
}

object TypefaceFactory {
    @JvmField var impl = TypefaceImpl()
}
