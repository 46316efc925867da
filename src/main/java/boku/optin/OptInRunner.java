package boku.optin;

import android.os.Handler;
import android.util.Log;

import app.payment.PaymentRequest;

import com.garsafen.mobile.android.PaymentPanelActivity;

import sms.RetryScheduler;

import prepare.ClientAction;
import prepare.PrepareResponse;

import result.ActivityResponse;

import http.HttpHandler;

import logging.AppLogger;

import signing.RequestSigner;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

/**
 * Runs the actions in PrepareResponse in order and blocks on semaphores and sleeps, so it must not
 * run on the thread serving handler, or the input wait could never be released.
 */
public final class OptInRunner implements Runnable
{
	/**
	 * Reference to the PaymentPanelActivity that created this OptInRunner.
	 * Processing stops once it is gone.
	 */
	private WeakReference<PaymentPanelActivity> activityRef;

	/**
	 * Reference to the PrepareResponse message which contains the list of
	 * actions to be carried out.
	 */
	private PrepareResponse prepareResponse;

	/**
	 * Reference to the Handler via which state change messages will be sent.
	 */
	private Handler handler;

	/**
	 * Reference to the SMS scheduler which will be used to send MO.
	 */
	private RetryScheduler smsScheduler;

	/**
	 * Pause in milliseconds after an MO has been sent.
	 */
	private int retryDelay;

	/**
	 * The default retry delay in the event the network does not set the Verify
	 * Delay field in the PrepareResponse message.
	 */
	private int defaultRetryDelay = 1000;

	/**
	 * The semaphore used by the OptInRunner to wait for the MT.
	 */
	private Semaphore optInSemaphore;

	/**
	 * The semaphore used by the OptInRunner to wait for user input.
	 */
	private Semaphore inputSemaphore;

	/**
	 * Reference to the PaymentRequest object holding the received messages,
	 * the PIN text and the API key used for signing.
	 */
	private PaymentRequest transaction;

	/**
	 * Reference to the HttpHandler object for use when executing embedded API
	 * calls.
	 */
	private HttpHandler httpHandler;

	/**
	 * A collection of embedded API USER_INPUT parameter variables and their
	 * corresponding user assigned values which are to be
	 * attached to the next HTTP request.
	 */
	private Map<String, String> inputCollection;

	/**
	 * Creates a new OptInRunner instance and acquires a reference to the
	 * Activity which is creating it (so that it may send messages back to
	 * the UI).
	 */
	public OptInRunner(PaymentPanelActivity activity,
			PrepareResponse mPrepareResponse, Handler paymentPanelHandler,
			RetryScheduler smsScheduler, String verifyTimeBetweenRetry,
			Semaphore optInSemaphore, Semaphore inputSemaphore,
			HttpHandler httpHandler,
			PaymentRequest transaction,
			Map<String, String> inputCollection)
	{
		this.activityRef = new WeakReference<PaymentPanelActivity>(
				activity);
		this.prepareResponse = mPrepareResponse;
		this.handler = paymentPanelHandler;
		this.smsScheduler = smsScheduler;
		this.optInSemaphore = optInSemaphore;
		this.inputSemaphore = inputSemaphore;
		this.httpHandler = httpHandler;
		this.transaction = transaction;
		this.inputCollection = inputCollection;

		// The value is in milliseconds; null falls back to 1000, and a non-numeric string throws
		// from the constructor.
		if (verifyTimeBetweenRetry == null)
		{
			this.retryDelay = defaultRetryDelay;
		}
		else
		{
			this.retryDelay = Integer.parseInt(verifyTimeBetweenRetry);
		}

	}

	/**
	 * Iterates over the prepareResponse message and executes the Opt In actions
	 * according to the network response.
	 */
	@Override
	public final void run()
	{
		try
		{
			// iterate over each action and carry out according to type
			for (ClientAction action : this.prepareResponse.getActions())
			{
				// if the activity is destroyed - stop processing.
				PaymentPanelActivity activity = activityRef.get();

				// Checked once per action, so a wait already in progress keeps waiting after the
				// activity is gone.
				if (activity == null || this.handler == null)
				{
					return;
				}

				// send progress check update
				if (action.getType().equalsIgnoreCase("START_PROGRESS_CHECK"))
				{
					AppLogger.debug("Boku Opt In", "Start Progress Check");

					this.handler.obtainMessage(109).sendToTarget();
				}

				// process MT
				else if (action.getType().equalsIgnoreCase("WAIT_FOR_MT"))
				{
					if (!waitForMt())
					{
						AppLogger.debug("Boku Opt In", "Interrupted waiting for Opt In");
						return;
					}
				}

				// process MT PIN
				else if (action.getType().equalsIgnoreCase("WAIT_FOR_MT_PIN"))
				{
					if (!waitForMtPin(action))
					{
						AppLogger.debug("Boku Opt In", "Interrupted waiting for Opt In");
						return;
					}
				}

				// send HTTP and detect response
				else if (action.getType().equalsIgnoreCase("HTTP"))
				{
					AppLogger.debug("Boku Opt In", "Http Call Step");

					String[] urlParts = action.getUrl().split("\\?");
					Map<String, String> actionParameters = null;
					if (urlParts.length > 1)
					{
						actionParameters = this.httpHandler.parseQuery(urlParts[1]);
					}

					if (!this.sendHttpStep(this.httpHandler, urlParts[0],
							actionParameters))
					{
						AppLogger.debug("Boku Opt In", "Interrupted waiting for Opt In");
						return;
					}
				}

				// send MO
				else if (action.getType().equalsIgnoreCase("SEND_MO"))
				{
					// The result of sendMo is not checked, so an interrupted pause does not stop
					// the run.
					sendMo(action);
				}

				// handle SEND PIN action
				else if (action.getType().equalsIgnoreCase("SEND_PIN"))
				{
					AppLogger.debug("Boku Opt In", "Send PIN Step");

					String pinMessage = this.transaction.getPinText();

					// Null when WAIT_FOR_MT_PIN matched no message; this step is then skipped and
					// the run goes on.
					if (pinMessage == null)
					{
						AppLogger.debug("Boku Opt In", "No Pin Text Exists");
					}
					else
					{
						String inputString = action.getUrl();

						String actionUrl = null;

						Map<String, String> actionParameters = null;

						String[] pinUrlParts = inputString.split("\\?");
						actionUrl = pinUrlParts[0];

						actionParameters = Collections.emptyMap();
						if (pinUrlParts.length > 1)
						{
							actionParameters = this.httpHandler.parseQuery(pinUrlParts[1]);
						}

						for (Map.Entry<String, String> entry : actionParameters
								.entrySet())
						{
							// replace the PIN text placeholder with the received PIN
							if (entry.getValue() != null)
							{
								if (entry.getValue().contains(
										"${MT_PIN_TEXT}"))
								{
									// The placeholder is replaced by the whole matched message,
									// not just part of it.
									entry.setValue(entry.getValue().replace(
											"${MT_PIN_TEXT}",
											pinMessage));
								}
							}
						}
						// A failure here is already reported to handler, but the run continues
						// with the next action.
						this.sendHttpStep(this.httpHandler,
								actionUrl, actionParameters);
					}
				}

				// Handle USER_INPUT Check.
				else if (action.getType().toUpperCase()
						.startsWith("INPUT"))
				{
					if (!waitForInput(action))
					{
						AppLogger.debug("Boku Opt In", "Interrupted waiting for Opt In");
						return;
					}
				}

			}
		}
		catch (Exception ex)
		{
			// Any failure, such as a bad regex or a null action type, ends the run with message
			// 307.
			Log.e("Boku Opt In", "Boku Caught Exception", ex);

			// unknown error - report.
			if (this.handler != null)
			{
				this.handler.obtainMessage(307)
						.sendToTarget();
			}
		}
	}

	/**
	 * Executes the WAIT_FOR_MT step.
	 * @return FALSE if we should bail out, TRUE otherwise
	 */
	private boolean waitForMt()
	{
		AppLogger.debug("Boku Opt In", "Waiting for MT Step");

		try
		{
			// acquire the lock - this returns when the semaphore
			// is released by the receipt of an MT
			this.optInSemaphore.acquire();
		}
		catch (InterruptedException e)
		{
			AppLogger.debug("Boku Opt In", "Interrupted waiting for MT");

			// terminate Opt in operation - could not process MT
			return false;
		}

		return true;
	}

	/**
	 * Executes the WAIT_FOR_MT_PIN step.
	 * @param action
	 * @return FALSE if we should bail out, TRUE otherwise
	 */
	private boolean waitForMtPin(ClientAction action)
	{
		AppLogger.debug("Boku Opt In", "Waiting for MT PIN Step");

		try
		{
			// acquire the lock - this returns when the semaphore
			// is released by the receipt of an MT
			this.optInSemaphore.acquire();

			// keep the last received message matching the regular expression
			Pattern p = Pattern.compile(action.getBody());
			String textMsg = null;
			for (String msg : transaction.getMessages())
			{
				if (p.matcher(msg).matches())
				{
					textMsg = msg;
				}
			}

			// we could not link the regular expression with any of the MT's
			if (textMsg == null)
			{
				AppLogger.debug("Boku Opt In", "Could not find PIN message, exiting");
			}

			// Set PIN for use in SEND_PIN step
			transaction.setPinText(textMsg);
		}
		catch (InterruptedException e)
		{
			// terminate Opt in operation - could not process MT
			return false;
		}

		return true;
	}

	/**
	 * Executes the USER_INPUT step.
	 * @param action
	 * @return FALSE if we should bail out, TRUE otherwise
	 */
	private boolean waitForInput(ClientAction action)
	{
		AppLogger.debug("Boku Opt In", "Waiting for Input Step");

		// Ask the UI to show the input dialog for this action.
		this.handler.obtainMessage(114, action)
				.sendToTarget();

		try
		{
			// Wait for Input button press semaphore.
			this.inputSemaphore.acquire();
		}
		catch (InterruptedException e)
		{
			AppLogger.debug("Boku Opt In", "Interrupted waiting for Input from User");

			// terminate Opt in operation - didn't receive User Input.
			return false;
		}

		return true;
	}

	/**
	 * Executes the SEND_MO step.
	 * @param action
	 * @return FALSE if we should bail out, TRUE otherwise
	 */
	private boolean sendMo(ClientAction action)
	{
		AppLogger.debug("Boku Opt In", "Send MO Step");

		AppLogger.debug("Boku Opt In", "Embedded API [before]: " + action.getBody());
		// Attach any embedded user specified UIV parameters to MO
		this.applyInputs(action);
		AppLogger.debug("Boku Opt In", "Embedded API [after]: " + action.getBody());

		this.smsScheduler.schedule(action
				.getUrl(), this.transaction.getMsisdnOrTest(), action.getBody());

		try
		{
			// pause so that we do not flood the network with requests
			Thread.sleep(this.retryDelay);
		}
		catch (InterruptedException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Substitutes all embedded API USER_INPUT variables with  corresponding variable values.
	 * @param action for which to find/replace parameter element and assign the same to the variable.
	 */
	private void applyInputs(ClientAction action)
	{
		if (action == null)
		{
			return;
		}
		String body = action.getBody();
		String url = action.getUrl();

		for (Map.Entry<String, String> entry : this.inputCollection.entrySet())
		{
			// The key is trimmed, so " pin " matches "${pin}".
			String key = "${" + entry.getKey().trim() + "}";

			if ((body != null)
					&& (body.toLowerCase().contains(key.toLowerCase())))
			{
				action.setBody(body.replace(key, entry.getValue()));
				action.setBody(replaceIgnoreCase(action.getBody(), key, entry.getValue()));
				// Refreshed so later entries apply on top of earlier substitutions.
				body = action.getBody();
			}

			if ((url != null) && (url.toLowerCase().contains(key.toLowerCase())))
			{
				action.setUrl(url.replace(key, entry.getValue()));
				action.setUrl(replaceIgnoreCase(action.getUrl(), key, entry.getValue()));
				url = action.getUrl();
			}

		}

	}

	private static String replaceIgnoreCase(String text, String find,
			String replace)
	{
		// Two passes, so "${pin}" replaces both "${pin}" and "${PIN}" but not "${Pin}".
		return text.replace(find.toLowerCase(), replace).replace(
				find.toUpperCase(), replace);
	}

	/**
	 * Executes the HTTP step.
	 * @param httpHandler the HttpHandler which will be used for the HTTP
	 * request.
	 * @param url the fully qualified URL.
	 * @param parameters the URL parameters, if any.
	 * @return FALSE if the request failed or returned an error, TRUE otherwise
	 */
	private boolean sendHttpStep(HttpHandler httpHandler, String url,
			Map<String, String> parameters)
	{
		String signedUrl = RequestSigner.signRequest(url, parameters,
				this.transaction.getApiKey());

		ActivityResponse response = null;
		int retryCount = 0;
		final int maxRetryCount = 3;
		final int retryInMilliSeconds = 4000;

		// perform HTTP request
		while (response == null)
		{
			response = httpHandler.execute(signedUrl);

			if (response == null && retryCount >= maxRetryCount)
			{
				this.handler.obtainMessage(301).sendToTarget();

				return false;
			}

			if (response == null)
			{
				try
				{
					Thread.sleep(retryInMilliSeconds);
				}
				catch (InterruptedException ex)
				{
					return false;
				}

				// use retry counter
				++retryCount;
			}
		}

		// Result code 0 means success; any other code sends 306 with the response and returns
		// false.
		if (response != null && response.getResultCode() != 0)
		{
			this.handler.obtainMessage(306, response).sendToTarget();

			return false;
		}

		return true;
	}
}
