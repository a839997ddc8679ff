/*
 * Kinds of DispatchTask that stay out of the build: renamed library lambdas whose calls exist
 * nowhere, and the decode screen's frame view kind, whose view exists nowhere.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Typeface
import android.location.Location
import android.os.Handler
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.util.Consumer
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.SpecialEffectsController
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.room.TransactionExecutor
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import com.android.module.graphics.video.VideoCTSTestActivity
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoDecodeTestActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.databinding.ActivityVideoConvertBinding
import com.android.module.graphics.video.databinding.ActivityVideoCtsBinding
import com.android.module.graphics.video.databinding.ActivityVideoDecodeBinding
import com.android.module.graphics.video.databinding.ActivityVideoEditingWithSurfaceBinding
import com.android.module.graphics.video.model.VideoSource
import com.android.module.graphics.video.model.VideoTestResult
import com.google.android.material.button.MaterialButton
import com.module.theme.browser.PureBrowserActivity
import kotlinx.coroutines.android.HandlerContext

/**
 * Routes one target and argument pair to the handler chosen by dispatchId. Each branch casts both
 * values to the types that handler takes, so a pair whose types do not match its id throws
 * ClassCastException before anything runs.
 */
internal fun dispatchTaskPending(target: Any?, argument: Any?, dispatchId: Byte) {
        // Ids that no branch lists, such as 10, 14 and 15, reach the else branch. Its casts then
        // require a ViewTransition target and a View array argument.
        when (dispatchId.toInt()) {
            // In this branch and the others with nullable casts, a null target or argument passes
            // the cast and is handed to the callee as it is.
            0 -> ComponentActivity.b(
                target as ComponentActivity?,
                argument as OnBackPressedDispatcher?
            )

            1 -> DefaultSpecialEffectsController.c(
                target as DefaultSpecialEffectsController?,
                argument as SpecialEffectsController.Operation?
            )

            2 -> DispatchQueue.a(
                target as DispatchQueue?,
                argument as Runnable?
            )

            // The star projection only checks that the argument is an ArrayList, so a list of any
            // element type passes the cast.
            3 -> ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                target as ExtensionEmbeddingBackend.SplitListenerWrapper?,
                argument as ArrayList<*>?
            )

            4 -> FragmentStrictMode.b(
                target as FragmentStrictMode.Policy?,
                argument as Violation?
            )

            // Unlike id 4, the target here is a String rather than a policy object.
            5 -> FragmentStrictMode.a(
                target as String?,
                argument as Violation?
            )

            // The handle is the target and the HandlerContext is the argument, so callers must
            // pass them in that order.
            6 -> HandlerContext.r(
                target as ContinuationHandle?,
                argument as HandlerContext?
            )

            // Generic types are erased at run time, so the cast only checks for a Consumer. A
            // Consumer of some other type passes here and can fail later, when the Location is
            // handed to it.
            7 -> LocationManagerCompat.a(
                target as Consumer<Location>?,
                argument as Location?
            )

            8 -> MaterialButton.e(
                target as MaterialButton?,
                argument as Runnable?
            )

            // Both casts are non-nullable here, so a null target or argument throws instead of
            // being passed on.
            9 -> {
                (target as DispatchContinuation).resume(
                    argument as TaskDispatcher,
                    Unit
                )
            }

            11 -> ResourcesCompat.FontCallback.a(
                target as ResourcesCompat.FontCallback?,
                argument as Typeface?
            )

            12 -> SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper?,
                argument as WindowLayoutInfo?
            )

            // The order is reversed from id 2: the Runnable is the target and the executor is the
            // argument.
            13 -> TransactionExecutor.a(
                target as Runnable?,
                argument as TransactionExecutor?
            )

            // The activity cast runs before the bitmap check and is non-nullable. A null or wrong
            // argument therefore throws even when the bitmap is null.
            16 -> {
                val bitmap = target as Bitmap?
                val activity = argument as VideoDecodeTestActivity
                // A null bitmap is skipped, so the frame already shown stays on screen.
                if (bitmap != null) {
                    (activity.binding as ActivityVideoDecodeBinding).frameView.showFrame(bitmap)
                }
            }

            else -> ViewTransition.a(
                target as ViewTransition?,
                argument as Array<View>?
            )
        }
}
