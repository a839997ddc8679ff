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
 * A single Runnable for many deferred actions. action picks the operation, and actionTarget is
 * cast to the type that operation expects. A mismatched pair fails with ClassCastException when
 * run, not when built.
 */
public final class ActionRunnable implements Runnable {
    public final byte action;
    public final Object actionTarget;

    public ActionRunnable(byte action, Object target) {
        this.action = action;
        this.actionTarget = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Values 0 through 16 are handled explicitly. Any other value goes to the default branch,
        // which expects a Function0 target.
        switch (this.action) {
            case 0:
                ActivityCompat.a((Activity) this.actionTarget);
                return;
            case 1:
                AnimationHandler.a((AnimationHandler) this.actionTarget);
                return;
            case 2:
                BottomAppBar.a((View) this.actionTarget);
                return;
            case 3:
                Carousel.a((Carousel) this.actionTarget);
                return;
            case 4:
                CarouselLayoutManager.a((CarouselLayoutManager) this.actionTarget);
                return;
            case 5:
                ComponentDialog.b((ComponentDialog) this.actionTarget);
                return;
            case 6:
                FragmentManager.c((FragmentManager) this.actionTarget);
                return;
            case 7:
                FullyDrawnReporter.a((FullyDrawnReporter) this.actionTarget);
                return;
            case 8:
                // Starts TransferActivity and then finishes the main activity, so back navigation
                // does not return to it.
                MainActivity mainActivity = (MainActivity) this.actionTarget;
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) TransferActivity.class));
                mainActivity.finish();
                return;
            case 9:
                MaterialButton.b((MaterialButton) this.actionTarget);
                return;
            case 10:
                MaterialTimePicker.A((MaterialTimePicker) this.actionTarget);
                return;
            case 11:
                ((MaterialBackOrchestrator) this.actionTarget).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 12:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) this.actionTarget);
                return;
            case 13:
                RoomTrackingLiveData$observer$1.a((RoomTrackingLiveData) this.actionTarget);
                return;
            case 14:
                SearchBar.a((SearchBar) this.actionTarget);
                return;
            case 15:
                TextInputLayout.a((TextInputLayout) this.actionTarget);
                return;
            case 16:
                VideoTextureView videoTextureView = (VideoTextureView) this.actionTarget;
                // The position is read before the player is touched, then the player seeks to it
                // and pauses. mediaPlayer is read again before each step, and a step is skipped
                // while it is null.
                int currentPosition = videoTextureView.getCurrentPosition();
                MediaPlayer mediaPlayer = videoTextureView.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(currentPosition);
                }
                MediaPlayer mediaPlayer2 = videoTextureView.mediaPlayer;
                if (mediaPlayer2 != null) {
                    mediaPlayer2.pause();
                    return;
                }
                return;
            default:
                // Every action value above 16 arrives here, so the target must be a Function0.
                ViewKt.a((Function0) this.actionTarget);
                return;
        }
    }
}
