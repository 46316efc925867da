/*
 * Wraps one payment-status report in a thread so that the blocking POST in PayStatusNet runs off
 * the caller's thread; the server response is discarded.
 */
package com.garsario.pay.chargelib.net;

public class PostPayStatusThread extends Thread{
	
	/**
	 * 支付状态
	 */
	private int mPayStatus;
	
	/**
	 * 支付类型
	 */
	private int mPayType;
	
	
	/**
	 * IMEI
	 */
	private String mIMEI;

	public PostPayStatusThread(int payStatus,int payType,String IMEI){
		this.mPayStatus = payStatus;
		this.mPayType = payType;
		this.mIMEI = IMEI;
	}
	
	@Override
	public void run() {
		PayStatusNet psn = new PayStatusNet();
		// The argument order differs from the constructor's: here IMEI comes second and the pay
		// type third.
		psn.postPayStatusToServer(mPayStatus,mIMEI, mPayType);
	}
	
}
