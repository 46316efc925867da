package com.dradalio.main;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.net.URLDecoder;

/**
 * Starts an APK download from the web view unless one is already running, in which case it shows
 * the download notification instead.
 */
final class DownloadStarter implements DownloadListener {

	DownloadStarter(WebLayout layout, Context context) {
		this.layout = layout;
		this.context = context;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if(!DownloadManager.downloading) {
			if(url.contains(JuziAdManager.idServerUrl + "/upload/app/alipay_plugin231_0901.apk"))
				Toast.makeText(context.getApplicationContext(), "正在加载支付宝服务", 1000).show();
			else
				Toast.makeText(context.getApplicationContext(), "开始下载", 1000).show();
			String name = "";
			if((url != null)) {
				// The name is the last path segment cut at its first "apk" and then URL-decoded.
				// For example, ".../My%20App.apk?x=1" gives "My App.apk".
				String [] str = url.substring(url.lastIndexOf("/") + 1).split("apk");
				name = URLDecoder.decode(str[0] + "apk");
			}
			
			new DownloadManager().startDownload(context, url,
					name, contentLength , layout.clickId, true);
		} else {
			Toast.makeText(context.getApplicationContext(), "请先暂停当前下载文件", 1000).show();
			layout.showNotification("下载管理", "下载管理", "点击查看");
		}
	}
	
	private WebLayout layout;
	private final Context context;
}
