/*
 * Checks that starting the host activity through ChargeTests.startHost binds the charge library to
 * it. The ChargeControl singleton, read by reflection, must hold the host as its activity. The
 * host's intent must carry the product id, fee and USD price, and PayPalCharge must request from
 * that host and be initialised. LTCharge then keeps a price and its text exactly as they are set.
 */
package com.garsario.framework.plugin.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garsario.framework.core.MidletTestRunner;
import com.garsario.game103pp.cn.GDZWAPP;
import com.garsario.pay.chargelib.ChargeControl;
import com.garsario.pay.chargelib.ChargeTests;
import com.garsario.pay.chargelib.paypal.PayPalCharge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(MidletTestRunner.class)
public class LTChargeTest {

	@Test
	public void hostBindsTheChargeLibrary() {
		GDZWAPP host = ChargeTests.startHost();

		// The singleton is read from its private static field, so the test sees the instance left
		// by the host's start without calling into ChargeControl.
		ChargeControl control = ReflectionHelpers.getStaticField(ChargeControl.class, "mChargeControl");
		assertSame(host, ReflectionHelpers.getField(control, "mActivity"));
		assertEquals("01", host.getIntent().getStringExtra("product_id"));
		assertEquals("200", host.getIntent().getStringExtra("Fee"));
		assertEquals("1.99", host.getIntent().getStringExtra("USD"));
		assertSame(host, PayPalCharge.getinstance().getRequestActivity());
		assertEquals(true, PayPalCharge.getinstance().is_init_paypal());

		LTCharge.getInstance().setPrice(200, "200 coins");
		assertEquals(200, LTCharge.getInstance().getPrice());
		assertEquals("200 coins", LTCharge.getInstance().getPriceText());
	}
}
