/*
 * Turns a TerminationReason into the ActivityResponse the payment activity returns. User exits get
 * fresh responses, with code 302 before opt-in and 301 after, while transaction endings and
 * unlisted reasons reuse the response passed to the constructor.
 */
package com.garsafen.mobile.android;

import com.garsafen.mobile.android.ui.TerminationReason;

import result.ActivityResponse;

import logging.AppLogger;

public final class FinishResolver {

	private ActivityResponse activityResponse;
	
	public FinishResolver(final ActivityResponse activityResponse) {
		this.activityResponse = activityResponse;
	}
	
	/**
	 * Maps the finish condition to the response returned by the activity.
	 */
	public final ActivityResponse resolveFinish(final TerminationReason condition) {
		
		// A new object is kept only for the two user cases; the reused response may be null, and
		// PaymentPanelActivity.finish() replaces null with a default response.
		ActivityResponse myActivityResponse = new ActivityResponse();
		
		// set the finish message
		switch (condition) {
		
			case USER_TERMINATION_PRE_OPTIN:
				
				myActivityResponse.setResultCode(302);
				myActivityResponse.setMessage("user terminated before opting in");
				
			break;
			
			case USER_TERMINATION_POST_OPTIN:

				myActivityResponse.setResultCode(301);
				myActivityResponse.setMessage("user terminated after opting in");
				
			break;
			
			case TRANSACTION_TERMINATION:

				myActivityResponse = this.activityResponse;
				
			break;
			
			default:
				
				AppLogger.warn("Back Handler", "Unknown Finish Condition - " + condition);
				
				myActivityResponse = this.activityResponse;
		}
		
		return myActivityResponse;
	}
}
