// Stand-in for a media player's format, frame size and period.
package media

class Format

data class FrameSize(val width: Int, val height: Int)

class Period
