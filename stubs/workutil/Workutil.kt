// Stand-in for WorkManager's foreground-info task.
package workutil

import concurrency.SettableResult
import workbase.ListenableWorker

class ForegroundInfoTask(val mCompleter: SettableResult, val worker: ListenableWorker)
