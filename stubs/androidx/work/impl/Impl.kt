// Stand-in for WorkManager's database: in-memory preference, work-spec and tag tables.
package androidx.work.impl

import workmodel.PreferenceEntry

class WorkSpec(val id: String, val constraints: Set<String> = emptySet())

class PreferenceDao {
    private val values = HashMap<String, Long?>()

    fun getLongValue(key: String) = values[key]

    fun insertPreference(entry: PreferenceEntry) {
        values[entry.key] = entry.value
    }
}

class WorkSpecDao {
    val specs = HashMap<String, WorkSpec>()

    fun getById(id: String?) = specs[id]

    fun getWorkSpec(id: String) = getById(id)
}

class WorkTagDao {
    val tags = HashMap<String, List<String>>()

    fun listById(id: String?) = tags[id].orEmpty()
}

/**
 * Plain in-memory maps, unlike WorkManager's Room database; nothing here reaches SQLite or
 * persists.
 */
class WorkDatabase {
    private val preferences = PreferenceDao()
    private val specs = WorkSpecDao()
    private val tags = WorkTagDao()

    fun q() = preferences

    fun workSpecDao() = specs

    fun u() = workSpecDao()

    fun v() = tags
}
