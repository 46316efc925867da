/*
 * Handles WebView downloads for WebActivity. If no download is running, it shows a start toast,
 * derives an APK file name from the URL and passes the job, with the activity's click id, to a new
 * DownloadManager. Otherwise it asks the user to pause the current download first and posts the
 * download-manager notification.
 */
package com.dradalio.main;

import android.webkit.DownloadListener;
import android.widget.Toast;

import java.net.URLDecoder;

final class WebDownloadListener
	implements DownloadListener
{
	private WebActivity activity;

	WebDownloadListener(WebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		new StringBuilder("userAgent = ").append(userAgent);
		new StringBuilder("contentDisposition =").append(contentDisposition).append("=");
		new StringBuilder("contentLength = ").append(contentLength);
		new StringBuilder("url = ").append(url);
		
		if (!DownloadManager.downloading) 
		{
			if (url.contains(JuziAdManager.idServerUrl+"/upload/app/alipay_plugin"))
			{
				Toast.makeText(this.activity.getApplicationContext(), "正在加载支付宝服务", 1000).show();
	
			}
			else
			{
				Toast.makeText(this.activity.getApplicationContext(), "开始下载", 1000).show();
	
			}		
			String fileName = "";
			if (url != null) 
			{				
				// Keeps the text after the last "/" up to the first "apk" and adds "apk" back;
				// ".../My%20Game.apk?v=2" gives "My%20Game.apk", which decodes to "My Game.apk".
				// The last step removes any path separators that decoding brought out.
				String[] strs = url.substring(url.lastIndexOf("/") + 1).split("apk");
				fileName = strs[0] + "apk";			
				fileName = URLDecoder.decode(fileName);
				fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
			}
			
			new StringBuilder("fileName = ").append(fileName);
			DownloadManager download=new DownloadManager();
			download.startDownload(activity.self, url, fileName, contentLength, activity.clickId,true);

		}
		else 
		{
			Toast.makeText(this.activity.getApplicationContext(), "请先暂停当前下载文件", 1000).show();
			activity.showNotification("下载管理", "下载管理", "点击查看");
		}
	}
}
