/*
 * Runnable that shows video conversion, editing or decoding progress on screen. Mode 0 updates
 * VideoConvertActivity, mode 2 VideoEditingWithSurfaceActivity and any other mode
 * VideoDecodeTestActivity, with the activity cast to match. In both cases the progress bar is set to a percentage, and the progress text shows
 * the progress and total through the video_num_ratio_num_with_int string. The counts are captured
 * at construction, so the task can be built on a worker thread and posted to the UI thread.
 */
package app.media;

import com.android.module.graphics.video.VideoConvertActivity;
import com.android.module.graphics.video.VideoDecodeTestActivity;
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity;
import com.obmedor.benchmark.full.lite.R;
import com.module.theme.base.BaseActivity;

public final class VideoProgressTask implements Runnable {
    public final int mode;
    public final BaseActivity activity;
    public final int progress;
    public final int total;

    public VideoProgressTask(BaseActivity activity, int progress, int total, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public final void run() {
        // The percentage uses float division and then truncates, so 30 of 120 gives 25 and 1 of 3
        // gives 33. With a total of 0 the division yields Infinity, or NaN when progress is also
        // 0; the int cast turns these into Integer.MAX_VALUE and 0.
        switch (mode) {
            case 0:
                VideoConvertActivity videoConvertActivity = (VideoConvertActivity) activity;
                videoConvertActivity.getBinding().videoResultProgress.setProgress((int) ((float) progress / total * 100.0f));
                videoConvertActivity.getBinding().videoResultNumProgressValue.setText(videoConvertActivity.getString(R.string.video_num_ratio_num_with_int, progress, total));
                return;
            case 2:
                VideoEditingWithSurfaceActivity editingActivity = (VideoEditingWithSurfaceActivity) activity;
                editingActivity.getBinding().videoEditingWithSurfaceLoadProgress.setProgress((int) ((float) progress / total * 100.0f));
                editingActivity.getBinding().videoEditingWithSurfaceProgress.setText(editingActivity.getString(R.string.video_num_ratio_num_with_int, progress, total));
                return;
            default:
                // The cast throws ClassCastException if another mode is paired with an activity
                // of another type.
                VideoDecodeTestActivity videoDecodeTestActivity = (VideoDecodeTestActivity) activity;
                videoDecodeTestActivity.getBinding().videoResultProgress.setProgress((int) ((float) progress / total * 100.0f));
                videoDecodeTestActivity.getBinding().videoResultNumProgressValue.setText(videoDecodeTestActivity.getString(R.string.video_num_ratio_num_with_int, progress, total));
                return;
        }
    }
}
