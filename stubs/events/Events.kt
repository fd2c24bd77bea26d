// Stand-in for a media player's event dispatchers and forwarding listener, and a tracked event.
package events

class AudioEventDispatcher(val listener: Any?)

class ForwardingListener(val owner: Any?)

data class TrackedEvent(val eventName: String)

typealias VideoEventDispatcher = common.VideoEventDispatcher
