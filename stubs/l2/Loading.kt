// Stand-in for the media player's loader and track group array interfaces.
package l2

import s1.p0_2

interface a1

interface z0_2 {
    fun onContinueLoadingRequested(source: a1)
}

class h1_2(vararg groups: p0_2?) {
    @JvmField val groups: Array<out p0_2?> = groups
    @JvmField val a = groups.size

    fun a(index: Int): p0_2? = groups[index]
}
