/*
 * Dialog button listener whose onClick does nothing, so a click has no effect beyond what the
 * dialog itself does.
 */
package app.media;

import android.content.DialogInterface;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
