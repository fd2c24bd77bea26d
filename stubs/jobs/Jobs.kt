// Stand-in for an HTTP client's task runner: a job queue drained on a backend's threads.
package jobs

import java.util.concurrent.Executor
import java.util.logging.Logger

class JobQueue(val name: String)

class Job(val name: String, val queue: JobQueue?, val body: Runnable)

class JobBackend(val executor: Executor)

class JobRunner(val backend: JobBackend, val jobs: ArrayDeque<Job> = ArrayDeque()) {
    fun awaitNextJob(): Job? = jobs.removeFirstOrNull()

    companion object {
        @JvmField val logger: Logger = Logger.getLogger(JobRunner::class.java.name)

        @JvmStatic fun runJob(runner: JobRunner, job: Job) = job.body.run()
    }
}
