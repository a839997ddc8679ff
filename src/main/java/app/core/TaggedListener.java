package app.core;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.graphics.Bitmap;

import com.android.module.graphics.video.VideoEditingWithSurfaceActivity;
import com.android.module.graphics.video.databinding.ActivityVideoEditingWithSurfaceBinding;
import com.android.module.graphics.video.model.VideoTestResult;
import com.android.module.graphics.video.widget.VideoRangeSeekBar;
import com.module.theme.base.BaseActivity;

/**
 * A listener whose target is cast to whatever type the invoked callback needs, so a mismatched
 * target throws ClassCastException. As BaseActivity's window insets listener the target is the
 * activity; as the editing screen's seek bar listener (kind 14) it is that screen.
 */
public final class TaggedListener implements OnApplyWindowInsetsListener, VideoRangeSeekBar.OnDrawChanged {
	public final byte kind;
	public final Object target;

	public TaggedListener(byte kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
		BaseActivity activity = (BaseActivity) target;
        Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The top inset applies only with edge-to-edge and the bottom only with a toolbar;
        // otherwise each is 0.
        int top = activity.getEnableEdgeToEdge() ? systemBarsInsets.top : 0;
        int bottom = activity.getUseToolbar() ? systemBarsInsets.bottom : 0;
        if (activity.isNotMainActivity()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                // With a visible action bar the toolbar takes the top inset instead of the content view.
                v.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, bottom);
                View toolbar = activity.getToolbar();
                if (toolbar != null) {
                    // Extend the toolbar by the top inset.
                    toolbar.setPadding(0, top, 0, 0);
                    ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
                    TypedValue typedValue = new TypedValue();
                    // Fallback of 56dp, for example 147px at density 2.625.
                    int defaultToolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, activity.getResources().getDisplayMetrics());
                    int toolbarHeight;
                    if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                        toolbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
                    } else {
                        toolbarHeight = defaultToolbarHeight;
                    }
                    // Adds the same top as the padding, for example 147 + 63 = 210px.
                    toolbarParams.height = toolbarHeight + top;
                    toolbar.setLayoutParams(toolbarParams);
                }
            } else {
                v.setPadding(systemBarsInsets.left, top, systemBarsInsets.right, bottom);
            }
        } else {
            v.setPadding(systemBarsInsets.left, top, systemBarsInsets.right, bottom);
        }

		// Returned unchanged, so nothing here consumes the insets.
		return windowInsets;
	}

	/**
	 * The editing screen's seek bar has drawn its thumbnails: they become the collage's overlays,
	 * and the edit starts, decoding the clip onto the 720p view to re-encode it from there.
	 */
	@Override
	public void onDrawChanged() {
		VideoEditingWithSurfaceActivity activity = (VideoEditingWithSurfaceActivity) target;
		if (activity.getVideoEncoder() != null) {
			return;
		}
		ActivityVideoEditingWithSurfaceBinding binding = activity.getBinding();
		for (Bitmap thumb : binding.videoEditingWithSurfaceRangeSeekBar.thumbs) {
			if (thumb != null) {
				ImageCollageRenderer.collageBitmaps.add(thumb);
			}
		}
		if (ImageCollageRenderer.collageBitmaps.isEmpty()) {
			ImageCollageRenderer.collageBitmaps.add(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		}
		VideoTestResult result = new VideoTestResult();
		DispatchHolder holder = new DispatchHolder(activity, result, (byte) 7);
		try {
			VideoCodecSession session = new VideoCodecSession(activity, activity.getEncodingFilePath(),
					activity.getVideoSource().assetPath(), binding.videoEditingWithSurface, result, holder);
			activity.setVideoEncoder(session);
			session.mAsyncVideoDecoderWithSurface.start();
		} catch (Exception e) {
			holder.onError(e);
		}
	}
}
