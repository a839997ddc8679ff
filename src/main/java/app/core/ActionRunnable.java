package app.core;

import android.content.Intent;
import android.media.MediaPlayer;

import com.android.module.graphics.app.MainActivity;
import com.android.module.graphics.app.TransferActivity;
import com.android.module.graphics.video.widget.VideoTextureView;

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
        // Any other value does nothing.
        switch (this.action) {
            case 8:
                // Starts TransferActivity and then finishes the main activity, so back navigation
                // does not return to it.
                MainActivity mainActivity = (MainActivity) this.actionTarget;
                mainActivity.startActivity(new Intent(mainActivity, TransferActivity.class));
                mainActivity.finish();
                return;
            case 16:
                VideoTextureView videoTextureView = (VideoTextureView) actionTarget;
                // The position is read before the player is touched, then the player seeks to it
                // and pauses. A step is skipped while mediaPlayer is null.
                int currentPosition = videoTextureView.getCurrentPosition();
                MediaPlayer mediaPlayer = videoTextureView.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.pause();
                }
                return;
            default:
                return;
        }
    }
}
