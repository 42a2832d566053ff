// Stand-in for the dependency injection library's provider interface.
package k6

interface b_2 {
    fun get(): Any
}
