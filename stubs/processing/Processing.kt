// Stand-in name for WorkManager's processor.
package processing

typealias WorkProcessor = workruntime.WorkProcessor
