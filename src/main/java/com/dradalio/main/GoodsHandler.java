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
				this.goods.setupLoadMore();
				new Thread(new GoodsLoadRunnable(this)).start();
				this.goods.setupWindow();
				break;

			case 2:
				this.goods.showLoading = false;
				this.goods.setupWindow();
				break;
				
			case 3:
				this.goods.drawSpaceBar();			
				
				break;
		}
	}
}
