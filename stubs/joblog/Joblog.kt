// Stand-in for the task runner's fine-level job log, written to android.util.Log.
package joblog

import android.util.Log
import jobs.Job
import jobs.JobQueue

object JobLog {
    @JvmStatic fun log(job: Job, queue: JobQueue, message: String) = Log.d("TaskRunner", "${queue.name} ${job.name}: $message")

    @JvmStatic fun formatDuration(nanos: Long) = "${nanos / 1000} µs"
}
