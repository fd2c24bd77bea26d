// Stand-in for a linear-gradient view library's view manager.
package com.BV.LinearGradient

import com.facebook.react.uimanager.ViewManager

class LinearGradientManager : ViewManager<Any, Any>()
