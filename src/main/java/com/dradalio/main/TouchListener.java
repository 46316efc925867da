/*
 * Passes every touch on the view it is attached to, including down, move and up events, to
 * BannerAd.registerAdListener with its stored banner and context. It returns false so the view
 * still handles the touch normally.
 */
package com.dradalio.main;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏事件监听器：触屏时执行横幅广告的点击处理
 */
final class TouchListener implements View.OnTouchListener
{
	/**
	 * 横幅广告对象
	 */
	private BannerAd owner;
	/**
	 * 上下文
	 */
	private final Context context;

	/**
	 * 构造方法
	 * @param owner 横幅广告对象
	 * @param context 上下文
	 */
	TouchListener(BannerAd owner, Context context)
	{
		this.owner = owner;
		this.context = context;
	}

	/**
	 * 触屏事件，不消费该事件
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motion)
	{
		BannerAd.registerAdListener(this.owner, this.context);
		return false;
	}
}
