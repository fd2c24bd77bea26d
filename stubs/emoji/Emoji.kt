// Stand-in for emoji2's background loader, which holds the context to load with.
package emoji

import android.content.Context

class BackgroundLoader(val context: Context)
