/*
 * Static helpers that register named view attributes with a layout-inspector PropertyMapper and
 * return the integer id the mapper assigns, which later property reads use. Plain integer
 * attributes go through mapInt, the auto-size text type through mapIntEnum, and tint colours and
 * tint modes through mapObject. Each helper hard-codes the attribute name, and the caller supplies
 * the matching attribute resource id. Two further factories build a touch-delegate info and the
 * exception raised when properties are read before mapping.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.Map;
import java.util.function.IntFunction;

public abstract class ViewPropertyMappers {
    public static int mapAutoSizeStepGranularity(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeStepGranularity", attributeId);
    }

    /**
     * intFunction turns each stored int value into the enum name the inspector displays.
     */
    public static int mapAutoSizeTextType(PropertyMapper propertyMapper, int attributeId, IntFunction intFunction) {
        return propertyMapper.mapIntEnum("autoSizeTextType", attributeId, intFunction);
    }

    public static int mapBackgroundTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("backgroundTint", attributeId);
    }

    /**
     * Same body as mapBackgroundTint; both register the name "backgroundTint".
     */
    public static int mapBackgroundTintProperty(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("backgroundTint", attributeId);
    }

    public static int mapTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("tint", attributeId);
    }

    public static int mapButtonTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("buttonTint", attributeId);
    }

    /**
     * Tint modes are registered as objects rather than as int enums.
     */
    public static int mapCheckMarkTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("checkMarkTintMode", attributeId);
    }

    public static int mapBackgroundTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("backgroundTintMode", attributeId);
    }

    public static int mapAutoSizeMaxTextSize(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeMaxTextSize", attributeId);
    }

    public static int mapButtonTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("buttonTintMode", attributeId);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeMinTextSize", attributeId);
    }

    public static int mapCheckMarkTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("checkMarkTint", attributeId);
    }

    public static int mapDrawableTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("drawableTintMode", attributeId);
    }

    public static int mapTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("tintMode", attributeId);
    }

    /**
     * The map pairs touch regions with the views that receive their events.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Creates the exception an InspectionCompanion throws when properties are read before
     * mapProperties has run.
     */
    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static int mapDrawableTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("drawableTint", attributeId);
    }
}
