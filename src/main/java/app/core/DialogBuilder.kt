package app.core

import android.content.Context
import android.view.View

/** What a dialog of the privacy flow is built from: its context and its content view. */
class DialogBuilder(val context: Context, val kind: Byte) {
    var contentView: View? = null
}
