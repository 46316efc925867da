package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Battlefield;
import unnamed.Chaser;
import unnamed.Dropper;
import unnamed.MeleeUnit;
import unnamed.PlayerCharacter;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveEnemyTest {

	@Test
	public void aChaserWalkingAcrossStrikesThePlayerWhoBreaksACrateThatBurstsAndDropsCoins() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> CGame.sceneIndex == 2, 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.activeTimer != null, 5000);
			// the first wave's Chasers walk across the arena; one that meets the player strikes him (his hit state 25)
			PlayerCharacter pc = CGame.player;
			assertTrue(CGame.objects[9] instanceof Chaser && CGame.objects[9].hasStatus(8));
			p.waitFor(() -> pc.attrs[3] == 25, 30000);
			// the crate in the arena's corner, broken from its right, bursts
			MeleeUnit crate = (MeleeUnit) CGame.objects[11];
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> pc.attrs[9] <= crate.attrs[9], 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> pc.attrs[8] >= crate.attrs[8] + 50, 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> pc.attrs[8] <= crate.attrs[8] + 24, 5000);
			for (int i = 0; i < 20 && !crate.hasStatus(8192); i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertTrue(crate.hasStatus(8192));
			// two coins fly out of it
			int coins = 0;
			for (Object d : Battlefield.drops.toArray())
				if (d instanceof Dropper && ((Dropper) d).attrs[3] == 1 && Math.abs(((Dropper) d).attrs[8] - crate.attrs[8]) < 20)
					coins++;
			assertEquals(2, coins);
		} finally {
			p.end();
		}
	}
}
