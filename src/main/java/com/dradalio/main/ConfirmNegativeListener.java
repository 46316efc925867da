/*
 * Cancelling the purchase only dismisses the confirmation dialog, and no request is made.
 */
package com.dradalio.main;

import android.content.DialogInterface;

/**
 * 取消购买
 */
final class ConfirmNegativeListener implements DialogInterface.OnClickListener {
	private TheAdVirtualGoods goods;

	ConfirmNegativeListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
