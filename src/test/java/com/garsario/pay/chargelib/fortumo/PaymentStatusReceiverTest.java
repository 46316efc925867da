/*
 * Sends Fortumo's payment-status broadcast with the permission the receiver requires and checks
 * Gift's count. Status 1 leaves the count at 0, and only status 2 adds the 30 credits.
 */
package com.garsario.pay.chargelib.fortumo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garsario.Manifest;
import com.garsario.framework.plugin.cz.Gift;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentStatusReceiverTest {

	private static void broadcast(int billingStatus) {
		// The credit amount travels as the string "30", and the billed case expects it as 30 in
		// Gift's count.
		Intent status = new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED")
				.putExtra("billing_status", billingStatus).putExtra("credit_amount", "30");
		RuntimeEnvironment.getApplication().sendBroadcast(status, Manifest.permission.PAYMENT_BROADCAST_PERMISSION);
		// Idling the main looper delivers the broadcast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void billedStatusGivesTheCredit() {
		Gift.giveGift(0);
		broadcast(1); // charged, not yet billed
		assertEquals(0, Gift.getGift());
		broadcast(2);
		assertEquals(30, Gift.getGift());
	}
}
