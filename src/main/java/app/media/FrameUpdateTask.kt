package app.media

import android.graphics.Bitmap
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoDecodeTestActivity
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity

/**
 * Pushes one decoded frame and its progress text to the screen; type 0 selects the convert layout,
 * any other value the decode layout.
 */
class FrameUpdateTask(
	val activity: BaseActivity<*>,	val bitmap: Bitmap,	val index: Int,	val total:Int,	val type: Int
):Runnable {

	override fun run() {
		when(type){
			0->{
				// The cast throws ClassCastException when activity does not match the given type.
				val screen = activity as VideoConvertActivity
				with(screen.binding) {
					videoResultDraw.setImageBitmap(bitmap)
					videoResultVideoType.text = screen.videoSource.videoType
					videoResultResolution.text = screen.videoSource.videoResolution
					// The convert screen shows index + 1, so index counts from zero here; the
					// decode screen shows index unchanged.
					videoResultNumProgressValue.text =
						screen.getString(R.string.video_num_ratio_num_with_int,index + 1,total)
				}
			}else->{
				val screen = activity as VideoDecodeTestActivity
				with(screen.binding) {
					videoResultDraw.setImageBitmap(bitmap)
					videoResultVideoType.text = screen.videoSource.videoType
					videoResultResolution.text = screen.videoSource.videoResolution
					videoResultNumProgressValue.text =
						screen.getString(R.string.video_num_ratio_num_with_int,index,total)
				}
			}
		}
	}

}
