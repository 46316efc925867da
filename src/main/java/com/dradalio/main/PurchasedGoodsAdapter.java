/*
 * Builds one row per owned item from the owner arrays on TheAdVirtualGoods, with ownerCount as the
 * row count. The layout mirrors the store list, with a fixed purchased label added under the max
 * count. Each call creates new views and ignores the recycled one, so ownerCount must not exceed
 * any owner array's length.
 */
package com.dradalio.main;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PurchasedGoodsAdapter
	extends BaseAdapter
{ 
	private TheAdVirtualGoods goods;

	PurchasedGoodsAdapter(TheAdVirtualGoods goods)
	{
		super();
		this.goods = goods;
	}

	@Override
	public final int getCount()
	{
		return this.goods.ownerCount;
	}

	/**
	 * Placeholder item and id; row data is read straight from the owner arrays by position.
	 */
	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return 0;
	}

	@Override
	public final View getView(int index, View convert, ViewGroup unused)
	{
		RelativeLayout base = new RelativeLayout(this.goods.context);
		base.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.itemColor, 1, 0x80, 0, 0, false, this.goods.cornerRadiiOuter));
		TheAdVirtualGoods.setPressEffect(this.goods, base, index);

		LinearLayout bar = new LinearLayout(this.goods.context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		ImageView icon = new ImageView(this.goods.context);
		icon.setImageBitmap(this.goods.ownerIcons[index]);
		icon.setLayoutParams(new LinearLayout.LayoutParams(0x41, 0x41));
		// Unlike the store row, the icon has horizontal padding only, so in its 65 pixel slot the
		// bitmap is 45 pixels wide and the full 65 tall.
		icon.setPadding(10, 0, 10, 0);
		bar.addView(icon);

		LinearLayout content = new LinearLayout(this.goods.context);
		content.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(this.goods.context);
		tv.setTextSize(12);
		tv.setTextColor(-11382190);
		tv.setPadding(0, 5, 0, 0);
		tv.setText(this.goods.ownerTypes[index]);
		content.addView(tv);

		tv = new TextView(this.goods.context);
		tv.setTextSize(18);
		tv.setTextColor(-12434878);
		tv.setText(this.goods.ownerNames[index]);
		content.addView(tv);

		tv = new TextView(this.goods.context);
		tv.setTextSize(12);
		tv.setTextColor(-11382190);
		// Unlike the store row, this max count line has no bottom padding; the 5 pixel bottom
		// padding goes on the purchased label below it.
		tv.setText("最大上限:" + String.valueOf(this.goods.ownerMaxNums[index]));
		content.addView(tv);
		
		// This label sets no text color, so it keeps the TextView's default color instead of the
		// theme grays used above.
		tv = new TextView(this.goods.context);
		tv.setTextSize(12);
		tv.setText("已购买");
		tv.setPadding(0, 0, 0, 5);
		content.addView(tv);

		bar.addView(content);

		base.addView(bar);

		RelativeLayout priceBar = new RelativeLayout(this.goods.context);
		priceBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		priceBar.setLayoutParams(goods.wrapControlParams1 );

		tv = new TextView(this.goods.context);
		tv.setTextSize(14);
		tv.setTextColor(-11382190);
		tv.setText(this.goods.ownerPrices[index]);
		tv.setPadding(0, 25, 10, 25);
		priceBar.addView(tv);
		
		base.addView(priceBar);

		return base;
	}
}
