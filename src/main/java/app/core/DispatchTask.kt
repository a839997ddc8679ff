package app.core

import android.widget.Toast
import com.module.theme.browser.PureBrowserActivity

/**
 * Runs one of several posted actions; [dispatchId] selects which one.
 */
internal class DispatchTask(
    private val target: Any?,
    private val argument: Any?,
    private val dispatchId: Byte
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each id expects a target and argument of fixed types, and a mismatched pair fails at the
        // cast. Any unlisted id, including a negative byte, falls to the last branch.
        when (dispatchId.toInt()) {
            // The activity must be non-null to serve as the Toast context. Only the message may be
            // null.
            10 -> Toast.makeText(
                target as PureBrowserActivity,
                argument as String?,
                Toast.LENGTH_SHORT
            ).show()

            else -> Unit
        }
    }
}
