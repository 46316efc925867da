package com.garsario.game103pp.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.garsario.framework.core.MidletLauncher;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.pay.chargelib.ChargeTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.garsario.framework.core.MidletTestRunner;

@RunWith(MidletTestRunner.class)
public class GDZWAPPTest {

	/**
	 * Building the host binds LTCharge to it, fills its intent with the charge settings, and has
	 * the launcher create the MIDlet.
	 */
	@Test
	public void launchBindsChargeAndAsksForTheMidletClass() {
		ChargeTests.reset(); // the charge library set up afresh, for this host
		ActivityController<GDZWAPP> controller = Robolectric.buildActivity(GDZWAPP.class).setup();
		GDZWAPP app = controller.get();

		assertSame(app, LTCharge.hostActivity);
		// ChargeControl.initLTCharge ran on the host: the billing product and cha.pro are in its intent
		assertEquals("01", app.getIntent().getStringExtra("product_id"));
		assertEquals("103", app.getIntent().getStringExtra("gameId"));
		MidletLauncher launcher = MidletLauncher.getInstance();
		// Both the resource and the literal are checked, so a changed g_class_name fails here, not
		// only at launch.
		assertEquals(app.getString(com.garsario.R.string.g_class_name), launcher.getMidletClassName());
		assertEquals("game.CMIDlet", launcher.getMidletClassName());
		assertSame(app, launcher.getHostCallback());
		// the launcher created the game's MIDlet, and the host stays up
		assertEquals("game.CMIDlet", launcher.getMidlet().getClass().getName());
		assertFalse(app.isFinishing());
		controller.destroy(); // ends the MIDlet and its game thread
	}
}
