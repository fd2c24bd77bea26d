// Stand-in for the task runner's fine-level job log.
package joblog

import jobs.Job
import jobs.JobQueue
import jobs.JobRunner

object JobLog {
    @JvmStatic fun log(job: Job, queue: JobQueue, message: String) = JobRunner.logger.fine("${queue.name} ${job.name}: $message")

    @JvmStatic fun formatDuration(nanos: Long) = "${nanos / 1000} µs"
}
