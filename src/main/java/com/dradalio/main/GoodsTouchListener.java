/*
 * Gives a goods row a pressed background while it is touched and restores the normal one on cancel
 * or release. On release it also stores the row index as the selection and moves the goods screen
 * to state 3.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

final class GoodsTouchListener
	implements View.OnTouchListener
{
	private final View view;
	private final int index;
	private TheAdVirtualGoods goods;

	GoodsTouchListener(TheAdVirtualGoods goods,View view, int index)
	{ this.goods = goods;
		this.view = view;
		this.index = index;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_CANCEL:
				this.view.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.itemColor, 1, 0x80, 0.7f, Theme.borderColor, false, goods.cornerRadiiOuter));
				break;

			case MotionEvent. ACTION_DOWN:
				this.view.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.pressedColor, 0x80, 0x10, 0.7f, Theme.borderColor, true, goods.cornerRadiiOuter));
				break;

			case MotionEvent. ACTION_UP:
				this.view.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.itemColor, 1, 0x80, 0.7f, Theme.borderColor, false, goods.cornerRadiiOuter));

				goods.selectedIndex = this.index;

				TheAdVirtualGoods.changeState(goods, 3);		

				break;
		}
		// Returning true consumes every event, so the row view's own click handling does not run
		// and selection depends only on ACTION_UP here.
		return true;
	}
}
