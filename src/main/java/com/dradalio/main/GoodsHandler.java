/*
 * Handler that drives the goods screen by message code: 1 sets the loading flag, starts a
 * background load and shows the list, 2 clears the flag and redraws the list, and 3 shows the
 * selected item's detail.
 */
package com.dradalio.main;

import android.os.Handler;
import android.os.Message;

final class GoodsHandler
extends Handler
{ TheAdVirtualGoods goods;
	GoodsHandler(TheAdVirtualGoods goods)
	{
		super();
		this.goods = goods;
	}

	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 1:
				this.goods.showLoading = true;
				TheAdVirtualGoods.updateScreenSize(this.goods);
				new Thread(new GoodsLoadRunnable(this)).start();
				TheAdVirtualGoods.showGoodsList(this.goods);
				break;

			case 2:
				this.goods.showLoading = false;
				TheAdVirtualGoods.showGoodsList(this.goods);
				break;
				
			case 3:
				TheAdVirtualGoods.showGoodsDetail(this.goods);			
				
				break;
		}
	}
}
