// Stand-in for the fragment library's special-effects signal callback.
package signal

interface Callback {
    fun onSignal()
}
