/*
 * Checks that ChargeRuleBiz fetches the charge rule from a ChargeServer started before each test,
 * and that the rule it saves stays readable from the phone afterwards. The first test changes the
 * server's rule after the fetch, so the phone read must return the saved copy rather than ask the
 * server again. The second test checks that a fetch the server does not answer returns null and
 * leaves the earlier saved rule in place.
 */
package com.garsario.pay.chargelib.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garsario.pay.chargelib.model.ChargeRule;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ChargeServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeRuleBizTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ChargeRuleBiz biz = new ChargeRuleBiz();
	private ChargeServer server;

	@Before
	public void startServer() throws Exception {
		server = ChargeServer.start();
		// Each test starts from net charge list 0 and 3 with no-net charge type 2, the exact
		// values the assertions look for.
		server.setRule(new int[] { 0, 3 }, 2);
	}

	@Test
	public void ruleComesFromTheServerThenFromTheSavedFile() {
		ChargeRule net = biz.getChargeRuleFromNet(context);
		assertEquals(Arrays.asList(0, 3), net.getNetChargeList());
		assertEquals(2, net.getNoNetChargeType());

		// Once the server answers 1 and 1, a phone read that still gives 0, 3 and 2 can only come
		// from what the earlier fetch saved.
		server.setRule(new int[] { 1 }, 1);
		ChargeRule saved = biz.getChargeRuleFromPhone(context);
		assertEquals(Arrays.asList(0, 3), saved.getNetChargeList());
		assertEquals(2, saved.getNoNetChargeType());
	}

	@Test
	public void failedFetchKeepsTheSavedRule() throws Exception {
		// This first fetch saves the rule that the last assertion reads back after the failed
		// fetch.
		biz.getChargeRuleFromNet(context);
		StandInServer.start().serve(ChargeServer.HOST, null); // the charge server does not answer
		assertNull(biz.getChargeRuleFromNet(context));
		assertEquals(Arrays.asList(0, 3), biz.getChargeRuleFromPhone(context).getNetChargeList());
	}
}
