/*
 * Hosts the payment panel and drives one payment from start to result. onCreate fills the
 * PaymentRequest with SIM, network, handset and identity data, attaches the Callbacks view, and
 * then either loads fixed demo texts or posts MSG_TRX_PENDING. MessageHandler runs on the main
 * looper as a state machine fed by worker threads: it starts the transaction task, registers the
 * SMS receiver, launches the opt-in and verification threads, pauses and restarts the countdown
 * around input prompts, and coordinates with the opt-in thread through two semaphores. Error and
 * success paths store the response field, cancel pending work and broadcast it, and finish() packs
 * it into the result Intent.
 */
package com.garsafen.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;

import app.payment.EnvConfig;
import app.payment.PaymentRequest;
import app.payment.SessionInfo;

import boku.optin.OptInRunner;
import boku.verify.VerifyRunner;

import task.CancellableTask;
import task.CountdownTimer;
import task.TransactionTask;
import task.WorkerThread;

import com.garsafen.mobile.android.ui.InputPrompt;
import com.garsafen.mobile.android.ui.PaymentPanelCallbacks;

import sms.RetryPolicy;
import sms.RetryScheduler;
import sms.SessionConfig;
import sms.SmsReceiverController;

import prepare.ClientAction;
import protocol.SmsMessage;
import prepare.PrepareResponse;

import handset.HandsetData;

import result.ActivityResponse;

import http.HttpHandler;

import logging.AppLogger;
import logging.LogConfig;

import phone.PhoneInfo;
import phone.PhoneInfoException;

import signing.RequestSigner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

/**
 * This class represents the main controller for the SDK rendering panel Activity.
 * <p>
 * PaymentPanelActivity will operate in one of the following modes:
 * <ul>
 * <li> Offline demo mode
 * - Shows fixed demo texts and simulates the payment without contacting the API.
 * <li> Actual Mode
 * - Runs the transaction against the API and follows the actions and settings
 * returned in the transaction response.
 * </ul>
 */
public class PaymentPanelActivity extends Activity implements DialogInterface.OnDismissListener{


    public static final String LOG_TAG = "Payment Panel";

    /**
     * Never reassigned in this class, so setResult always reports RESULT_OK and the actual outcome
     * travels in the Intent extras.
     */
    private int resultCode = Activity.RESULT_OK;
    
    /**
     * Replaced in onCreate by the platform SDK level and handed to SessionConfig and
     * SmsReceiverController.
     */
    private int sdkVersion = 3;

    private HttpHandler httpHandler;
    
    /**
     * Verification and opt-in threads; cancelPendingWork interrupts them and clears the
     * references.
     */
    private Thread statusThread = null;
    private Thread smsThread = null;
    private SessionConfig sessionConfig = null;
    private SmsReceiverController smsReceiverController = null;
    private BroadcastReceiver smsReceiver = null;
    /**
     * Package-private because Callbacks creates and starts it in demo mode.
     */
    WorkerThread pollTimer;
    private CountdownTimer countdownTimer;
    private boolean skipFinalPage;
    /**
     * Both start with zero permits. smsSemaphore gains one per received SMS, and inputSemaphore
     * gains one each time MSG_NEXT_COMMAND runs; both are handed to the opt-in thread.
     */
    private Semaphore smsSemaphore;
    private Semaphore inputSemaphore;
    
    /**
     * Created at MSG_TRX_PENDING and filled by MSG_INPUT_CAPTURED with validated values keyed by
     * prompt id; the same map object is handed to OptInRunner.
     */
    private Map<String, String> capturedInputs;
    
    /**
     * The transaction request object
     */
    PaymentRequest transaction = null;
    
    /**
     * The task that executes the {@link PaymentRequest} in a separate thread.
     */
    private CancellableTask transactionTask;
    
    /**
     * The response from processing the {@link PaymentRequest}.
     */
    private PrepareResponse transactionResponse = null;
    
    private HandsetData deviceInfo = null;
    
    private String countryCode;
    private String msisdn;
    
    /**
     * Saved in onCreate so that finish() can restore it.
     */
    private int originalOrientation;
    
    private RetryScheduler retryScheduler = null;
    
    private InputPrompt currentInput = null;
    /**
     * Countdown time left when an input prompt paused the timer, used to restart it at
     * MSG_NEXT_COMMAND. If no timer existed at the pause, the last stored value (initially 120000
     * ms, two minutes) is used.
     */
    private long timeoutMillis = 120000L;

    private SessionInfo localization;

    private PaymentPanelCallbacks panelView;
    
	/**
	 * Package-private and shared: Callbacks and MessageHandler write it, while finish() and
	 * broadcastCallback() read it.
	 */
	ActivityResponse response;
	
    /**
     * Bound to the main looper, so messages posted by worker threads are handled on the UI thread;
     * onDestroy clears it.
     */
    Handler uiHandler = null;
    
    /**
     * The {@link IntentHandler} used to obtain the transaction request and its URL.
     */
    private IntentHandler intentHandler;
    
    /**
     * Callbacks switches the window between these: transparent for view changes, the dialog frame
     * for the progress view.
     */
    Drawable windowBackground;
    
    Drawable dialogBackground;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in a try block: any exception is logged and, if the handler already
        // exists, SHOW_ERROR_DIALOG is posted.
        super.onCreate(savedInstanceState);
    	try {
	        // The platform requires window features to be requested before setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        uiHandler = new MessageHandler(getMainLooper());

	        Log.i(LOG_TAG, "SDK Version: " + EnvConfig.getInstance().getSdkVersion());
	        Log.d(LOG_TAG, "Should be Loading");

	        localization = new SessionInfo(Locale.getDefault());
	        // load the intent handler provider implementation by its class name
	        IntentHandlerProvider provider = SmsReceiverController.instantiate("com.garsafen.mobile.android.IntentHandlerProviderImpl");
	        if (null == provider) {
	        	AppLogger.warn(LOG_TAG, "IntentHandlerProvider is null");
	        }
	        intentHandler = provider.getHandler(getIntent());
	        transaction = intentHandler.getTransaction();
	        
	        // Zero permits means the first acquire on either semaphore waits for a release from
	        // MessageHandler.
	        smsSemaphore = new Semaphore(0);
        	inputSemaphore = new Semaphore(0);

	        // Build.VERSION.SDK is the string form of the API level, hence the parse.
	        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	        sessionConfig = new SessionConfig(sdkVersion, EnvConfig.getInstance().isDevelopment(), transaction.getTestNetwork());
	
	        originalOrientation = getRequestedOrientation();
	        
	        Intent intent = getIntent();

	        // Logging is configured from the request's debug flag before the remaining log calls.
	        AppLogger.configure(new LogConfig(transaction.isDebugLogs()));
	        if (transaction.isOfflineDemoMode()) {
	            AppLogger.info(LOG_TAG, "Running in offline demo mode");
	        }
	
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        Display mDisplay = getWindowManager().getDefaultDisplay();
	        mDisplay.getMetrics(displayMetrics);
	
	        String mURL = EnvConfig.getInstance().getWebcontentHost() + "/general_panel";
	
	        windowBackground = new ColorDrawable(Color.TRANSPARENT);
	        dialogBackground = getResources().getDrawable(android.R.drawable.dialog_frame);

            // A phone-info failure does not abort setup; it is only flagged and reported after the
            // view is attached, so the failure texts can be shown in the panel.
            boolean phoneInfoFailed = false;

            PhoneInfo mPhone = new PhoneInfo();
            try {
                mPhone.load(getApplicationContext());
            } catch (PhoneInfoException e) {
                phoneInfoFailed = true;
            }
            
            /*
	         * The Network Operator Code
	         */
	        transaction.setMcc( mPhone.getMcc() );
	        transaction.setMnc( mPhone.getMnc() );
	
	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	
	        /*
	         *   Get the Country Code from the Sim Card Country, the network
	         *   or the developer configuration.
	         */
	        countryCode = tm.getSimCountryIso();
	        AppLogger.info(LOG_TAG,"Sim Country - " + countryCode);
	        if ( (countryCode == null) || (countryCode.length() == 0) ) {
	            AppLogger.info(LOG_TAG, "Network Country - " + countryCode);
	            countryCode = tm.getNetworkCountryIso();
	        }
	
	        if ( intent.getStringExtra("com.garsafen.mobile.android.country") != null ) {
	            countryCode = intent.getStringExtra("com.garsafen.mobile.android.country");
	            AppLogger.info(LOG_TAG, "Overriding country from developer configuration");
	        }
	
	        AppLogger.info(LOG_TAG, "Phone info countryCode:" + countryCode + " msisdn:" + msisdn);
	        /*
	         *     Gather device specific information 
	         */
	        deviceInfo = new HandsetData( getContentResolver(), activeNetwork );
	        transaction.setHandsetData(deviceInfo);
	
	        transaction.setCountry(countryCode);
	        
	        // Callbacks gets the activity itself for field access and a weak reference for use as
	        // a Context.
	        panelView = new Callbacks(this, new WeakReference<Context>(this),
	        						  displayMetrics, localization, mURL, uiHandler, transaction);
	        // The view is attached before any queued message is handled; those messages run after
	        // onCreate returns and update panelView.
	        setContentView(panelView.getView());
	
	        // Device-info failure skips every later step: identity, messaging and transaction
	        // start.
	        if(phoneInfoFailed) {
	            Message message;
	            message = uiHandler.obtainMessage(
	            		MessageHandler.MSG_FAILED_GET_DEVICE_INFORMATION,
	                    SerialUtil.unavailableResponse(localization));
	            message.sendToTarget();
	        } else {
	            
	            // skip phone validation in demo mode
	        	if (!transaction.isOfflineDemoMode()) {
	        	
	        		/*
	        	         *   Verify the Phone Type - if there is none, notify via unavailable.
	        	         */
	        		int phoneType = tm.getPhoneType();
	        		AppLogger.info(LOG_TAG, "Phone type: " + String.valueOf(phoneType));
	            	
	        		// A device without a telephony radio gets the unavailable texts, and setup
	        		// returns without starting a transaction.
	        		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
	        			
                        uiHandler.obtainMessage(
	                        MessageHandler.MSG_FAILED_GET_DEVICE_INFORMATION,
	                        SerialUtil.unavailableResponse(localization)).sendToTarget();
	                    return;
	                }
	            
	            // check that we can reach the network
	            if ((activeNetwork == null) || !activeNetwork.isAvailable() || !activeNetwork.isConnected() ) {

                    Message message = uiHandler.obtainMessage(
                    		MessageHandler.MSG_FAILED_GET_DEVICE_INFORMATION ,
                    		SerialUtil.networkErrorResponse(localization));
                    message.sendToTarget();
                    return;
	            }
	        	}
	            
	        	// get ANDROID ID
	        	ContentResolver cr = getApplication().getContentResolver();
            	// The Android ID is only logged; it is not put on the transaction.
            	String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            	if (null != androidId) {
            		AppLogger.info(LOG_TAG, "Android Id: " + androidId);
            	}
            	
            	// get International Mobile Subscriber Identity
	            String imsi = tm.getSubscriberId();
	            if (null != imsi) {
	            	transaction.setImsi(imsi);
	            	AppLogger.info(LOG_TAG, "IMSI: " + imsi);
	            }
	            
	            // In demo mode the msisdn is the fixed demo value. Otherwise a non-blank
	            // test-msisdn extra wins over the number read from the phone.
	            if ( transaction.isOfflineDemoMode() ) {
	                /*
	                 * We give demo msisdn value if running in demo mode.
	                 */
	                msisdn = "15555555555";
	            } else {
	                /*
	                 * If the intent contains the test-msisdn then we must use it
	                 */
	                msisdn = intent.getStringExtra("com.garsafen.mobile.android.test-msisdn");
	                if (InputValidator.isBlank(msisdn)) {
	                    msisdn = mPhone.getMsisdn();
	                }
	            }
	            
	            transaction.setMsisdn(msisdn);
	            
	            if ( transaction.isOfflineDemoMode() ) {
	                
	                // Demo mode builds the panel texts locally, keyed by each signer's dialog key,
	                // so the purchase, back-dialog and link wording appears without any API call.
	                // A repeated key would overwrite the earlier entry.
	                String pd = transaction.getProductDescription();
	                Map<String, RequestSigner> dialogs = new HashMap<String, RequestSigner>();
	                
	                RequestSigner signer = new RequestSigner("HEADER_CONFIRM_PAYMENT", "Confirm Payment");
	                dialogs.put(signer.getDialogKey(), signer);
	                
	                String pm = "Do you want to buy " + pd + " for $1.00? It will be charged to your mobile phone bill.";
	                
	                signer = new RequestSigner("PURCHASE_MESSAGE", pm);
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("CANCEL", "Cancel");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("BUY_BUTTON_LC", "Buy");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_TERMS_TEXT", "Terms of Use");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_TERMS", "http://www.payments.example/about/terms");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_PRIVACY_TEXT", "Privacy Policy");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_PRIVACY", "http://www.payments.example/about/privacy");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_SUPPORT_TEXT", "Contact Us");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("LINK_SUPPORT", "http://www.payments.example/support");
	                dialogs.put(signer.getDialogKey(), signer);
	    
	                signer = new RequestSigner("HEADER_BACK_DIALOG", "Payment in Progress");
	                dialogs.put(signer.getDialogKey(), signer);
	                
	                String bm = "It may take a few minutes to complete the order. It cannot be canceled. Wait for order to complete?";
	                signer = new RequestSigner("BACK_MESSAGE", bm);
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("BUTTON_BACK", "Back");
	                dialogs.put(signer.getDialogKey(), signer);
	                signer = new RequestSigner("BUTTON_WAIT", "Wait");
	                dialogs.put(signer.getDialogKey(), signer);
	                
	                panelView.applyMessaging(dialogs);
	            } else {

	                // In actual mode, the HTTP handler carries the API key, and MSG_TRX_PENDING
	                // starts the transaction once onCreate has returned.
	                httpHandler = new HttpHandler(transaction.getApiKey());
	                uiHandler.obtainMessage(MessageHandler.MSG_TRX_PENDING).sendToTarget();
	            }
	        }
    	} catch (Exception e) {
    		Log.e(LOG_TAG,"Uncaught Exception",e);
    		if (null != uiHandler) {
    			uiHandler.obtainMessage(MessageHandler.SHOW_ERROR_DIALOG).sendToTarget();
    		}
    	}
    }

    /**
     * Reattaches the panel view on each resume when one exists.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (null != panelView) {
    		setContentView(panelView.getView());
    	}
    }
    
    /**
     * Stops all background work and unregisters the SMS receiver from the application context it
     * was registered on. Clearing transaction and uiHandler makes handleMessage's guard drop any
     * message still queued.
     */
    @Override
    protected void onDestroy() {
        cancelPendingWork();
        if ( retryScheduler != null ) retryScheduler.cancel();
        if(smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        transaction = null;
        httpHandler = null;
        sessionConfig = null;
        transactionResponse = null;
        panelView = null;
        uiHandler = null;
        super.onDestroy();
    }

    /**
     * Each piece of work is stopped and its reference cleared, so repeated calls are harmless.
     * Called from onDestroy and from the success and error paths of MessageHandler.
     */
    protected final void cancelPendingWork() {
        if ( smsThread != null ) {
            smsThread.interrupt();
            smsThread = null;
        }
        if ( statusThread != null ) {
            statusThread.interrupt();
            statusThread = null;
        }
        if(transactionTask != null) {
            transactionTask.cancel(true);
            transactionTask = null;
        }
        if(pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Restores the orientation and substitutes the default response when none was set. The message
     * is written under both message keys, the code as a string, and the transaction id only when
     * known. setResult must run before super.finish for the caller to receive it.
     */
    @Override
    public void finish() {  
        setRequestedOrientation(originalOrientation);

        if ( response == null ) {
        	response = SerialUtil.defaultResponse(localization);
        }
        
        Intent intent = new Intent();
        intent.putExtra("com.garsafen.mobile.android.message", response.getMessage());
        intent.putExtra("com.garsafen.mobile.android.result-code", String.valueOf(response.getResultCode()));
        intent.putExtra("com.garsafen.mobile.android.result-message", response.getMessage());

        if ( transaction != null && transaction.getTrxId() != null ) {
            intent.putExtra("com.garsafen.mobile.android.transaction-id", transaction.getTrxId());
        }
        
        setResult(resultCode, intent);
        super.finish();
    }
    
    /**
     * Broadcasts final transaction result information with the business logic.
     */
    public final void broadcastCallback() {
        Intent intent = new Intent("BOKU_CALLBACK");
        intent.putExtra("CALLBACK_TYPE", 2);
        intent.putExtra("com.garsafen.mobile.android.result-code", String.valueOf(response.getResultCode()));
        intent.putExtra("com.garsafen.mobile.android.result-message", response.getMessage());
        intent.putExtra("PKG_NAME", getApplicationContext().getPackageName());
        intent.setPackage(getApplicationContext().getPackageName());

        if ( transaction != null && transaction.getTrxId() != null ) {
            intent.putExtra("com.garsafen.mobile.android.transaction-id", transaction.getTrxId());
        }
        
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * When the panel's key handler returns false, the event is reported unhandled and the
     * Activity's default key handling is skipped.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (null != panelView) {
    		if (!panelView.handleKeyEvent(keyCode)) {
    			return false;
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismissing any dialog that uses this listener ends the activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	/*
     * Handle all interactive events in the Activity
     */
    private final class MessageHandler extends Handler {
        
    	static final int MSG_TRX_PENDING = 101;
    	static final int MSG_TRX_PROCESSING = 103;
    	static final int MSG_WAITING_FOR_MTS = 102;
        static final int MSG_NETWORK_ERROR = 301;
    	static final int MSG_SMS_NETWORK_ERROR = 303;
    	static final int MSG_PAYMENT_VERIFIED = 111;
    	static final int MSG_TRXID_UPDATE = 110;
    	static final int MSG_START_VERIFICATION = 109;
    	static final int MSG_SMS_MSG_RECEIVED = 107;
    	static final int MSG_LANGUAGE_UPDATE = 113;
    	static final int MSG_SHOWING_INPUT = 114;
    	static final int MSG_INPUT_CAPTURED = 115;
    	static final int MSG_NEXT_COMMAND = 116;
    	
    	static final int MSG_FAILED_GET_DEVICE_INFORMATION = 306;
    	static final int SHOW_ERROR_DIALOG = 307;
    	
        static final int FINISH_ACTIVITY = 200;
        
		MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Replaces the response with the default one and builds the dialog from its DIALOG_HEADER,
		 * DIALOG_BODY and DIALOG_BUTTON1 texts; the button finishes the activity.
		 */
		private void showErrorDialog() {
			response = SerialUtil.defaultResponse(localization);
			AlertDialog dialog = new AlertDialog.Builder(PaymentPanelActivity.this)
			  .setTitle(response.getDialogs().get("DIALOG_HEADER").getDialogText())
			  .setMessage(response.getDialogs().get("DIALOG_BODY").getDialogText())
			  .setPositiveButton(response.getDialogs().get("DIALOG_BUTTON1").getDialogText(), new DialogInterface.OnClickListener() {
			      @Override
			      public final void onClick(final DialogInterface dialog, final int which) {
			  		finish();
			      }
			  })
			  .create();
			dialog.show();
		}
		
		@Override
		public final void handleMessage(final Message msg) {
			try {
				// Messages are handled only while a transaction exists; the sole exception is the
				// error dialog, which also needs a live handler.
				if ( transaction != null || (msg.what == SHOW_ERROR_DIALOG && uiHandler != null) ) {

					AppLogger.info(LOG_TAG, "Changing the TransactionState into " + Integer.toString(msg.what));
				
					// This local shadows the response field; the field is written only where it is
					// qualified with PaymentPanelActivity.this.
					ActivityResponse response;
					
					switch (msg.what) {
                    
                        // capturedInputs is created here, so it exists before MSG_TRX_PROCESSING
                        // hands it to the opt-in thread.
                        case MSG_TRX_PENDING:
                        	transactionTask = new TransactionTask(httpHandler, transaction, uiHandler);
                        	transactionTask.execute(intentHandler.getUrl());
                            capturedInputs = new HashMap<String, String>();
                            break;
                        // Stores the prepare response and copies its progress-page settings onto
                        // the request. The targets of the wait-for-MT actions go to the SMS
                        // receiver controller, which is then registered for incoming SMS.
                        case MSG_WAITING_FOR_MTS:
	                        {
	                            transactionResponse = (PrepareResponse) msg.obj;
	                            transactionResponse.requireString("pin");
	                            transactionResponse.requireString("purchase");
	                            
	                            transaction.setProgressHostname(transactionResponse.requireString("client-progress"));
	                            transaction.setBackgroundColor(transactionResponse.getString("progress-background-color"));
	                            transaction.setTextColor(transactionResponse.getString("progress-text-color"));
	                            transaction.setSpinnerType(transactionResponse.getString("progress-spinner-type"));
	                            
	                            Set<String> waitActions = new HashSet<String>();
	                            for (ClientAction requestAction : transactionResponse.getActions()) {
	                            	String type = requestAction.getType();
	                            	
	                            	if ("WAIT_FOR_MT".equals(type) || "WAIT_FOR_MT_PIN".equals(type)) {
	                            		waitActions.add(requestAction.getTarget());
	                            	}
	                            }
	                            
	                        	smsReceiverController = new SmsReceiverController(sdkVersion, uiHandler, waitActions);
	                            smsReceiver = smsReceiverController.createReceiver();
	                            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	                            getApplication().registerReceiver(smsReceiver, filter);
	
	                            // Boolean.valueOf yields true only for "true", ignoring case; a
	                            // missing value gives false.
	                            skipFinalPage = Boolean.valueOf(transactionResponse.getString("skip-final-page"));
	                            
	                            panelView.applyMessaging(transactionResponse.getDialogs());
	                            
	                            // First callback broadcast (type 1), carrying the transaction id
	                            // and limited to this app's package.
	                            Intent intent = new Intent("BOKU_CALLBACK");
	                            intent.putExtra("CALLBACK_TYPE", 1);
	                            intent.putExtra("TRX_ID", transaction.getTrxId());
	                            intent.putExtra("PKG_NAME", getApplicationContext().getPackageName());
	                            intent.setPackage(getApplicationContext().getPackageName());
	                            getApplicationContext().sendBroadcast(intent);
	
	                        } break;
                        // With skip-final-page set, the result is broadcast and FINISH_ACTIVITY is
                        // queued, so the broadcast comes before teardown. Otherwise the success
                        // texts are shown, work is stopped and the result is broadcast, leaving
                        // the panel open.
                        case MSG_PAYMENT_VERIFIED:
	                        {
	                            
	                            response = (ActivityResponse) msg.obj;
	                            PaymentPanelActivity.this.response = response;
	                            if ( skipFinalPage ) {
	                            	/*
	                            	 * If you set skip-final-page, it will tear down the panel without displaying the
	                            	 * success message.
	                            	 */
	                                broadcastCallback();
	                                this.obtainMessage(FINISH_ACTIVITY).sendToTarget();
	                            } else {

	                            	/*
	                            	 * If not, it will update the panel to show the success message. 
	                            	 */
	                            	panelView.applyMessagingUpdate(response.getDialogs());

                                    cancelPendingWork();

	                                broadcastCallback();
	                            }
	
	                        } break;
                        // Updates the panel texts only; the response field is left unchanged.
                        case MSG_TRXID_UPDATE:
	                        {
	                            response = (ActivityResponse) msg.obj;
	                            if ( response != null ) {
	                            	panelView.applyMessagingUpdate(response.getDialogs());
	                            }

	                        } break;

	                    // Stores network-error texts as the result, shows them, stops all work and
	                    // broadcasts.
	                    case MSG_NETWORK_ERROR:
	                        AppLogger.warn(LOG_TAG, "Network Error");

                            PaymentPanelActivity.this.response = SerialUtil.networkErrorResponse(localization);

                            panelView.applyMessagingUpdate(PaymentPanelActivity.this.response.getDialogs());

                            cancelPendingWork();

	                        broadcastCallback();

	                        break;

	                    // Same pattern as the network error, with SMS-error texts.
	                    case MSG_SMS_NETWORK_ERROR:

	                        AppLogger.warn(LOG_TAG, "Sms Network Error");

                            PaymentPanelActivity.this.response = SerialUtil.smsErrorResponse(localization);

                            panelView.applyMessagingUpdate(PaymentPanelActivity.this.response.getDialogs());

                            cancelPendingWork();

	                        broadcastCallback();

	                        break;
	                    // Appends the body to the request's messages and adds one permit per SMS
	                    // for the opt-in thread.
	                    case MSG_SMS_MSG_RECEIVED:
	                        SmsMessage sms = (SmsMessage) msg.obj;
	                        AppLogger.warn(LOG_TAG, "SMS from " + sms.getSender());
	                        transaction.getMessages().add(sms.getBody());
	                        
	                        smsSemaphore.release(1);
	                        
	                        break;
	                    // Shows the first action, or null when the list is missing or empty, then
	                    // builds the retry policy, starts the opt-in thread and starts the
	                    // countdown.
	                    case MSG_TRX_PROCESSING:
	                        {
	                            // show the first action
	                            ArrayList<ClientAction> firstActions = transactionResponse.getActions();
	                            ClientAction firstAction = null;
	                            if ( firstActions != null && firstActions.size() >= 1 ) {
	                                firstAction = firstActions.get(0);
	                            }
	                            panelView.handleClientAction(firstAction);

	                            // SMS retry settings
	                            RetryPolicy retryPolicy = new RetryPolicy();
	                            String retryCount = transactionResponse.getString("sms-retry-count");
	                            // Retry values override the policy defaults only when non-empty; a
	                            // non-numeric value throws NumberFormatException, which the outer
	                            // catch turns into the error dialog.
	                            if ( retryCount != null && !retryCount.equals("") ) {
	                                retryPolicy.setRetryCount(Integer.valueOf(retryCount));
	                            }
	                            String retryDelay = transactionResponse.getString("sms-retry-delay");
	                            if ( retryDelay != null && !retryDelay.equals("") ) {
	                                retryPolicy.setRetryDelay(Long.valueOf(retryDelay));
	                            }
	                            // The scheduler runs on this handler's looper and receives this
	                            // handler.
	                            retryScheduler = new RetryScheduler(PaymentPanelActivity.this, getLooper(),
	                                    retryPolicy, sessionConfig, this);

	                            // start OptInRunner
	                            smsThread = new Thread(new OptInRunner(
	                            		PaymentPanelActivity.this, 
	                            		transactionResponse,
	                                    uiHandler,
	                                    retryScheduler,
	                                    transactionResponse.getOptInSettings(),
	                                    smsSemaphore,
	                                    inputSemaphore,
	                                    httpHandler,
	                                    transaction,
	                                    capturedInputs));
	                            smsThread.start();
	                            
	                            // start countdown timer
	                            long timeout = 120000L;
	                            // A blank or non-numeric trx-timeout falls back to 120000 ms. For
	                            // example, "90000" gives a 90-second countdown.
	                            if ( !InputValidator.isBlank(transactionResponse.getString("trx-timeout")) ) {
	                                try {
	                                    timeout = Long.valueOf(transactionResponse.getString("trx-timeout"));
	                                } catch (NumberFormatException e) {
	                                    timeout = 120000L;
	                                }
	                            }
	                            
	                            countdownTimer = new CountdownTimer(timeout, uiHandler);
	                            countdownTimer.start();
	                        }
	                        break;
	                    case MSG_LANGUAGE_UPDATE:
	                    	
	                    	panelView.applyMessagingUpdate(localization.getLocalizedMessages());
	                    	
	                        break;
	                    // Starts the verification thread with the stored prepare response.
	                    case MSG_START_VERIFICATION:
	                        
	                        statusThread = new Thread(new VerifyRunner(PaymentPanelActivity.this,
	                        		uiHandler,
	                                httpHandler,
	                                transaction,
	                                transactionResponse));
	                        statusThread.start();
	                        
	                        break;
	                    // Pauses the countdown by saving its remaining time, then shows the prompt
	                    // and remembers it for validation and for finding the next action.
	                    case MSG_SHOWING_INPUT:
	                        
	                        // pause countdown timer
	                        if ( countdownTimer == null ) {
	                            Log.i(LOG_TAG, "Cannot pause - countdown timer does not exist");
	                            
	                        } else {
	                            timeoutMillis = countdownTimer.getRemainingMillis();
	                            countdownTimer.cancel();
	                            countdownTimer = null;
	                        }
	                        
	                        InputPrompt prompt = (InputPrompt) msg.obj;
	
	                        currentInput = prompt;
	                        
	                        panelView.showInputPrompt(prompt);
	                        
	                        break;
	                    // With no current prompt, the flow moves straight to the next command.
	                    case MSG_INPUT_CAPTURED:
	                        
	                        if ( currentInput != null ) {
		                        String value = (String) msg.obj;
		                        String inId = currentInput.getId();
		                        AppLogger.warn(LOG_TAG, "Captured input value for input id [ " + inId + " ]");
		                        
		                        // get current regex
		                        String pattern = currentInput.getPattern();
		                        
		                        // if pattern supplied, validate received text before proceeding
		                        boolean valid = true;
		                        // Validation applies only when the prompt has a pattern: a blank
		                        // value fails, and Pattern.matches needs the whole value to match.
		                        // With pattern \d{4}, "1234" passes and "12345" fails.
		                        if ( !InputValidator.isBlank(pattern) ) {
		                            
	                            	valid = !InputValidator.isBlank(value);	                                
	                                if ( valid ) {
	                                	valid = Pattern.matches(pattern, value);
	                                }
	                        	}
		                        
		                        // store value in map if id exists
		                        if ( valid ) {
		                        	
		                        	// A valid value is stored only when the prompt has an id, but
		                        	// the flow advances either way.
		                        	if ( inId != null ) {
				                        capturedInputs.put(inId, value);
		                        	}
			                        
			                        // call next
				                    this.obtainMessage(MessageHandler.MSG_NEXT_COMMAND).sendToTarget();
		                        } else {
		                            
		                            // notify user that input is invalid
		                        	panelView.showInputError();
		                        }
	                        } else {
	                        	
	                        	this.obtainMessage(MessageHandler.MSG_NEXT_COMMAND).sendToTarget();
	                        }
	                        
	                        break;
	                    // Finds the prompt in the action list by equals and takes the action after
	                    // it. With three actions and the prompt at index 1, action 2 runs; at
	                    // index 2, or when the prompt is absent, null is passed.
	                    case MSG_NEXT_COMMAND:
	                        
	                        ClientAction action = null;
	                        
	                        // get the action following the current input
	                        ArrayList<ClientAction> actions = transactionResponse.getActions();
	                        int index = actions.indexOf(currentInput);
	                        
	                        if ( index >= 0 && index < (actions.size() - 1) ) {
	                            action = actions.get(index + 1);
	                        }
	                        
	                        // process action
	                        panelView.handleClientAction(action);

	                        // Adds one permit for the opt-in thread, then restarts the countdown
	                        // with the time saved when the prompt appeared.
	                        inputSemaphore.release(1);

	                        // reset timer using last timeout value
                            countdownTimer = new CountdownTimer(timeoutMillis, uiHandler);
                            countdownTimer.start();
                            
                            break;
					// A missing response, or one with no dialogs, falls back to the default texts
					// and default response. Either way, work stops and the result is broadcast.
					case MSG_FAILED_GET_DEVICE_INFORMATION:

						response = (ActivityResponse) msg.obj;
						PaymentPanelActivity.this.response = response;
						
						if (response == null ||
							response.getDialogs() == null ||
							response.getDialogs().isEmpty()) {
							
							panelView.applyMessagingUpdate(localization.getDefaultMessages());
							PaymentPanelActivity.this.response = SerialUtil.defaultResponse(localization);
							
						} else {
							panelView.applyMessagingUpdate(response.getDialogs());
						}

                        cancelPendingWork();

                        broadcastCallback();
						
						break;
					case SHOW_ERROR_DIALOG:
						showErrorDialog();
						break;
					// Also queued by MSG_PAYMENT_VERIFIED, so it runs after the success broadcast.
					case FINISH_ACTIVITY:
						PaymentPanelActivity.this.finish();
						break;
					default:
						Log.w(LOG_TAG, "Unknown Transaction State " + msg.what);
				}
			}
			} catch (Exception e) {
				// Any failure while handling a message replaces the response with the default and
				// shows the error dialog.
				Log.e(LOG_TAG,"Uncaught Exception",e);
				showErrorDialog();
			}
		}
    }
}
