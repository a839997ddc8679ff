package com.module.theme.widget.dialog

import androidx.appcompat.app.AlertDialog
import app.core.DialogBuilder

/** An alert dialog builder whose custom view is the content view of the given [DialogBuilder]. */
class CustomMaterialAlertDialog(builder: DialogBuilder, themeResId: Int) : AlertDialog.Builder(builder.context, themeResId) {
    val customView = builder.contentView
}
