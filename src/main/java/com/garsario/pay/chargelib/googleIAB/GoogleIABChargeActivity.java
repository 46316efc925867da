/*
 * Starts a Google in-app billing purchase for the product id passed in the intent and closes with
 * a result once billing answers. A PurchaseObserver subclass is registered with ResponseHandler on
 * create and start and unregistered on stop. It turns the billing-support and purchase-response
 * callbacks into handleChargeResult calls. That method posts a pay status on a background thread,
 * sets credit_amount to "0" and a ChargeResult code on the launching intent, returns result code 1
 * and finishes.
 */
package com.garsario.pay.chargelib.googleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.garsario.pay.chargelib.net.PostPayStatusThread;
import com.garsario.pay.utils.DeviceUtil;

public class GoogleIABChargeActivity extends Activity {

	public static final String PRODUCT_ID = "product_id";
	private static final String TAG = "GoogleIABCharge";
	private GoogleIABChargeObserver mGoogleIABChargeObserver;
	private BillingService mBillingService;
	/**
	 * Static and replaced on each onCreate; it is handed to the observer's constructor.
	 */
	private static Handler mHandler = null;
	private String mProductId;

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	private Activity mActivity;
	public static final int REQUEST_CODE_IAB = 1;
	public static final int REQUEST_CODE_IAB_GOODS = 3;
	/**
	 * Set false for user cancels, failed requests and unsupported billing, and true for success
	 * and other error codes; handleChargeResult uses it to tell a plain cancel from a failed
	 * attempt.
	 */
	boolean hasPay = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		Intent intent = getIntent();
		mProductId = intent.getStringExtra(PRODUCT_ID);
		mHandler = new Handler();
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		mGoogleIABChargeObserver = new GoogleIABChargeObserver(mHandler);
		// 依据响应内容,改变UI
		ResponseHandler.register(mGoogleIABChargeObserver);
		startCharge();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(mGoogleIABChargeObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mGoogleIABChargeObserver);
	}

	public void startCharge() {
		// A request that cannot be sent is handled like a user cancel: hasPay is false, so the
		// server gets status 3 and the result code is 5000; the not-supported dialog is then
		// requested.
		if (!mBillingService.requestPurchase(mProductId, null)) {
			hasPay=false;
			Toast.makeText(mActivity, "Payment failed", Toast.LENGTH_SHORT)
					.show();
			handleChargeResult(1,5000);
			mActivity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}


	private class GoogleIABChargeObserver extends PurchaseObserver {

		public GoogleIABChargeObserver(Handler handler) {
			super(mActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported) {
				mActivity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				hasPay=false;
				Toast.makeText(mActivity, "Payment failed", Toast.LENGTH_SHORT)
						.show();
				handleChargeResult(1,5000);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Purchase state changes never produce a result here; only onRequestPurchaseResponse
			// and onBillingSupported close the activity.
			if (purchaseState != Consts.PurchaseState.PURCHASED) {
				return;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// RESULT_OK posts status 0 with code 5001; a user cancel posts status 3; any other
			// code posts status 1 because hasPay is true; both non-OK cases use code 5000.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				hasPay=true;
				Toast.makeText(mActivity, "Payment received",
						Toast.LENGTH_SHORT).show();
				handleChargeResult(0,5001);
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				hasPay=false;
				Toast.makeText(mActivity, "Payment failed", Toast.LENGTH_SHORT)
						.show();
				handleChargeResult(1,5000);
			} else {
				hasPay=true;
				Toast.makeText(mActivity, "Payment failed", Toast.LENGTH_SHORT)
						.show();
				handleChargeResult(1,5000);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions restoreTransactions,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			}
		}
	}

	private void handleChargeResult(int payStatus,int chargeResultCode){
		
		// a cancel before any payment attempt is reported with status 3
		if (hasPay || payStatus != 1) {
			// Both paths pass 3 as the second argument, where the Fortumo activity passes 1.
			new PostPayStatusThread(payStatus, 3,
					DeviceUtil.getIMEI(mActivity)).start();
		}else {
			new PostPayStatusThread(3,
					3, DeviceUtil.getIMEI(mActivity))
					.start();
		}
		Intent oldIntent=getIntent();
		// The amount is always "0" here, unlike the Fortumo flow, which passes the amount from the
		// payment response.
		oldIntent.putExtra("credit_amount", "0");
		oldIntent.putExtra("ChargeResult", ""+chargeResultCode);
		GoogleIABChargeActivity.this.setResult(1, oldIntent);
		GoogleIABChargeActivity.this.finish();
	}
	
}
