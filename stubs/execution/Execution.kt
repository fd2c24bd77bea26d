// Stand-in for an executor type: the JDK's Executor.
package execution

typealias TaskExecutor = java.util.concurrent.Executor
