/*
 * Reloads the activity's web view when the refresh menu item is chosen and reports the click as
 * handled.
 */
package com.dradalio.main;

import android.view.MenuItem;

/**
 * 菜单「刷新」：重新加载页面
 */
final class RefreshItemListener implements MenuItem.OnMenuItemClickListener {
	private final WebActivity activity;

	RefreshItemListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.webView.reload();
		return true;
	}
}
