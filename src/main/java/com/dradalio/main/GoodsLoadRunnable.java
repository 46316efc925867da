/*
 * Calls TheAdVirtualGoods.loadGoods on whatever thread runs it, reaching the goods object through
 * the handler that created it.
 */
package com.dradalio.main;

final class GoodsLoadRunnable
	implements Runnable
{
	private GoodsHandler handler;

	GoodsLoadRunnable(GoodsHandler handler)
	{ this.handler = handler;
	}

	@Override
	public final void run()
	{
		TheAdVirtualGoods.loadGoods(handler.goods);
	}
}
