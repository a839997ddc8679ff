package com.module.theme.widget.dialog

import app.core.DialogBuilder
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that shows the content view of the given [DialogBuilder]. */
class CustomBottomSheetDialog(builder: DialogBuilder, themeResId: Int) : BottomSheetDialog(builder.context, themeResId) {
    init {
        builder.contentView?.let { setContentView(it) }
    }
}
