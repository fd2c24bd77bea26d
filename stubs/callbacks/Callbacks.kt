// Stand-in for a data-transport schedule callback.
package callbacks

interface ScheduleCallback
