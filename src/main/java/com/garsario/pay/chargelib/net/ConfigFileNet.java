/*
 * Fetches a charge configuration as JSON by posting the SIM operator code and SIM serial number to
 * a fixed URL. It writes the returned JSON text to a file in the app's save directory and returns
 * it. Any exception, or a null response, yields null, and in that case no file is written.
 */
package com.garsario.pay.chargelib.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garsario.pay.utils.HttpClientUtil;
import com.garsario.pay.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConfigFileNet {
	//Loads the charge configuration from the server and caches it locally
	public JSONObject getChargeConfig(Context context){
		
		final String charge_pro_url = "http://data.paybox.example/androidplus/?c=charge&a=conf";
		
		// The directory is created before the request so that the response can be written into it
		// afterwards.
		String path = Utils.getSaveDir(context,null,false);
		try{
			File file = new File(path);

			if (!file.exists()) {
				file.mkdirs();
			}

			String url = charge_pro_url;

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// If the phone-info lookup fails, the request is not aborted; the POST goes out with
			// whatever params were added before the failure.
			try {
				TelephonyManager tManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String operator = tManager.getSimOperator();
				String imsi = tManager.getSimSerialNumber();
				 
				params.add(new BasicNameValuePair("operator", operator));
				params.add(new BasicNameValuePair("IMSI", imsi));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			 JSONObject chargeJson = HttpClientUtil.postJSON(url, params);
			
			String saveFile = path + "cr"+ ".pro";
			File configFile = new File(saveFile);

			// Only a non-null response overwrites the cached file, so a failed fetch leaves any
			// earlier copy in place.
			if (chargeJson != null) {
				FileOutputStream fos = new FileOutputStream(configFile);
				byte[] bytes = chargeJson.toString().getBytes();
				fos.write(bytes);
				fos.close();
				return chargeJson;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return null;
	}
	
}
