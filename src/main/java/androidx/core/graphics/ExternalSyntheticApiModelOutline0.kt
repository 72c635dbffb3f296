/*
 * Groups stateless static helpers that each forward to one Android API call and return its result
 * unchanged, so they can be called in any order.
 */
package androidx.core.graphics

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun noOp() {
        // This function does nothing.
    }

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun createJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    /**
     * Writes straight into the passed Configuration, so the caller's object changes in place, and
     * colorMode is stored without any range check.
     */
    @JvmStatic
    fun setColorMode(config: Configuration, colorMode: Int) {
        config.colorMode = colorMode
    }

    @JvmStatic
    fun getBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }
}
