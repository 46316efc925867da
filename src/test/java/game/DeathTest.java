package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeathTest {

	@Test
	public void dyingOffersTheReviveWhichAnswersUnpaidThenTheDeathScreenTakesItsToll() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			// a worn-out player with money and experience meets the thug: past the street's window,
			// the first story step (game variable 44; before it no blow kills)
			assertEquals(1, CGame.gameVars[44]);
			CGame.player.stats[10] = 100;
			CGame.player.experience = 40;
			CGame.player.stats[2] = 1;
			p.waitFor(() -> CGame.gameState == 19, 30000);
			assertEquals(1, unnamed.PurchaseScreen.selected);
			// buying the revive: the billing answers unpaid, and the player stays dead
			p.key(KeyEvent.KEYCODE_SOFT_LEFT);
			p.waitFor(() -> CGame.gameState == 5, 15000);
			assertTrue(CGame.player.stats[2] <= 0);
			assertEquals(100, CGame.player.stats[10]);
			// the death screen takes 10 % of money and experience and sends him back to the base
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 4, 5000);
			assertEquals(4, CGame.sceneIndex);
			assertEquals(90, CGame.player.stats[10]);
			assertEquals(36, CGame.player.experience);
			assertEquals(CGame.player.stats[3], CGame.player.stats[2]);
		} finally {
			p.end();
		}
	}
}
