// Stand-in for the app compat library's action menu presenter and the handler interfaces.
package m

interface k1_2

interface m3_2

interface m_2

/** A presenter of the menu [o]; [q] is told when its menus open and close. */
class j(@JvmField val o: l.m_2?) {
    @JvmField var q: l.y_2? = null
}
