package app.core;

import android.animation.Animator;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.core.app.SharedElementCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.animation.AnimatableView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.module.theme.base.BaseActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import kotlin.jvm.functions.Function2;

/**
 * One object implementing many callbacks. target is cast to whatever type the invoked callback
 * needs, so a mismatched target throws ClassCastException. kind matters only in create and run.
 */
public final class TaggedListener implements SharedElementCallback.OnSharedElementsReadyListener, OnApplyWindowInsetsListener,
		AccessibilityViewCommand, ObjectFactory, FragmentResultListener, InputConnectionCompat.OnCommitContentListener,
		CanvasCompat.CanvasOperation, MaterialShapeDrawable.OnCornerSizeChangeListener, NavigationBarView.OnItemSelectedListener,
		AnimatableView.Listener, StaticLayoutBuilderConfigurer, Interpolator, ValueProvider {
	public final byte kind;
	public final Object target;

	public TaggedListener(byte kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public Object create() {
		// Any kind except 3 treats target as a Class and delegates to ObjectAllocator. Every
		// failure becomes a RuntimeException.
		if (kind != 3) {
			Class<?> type = (Class<?>) target;
			try {
				return ObjectAllocator.INSTANCE.allocate(type);
			} catch (Exception e) {
				throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
			}
		}

		// Kind 3 expects target to be a no-argument Constructor.
		Constructor<?> constructor = (Constructor<?>) target;
		try {
			return constructor.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describeConstructor(constructor) + "' with no args", e);
		} catch (InvocationTargetException e) {
			ErrorReporter.report("Failed to invoke constructor '" + ReflectionUtils.describeConstructor(constructor) + "' with no args", e.getCause());
		} catch (IllegalAccessException ex) {
			ErrorReporter.report("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", ex);
		}
		// Reached only if ErrorReporter.report returns; the caller then gets null instead of an
		// instance.
		return null;
	}

	@Override
	public void configure(StaticLayout.Builder builder) {
		TextInputLayout.b((TextInputLayout) target, builder);
	}

	@Override
	public float getInterpolation(float f) {
		return Transition.d((String) target, f);
	}

	/**
	 * Restarts the animator each time it ends, so it runs in a loop.
	 */
	@Override
	public void onAnimationEnd() { ((Animator) target).start(); }

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
		BaseActivity activity = (BaseActivity) target;
        Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The top inset applies only with edge-to-edge and the bottom only with a toolbar;
        // otherwise each is 0.
        int top = activity.enableEdgeToEdge ? systemBarsInsets.top : 0;
        int bottom = activity.useToolbar ? systemBarsInsets.bottom : 0;
        if (activity.isNotMainActivity()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                // With a visible action bar the toolbar takes the top inset instead of the content view.
                v.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, bottom);
                View toolbar = activity.toolbar;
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
                    // Adds systemBarsInsets.top, not top, for example 147 + 63 = 210px.
                    toolbarParams.height = toolbarHeight + systemBarsInsets.top;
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

	@Override
	public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
		return InputConnectionCompat.a((View) target, inputContentInfo, flags, opts);
	}

	@Override
	public void onCornerSizeChange(float cornerSize) {
		MaterialButton.f((MaterialButton) target, cornerSize);
	}

	@Override
	public void onFragmentResult(String requestKey, Bundle bundle) {
		FragmentKt.a((Function2) target, requestKey, bundle);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		return NavigationUI.e((NavController) target,item);
	}

	@Override
	public void onSharedElementsReady() {
		((android.app.SharedElementCallback.OnSharedElementsReadyListener) target).onSharedElementsReady();
	}

	@Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
		return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, arguments);
	}

	@Override
	public void run(Canvas canvas) {
		// Kind 7 draws the MaskableFrameLayout; every other kind treats target as a
		// NavigationView.
		if (kind != 7) {
			NavigationView.a((NavigationView) target, canvas);
		} else {
			MaskableFrameLayout.b((MaskableFrameLayout) target, canvas);
		}
	}
}
