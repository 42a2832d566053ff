// Stand-in for the services library's parcel helper.
package r7

class a_2 private constructor() {
    companion object {
        @JvmField val a = a_2()
    }
}
