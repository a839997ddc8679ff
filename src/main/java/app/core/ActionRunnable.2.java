/*
 * Actions of ActionRunnable that stay out of the build: renamed library lambdas whose calls exist
 * nowhere.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewKt;
import androidx.dynamicanimation.animation.AnimationHandler;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.RoomTrackingLiveData;
import androidx.room.RoomTrackingLiveData$observer$1;

import com.android.module.graphics.app.MainActivity;
import com.android.module.graphics.app.TransferActivity;
import com.android.module.graphics.video.widget.VideoTextureView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;

import kotlin.jvm.functions.Function0;

/**
 * Runs one action on a shared target: the action byte selects a static library helper, and the
 * target is cast to the type that helper takes before it is passed in.
 */
final class ActionRunnablePending {
    /**
     * actionTarget must be an instance of the type its case casts to, or the cast throws
     * ClassCastException before any call runs; nothing is returned.
     */
    static void run(byte action, Object actionTarget) {
        switch (action) {
            case 0:
                ActivityCompat.a((Activity) actionTarget);
                return;
            case 1:
                AnimationHandler.a((AnimationHandler) actionTarget);
                return;
            case 2:
                // This case casts to View rather than BottomAppBar, so any View passes the cast
                // here.
                BottomAppBar.a((View) actionTarget);
                return;
            case 3:
                Carousel.a((Carousel) actionTarget);
                return;
            case 4:
                CarouselLayoutManager.a((CarouselLayoutManager) actionTarget);
                return;
            case 5:
                ComponentDialog.b((ComponentDialog) actionTarget);
                return;
            case 6:
                FragmentManager.c((FragmentManager) actionTarget);
                return;
            case 7:
                FullyDrawnReporter.a((FullyDrawnReporter) actionTarget);
                return;
            case 9:
                MaterialButton.b((MaterialButton) actionTarget);
                return;
            case 10:
                MaterialTimePicker.A((MaterialTimePicker) actionTarget);
                return;
            case 11:
                ((MaterialBackOrchestrator) actionTarget).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 12:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) actionTarget);
                return;
            case 13:
                // The helper lives on RoomTrackingLiveData$observer$1, but the target is cast to
                // RoomTrackingLiveData itself.
                RoomTrackingLiveData$observer$1.a((RoomTrackingLiveData) actionTarget);
                return;
            case 14:
                SearchBar.a((SearchBar) actionTarget);
                return;
            case 15:
                TextInputLayout.a((TextInputLayout) actionTarget);
                return;
            // Codes with no case of their own, such as 8, 16 or any negative byte, also land here.
            // Their target must therefore be a Function0 as well.
            default:
                // Every action value above 16 arrives here, so the target must be a Function0.
                ViewKt.a((Function0) actionTarget);
                return;
        }
    }
}
