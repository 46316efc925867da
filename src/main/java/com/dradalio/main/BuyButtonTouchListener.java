/*
 * Swaps the buy button's background between a pressed drawable and the theme's normal one as the
 * finger goes down and up, and on release opens the purchase confirmation dialog through
 * TheAdVirtualGoods.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

final class BuyButtonTouchListener
	implements View.OnTouchListener
{
	private TheAdVirtualGoods goods;
	BuyButtonTouchListener(TheAdVirtualGoods goods)
	{ this.goods = goods;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Cancel and outside touches make no change; returning false leaves the event for the
		// button's own handling.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				{
					break;
				}
			case MotionEvent.ACTION_DOWN:
				{
  				goods.buyItemButton.setBackgroundDrawable(DrawableFactory.createDrawable(0xfffa8f4b, 0x30, 0x40, 1, Theme.buttonBorderColor, false, this.goods.cornerRadiiInner));
					break;
				}

			case MotionEvent.ACTION_UP:
				{
			      goods.buyItemButton.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.buttonColor, 0x20, 0x40, 1, Theme.buttonBorderColor, false, this.goods.cornerRadiiInner));
			      TheAdVirtualGoods.showConfirmDialog(goods, "是否购买物品");
					break;
				}
		}
		return false;
	}
}
