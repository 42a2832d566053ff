// Stand-in for the transport library's clock: kind 11 is uptime, 12 wall time.
package o3

class i_2(@JvmField val a: Int)
