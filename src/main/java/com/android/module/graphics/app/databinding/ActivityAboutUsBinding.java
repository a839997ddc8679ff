/*
 * Holds the about screen's views as one binding object. The views are found elsewhere and passed
 * in, so the constructor only stores them and does no lookup or null check.
 */
package com.android.module.graphics.app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Binding of layout/activity_about_us, in the shape ActivityAboutUs builds it. */
public final class ActivityAboutUsBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView textViewWebsiteValue;
    public final ConstraintLayout viewGroupBusiness;
    public final ConstraintLayout viewGroupPrivacyPolicy;
    public final ConstraintLayout viewGroupSupport;
    public final ConstraintLayout viewGroupTOSPrivacy;
    public final ConstraintLayout viewGroupWebsite;
    public final ImageView imageViewLogo;
    public final TextView textViewVersionCode;

    /**
     * Arguments bind by position. Five parameters are ConstraintLayouts and two are TextViews, so
     * swapping two of the same type compiles and binds the wrong view, and nothing here catches
     * it.
     */
    public ActivityAboutUsBinding(LinearLayout rootView, TextView textViewWebsiteValue, ConstraintLayout viewGroupBusiness,
            ConstraintLayout viewGroupPrivacyPolicy, ConstraintLayout viewGroupSupport, ConstraintLayout viewGroupTOSPrivacy,
            ConstraintLayout viewGroupWebsite, ImageView imageViewLogo, TextView textViewVersionCode) {
        this.rootView = rootView;
        this.textViewWebsiteValue = textViewWebsiteValue;
        this.viewGroupBusiness = viewGroupBusiness;
        this.viewGroupPrivacyPolicy = viewGroupPrivacyPolicy;
        this.viewGroupSupport = viewGroupSupport;
        this.viewGroupTOSPrivacy = viewGroupTOSPrivacy;
        this.viewGroupWebsite = viewGroupWebsite;
        this.imageViewLogo = imageViewLogo;
        this.textViewVersionCode = textViewVersionCode;
    }

    /**
     * Returns the LinearLayout passed first to the constructor, the view this binding hands out as
     * its root.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
