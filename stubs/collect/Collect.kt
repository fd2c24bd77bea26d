// Stand-in for an immutable-collections library: a non-generic list and its builder.
package collect

class ImmutableList private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        @JvmStatic fun copyOf(items: Collection<*>) = ImmutableList(ArrayList(items))
    }
}

class ListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?) = apply { items.add(item) }

    fun build() = ImmutableList.copyOf(items)
}
