// Stand-in for a gesture-handler host holding its current handler.
package gesturehost

import gesture.GestureHandler

class HandlerHost(var handler: GestureHandler?)
