package app.core;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.module.theme.browser.PureBrowserActivity;

import java.util.Objects;

public final class BrowserChromeClient
	extends WebChromeClient
{
	public BrowserChromeClient(PureBrowserActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final PureBrowserActivity activity;

	/**
	 * Shows JavaScript alerts through the activity.
	 *
	 * @param view    WebView
	 * @param url     URL
	 * @param message Message in alert dialog box
	 * @param result  JS result to confirm
	 * @return boolean
	 */
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		// result must be non-null; it is checked before message is looked at.
		Objects.requireNonNull(result);
		// An empty message falls back to default handling. Null and non-empty messages go to the
		// activity.
		if (message != null && message.length() == 0) return super.onJsAlert(view, url, message, result);
		// The dialog is posted to the UI thread because this callback may arrive off it.
		this.activity.runOnUiThread(new DispatchTask(this.activity, message, (byte) 10));
		// Confirming at once lets the page continue without waiting for the user. Returning true
		// keeps the default dialog from showing.
		result.confirm();
		return true;
	}

	/**
	 * Used to set page loading progress.
	 *
	 * @param view        WebView
	 * @param newProgress Newly loaded progress, within the range 0~100.
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		Objects.requireNonNull(view);
		// The bar is shown only strictly between 0 and 100; 0, 100 and out-of-range values hide
		// it.
		if (newProgress >= 1 && newProgress < 100) {
			activity.getBinding().pureBrowserProgress.setVisibility(View.VISIBLE);
			activity.getBinding().pureBrowserProgress.setProgress(newProgress);
		} else {
			activity.getBinding().pureBrowserProgress.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * Used to obtain the title of the loaded website.
	 *
	 * @param view  WebView
	 * @param title Title
	 */
	@Override
	public final void onReceivedTitle(WebView view, String title)
	{
		// Page titles apply only when isTitleEmpty is set. A missing action bar silently skips the
		// title.
		if (this.activity.isTitleEmpty) {
			ActionBar it;
			if ((it = this.activity.getSupportActionBar()) != null) it.setTitle(title);
		}
		super.onReceivedTitle(view, title);
	}
}
