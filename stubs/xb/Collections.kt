// Stand-in for the Kotlin collections helper.
package xb

object g_2 {
    /** A list copy of [iterable]. */
    @JvmStatic fun P(iterable: Iterable<*>): List<Any?> = iterable.toList()
}
