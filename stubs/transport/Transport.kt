// Stand-in for a data-transport backend that decorates events.
package transport

import tracking.Event

class Callback(val name: String) {
    fun decorate(event: Event) = event.copy(metadata = event.metadata + ("backend" to name))
}
