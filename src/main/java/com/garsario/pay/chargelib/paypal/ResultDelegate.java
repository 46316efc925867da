/*
 * Receives PayPal checkout callbacks and records a title, message and detail in PayPalCharge's
 * static result fields, showing a toast on failure or cancel. It then reports the outcome on a
 * background PostPayStatusThread and stores a result code on the requesting Activity's intent:
 * 5001 for success, 5000 for failure or cancel. Success and failure set hasPay, so a later cancel
 * on the same delegate is reported as PAY_CANCEL. A cancel with no earlier success or failure is
 * reported as SEE_PAY_PAL_CANCEL.
 */
package com.garsario.pay.chargelib.paypal;

import static com.garsario.pay.chargelib.net.PayStatusNet.PAY_CANCEL;
import static com.garsario.pay.chargelib.net.PayStatusNet.PAY_FAILURE;
import static com.garsario.pay.chargelib.net.PayStatusNet.PAY_SUCCESS;
import static com.garsario.pay.chargelib.net.PayStatusNet.SEE_PAY_PAL_CANCEL;
import static com.garsario.pay.chargelib.net.PayStatusNet.TYPE_PAY_PAL;

import com.garsario.pay.chargelib.net.PostPayStatusThread;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements PayPalResultDelegate,Serializable{
	

	private static final long serialVersionUID = 10001L;
	private boolean ret = false;
	private String IMEI = null;
	
	/**
	 * Set by the success and failure callbacks before handleChargeResult runs; it decides which
	 * status a cancel reports.
	 */
	boolean hasPay = false;
	public ResultDelegate(String IMEI){
		this.IMEI = IMEI;
	}
	
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {

		PayPalCharge.resultTitle = "SUCCESS";
		PayPalCharge.resultInfo = "You have successfully completed your transaction.";
		PayPalCharge.resultExtra = "Key: " + payKey;
		
		if(PayPalCharge.getinstance().charge_virtual){

		}
		hasPay = true;
		
		// Unlike failure and cancel, success shows no toast.
		handleChargeResult(PAY_SUCCESS,5001);
		
	}


	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID,
			String payKey, String errorID, String errorMessage){
		PayPalCharge.resultTitle = "FAILURE";
		PayPalCharge.resultInfo = errorMessage;
		PayPalCharge.resultExtra = "Error ID: " + errorID + "\nCorrelation ID: " + correlationID + "\nPay " +
							"Key: " + payKey;
		
		if(PayPalCharge.getinstance().charge_virtual){
			PayPalCharge.getinstance().showresult("Recharge Failure");
		}else{
			PayPalCharge.getinstance().showresult("Failure to Pay");
		}
		hasPay = true;
		
		handleChargeResult(PAY_FAILURE,5000);
	}

	 @Override
	 public void onPaymentCanceled(String paymentStatus) {
         PayPalCharge.resultTitle = "CANCELED";
         PayPalCharge.resultInfo = "The transaction has been cancelled.";
         PayPalCharge.resultExtra = "";   
         
         if(PayPalCharge.getinstance().charge_virtual){
        		PayPalCharge.getinstance().showresult("Recharge is canceled");
        }else{
        		PayPalCharge.getinstance().showresult("Payment is canceled");
        }
         
         handleChargeResult(PAY_CANCEL,5000);
         
        
	 }
	 
	/**
	 * Example: if onPaymentCanceled is the first callback, hasPay is false and the status is
	 * PAY_CANCEL, so SEE_PAY_PAL_CANCEL (3) is sent with TYPE_PAY_PAL (0). After an earlier
	 * failure, PAY_CANCEL (1) is sent instead. Only a cancel can reach the first branch, because
	 * the other two callbacks set hasPay before calling here.
	 */
	private void handleChargeResult(int payStatus,int chargeResultCode) {
		// 未经过支付回调就取消时，单独上报 SEE_PAY_PAL_CANCEL 状态
		if(hasPay == false && payStatus == PAY_CANCEL){
			
			PostPayStatusThread postPayStatusThread= new PostPayStatusThread(SEE_PAY_PAL_CANCEL,TYPE_PAY_PAL,IMEI);
			postPayStatusThread.start();
		}else{
			PostPayStatusThread postPayStatusThread= new PostPayStatusThread(payStatus,TYPE_PAY_PAL,IMEI);
			postPayStatusThread.start();
		}
		
		// Stores the code under "ChargeResult" on the requesting Activity's current intent for the
		// caller to read after checkout. This needs PayPalCharge's requesting Activity to be set.
		PayPalCharge.getinstance().
		getRequestActivity().getIntent().putExtra("ChargeResult", chargeResultCode);
		
	}
}
