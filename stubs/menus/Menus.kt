// Stand-in for the app-compat menu builder, on the platform's internal MenuBuilder.
package menus

import android.content.Context
import com.android.internal.view.menu.MenuBuilder

class PanelMenu(context: Context) : MenuBuilder(context)
