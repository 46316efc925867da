package com.garsafen.mobile.android;

public final class InputValidator {

	private InputValidator() {
	}

	/**
	 * @return true for null or a text of white space only
	 */
	public static boolean isBlank(final String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return true unless the action type names an input (INPUT...)
	 */
	public static boolean isInvalid(final String inputType) {
		// Leading spaces and case are ignored, so " input_text" passes and "TEXTINPUT" does not.
		return isBlank(inputType) || !inputType.trim().toUpperCase().startsWith("INPUT");
	}
}
