// Stand-in for the app-compat toolbar action bar, which rebuilds its panel menu through the window callback.
package actionbar

import android.content.Context
import android.view.Menu
import android.view.Window
import menus.PanelMenu

class ToolbarController(context: Context, val windowCallback: Window.Callback) {
    private val menu = PanelMenu(context)

    fun obtainMenu(): Menu = menu
}
