// Stand-in for React Native's headless JS task context and config.
package com.facebook.react.jstasks

class HeadlessJsTaskConfig

class HeadlessJsTaskContext {
    val runningTasks = LinkedHashMap<Int, HeadlessJsTaskConfig>()

    fun startTask(config: HeadlessJsTaskConfig): Int {
        val id = runningTasks.size + 1
        runningTasks[id] = config
        return id
    }
}
