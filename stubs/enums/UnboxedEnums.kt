// Stand-in for the compiler's helpers for enums kept as 1-based ints (0 is none).
package enums

object UnboxedEnums {
    @JvmStatic fun ordinalOf(value: Int): Int = value - 1

    @JvmStatic fun valuesOf(count: Int): IntArray = IntArray(count) { it + 1 }
}
