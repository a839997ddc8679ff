package app.core;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.Map;
import java.util.function.IntFunction;

/**
 * Thin wrappers around PropertyMapper and two platform constructors. Each map call returns the
 * property id that readProperties later writes to. The int argument is the attribute resource id.
 */
public abstract class ViewPropertyMappers {
    public static int mapAutoSizeStepGranularity(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("autoSizeStepGranularity", i);
    }

    public static int mapAutoSizeTextType(PropertyMapper propertyMapper, int i, IntFunction intFunction) {
        // The IntFunction turns the stored int into its display name for the inspector.
        return propertyMapper.mapIntEnum("autoSizeTextType", i, intFunction);
    }

    public static int mapBackgroundTint(PropertyMapper propertyMapper, int i) {
        // Registers the same name as mapBackgroundTintProperty, so both give a "backgroundTint"
        // mapping.
        return propertyMapper.mapObject("backgroundTint", i);
    }

    public static int mapBackgroundTintProperty(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("backgroundTint", i);
    }

    public static int mapTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("tint", i);
    }

    public static int mapButtonTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("buttonTint", i);
    }

    /**
     * Tint modes are mapped as objects, not ints.
     */
    public static int mapCheckMarkTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("checkMarkTintMode", i);
    }

    public static int mapBackgroundTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("backgroundTintMode", i);
    }

    public static int mapAutoSizeMaxTextSize(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("autoSizeMaxTextSize", i);
    }

    public static int mapButtonTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("buttonTintMode", i);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("autoSizeMinTextSize", i);
    }

    public static int mapCheckMarkTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("checkMarkTint", i);
    }

    public static int mapDrawableTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("drawableTintMode", i);
    }

    public static int mapTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("tintMode", i);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        // The map pairs touch regions with the views that receive their touches.
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        // An InspectionCompanion throws this when readProperties runs before mapProperties.
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static int mapDrawableTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("drawableTint", i);
    }
}
