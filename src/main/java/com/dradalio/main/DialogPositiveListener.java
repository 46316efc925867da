/*
 * Confirms a purchase by showing a spinner and starting PurchaseRequestTask on a new thread,
 * handing it this listener and the dialog.
 */
package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 确认购买：显示进度框，在后台发出购买请求
 */
final class DialogPositiveListener implements DialogInterface.OnClickListener {
	TheAdVirtualGoods goods;

	DialogPositiveListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progress = new ProgressDialog(goods.context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("正在购买");
		// The spinner cannot be cancelled by the user, so it stays until code dismisses it.
		progress.setCancelable(false);
		progress.show();
		new Thread(new PurchaseRequestTask(this, progress)).start();
	}
}
