// Stand-in for androidx.activity pieces: the component activity, its back-invoker observer and runnables.
package androidx.activity

import androidx.fragment.app.G_2
import video.PictureInPictureListener
import video.UserLeaveHintListener

class C_2

class p_2(val pictureInPictureListeners: MutableList<PictureInPictureListener>, val userLeaveHintListeners: MutableList<UserLeaveHintListener>) {

    fun removeOnPictureInPictureModeChangedListener(listener: PictureInPictureListener) {
        pictureInPictureListeners.remove(listener)
    }

    fun removeOnUserLeaveHintListener(listener: UserLeaveHintListener) {
        userLeaveHintListeners.remove(listener)
    }

    companion object {
        @JvmStatic fun `_access$addObserverForBackInvoker`(owner: G_2, observer: C_2) {
            owner.observers.add(observer)
        }
    }
}

class m_2(var q: Runnable?)

class q_2 {
    var fullyDrawnReported = false

    companion object {
        @JvmStatic fun a(activity: q_2) {
            activity.fullyDrawnReported = true
        }
    }
}
