// Stand-in for a request that a remote call carries.
package d7

import android.os.Parcel

class i_2(@JvmField val a: String?) {
    fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(a)
    }
}
