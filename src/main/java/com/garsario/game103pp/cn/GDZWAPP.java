package com.garsario.game103pp.cn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garsario.framework.core.JoyLibActivity;
import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.pay.net.AdMobView;
import com.playphone.multinet.MNDirectUIHelper;

import lt.fenrania.playphone.PlayPhone;

/**
 * Game app start point
 */
public class GDZWAPP extends JoyLibActivity {

	AdMobView adView;

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after 
	 *     previously being shut down then this Bundle contains the data it most 
	 *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise 
	 *     it is null.</b>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		
		//初始化支付模块
		LTCharge.hostActivity = this;
		LTCharge.getInstance();
		setContentView(R.layout.main);
		
		PlayPhone.initPlayPhone();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MNDirectUIHelper.setHostActivity(null); // Releasing link to activity object
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MNDirectUIHelper.setHostActivity(this); // Assigning activity object to "Direct" layout helper
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {

		super.onStop();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			// 5000 is the value recorded when no data arrives or either parse fails.
			int chargeResult = 5000;
			if (data != null) {
				Object chargeObj = data.getExtras().get("ChargeResult");
				// Any failure here, such as a null ChargeResult or non-numeric text, resets the
				// result to 5000, even if the gift was already given.
				try {
					chargeResult = Integer.parseInt(chargeObj.toString());
					// credit_amount must be a numeric string. A zero or negative amount grants
					// nothing.
					int money = Integer.parseInt(data.getExtras().getString("credit_amount"));
					if (money > 0) {
						Gift.giveGift(money);
					}
				} catch (Exception e) {
					e.printStackTrace();
					chargeResult = 5000;
				}
			}
			LTCharge ltChg = LTCharge.getInstance();
			ltChg.setResultCode(chargeResult);
			break;
		}
		case 2:
			Log.d("JoyLibActivity", resultCode + "");
			// Falls back to 5000 when the activity's intent has no ChargeResult.
			LTCharge.getInstance().setResultCode(getIntent().getIntExtra("ChargeResult", 5000)); // put here by ResultDelegate, not in data
			break;
		case 505:
			// Only RESULT_OK (-1) with data grants coins, and a missing GOLD extra adds 0. Both
			// branches return, so case 505 never reaches default.
			switch (resultCode) {
			case -1:
				if (data != null) {
					final int coins = data.getIntExtra("GOLD", 0);					  
                    final Gift gift = new Gift();
			        gift.addGift(coins);
			        
				}
				return;
			default: return;
			}
		default:
			break;
		}
	}
	
}
