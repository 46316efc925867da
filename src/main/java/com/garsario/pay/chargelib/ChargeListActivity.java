/*
 * Shows a vertical list of payment buttons built from the "chargeRule" extra that ChargeControl
 * passes on when there are several network charge types. parseButton turns each code into a view:
 * 0 gives the PayPal checkout button, 1 gives the Fortumo button unless "closeSMS" is true, and
 * other codes give nothing. The PayPal button hands off to the shared PayPalCharge singleton. The
 * Fortumo button retargets this screen's own Intent, with all its extras, to the Fortumo activity.
 * Returned results are only logged.
 */
package com.garsario.pay.chargelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garsario.R;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;
import com.garsario.pay.chargelib.model.ChargeRule;
import com.garsario.pay.chargelib.paypal.PayPalCharge;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;

import java.util.ArrayList;

/**
 * 充值方式选择Activity
 */
public class ChargeListActivity extends Activity {
	private static final String TAG = "ChargeListActivity";
	public static final int REQUEST_CODE_CHARGELIST = 2;
	private static final String TAG_BUTTON_PAYPAL = "BUTTON_PAYPAL";
	private static final String TAG_BUTTON_GOOGLE_CHECKOUT = "BUTTON_GOOGLE_CHECKOUT";
	private static final String TAG_BUTTON_FORTUMO = "BUTTON_FORTUMO";
	private static final String TAG_BUTTON_SINGLE_CLICK_CHECKOUT = "BUTTON_SINGLE_CLICK_CHECKOUT";
	/**
	 * Extras from the starting Intent; fillView reads "chargeRule" and "closeSMS" from it without
	 * a null check.
	 */
	private Bundle mBundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getIntent().getExtras();
		setContentView(fillView());
	}

	private View fillView() {
		LinearLayout mLinearLayout = new LinearLayout(this);
		LayoutParams mLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setPadding(LayoutParams.FILL_PARENT, 10,
				LayoutParams.FILL_PARENT, 10);
		mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mLinearLayout.setLayoutParams(mLayoutParams);

		// The ChargeRule that ChargeControl.startNetCharge put under "chargeRule".
		ChargeRule mChargeRule = (ChargeRule) mBundle.get("chargeRule");
		// getBoolean returns false when the key is absent, so the Fortumo button is then shown.
		boolean closeSMS = mBundle.getBoolean("closeSMS");
		ArrayList<Integer> payTypes = mChargeRule.getNetChargeList();

		// Buttons are added in list order and null views are skipped; for example, [0, 1, 3] with
		// closeSMS false yields PayPal and then Fortumo.
		for (int i = 0; i < payTypes.size(); i++) {
			View mView = parseButton(payTypes.get(i), closeSMS);
			if (mView != null)
				mLinearLayout.addView(mView);
		}

		return mLinearLayout;
	}

	/**
	 * A Fortumo code returns null when closeSMS is true, so that type is left out of the list.
	 */
	private View parseButton(int type, boolean closeSMS) {
		View mView = null;
		switch (type) {
		case 0:
			mView = getPaypalButton();
			break;
		case 1:
			if(!closeSMS)
				mView = getFortumoButton();
			break;
		default:
			break;
		}

		return mView;
	}

	/**
	 * 获取paypal按钮
	 */
	public CheckoutButton getPaypalButton() {

		CheckoutButton btn_check = PayPal.getInstance().getCheckoutButton(this,
				2, 0);
		btn_check.setLayoutParams(getBtnLayoutParams());
		btn_check.setTag(TAG_BUTTON_PAYPAL);
		// Clicking uses the PayPalCharge singleton that ChargeControl.initPayPalCharge configured
		// for the calling Activity.
		btn_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PayPalCharge ppc = PayPalCharge.getinstance();
				ppc.display_paypal();
			}
		});
		return btn_check;
	}

	/**
	 * 获取fortumo按钮
	 */
	public ImageButton getFortumoButton() {
		ImageButton btn_fortumo = new ImageButton(this);
		btn_fortumo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fortumo));
		btn_fortumo.setTag(TAG_BUTTON_FORTUMO);
		btn_fortumo.setLayoutParams(getBtnLayoutParams());
		btn_fortumo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps to the pressed image on down and restores it on up or cancel; returning
				// false lets the touch continue, so onClick still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.fortumo_ck));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.fortumo));
				}
				return false;
			}
		});
		btn_fortumo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Changes the target of this screen's own Intent in place, so Fortumo receives
				// every extra, including chargeRule and closeSMS.
				Intent intent = ChargeListActivity.this.getIntent();
				intent.setClass(ChargeListActivity.this,
						FortumoChargeActivity.class);
				ChargeListActivity.this.startActivityForResult(intent, 1);
			}
		});
		return btn_fortumo;
	}

	/**
	 * 获取google checkout按钮
	 */
	public ImageButton getGoogleCheckoutButton() {
		ImageButton btn_google_checkout = new ImageButton(this);
		btn_google_checkout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.google_checkout));
		btn_google_checkout.setTag(TAG_BUTTON_GOOGLE_CHECKOUT);
		btn_google_checkout.setLayoutParams(getBtnLayoutParams());
		// Same pressed-state swap as the Fortumo button, but no click listener is set, so a tap
		// only changes the image.
		btn_google_checkout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.google_checkout_ck));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.google_checkout));
				}
				return false;
			}
		});

		return btn_google_checkout;
	}

	/**
	 * 获取single click checkout按钮
	 */
	public ImageButton getSingleClickButton() {
		ImageButton btn_single_click_checkout = new ImageButton(this);
		btn_single_click_checkout.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.single));
		btn_single_click_checkout.setTag(TAG_BUTTON_SINGLE_CLICK_CHECKOUT);
		btn_single_click_checkout.setLayoutParams(getBtnLayoutParams());
		btn_single_click_checkout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.single_checkout));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.single));
				}
				return false;
			}
		});
		return btn_single_click_checkout;
	}

	/**
	 * 获取buttons 布局参数
	 */
	private LayoutParams getBtnLayoutParams() {
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(LayoutParams.FILL_PARENT, 10,
				LayoutParams.FILL_PARENT, 10);
		return mLayoutParams;
	}

	/**
	 * Neither requestCode nor resultCode is examined; only the "ChargeResult" string extra is
	 * logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the child finishes without a result Intent, and a null extra is then
		// logged as "null".
		String str = data == null ? null : data.getStringExtra("ChargeResult");
		Log.d(TAG, String.valueOf(str));
	}
}
