/*
 * Runs payment for a calling Activity and uses that Activity's Intent as a shared store of
 * settings. Creating the controller first writes a product id and the values from the cha.pro
 * asset into the Intent's extras. It then builds the PayPal invoice from those extras. startCharge
 * always opens the Fortumo screen. The rule-based paths read a ChargeRule and map its type codes
 * to PayPal, Fortumo or in-app billing; when there are several network types, they open a chooser
 * screen. Each launch uses request code 1.
 */
package com.garsario.pay.chargelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garsario.pay.JoyConstants;
import com.garsario.pay.chargelib.biz.ChargeRuleBiz;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;
import com.garsario.pay.chargelib.googleIAB.GoogleIABChargeActivity;
import com.garsario.pay.chargelib.ltsms.LTSMSChargeActivity;
import com.garsario.pay.chargelib.model.ChargeRule;
import com.garsario.pay.chargelib.params.PayPalParams;
import com.garsario.pay.chargelib.paypal.PayPalCharge;
import com.garsario.pay.utils.LocalUtil;
import com.garsario.pay.utils.Utils;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 充值控制类
 */
public class ChargeControl {
	/**
	 * Created with the Activity passed in, and again whenever another Activity is passed in, so
	 * charges start from the current caller.
	 */
	private static ChargeControl mChargeControl = null;
	/**
	 * The caller whose Intent extras hold the settings; every charge screen is launched from it.
	 */
	private Activity mActivity = null;
	/**
	 * if true : testing fortumo charge
	 */
	private final boolean IS_TESTING_FORTUMO = true;
	/**
	 * if true : testing network charge
	 */
	private final boolean IS_TESTING_NETWORK_CHARGE = true;
	private final boolean IS_NEW_LOGIC = false;

	/**
	 * All setup runs here, so the Intent extras are filled before any charge method can use them.
	 */
	private ChargeControl(Activity activity) {
		mActivity = activity;
		initLTCharge();
	}

	/**
	 * Compares by reference: passing the same Activity again reuses the instance without
	 * re-reading settings, while any other Activity rebuilds it and runs every init step again.
	 */
	public static ChargeControl getInstance(Activity activity) {
		if (mChargeControl == null || mChargeControl.mActivity != activity) {
			mChargeControl = new ChargeControl(activity);
		}
		return mChargeControl;
	}

	public void startCharge() {
		Utils.inMainland(mActivity);
		Utils.IsNetworkAvailable(mActivity);
		// 目前固定使用fortumo充值
		chargeByFortumo();
	}

	/**
	 * Without a network, runs the single fallback type stored in the phone's charge rule.
	 */
	private void startNotNetCharge() {
		ChargeRuleBiz crBiz = new ChargeRuleBiz();
		ChargeRule cr = crBiz.getChargeRuleFromPhone(mActivity);
		doOneChargeRule(cr.getNoNetChargeType());
	}
	
	/**
	 * Maps a rule code to a method: 0 PayPal, 1 Fortumo, 3 in-app billing. Any other code, such as
	 * 2, puts FAILURE (5000) under "ChargeResult" on the caller's Intent and finishes the caller.
	 */
	private void doOneChargeRule(int rule){
		switch (rule) {
		case 0:
			chargeByPayPal();
			break;
		case 1:
			chargeByFortumo();
			break;
		case 3:
			chargeByInAppBilling();
			break;
		default:
			mActivity.getIntent()
					.putExtra(ChargeResultCode.TAG, ChargeResultCode.FAILURE);
			mActivity.finish();
			break;
		}
	}
	
	/**
	 * Picks a route from the size of the network list. A null or empty list falls back to the
	 * no-network rule only when SMS is not closed; otherwise it shows NO_SIM and records FAILURE
	 * without finishing. One entry is run directly. Two or more open the chooser screen.
	 */
	private void startNetCharge(boolean is_close_sms) {
		ChargeRuleBiz crBiz = new ChargeRuleBiz();
		ChargeRule cr = crBiz.getChargeRuleFromPhone(mActivity);

		ArrayList<Integer> mlist = cr.getNetChargeList();
		if (mlist == null || mlist.size() <= 0) {
			if (is_close_sms == false) {// 国内才可以用短代拯救一下
				startNotNetCharge();
			}else{
				Toast.makeText(
						mActivity,
						LocalUtil.getLocalString(mActivity.getResources(),
								"NO_SIM"), Toast.LENGTH_LONG).show();
				mActivity.getIntent().putExtra(ChargeResultCode.TAG,
						ChargeResultCode.FAILURE);
			}
		} else if (mlist.size() == 1) {
			doOneChargeRule(mlist.get(0));
		} else {
			Intent intent = new Intent();
			// The extras are never null here because the constructor always puts "product_id", so
			// the copy carries the cha.pro values on to the chooser.
			intent.putExtras(mActivity.getIntent().getExtras());
			intent.putExtra("chargeRule", cr);
			intent.putExtra("closeSMS", is_close_sms);
			intent.setClass(mActivity, ChargeListActivity.class);
			mActivity.startActivity(intent);
		}

	}

	/**
	 * Forwards every caller extra to the SMS screen, unlike chargeByFortumo, which sends an Intent
	 * with no extras.
	 */
	private void chargeByLTSMS() {
		Intent intent = new Intent();
		Bundle bundle = mActivity.getIntent().getExtras();
		intent.putExtras(bundle);
		intent.setClass(mActivity, LTSMSChargeActivity.class);
		mActivity.startActivityForResult(intent, 1);
	}

	public void chargeByFortumo() {
		Intent intent = new Intent();
		intent.setClass(mActivity, FortumoChargeActivity.class);
		mActivity.startActivityForResult(intent, 1);
	}
	
	private void chargeByPayPal() {
		PayPalCharge ppc = PayPalCharge.getinstance();
		ppc.display_paypal();
	}
	
	private void chargeByInAppBilling() {
		Intent intent = new Intent();
		intent.setClass(mActivity, GoogleIABChargeActivity.class);
		// Same fixed id that initGoogleIAB writes onto the caller's Intent.
		intent.putExtra("product_id", "01");
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * Order matters: initProperties must run before initPayPalCharge, which reads the "USD",
	 * "gameId", "param3" and "param4" extras written by it.
	 */
	public void initLTCharge() {
		initGoogleIAB();
		initProperties();
		initFortumoCharge();
		initLTSMSCharge();
		initPayPalCharge();
	}

	public void initGoogleIAB() {
		mActivity.getIntent().putExtra("product_id", "01");
	}

	/**
	 * Copies each key from the cha.pro asset onto the caller's Intent; a missing key becomes a
	 * null extra. On an IOException, nothing is written and PayPal setup falls back to 1.99.
	 */
	private void initProperties() {
		InputStream input;
		String ChargeType = null;
		String Fee = null;
		String channelId = null;
		String gameId = null;
		String cpId = null;
		String param0 = null;
		String param1 = null;
		String param2 = null;
		String param3 = null;
		String param4 = null;
		String param5 = null;
		try {
			input = mActivity.getAssets().open(JoyConstants.CHARGE_CONFIG_NAME);
			Properties p = new Properties();
			p.load(input);
			ChargeType = p.getProperty("ChargeType");
			Fee = p.getProperty("Fee");
			channelId = p.getProperty("channelId");
			gameId = p.getProperty("gameId");
			cpId = p.getProperty("cpId");
			param0 = p.getProperty("param0");
			param1 = p.getProperty("param1");
			param2 = p.getProperty("param2");
			param3 = p.getProperty("param3");
			param4 = p.getProperty("param4");
			// The asset's "USD" value is stored in param5 and exported under "USD";
			// initPayPalCharge reads it as the price.
			param5 = p.getProperty("USD");
			Intent intent = mActivity.getIntent();
			intent.putExtra("ChargeType", ChargeType);
			intent.putExtra("Fee", Fee);
			intent.putExtra("channelId", channelId);
			intent.putExtra("gameId", gameId);
			intent.putExtra("cpId", cpId);
			intent.putExtra("param0", param0);
			intent.putExtra("param1", param1);
			intent.putExtra("param2", param2);
			intent.putExtra("param3", param3);
			intent.putExtra("param4", param4);
			intent.putExtra("USD", param5);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initLTSMSCharge() {

	}

	private void initPayPalCharge() {
		Intent intent = this.mActivity.getIntent();
		// The price stays 1.99 when "USD" is absent or empty. An unparsable value such as "abc"
		// throws NumberFormatException and resets it to 1.99, while "4.99" gives 4.99F.
		float total = 1.99F;
		try {
			String totalstr = intent.getStringExtra("USD");
			if (totalstr != null && !totalstr.equals(""))
				total = Float.parseFloat(totalstr);
		} catch (Exception e) {
			total = 1.99F;
			e.printStackTrace();
		}
		try {
			String appID = intent.getStringExtra("gameId");
			String customID = null;
			try {
				// This class never sets "uid", so the value comes from the caller's own Intent or
				// stays null.
				customID = intent.getStringExtra("uid");
			} catch (Exception e1) {
				customID = null;
				e1.printStackTrace();
			}
			String merchantName = intent.getStringExtra("param3");
			String description = intent.getStringExtra("param4");
			PayPalParams params = new PayPalParams();
			params.setAppID(appID);
			params.setCustomID(customID);
			params.setTotalPrice(total);
			params.setMerchantName(merchantName);

			// The invoice holds one item of quantity 1, whose unit and total price both equal the
			// parsed total.
			PayPalInvoiceData invoice = new PayPalInvoiceData();
			PayPalInvoiceItem item = new PayPalInvoiceItem();
			item.setID(appID);
			item.setName(description);
			item.setQuantity(1);
			// From the float's decimal text, so 1.99F becomes exactly 1.99, not the float's binary
			// value, about 1.9900000095367431640625.
			item.setTotalPrice(new BigDecimal(String.valueOf(total)));
			item.setUnitPrice(new BigDecimal(String.valueOf(total)));
			invoice.add(item);
			params.setInvoice(invoice);

			// The PayPal singleton keeps this Activity and these params; chargeByPayPal and the
			// chooser's PayPal button later call display_paypal on the same instance.
			PayPalCharge ppc = PayPalCharge.getinstance();
			ppc.setRequestActivity(this.mActivity);
			ppc.setPayPalParams(params);
			ppc.initLibrary();
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

	}

	private void initFortumoCharge() {

	}

}
