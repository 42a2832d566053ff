// Stand-in for the credentials library: the provider interface, the platform's provider and
// the request with its options.
package l0

import android.content.Context
import android.content.pm.PackageManager

interface d_2 {
    fun isAvailableOnDevice(): Boolean
}

class f_2(private val context: Context) : d_2 {
    override fun isAvailableOnDevice(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CREDENTIALS)
}

class k_2

class i_2(@JvmField val a: List<k_2>)
