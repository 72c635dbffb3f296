/*
 * Groups stateless static helpers that each forward to a single platform or JDK call and return
 * its result.
 */
package okhttp3

import android.content.pm.PackageInstaller
import android.window.OnBackInvokedDispatcher
import java.util.StringJoiner
import ru.welsatia.ackpine.impl.activity.SessionCommitActivity

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createPreapprovalDetailsBuilder(): PackageInstaller.PreapprovalDetails.Builder {
        return PackageInstaller.PreapprovalDetails.Builder()
    }

    @JvmStatic
    fun createInstallConstraintsBuilder(): PackageInstaller.InstallConstraints.Builder {
        return PackageInstaller.InstallConstraints.Builder()
    }

    @JvmStatic
    fun getBackInvokedDispatcher(activity: SessionCommitActivity): OnBackInvokedDispatcher {
        return activity.getOnBackInvokedDispatcher()
    }

    /**
     * ClassValue.get computes a class's value on its first lookup and caches it, so later calls
     * with that key return the cached value.
     */
    @JvmStatic
    fun getCachedValue(cache: ClassValue<*>, key: Class<*>): Any? {
        return cache[key]
    }

    /**
     * The arguments are reordered because the StringJoiner constructor takes the delimiter first;
     * joining a and b with prefix "[", delimiter ",", suffix "]" gives [a,b].
     */
    @JvmStatic
    fun createStringJoiner(prefix: CharSequence, delimiter: CharSequence, suffix: CharSequence): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }
}
