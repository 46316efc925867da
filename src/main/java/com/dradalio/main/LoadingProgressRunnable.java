/*
 * Shows a one-based load counter, such as "3/10" for index 2 of ten goods, when the loading view
 * exists.
 */
package com.dradalio.main;

/**
 * 加载物品图片时显示进度
 */
final class LoadingProgressRunnable implements Runnable {
	private TheAdVirtualGoods goods;
	private final int index;

	LoadingProgressRunnable(TheAdVirtualGoods goods, int index) {
		this.goods = goods;
		this.index = index;
	}

	@Override
	public void run() {
		if (goods.loadingView != null)
			goods.loadingView.setText((index + 1) + "/" + goods.goodsCount);
	}
}
