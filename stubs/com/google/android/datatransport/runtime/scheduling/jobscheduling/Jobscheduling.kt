// Stand-in for a data-transport library's job service, a real platform JobService.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters?) = params != null

    override fun onStopJob(params: JobParameters?) = false
}
