/*
 * Click listener that passes the clicked item, together with the menu item and anchor view
 * captured at construction, to OverflowLinearLayout. It returns that call's result as the handled
 * flag.
 */
package app.core;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.overflow.OverflowLinearLayout;

public final class OverflowMenuItemClickListener
	implements
	MenuItem.OnMenuItemClickListener
{
	public final View anchorView;
	public final MenuItem menuItem;
	public OverflowMenuItemClickListener(MenuItem menuItem, View anchorView) {
		this.anchorView = anchorView;
		this.menuItem = menuItem;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item)
	{
		return OverflowLinearLayout.a(this.anchorView, this.menuItem, item);
	}
}
