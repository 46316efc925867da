/*
 * Holds one session object shared by the SDK. getInstance creates it once, which stamps the
 * session start and creates the JuziAdManager; later calls only replace the context. showOffers
 * opens the offer wall in WebActivity with Base64-encoded parameters in the URL, and finalize
 * tells the manager to finish.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 广告SDK的入口：初始化、打开积分墙、结束会话
 */
public class AppConnect {
	/** 由宿主指定的应用ID，"false" 表示从 manifest 的 meta-data 读取 */
	public static String appid_a = "false";
	public static String marketid_a;
	/** 宿主的用户数据，随每个请求发送 */
	public static String usrdate;
	/** 会话开始的时间 */
	static long appcountTime;
	static boolean findtime;
	static AppConnect mr;

	private final JuziAdManager manager;
	private Context context;

	private AppConnect(Context context) {
		this.context = context;
		appcountTime = System.currentTimeMillis();
		findtime = true;
		manager = new JuziAdManager(context);
	}

	public static AppConnect getInstance(Context context) {
		if (mr == null) {
			mr = new AppConnect(context);
		} else {
			// Later calls keep the first session and manager but point closeOffers at the newest
			// context.
			mr.context = context;
		}
		return mr;
	}

	/** 在 WebActivity 中打开积分墙 */
	public void showOffers(Context context) {
		Intent intent = new Intent(context, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("responseURL", JuziAdManager.idServerUrl + "/adva/wallva/"
				+ Base64.encode(WebLayout.buildParams().toString().getBytes()));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 关闭显示积分墙的界面 */
	public void closeOffers() {
		// Only an Activity context can be finished; with any other context this does nothing.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** 结束会话：上报本次使用时长 */
	@Override
	public void finalize() {
		manager.finish();
	}
}
