package com.garsario.pay.chargelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fortumo.android.PaymentActivity;
import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.game103pp.cn.GDZWAPP;
import com.paypal.android.MEP.PayPal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the charge tests share: the charge library's singletons forgotten, the host started as
 * the launcher starts it, and an activity started for a result run and answered as the system would.
 */
public final class ChargeTests {

	private ChargeTests() {
	}

	/** Forgets ChargeControl, LTCharge, PayPal, the last gift and a test payment. */
	public static void reset() {
		// The singletons are cleared through reflection by field name. Renaming a field breaks
		// this only at run time, and the next host would then get the old instance.
		LTCharge.hostActivity = null;
		ReflectionHelpers.setStaticField(LTCharge.class, "instance", null);
		ReflectionHelpers.setStaticField(ChargeControl.class, "mChargeControl", null);
		ReflectionHelpers.setStaticField(PayPal.class, "instance", null);
		Gift.giveGift(0);
		// With no test payment, the Fortumo screen does not pay.
		PaymentActivity.setTestPayment(null);
	}

	/** After reset, the launcher activity, created, started and resumed. */
	public static GDZWAPP startHost() {
		reset();
		return Robolectric.buildActivity(GDZWAPP.class).setup().get();
	}

	/** Runs the activity that the caller started last for a result, which must be of the type. */
	public static <T extends Activity> T startNext(Activity caller, Class<T> type, int requestCode) {
		// This takes the oldest start not yet taken. With none left it returns null, and
		// next.intent throws.
		IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// The child is built with the intent that was started. returnResult hands that intent
		// back, and receiveResult finds the request by it.
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands the finished child's result to the caller's onActivityResult. */
	public static void returnResult(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// The child must have called finish; the result code and intent are whatever it set.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
