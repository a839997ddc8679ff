package app.media

import android.graphics.Bitmap
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoDecodeTestActivity
import com.android.module.graphics.video.databinding.ActivityVideoConvertBinding
import com.android.module.graphics.video.databinding.ActivityVideoDecodeBinding
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity

/**
 * Pushes one decoded frame and its progress text to the screen; type 0 selects the convert layout,
 * any other value the decode layout.
 */
class FrameUpdateTask(
	val act: BaseActivity<*>,	val bitmap: Bitmap,	val i: Int,	val t:Int,	val type: Int
):Runnable {

	override fun run() {
		when(type){
			0->{
				// The cast throws ClassCastException when act does not match the given type.
				val a = act as VideoConvertActivity
				with(a.binding as ActivityVideoConvertBinding) {
					videoResultDraw.setImageBitmap(bitmap)
					videoResultVideoType.text = a.videoSource.videoType
					videoResultResolution.text = a.videoSource.videoResolution
					// The convert screen shows i + 1, so i counts from zero here; the decode
					// screen shows i unchanged.
					videoResultNumProgressValue.text =
						a.getString(R.string.video_num_ratio_num_with_int,i + 1,t)
				}
			}else->{
				val a = act as VideoDecodeTestActivity
				with(a.binding as ActivityVideoDecodeBinding) {
					videoResultDraw.setImageBitmap(bitmap)
					videoResultVideoType.text = a.videoSource.videoType
					videoResultResolution.text = a.videoSource.videoResolution
					videoResultNumProgressValue.text =
						a.getString(R.string.video_num_ratio_num_with_int,i,t)
				}
			}
		}
	}

}
