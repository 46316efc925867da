/*
 * Builds a ChargeRule from JSON, either read on the device (a file in the app's save directory if
 * present, otherwise the bundled asset) or fetched through ConfigFileNet. Both methods return null
 * when no rule can be built, so callers must check for null.
 */
package com.garsario.pay.chargelib.biz;

import android.content.Context;

import com.garsario.pay.chargelib.config.URIConfig;
import com.garsario.pay.chargelib.model.ChargeRule;
import com.garsario.pay.chargelib.net.ConfigFileNet;
import com.garsario.pay.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ChargeRuleBiz {

	public ChargeRule getChargeRuleFromPhone(Context context) {
		try {
			String SDPATH =Utils.getSaveDir(context, null,false); 
			File f= new File(SDPATH);
			if(!f.exists()){
				f.mkdirs();
			}
			File f2 = new File(SDPATH+URIConfig.CHARGE_RULE_FILENAME);
			InputStream is = null;
			// a locally saved rule file takes precedence over the bundled asset
			if (f2.exists()) {
				is = new FileInputStream(f2);
			}else {
				is = context.getAssets().open(URIConfig.CHARGE_RULE_FILENAME);
			}
			
			// The whole stream is read in one call into a buffer sized by available(), decoded
			// with the platform default charset and parsed as one JSON object; any I/O or JSON
			// error goes to the catch and the method returns null.
			int length = is.available();
			byte[] data = new byte[length];
			is.read(data);
			String result = new String(data);
			JSONObject jb = new JSONObject(result);
			return new ChargeRule(jb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public ChargeRule getChargeRuleFromNet(Context context) {

		
		ConfigFileNet cfn = new ConfigFileNet();
		JSONObject jb = cfn.getChargeConfig(context);
		// A null network result gives null, not an empty rule.
		if (jb != null) {
			return new ChargeRule(jb);
		}
		return null;

	}

}
