/*
 * Turns a tap on a dialog link into a start of the in-app browser, choosing the page path and the
 * title from the span's kind and from the locale check.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.module.theme.browser.PureBrowserActivity
import com.obmedor.benchmark.full.lite.R

/** The privacy dialogs' links: kind 1 opens the user agreement, any other kind the privacy policy. */
class PolicyLinkSpan(private val activity: Activity, private val kind: Byte) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The locale check only picks between the two path resources of each page; the title
        // resource does not depend on it.
        val cn = BenchmarkHelper.isChineseLocale(activity)
        val path = if (kind.toInt() == 1) {
            if (cn) R.string.obmedor_tos_privacy_cn_url else R.string.obmedor_tos_privacy_url
        } else {
            if (cn) R.string.obmedor_privacy_policyl_cn_ur else R.string.obmedor_privacy_policy_url
        }
        val title = activity.getString(if (kind.toInt() == 1) R.string.tos_privacy else R.string.privacy_policy)
        // StringJoiner trims the slashes where base and path meet, so the page URL has exactly one
        // slash between them whatever either string holds.
        activity.startActivity(
            Intent(activity, PureBrowserActivity::class.java)
                .putExtra("url", StringJoiner.join("https://www.vendor.example/", activity.getString(path)))
                .putExtra("title", title)
                .putExtra("titleEmpty", title.isEmpty())
        )
    }
}
