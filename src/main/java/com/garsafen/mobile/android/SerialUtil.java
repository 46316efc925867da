/*
 * Builds the panel's own failure responses: each public factory passes its result code and a text
 * key to response. That method looks the text up in the session's localization and uses it both as
 * the message and as the one-button dialog.
 */
package com.garsafen.mobile.android;

import app.payment.SessionInfo;

import result.ActivityResponse;

/**
 * The responses the panel gives when it fails on its own, each with its result code and the
 * one-button failure dialog.
 */
final class SerialUtil {

	/**
	 * Result codes 303 to 306, one per failure kind, are set on the response.
	 */
	static final int SMS_ERROR = 303;
	static final int UNAVAILABLE = 304;
	static final int NETWORK_ERROR = 305;
	static final int UNKNOWN_ERROR = 306;

	private SerialUtil() {
	}

	static ActivityResponse unavailableResponse(final SessionInfo localization) {
		return response(UNAVAILABLE, localization, "ERROR_UNAVAILABLE");
	}

	static ActivityResponse networkErrorResponse(final SessionInfo localization) {
		return response(NETWORK_ERROR, localization, "ERROR_NETWORK");
	}

	static ActivityResponse smsErrorResponse(final SessionInfo localization) {
		return response(SMS_ERROR, localization, "ERROR_SMS");
	}

	static ActivityResponse defaultResponse(final SessionInfo localization) {
		return response(UNKNOWN_ERROR, localization, "ERROR_DEFAULT");
	}

	private static ActivityResponse response(final int code, final SessionInfo localization, final String textKey) {
		ActivityResponse response = new ActivityResponse();
		response.setResultCode(code);
		response.setMessage(localization.getString(textKey));
		// The same localized text fills the dialog map, so the message and the dialog read alike.
		response.getDialogs().putAll(localization.dialog(localization.getString(textKey)));
		return response;
	}
}
