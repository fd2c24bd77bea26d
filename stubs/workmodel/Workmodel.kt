// Stand-in for WorkManager's preference entry.
package workmodel

data class PreferenceEntry(val key: String, val value: Long?)
