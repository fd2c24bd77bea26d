// Stand-in for a data-transport schedule callback: told once how a scheduling ended, with null on success.
package callbacks

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
