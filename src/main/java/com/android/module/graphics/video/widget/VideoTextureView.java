/*
 * Plays video through a MediaPlayer onto this view's texture and counts played and dropped frames
 * while it plays. setSurfaceTextureAvailable stores the host and registers the view as its own
 * texture listener. On the first available texture the player is created with media audio
 * attributes, the host activity is asked to run a task on its UI thread, and the surface is
 * attached. Later textures attach the new surface, start playback and post a delayed action. Each
 * texture update compares the player's position with the previous one to count frames and estimate
 * frames per second, then posts the formatted rate to the host. Data sources and listeners reach
 * the player only once it exists, so they must be set after the first texture is available.
 */
package com.android.module.graphics.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ActionRunnable;
import app.core.ActivityRunnable;
import app.core.DispatchTask;
import app.core.CodecSupport;
import app.core.VideoHost;
import app.core.VideoTextureAttributes;

import com.android.module.graphics.video.VideoCTSTestActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.DecimalFormat;

public final class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Returned by the player getters while no player exists.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Read once from the styled attributes in the constructor and used only by onMeasure; it
     * defaults to 1.0.
     */
    public final float aspectRatio;
    /**
     * Defaults to -1, which makes onMeasure fit the view to the screen's aspect.
     */
    public final int scaleMode;
    /**
     * Set by setSurfaceTextureAvailable and cast to VideoCTSTestActivity wherever it is used, so
     * any other host type fails with ClassCastException.
     */
    @Nullable
    public VideoHost host;
    /**
     * Null until the first surface texture becomes available.
     */
    @Nullable
    public MediaPlayer mediaPlayer;
    /** The surface on the current texture; released when the next one replaces it. */
    @Nullable
    private Surface surface;

    public float currentFPS; // 本秒解码帧率
    /**
     * Starts at -1 so that the first update, at position 0, still counts as a played frame.
     */
    public int lastPosition = -1; // 上次播放进度 毫秒
    public int lastSecond; // 上次播放秒
    /**
     * Baseline frame count for the FPS estimate within the current second.
     */
    public int frameAtLastSecond; // 播放上次秒第多少帧
    public int playFrames; // 已播放帧数
    public int dropFrames; // 卡顿帧数
    public int playDuration; // 已播放多少毫秒

    public VideoTextureView(@NonNull Context context) {
        // Mask 14 has bit 2 set, so the attribute set is ignored and the defaults apply.
        this(context, null, 14);
    }

    public VideoTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Mask 12 leaves bit 2 clear, so the given attributes are read.
        this(context, attrs, 12);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defaultsMask) {
        // bit 2 of the mask means the attribute set is left out
        super(context, (defaultsMask & 0x00000002) != 0 ? null : attrs, 0, 0);
        // Cleared here as well, so the styled attributes are read from the defaults and not from
        // the dropped set.
        if ((defaultsMask & 0x00000002) != 0) {
            attrs = null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, VideoTextureAttributes.ATTRS);
        // index 0: scale mode, index 1: aspect ratio
        scaleMode = array.getInt(0, -1);
        aspectRatio = array.getFloat(1, 1.0F);
        // The TypedArray must be recycled once both values have been copied into the final fields.
        array.recycle();
    }

    public final boolean getBeLooping() {
        return mediaPlayer != null && mediaPlayer.isLooping();
    }

    public final boolean getBePlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public final float getCurrentFPS() {
        return currentFPS;
    }

    /**
     * Reports 0 both before the player exists and at the start of playback.
     */
    public final int getCurrentPosition() {
        if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        return DEFAULT_VALUE;
    }

    public final int getDropFrames() {
        return dropFrames;
    }

    public final int getDuration() {
        if (mediaPlayer != null) return mediaPlayer.getDuration();
        return DEFAULT_VALUE;
    }

    public final int getPlayDuration() {
        return playDuration;
    }

    public final int getPlayFrames() {
        return playFrames;
    }

    public final int getVideoHeight() {
        if (mediaPlayer != null) return mediaPlayer.getVideoHeight();
        return DEFAULT_VALUE;
    }

    public final int getVideoWidth() {
        if (mediaPlayer != null) return mediaPlayer.getVideoWidth();
        return DEFAULT_VALUE;
    }

    @Override
    public final void onDetachedFromWindow() {
        // The view only pauses here; the player and the surface are kept, so a later texture can
        // resume playback with start().
        super.onDetachedFromWindow();
        if (mediaPlayer != null && getBePlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Uses only the spec sizes, not their modes. Mode 0 keeps the width, so 1080 at ratio 1.5
     * gives height 720. Mode 1 keeps the height and multiplies by the ratio. Any other mode,
     * including the default -1, fits the spec size to the screen's aspect. It multiplies
     * before dividing so integer math keeps the ratio: a 1000x1000 view on a 1080x1920 screen
     * becomes 562 wide.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        final float ratio = aspectRatio;

        switch (scaleMode) {
            case 0:
                // 指定宽度
                height = (int) (width / ratio);
                break;

            case 1:
                // 指定高度
                width = (int) (height * ratio);
                break;

            default:
                // The screen size is queried twice, once for each axis.
                int screenWidth = CodecSupport.INSTANCE.getScreenSize(getContext()).x;
                int screenHeight = CodecSupport.INSTANCE.getScreenSize(getContext()).y;
                // The spec width is compared with the spec height scaled to the screen's aspect.
                // For a 500x1000 spec on a 1080x1920 screen, 500 is less than 562, so the height
                // becomes 500*1920/1080 = 888.
                if (width < height * screenWidth / screenHeight) {
                    height = width * screenHeight / screenWidth;
                } else {
                    width = height * screenWidth / screenHeight;
                }
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture,
            int width, int height) {
        // The surface on the old texture is released before it is replaced.
        if (this.surface != null) this.surface.release();
        final Surface surface = this.surface = new Surface(surfaceTexture);
        // First texture: the player is created here, and playback is not started in this branch.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            if (host != null) {
                Activity activity = (VideoCTSTestActivity) host;
                // The runnable runs on the activity's UI thread and not on the thread that
                // delivered this callback.
                activity.runOnUiThread(new ActivityRunnable(activity, true, (byte) 0));
            }
            if (mediaPlayer != null) mediaPlayer.setSurface(surface);
            return;
        }
        // Later textures, for example after the view is reattached, move output to the new surface
        // and resume the paused player.
        mediaPlayer.setSurface(surface);
        mediaPlayer.start();
        // Posted to the main looper 200 ms after playback restarts, with this view as its
        // argument.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable((byte) 16, this), 200);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Returning true has TextureView release the texture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Called once for each frame drawn into the texture.
     */
    @Override
    public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
        // 是否丢帧
        if (getCurrentPosition() > lastPosition) {
            playFrames++;
            playDuration = getCurrentPosition();

            // On entering a new whole second, the baseline is reset and the FPS value is left
            // unchanged for this frame.
            if (getCurrentPosition() / 1000 > lastSecond) {
                lastSecond = getCurrentPosition() / 1000;
                frameAtLastSecond = playFrames;
            } else {
                if (getCurrentPosition() > 0) {
                    // Milliseconds into the current second divided by the frames since the
                    // baseline gives the time per frame. At 2500 ms with 112 frames and a baseline
                    // of 100, that is 500/12 ≈ 41.7 ms per frame, or 24 fps.
                    currentFPS = 1000f / ((float) (getCurrentPosition() % 1000) / (playFrames - frameAtLastSecond));
                }
            }
        } else {
            dropFrames++;
            if (host != null) {
                VideoCTSTestActivity activity = (VideoCTSTestActivity) host;
                // the current video source must be present
                activity.getSources().get(activity.getSourceIndex());
            }
        }
        // Saved for the next update's comparison.
        lastPosition = getCurrentPosition();

        if (host != null) {
            VideoCTSTestActivity activity = (VideoCTSTestActivity) host;
            // No rate is posted while the activity is finishing.
            if (!activity.getFinishing()) {
                // The rate is read back through the activity's binding and formatted to at most
                // two decimals, so 23.456 becomes "23.46".
                String fps = new DecimalFormat("#.##")
                        .format(activity.getBinding().videoCTSTestShow.getCurrentFPS());
                new Handler(Looper.getMainLooper()).post(new DispatchTask(activity, fps, (byte) 14));
            }
        }
    }

    public final void setCurrentFPS(float currentFPS) {
        this.currentFPS = currentFPS;
    }

    /**
     * Ignored while no player exists, so it has an effect only after the first texture has
     * arrived.
     */
    public final void setDataSource(@NonNull String path) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(path);
        }
    }

    public final void setDataSource(@NonNull FileDescriptor fd) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(fd);
        }
    }

    public final void setDropFrames(int dropFrames) {
        this.dropFrames = dropFrames;
    }

    /**
     * Each listener setter silently does nothing before the player exists.
     */
    public final void setOnBufferingUpdateListener(@Nullable MediaPlayer.OnBufferingUpdateListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public final void setOnCompletionListener(@Nullable MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public final void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    public final void setOnInfoListener(@Nullable MediaPlayer.OnInfoListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    public final void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(listener);
        }
    }

    public final void setOnVideoSizeChangedListener(@Nullable MediaPlayer.OnVideoSizeChangedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    public final void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public final void setPlayFrames(int playFrames) {
        this.playFrames = playFrames;
    }

    /**
     * Nothing plays until this is called, because the texture callbacks that create and start the
     * player are registered only here; with a null host no UI updates are posted.
     */
    public final void setSurfaceTextureAvailable(@Nullable VideoHost host) {
        this.host = host;
        setSurfaceTextureListener(this);
    }
}
