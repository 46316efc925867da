/*
 * Holds a message so that TheAdVirtualGoods.postHint can be called later from whatever thread runs
 * this Runnable.
 */
package com.dradalio.main;

final class HintRunnable
	implements Runnable
{
	private final String message;
	private TheAdVirtualGoods goods;

	HintRunnable(TheAdVirtualGoods goods,String message)
	{ 
		this.goods = goods;
		this.message = message;
	}

	@Override
	public final void run()
	{
		TheAdVirtualGoods.postHint(goods, this.message);
	}
}
