/*
 * Static wrappers around Android view APIs. Each PropertyMapper method registers one property name
 * with an attribute id and returns the int id the mapper assigns, which later PropertyReader reads
 * use. The others set a window flag, query an accessibility timeout, or record styleable attribute
 * data on a CoordinatorLayout for inspection.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inspector.PropertyMapper;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.function.IntFunction;

/**
 * Helper methods for property mapping, accessibility timeouts, window flags
 * and saving styleable attribute data.
 */
public abstract class ViewAttributeHelper {
    
    /**
     * Takes the caller's attribute id instead of a framework one, as do the other methods with an
     * id parameter.
     */
    public static int getIconPadding(@NonNull PropertyMapper mapper, int id) {
        return mapper.mapInt("iconPadding", id);
    }

    
    public static int getImeOptions(@NonNull PropertyMapper mapper) {
        // The framework attribute id is fixed here, so this method and the other framework-backed
        // ones take only the mapper.
        return mapper.mapInt("imeOptions", android.R.attr.imeOptions);
    }

    
    public static int getDefaultTimeout(@NonNull AccessibilityManager accessManager) {
        // Passes 10000 ms as the original timeout. The manager returns the timeout recommended for
        // the user's accessibility settings, which can be longer.
        return accessManager.getRecommendedTimeoutMillis(10000, 6);
    }

    
    public static int getGravity(@NonNull PropertyMapper mapper) {
        return mapper.mapGravity("gravity", android.R.attr.gravity);
    }

    
    public static int getWeightSum(@NonNull PropertyMapper mapper) {
        // mapFloat still returns an int property id, which matches this method's return type.
        return mapper.mapFloat("weightSum", android.R.attr.weightSum);
    }

    
    public static int getBaselineAlignedChildIndex(@NonNull PropertyMapper mapper) {
        return mapper.mapInt("baselineAlignedChildIndex", android.R.attr.baselineAlignedChildIndex);
    }

    
    public static int getBaselineAligned(@NonNull PropertyMapper mapper) {
        return mapper.mapBoolean("baselineAligned", android.R.attr.baselineAligned);
    }
    
    public static int getDivider(@NonNull PropertyMapper mapper, int id) {
        return mapper.mapObject("divider", id);
    }
    
    public static int getMeasureWithLargestChild(@NonNull PropertyMapper mapper, int id) {
        return mapper.mapBoolean("measureWithLargestChild", id);
    }
    
    public static int getDividerPadding(@NonNull PropertyMapper mapper, int id) {
        return mapper.mapInt("dividerPadding", id);
    }
    
    /**
     * The IntFunction turns a flag value into the set of names shown in tools; getOrientation
     * passes one that gives enum names.
     */
    public static int getShowDividers(@NonNull PropertyMapper mapper, int id, @NonNull IntFunction func) {
        return mapper.mapIntFlag("showDividers", id, func);
    }
    
    public static int getOrientation(@NonNull PropertyMapper mapper, @NonNull IntFunction func) {
        return mapper.mapIntEnum("orientation", android.R.attr.orientation, func);
    }

    
    public static void disableStatusBarContrast(@NonNull Window window) {
        // Turns off the system-enforced contrast behind the status bar, so the app's own status
        // bar color shows unchanged.
        window.setStatusBarContrastEnforced(false);
    }

    /**
     * Saves styleable attribute data with no default style attribute and the given default style resource.
     */
    public static void saveStyleableData(CoordinatorLayout layout, Context context,
            int[] styleable, AttributeSet attrs, TypedArray values, int defStyleRes) {
        // The 0 argument means no default style attribute was used; saveStyleableDataReversed
        // swaps which of the two style values is zero.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, values, 0,
                defStyleRes);
    }

    /**
     * Saves styleable attribute data with the given default style attribute and no default style resource.
     */
    public static void saveStyleableDataReversed(CoordinatorLayout layout, Context context,
            int[] styleable, AttributeSet attrs,
            TypedArray values, int defStyleAttr) {
        // Here defStyleAttr is passed through and the default style resource slot gets 0.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr,
                0);
    }
}
