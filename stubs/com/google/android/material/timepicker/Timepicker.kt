// Stand-in for a material time-picker helper.
package com.google.android.material.timepicker

class e_2 {
    var updated = false

    fun f() {
        updated = true
    }
}
