/*
 * Looks up the IntentHandler that serves a given launching Intent.
 */
package com.garsafen.mobile.android;

import android.content.Intent;

public interface IntentHandlerProvider {

	IntentHandler getHandler(Intent intent);
}
