/*
 * Kind 1 reads a float preference for the activity and hands it to saveResultAndFinish. Kind 0 and
 * every other value only call finish.
 */
package app.core;

import com.android.module.graphics.video.VideoDecodeTestActivity;

/**
 * Runs an action on a VideoDecodeTestActivity, selected by kind: finishing it
 * or passing it the stored decode score.
 */

public final class VideoDecodeRunnable implements Runnable {
    public final byte kind;
    public final VideoDecodeTestActivity activity;

    public VideoDecodeRunnable(VideoDecodeTestActivity activity, byte id) {
        this.kind = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        byte c = this.kind;
        VideoDecodeTestActivity a = this.activity;
        switch (c) {
            case 0:
                a.finish();
                break;
            case 1:
                // The key is the prefix joined to the suffix. If no such preference is stored, the
                // default 0.0 is passed as the score.
                float score = AppPreferences.get(a).getFloat("sr".concat("8294400_VideoDecodeScore"), 0.0F);
                a.saveResultAndFinish(score);
                break;
            default:
                a.finish();
                break;
        }
    }
}
