// Stand-in for the app compat library's menus and the presenter callback interface.
package l

import android.view.MenuItem

interface y_2 {
    fun onCloseMenu(menu: m_2?, allMenusAreClosing: Boolean)
    fun onOpenSubMenu(menu: m_2?): Boolean
}

open class m_2 {
    @JvmField var closed = false

    /** The root menu. */
    open fun k(): m_2 = this

    /** Closes this menu, and with [closeAll] its root too. */
    fun c(closeAll: Boolean) {
        closed = true
        if (closeAll && k() !== this) {
            k().c(true)
        }
    }
}

/** A sub-menu of [A], opened from its item [B]. */
class f0_2(@JvmField val A: m_2, @JvmField val B: MenuItem?) : m_2() {
    override fun k(): m_2 = A.k()
}
