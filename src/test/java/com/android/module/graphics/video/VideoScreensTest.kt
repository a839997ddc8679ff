/*
 * Robolectric tests for the video benchmark screens (playback, decode, convert and editing), with
 * shadows that make codecs, PixelCopy and Surface act the way they do on a device. Frames flow
 * like this: a canvas post on a DeviceLikeSurface looks up the codec that took that surface as
 * input in DeviceLikeMediaCodec.inputs, and that codec queues a 16-byte frame into one of its own
 * offered input buffers. The failing and noImages flags and the inputs map are static state shared
 * by every codec, and @After resets the two flags together with the registered codecs and
 * extractor tracks. Each test registers codec configs and extractor tracks, starts a screen with
 * intent extras, hands it a SurfaceTexture, runs the looper until the screen finishes, and then
 * reads the result slots under video_results and the marker files.
 */
package com.android.module.graphics.video

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Surface
import android.view.View
import com.android.module.graphics.video.model.VideoSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSurface
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * Robolectric's codec as a device's: no output for an empty input buffer, an output image (in a
 * private format) for each output buffer, and frames posted to its input surface encoded; it can
 * also be made to fail.
 */
@Implements(MediaCodec::class)
class DeviceLikeMediaCodec : ShadowMediaCodec() {
    /**
     * In failing mode a CodecException (two int codes and a message) is built by reflection and
     * reported through the registered callback on the real codec, so nothing is queued. Otherwise
     * an empty buffer with no flags is passed on with flags 32, and every other buffer is passed
     * on unchanged.
     */
    @Implementation
    override fun native_queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        if (failing) {
            val error = ReflectionHelpers.callConstructor(MediaCodec.CodecException::class.java,
                ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0), ClassParameter.from(String::class.java, "failed"))
            return ReflectionHelpers.getField<MediaCodec.Callback>(this, "callback").onError(ReflectionHelpers.getField(this, "realCodec"), error)
        }
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, if (size == 0 && flags == 0) 32 else flags)
    }

    /** Queues a 16-byte frame (or the end of input) into the next input buffer the codec has offered. */
    fun queueFrame(flags: Int) {
        // The shadow's list of offered input indices; it is read under its own lock because the
        // codec thread changes it.
        val offered = ReflectionHelpers.getField<MutableList<Int>>(this, "inputBuffersPendingQueuing")
        // Polls up to 400 times, 5 ms apart (about 2 s); if no buffer is ever offered, the frame
        // is dropped without notice.
        repeat(400) {
            val index = synchronized(offered) { offered.firstOrNull() }
            // A plain frame carries 16 bytes, and the end-of-stream marker carries 0 bytes with
            // its flag.
            if (index != null) return native_queueInputBuffer(index, 0, if (flags == 0) 16 else 0, 0, flags)
            Thread.sleep(5)
        }
    }

    @Implementation
    fun setInputSurface(surface: Surface) {
        // Registers this codec so that DeviceLikeSurface can route the posts on this surface to
        // it.
        inputs[surface] = this
    }

    @Implementation
    fun signalEndOfInputStream() = queueFrame(MediaCodec.BUFFER_FLAG_END_OF_STREAM)

    companion object {
        // Shared by every codec and keyed by input surface; a concurrent map because codec threads
        // and the test thread both reach it.
        val inputs = java.util.concurrent.ConcurrentHashMap<Surface, DeviceLikeMediaCodec>()

        /** When set, every codec reports an error instead of taking its first input. */
        @Volatile
        var failing = false

        /** When set, codecs give no image for their output buffers, as a device's may. */
        @Volatile
        var noImages = false

        // The persistent surface is made by calling the hidden class's constructor through
        // reflection.
        @JvmStatic
        @Implementation
        fun createPersistentInputSurface(): Surface =
            ReflectionHelpers.callConstructor(Class.forName("android.media.MediaCodec\$PersistentSurface")) as Surface
    }

    @Implementation
    fun getOutputImage(index: Int): Image? = if (noImages) null else object : Image() {
        override fun getFormat() = ImageFormat.PRIVATE
        override fun getWidth() = 16
        override fun getHeight() = 1
        override fun getTimestamp() = index.toLong()
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = emptyArray<Plane>()
        override fun close() {}
    }
}

/** Robolectric's PixelCopy copies only window surfaces; a device's copies any surface (here: as it is). */
@Implements(PixelCopy::class)
class DeviceLikePixelCopy {
    companion object {
        @JvmStatic
        @Implementation
        fun request(source: Surface, srcRect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {
            // Ignores the source, the rectangle and the bitmap, and reports success later on the
            // caller's handler thread.
            handler.post { listener.onPixelCopyFinished(PixelCopy.SUCCESS) }
        }
    }
}

/** A surface whose posted frames reach the encoder that takes it as input, as on a device. */
@Implements(Surface::class)
class DeviceLikeSurface : ShadowSurface() {
    /**
     * The Surface this shadow belongs to; it is the key looked up in DeviceLikeMediaCodec.inputs.
     */
    @RealObject
    lateinit var surface: Surface

    /**
     * The hardware canvas is just the software one, so the unlock below serves both paths.
     */
    @Implementation
    override fun lockHardwareCanvas(): Canvas = lockCanvas(null)

    @Implementation
    override fun unlockCanvasAndPost(canvas: Canvas) {
        super.unlockCanvasAndPost(canvas)
        // Each post queues one 16-byte frame into the codec that uses this surface as input; posts
        // on any other surface reach no codec.
        DeviceLikeMediaCodec.inputs[surface]?.queueFrame(0)
    }
}

/** The video screens, each started the way the main app starts it; never destroyed (they exit). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceLikeMediaCodec::class, DeviceLikePixelCopy::class, DeviceLikeSurface::class])
class VideoScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun assetsByOffset() {
        // File-descriptor data sources get the key "asset@" plus their start offset, which tells
        // apart assets packed in the same file; asset() depends on this, so it is set before each
        // test.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
    }

    @After
    fun resetMedia() {
        DeviceLikeMediaCodec.failing = false
        DeviceLikeMediaCodec.noImages = false
        ShadowMediaCodec.clearCodecs()
        ShadowMediaExtractor.reset()
    }

    /**
     * Builds the source from the descriptor, offset and length, so its key comes from the
     * transform above.
     */
    private fun asset(name: String): DataSource =
        app.assets.openFd(name).use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }

    /** The key the media player's stand-in reads an asset under. */
    private fun clip(name: String): DataSource = app.assets.openFd(name).use { DataSource.toDataSource(it) }

    /**
     * Each screen writes its result to a pair of slots: 50/150 for playback, 51/151 for H.264
     * decode, 52 for H.265 software decode, 53/153 for convert and 54/154 for editing.
     */
    private fun slot(n: Int) = File(app.filesDir, "video_results/$n")
    private fun marker(name: String) = File(app.filesDir, name)

    private fun <T : Activity> start(cls: Class<T>, what: Int, mime: String? = null): ActivityController<T> {
        // In these tests what=1 stores a result and what=0 hands on to the next screen without
        // storing; tid is always 7, and the MIME extra is sent only when given.
        val intent = Intent(app, cls).putExtra("com.android.module.app.video.what", what)
            .putExtra("com.android.module.app.video.tid", 7)
        if (mime != null) intent.putExtra("com.android.module.app.video.MimeType", mime)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper (and the clock) until [done] or five seconds have passed. */
    private fun runUntil(done: () -> Boolean) {
        // Each of up to 500 rounds moves the looper clock on 20 ms and sleeps 5 ms of real time,
        // so codec threads get to run.
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Copies each 16-byte input to its output unchanged, so the written files are exactly 16 bytes
     * per frame.
     */
    private fun copyCodec() = ShadowMediaCodec.CodecConfig(16, 16) { input, output -> output.put(input) }

    /**
     * Only lists a hardware-accelerated 1920x1080 decoder in the codec list; what the codec
     * actually does comes from addDecoder.
     */
    private fun hardwareDecoder(mime: String) {
        val format = MediaFormat.createVideoFormat(mime, 1920, 1080)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.test.$mime.decoder").setIsEncoder(false)
                .setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                    .setIsEncoder(false).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build())
                .build()
        )
    }

    /** A video track of [frames] 16-byte samples whose declared length is [declared] frames at 30 fps. */
    private fun track(source: DataSource, mime: String, frames: Int, declared: Int = frames) {
        val format = MediaFormat.createVideoFormat(mime, 1920, 1080)
        // Duration in microseconds: 8 frames give 8,000,000 / 30 = 266,666 plus 1, which is
        // 266,667.
        format.setLong(MediaFormat.KEY_DURATION, declared * 1_000_000L / 30 + 1)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        // The sample bytes count 0, 1, 2 and so on, wrapping through toByte.
        ShadowMediaExtractor.addTrack(source, format, ByteArray(16 * frames) { it.toByte() })
    }

    // VideoCTSTestActivity

    /** Plays the clips to the end; returns the screen and its sources (the screen clears its list). */
    private fun playClips(what: Int, rejectVp9: Boolean = false): Pair<VideoCTSTestActivity, List<VideoSource>> {
        // If rejectVp9 is set, the VP9 clip gets no media info and cannot be prepared, which shows
        // up as NOT_SUPPORT.
        if (!rejectVp9) ShadowMediaPlayer.addMediaInfo(clip("video_cts_vp9_1080p.webm"), ShadowMediaPlayer.MediaInfo(1000, 0))
        ShadowMediaPlayer.addMediaInfo(clip("video_cts_av1_1080p.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val activity = start(VideoCTSTestActivity::class.java, what).get()
        // A copy is taken before playback, since the screen clears its own list.
        val sources = activity.sources.toList()
        val view = activity.binding.videoCTSTestShow
        val texture = SurfaceTexture(0)
        // The texture is handed over directly; the loop below gives 40 × 50 ms = 2 s of looper
        // time and reports a texture update on each round while the player is playing, so frames
        // are counted.
        view.onSurfaceTextureAvailable(texture, 1920, 1080)
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (view.mediaPlayer?.isPlaying == true) view.onSurfaceTextureUpdated(texture)
        }
        return activity to sources
    }

    @Test
    fun playbackPlaysBothClipsShowsTheirFpsAndStoresTheMean() {
        val (activity, sources) = playClips(what = 1)
        assertEquals(listOf("video_cts_vp9_1080p.webm", "video_cts_av1_1080p.mp4"), sources.map { it.fileName })
        assertEquals("AV1 1080P", activity.binding.videoCTSTestResolution.text.toString())
        assertEquals("2/2", activity.binding.videoCTSTestProgress.text.toString())
        assertTrue(sources.all { it.prepared && it.playFrames > 10 && it.fps > 0f })
        assertTrue(activity.isFinishing)
        // The stored value is the mean of both clips' fps as a Float string; for example, 58.0 and
        // 60.0 give "59.0".
        val mean = sources.map { it.fps }.average().toFloat().toString()
        assertEquals(mean, slot(50).readText())
        assertEquals(mean, slot(150).readText())
        assertEquals("0", marker(".video_cts").readText())
    }

    @Test
    fun playbackHandsOnToTheDecodeTestSkipsARejectedClipAndStoresNothingWhenLeft() {
        val (chained, sources) = playClips(what = 0, rejectVp9 = true)
        assertEquals(VideoSource.PlayState.NOT_SUPPORT.ordinal, sources[0].playState)
        assertTrue(sources[1].fps > 0f)
        val next = shadowOf(chained).nextStartedActivity
        assertEquals(VideoDecodeTestActivity::class.java.name, next.component!!.className)
        // The chained playback hands on to the decode screen for video/avc.
        assertEquals("video/avc", next.getStringExtra("com.android.module.app.video.MimeType"))
        assertFalse(slot(50).exists())

        // A 60-second clip is still playing when the screen is paused and stopped; leaving
        // finishes the screen, releases the player and writes no marker.
        ShadowMediaPlayer.addMediaInfo(clip("video_cts_vp9_1080p.webm"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val controller = start(VideoCTSTestActivity::class.java, 1)
        controller.get().binding.videoCTSTestShow.onSurfaceTextureAvailable(SurfaceTexture(0), 1920, 1080)
        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
        assertEquals(null, controller.get().binding.videoCTSTestShow.mediaPlayer)
        assertFalse(marker(".video_cts").exists())
    }

    // VideoDecodeTestActivity

    @Test
    fun decodeRunsTheClipThroughTheHardwareDecoderAndStoresItsScore() {
        // The codec-list entry marks a hardware decoder as present, and addDecoder supplies the
        // copying codec that actually decodes.
        hardwareDecoder("video/avc")
        ShadowMediaCodec.addDecoder("video/avc", copyCodec())
        track(asset("video_decode_h264_1080p.mp4"), "video/avc", 8)
        val activity = start(VideoDecodeTestActivity::class.java, 1, "video/avc").get()
        assertEquals("Decoding 1080P video…", activity.binding.videoLoadProgressVideoType.text.toString())
        // The decode starts once the surface is available.
        activity.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        runUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("8 / 8", activity.binding.videoResultNumProgressValue.text.toString())
        assertTrue(slot(51).readText().toFloat() > 0f)
        assertEquals(slot(51).readText(), slot(151).readText())
        assertEquals("0", marker(".video_h264_decode").readText())
    }

    @Test
    fun decodeChainsH264ToH265ToConvertRecordsSoftwareAndStoresNothingWhenLeft() {
        hardwareDecoder("video/avc")
        hardwareDecoder("video/hevc")
        ShadowMediaCodec.addDecoder("video/avc", copyCodec())
        ShadowMediaCodec.addDecoder("video/hevc", copyCodec())
        track(asset("video_decode_h264_1080p.mp4"), "video/avc", 8)
        track(asset("video_decode_h265_1080p.mp4"), "video/hevc", 8)
        // In chained mode avc hands on to the decode screen for hevc, and hevc hands on to the
        // convert screen.
        for ((mime, next) in listOf("video/avc" to VideoDecodeTestActivity::class.java, "video/hevc" to VideoConvertActivity::class.java)) {
            val activity = start(VideoDecodeTestActivity::class.java, 0, mime).get()
            activity.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
            runUntil { activity.isFinishing }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(next.name, started.component!!.className)
            if (next == VideoDecodeTestActivity::class.java) {
                assertEquals("video/hevc", started.getStringExtra("com.android.module.app.video.MimeType"))
            }
        }
        assertFalse(slot(51).exists())

        // With no codec list entry there is no hardware decoder, so the hevc screen records a
        // software result straight away, without runUntil.
        ShadowMediaCodecList.reset()
        val software = start(VideoDecodeTestActivity::class.java, 1, "video/hevc").get()
        software.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        assertEquals("30.0", slot(52).readText())
        assertEquals("software 2073600@30.0", app.getSharedPreferences("video_capability", 0).getString("video/hevc", null))

        hardwareDecoder("video/avc")
        track(asset("video_decode_h264_1080p.mp4"), "video/avc", 8)
        val controller = start(VideoDecodeTestActivity::class.java, 1, "video/avc")
        // Left before it gets a surface, the screen finishes without writing slot 51.
        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
        assertFalse(slot(51).exists())
    }

    // VideoConvertActivity

    private val output get() = File(app.filesDir, "convert_h265_to_h264.mp4")

    @Test
    fun convertTranscodesToH264MuxesTheFileAndStoresTheScore() {
        ShadowMediaCodec.addDecoder("video/hevc", copyCodec())
        ShadowMediaCodec.addEncoder("video/avc", copyCodec())
        ShadowMediaCodec.addDecoder("video/avc", copyCodec())
        // Nine samples are stored, but the duration declares ten frames, so the progress shows "/
        // 10" while 9 × 16 bytes are muxed.
        track(asset("video_decode_h265_1080p.mp4"), "video/hevc", 9, declared = 10)
        // The output path also gets a track, so the converted file can be read back as H.264.
        track(DataSource.toDataSource(output.absolutePath), "video/avc", 9, declared = 10)
        val activity = start(VideoConvertActivity::class.java, 1).get()
        assertEquals("Converting 1080P video to H.264…", activity.binding.videoEncodingVideoType.text.toString())
        activity.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        runUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(9 * 16, output.length().toInt())
        assertTrue(activity.binding.videoResultNumProgressValue.text.endsWith("/ 10"))
        assertTrue(slot(53).readText().toFloat() > 0f)
        assertEquals(slot(53).readText(), slot(153).readText())
        assertEquals("0", marker(".video_convert").readText())

        // Output buffers without an image still go back to the codec, so a clip longer than its
        // ten buffers is decoded to the end.
        ShadowMediaExtractor.reset()
        // The tracks are added again under keys from the same asset transform.
        assetsByOffset()
        DeviceLikeMediaCodec.noImages = true
        // Twelve frames are more than the ten output buffers, so the run only finishes if
        // imageless buffers are still returned to the codec.
        track(asset("video_decode_h265_1080p.mp4"), "video/hevc", 12)
        track(DataSource.toDataSource(output.absolutePath), "video/avc", 12)
        val imageless = start(VideoConvertActivity::class.java, 1).get()
        imageless.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        runUntil { imageless.isFinishing }
        assertTrue(imageless.isFinishing)
    }

    @Test
    fun convertEndsWithoutAResultOnACodecErrorOrWhenLeft() {
        ShadowMediaCodec.addDecoder("video/hevc", copyCodec())
        ShadowMediaCodec.addEncoder("video/avc", copyCodec())
        track(asset("video_decode_h265_1080p.mp4"), "video/hevc", 9, declared = 10)
        // The first queued input reports an error; the converter ends cancelled and leaves no
        // output bytes.
        DeviceLikeMediaCodec.failing = true
        val failing = start(VideoConvertActivity::class.java, 1).get()
        failing.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        runUntil { failing.isFinishing }
        assertTrue(failing.isFinishing)
        assertTrue(failing.converter!!.cancelled)
        assertFalse(output.exists() && output.length() > 0)

        // This screen never gets a surface, so leaving it stores neither slot 53 nor the marker.
        val controller = start(VideoConvertActivity::class.java, 1)
        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
        assertFalse(slot(53).exists())
        assertFalse(marker(".video_convert").exists())
    }

    // VideoEditingWithSurfaceActivity

    private val edited get() = File(app.filesDir, "encoding_with_surface.mp4")

    /**
     * Gives the retriever a 300 ms duration, a 1920x1080 size and one 192x108 frame at 37,000 µs.
     * The texture is set between create and start, so it is already there when the screen resumes,
     * and the editing then starts without any further call.
     */
    private fun startEditing(): VideoEditingWithSurfaceActivity {
        val clip = asset("video_editing_h264_1080p.mp4")
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "300")
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        ShadowMediaMetadataRetriever.addFrame(clip, 37_000L, Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888))
        track(clip, "video/avc", 9)
        val intent = Intent(app, VideoEditingWithSurfaceActivity::class.java).putExtra("com.android.module.app.video.what", 1)
        val controller = Robolectric.buildActivity(VideoEditingWithSurfaceActivity::class.java, intent).create()
        controller.get().binding.videoEditingWithSurface.setSurfaceTexture(SurfaceTexture(0))
        return controller.start().resume().visible().get()
    }

    @Test
    fun editingReadsTheClipEncodesItThroughTheSurfaceAndStoresTheScore() {
        ShadowMediaCodec.addDecoder("video/avc", copyCodec())
        ShadowMediaCodec.addEncoder("video/avc", copyCodec())
        // The edited output gets a track too, so it can be read back.
        track(DataSource.toDataSource(edited.absolutePath), "video/avc", 9)
        val activity = startEditing()
        val seekBar = activity.binding.videoEditingWithSurfaceRangeSeekBar
        assertEquals(300L, seekBar.duration)
        assertEquals(1920, seekBar.videoWidth)
        assertEquals("Editing 1080P H.264 video", activity.binding.videoEditingWithSurfaceType.text.toString())
        runUntil { activity.isFinishing }
        // The second thumbnail is filled from the retriever's frame.
        assertTrue(seekBar.thumbs[1] != null)
        assertEquals(9 * 16, edited.length().toInt())
        assertEquals(View.GONE, activity.binding.videoEditingWithSurfaceLoadRoot.visibility)
        assertTrue(slot(54).readText().toFloat() > 0f)
        assertEquals(slot(54).readText(), slot(154).readText())
        assertEquals("0", marker(".video_h264_edit").readText())
    }

    @Test
    fun editingEndsWithoutAResultOnACodecErrorOrWhenLeft() {
        ShadowMediaCodec.addDecoder("video/avc", copyCodec())
        ShadowMediaCodec.addEncoder("video/avc", copyCodec())
        DeviceLikeMediaCodec.failing = true
        val failing = startEditing()
        runUntil { failing.isFinishing }
        assertTrue(failing.isFinishing)
        // After the codec error the encoder ends released.
        assertTrue(failing.videoEncoder!!.released)

        // Built without metadata, tracks or a texture, then left at once, so no slot 54 or marker
        // is written.
        val controller = Robolectric.buildActivity(VideoEditingWithSurfaceActivity::class.java,
            Intent(app, VideoEditingWithSurfaceActivity::class.java).putExtra("com.android.module.app.video.what", 1)).setup()
        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
        assertFalse(slot(54).exists())
        assertFalse(marker(".video_h264_edit").exists())
    }
}
