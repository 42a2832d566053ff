// Stand-in for the sign-in service's credential provider, which an app names in a service's
// meta-data. It is available while the sign-in service's package is installed.
package credentials.signin

import android.content.Context
import android.content.pm.PackageManager
import l0.d_2

class SignInCredentialProvider(private val context: Context) : d_2 {
    override fun isAvailableOnDevice(): Boolean = try {
        context.packageManager.getPackageInfo(SERVICE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val SERVICE_PACKAGE = "signin.service"
    }
}
