/*
 * Shared singleton that drives a PayPal checkout. A caller sets the requesting Activity, calls
 * initLibrary, and passes a PayPalParams, which builds the PayPalPayment at once. Then
 * display_paypal starts the checkout screen for a result with REQUEST_CODE_PAYPAL. Outcomes come
 * back through ResultDelegate, which writes the static result fields, shows toasts through
 * showresult, and reads the requesting Activity from this singleton. The Activity must therefore
 * be set before initLibrary, display_paypal or showresult is used.
 */
package com.garsario.pay.chargelib.paypal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.garsario.pay.chargelib.params.PayPalParams;
import com.garsario.pay.utils.DeviceUtil;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class PayPalCharge {

	
    /**
     * Overwritten by each ResultDelegate callback, so these fields hold only the last outcome.
     */
    public static String resultTitle;
    public static String resultInfo;
    public static String resultExtra;
    
    /**
     * Request code passed to startActivityForResult; it identifies the checkout result in the
     * requesting Activity's onActivityResult.
     */
    public static final int REQUEST_CODE_PAYPAL = 2;
    
	private static final String appID = "YOUR_PAYPAL_APP_ID";
	private static final int server = 1;


	private Activity activity;
	
	//Charging progress dialog
	public ProgressDialog progress = null;
	
	//Consuming the progress dialog
	public ProgressDialog consumpgdlg = null;
	
	private String amount = null;
	
	private  String uid  = null;
	private String appid = null;

	/**
	 * ResultDelegate reads this to choose the toast wording: "Recharge" when true, "Payment"/"Pay"
	 * otherwise.
	 */
	public Boolean charge_virtual = false;
	
	private static PayPalCharge ppcharge = null;
	
	// PayPal充值需要的参数
	private PayPalParams payPalParams = null;
	
	//支付需要的参数
	private PayPalPayment payPalPayment = null;

	private PayPalCharge(){

	}
	

	public void setRequestActivity(Activity requestActivity) {
		this.activity = requestActivity;
	}
	
	
	public Activity getRequestActivity() {
		return this.activity;
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same instance afterwards.
	 */
	public static PayPalCharge getinstance(){
        if(ppcharge == null)
        	ppcharge = new PayPalCharge();
        return ppcharge;
	}

	
	//Initialize the payment environment
	   public boolean initLibrary() {

		   // The library is configured only when no instance exists yet; later calls skip
		   // configuration and just report whether an instance exists.
		   PayPal pp = PayPal.getInstance();
		   if(pp == null){
			   pp = PayPal.initWithAppID(activity, appID, server);
			   pp.setLanguage("en_US"); // Sets the language for the library.
			   pp.setFeesPayer(0); // Sets who pays any transaction fees.
			   pp.setShippingEnabled(false);
			   pp.setDynamicAmountCalculationEnabled(false);
			   
		   }
		   // Queries the instance again so the result shows whether initWithAppID produced one.
		   return (PayPal.getInstance() != null) ? true : false;
		  
	   }
		   

	/**
	 * The payment is built immediately from the params' current values. Setter calls made on the
	 * params object afterwards have no effect until this method is called again.
	 */
	public void setPayPalParams(PayPalParams payPalBean) {
		this.payPalParams = payPalBean;
		initPayPalPayment();
	}
	
	
	//支付需要的参数
	 private void initPayPalPayment() {
		payPalPayment = new PayPalPayment();
		payPalPayment.setCurrencyType(payPalParams.getCurrencyType()); // 支付的币种
		payPalPayment.setRecipient(PayPalParams.RECIPIENT); // 这是收款方的邮箱地址
		// Going through String.valueOf gives the float's short decimal form: 4.99f becomes 4.99
		// rather than 4.9899997711181640625.
		payPalPayment.setSubtotal(new BigDecimal(String.valueOf(payPalParams.getTotalPrice()))); // 购买物品的价格
		payPalPayment.setPaymentType(0); // 支付类型
		payPalPayment.setInvoiceData(payPalParams.getInvoice()); // 支付的物品信息
		payPalPayment.setMerchantName(payPalParams.getMerchantName()); // 商家名字
		payPalPayment.setCustomID(payPalParams.getCustomID()); // 自定义信息
		payPalPayment.setIpnUrl(PayPalParams.HOME_URL); // IpnURL
		payPalPayment.setMemo(payPalParams.getMemo()); // 确认的物品
	}
	 
	
	// 显示Paypal的标准支付界面
	public void display_paypal() {
		Intent checkoutIntent;
		// Needs initLibrary to have succeeded and setPayPalParams to have been called. Each
		// checkout gets a fresh ResultDelegate carrying the device IMEI, so its hasPay flag starts
		// false.
		checkoutIntent = PayPal.getInstance().checkout(payPalPayment,
				activity, new ResultDelegate(DeviceUtil.getIMEI(activity)));
		activity.startActivityForResult(checkoutIntent, REQUEST_CODE_PAYPAL);
	}


	/**
	 * Same test as the end of initLibrary, but it never initializes the library.
	 */
	public boolean is_init_paypal() {
		if(PayPal.getInstance() == null){
			return false;
		}
		else{
			return true;
		}
		
		
	}

    /**
     * Uses the stored requesting Activity as the Toast context, so it must be set first.
     */
    public void showresult(String msg) {	  
		   Toast.makeText(activity, 
				  msg,
			      	Toast.LENGTH_LONG).show();
		   
   
    }
}
