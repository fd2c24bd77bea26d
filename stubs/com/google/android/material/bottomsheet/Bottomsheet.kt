// Stand-in for the material bottom-sheet behaviour: its state and its drag helper.
package com.google.android.material.bottomsheet

import androidx.customview.widget.g_2

class BottomSheetBehavior<V>(var M: g_2? = null, var L: Int = 4) {
    fun H(state: Int) {
        L = state
    }
}
