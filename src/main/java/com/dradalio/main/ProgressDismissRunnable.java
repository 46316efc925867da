/*
 * Packs each owned item's count into a Bundle keyed by item id. On the goods screen's handler, it
 * then sets that Bundle as the result with versionCode as the result code, dismisses the progress
 * dialog and finishes the screen.
 */
package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * 返回时把已购物品的数量交给宿主（vgid -> 数量），然后关闭界面
 */
final class ProgressDismissRunnable implements Runnable {
	private TheAdVirtualGoods goods;
	private final ProgressDialog dialog;

	ProgressDismissRunnable(TheAdVirtualGoods goods, ProgressDialog dialog) {
		this.goods = goods;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		final Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Only the first ownerCount entries of the parallel arrays are copied.
		for (int i = 0; i < goods.ownerCount; i++)
			bundle.putString(goods.ownerIds[i], goods.ownerCounts[i]);
		intent.putExtras(bundle);
		goods.stateHandler.post(new Runnable() {
			@Override
			public void run() {
				goods.setResult(JuziAdManager.versionCode, intent);
				TheAdVirtualGoods.icnplay = true;
				dialog.dismiss();
				goods.finish();
			}
		});
	}
}
