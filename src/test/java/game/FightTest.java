package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Battlefield;
import unnamed.Dropper;
import unnamed.EnemyUnit;
import unnamed.GameObject;
import unnamed.GameUtils;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {

	@Test
	public void aThugComesOnAndHitsDiesDropsMoneyAndItsExperienceRaisesTheLevel() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			EnemyUnit thug = (EnemyUnit) CGame.objects[5];
			int hp = CGame.player.stats[2];
			// the thug comes on and hits the player, who shows the blow
			p.waitFor(() -> CGame.player.stats[2] < hp, 30000);
			assertTrue(thug.attrs[8] < 300);
			// the player hits back until it dies; each hit shows its damage
			for (int i = 0; i < 30 && !thug.hasStatus(16384); i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertEquals(0, thug.health);
			// its experience raised the level, and the stats follow class 0's curves in gameData.bin
			p.waitFor(() -> CGame.player.stats[0] == 2, 10000);
			assertEquals(120, CGame.player.totalStats[1]);
			// it drops money, which the player picks up, at once where it lands at his feet (its HP potion
			// and Cloth fly to the player by themselves)
			p.waitFor(() -> {
				Object[] left = Battlefield.drops.toArray();
				return CGame.player.bag.size() == 1 && CGame.player.items.size() == 1
						&& (left.length == 0 || left.length == 1 && left[0] instanceof Dropper);
			}, 5000);
			Object[] left = Battlefield.drops.toArray();
			if (left.length == 1) {
				GameObject drop = (GameObject) left[0];
				p.waitFor(() -> drop.attrs[3] == 0 || !Battlefield.drops.contains(drop), 5000); // it bounces, then lies on the street
				int way = drop.attrs[8] < CGame.player.attrs[8] ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
				p.hold(way, () -> CGame.player.stats[10] > 0, 5000);
			}
			assertEquals(25, CGame.player.stats[10]);
			assertEquals(0, Battlefield.drops.size());
		} finally {
			p.end();
		}
	}

	@Test
	public void rectanglesOverlapWhereverTheSecondStartsAndNotWhereTheyOnlyTouch() {
		// the second starts inside the first and reaches past its right edge
		assertTrue(GameUtils.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10));
		// the second starts left of and above the first
		assertTrue(GameUtils.rectsOverlap(5, 5, 10, 10, 0, 0, 10, 10));
		// side by side, touching
		assertFalse(GameUtils.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(GameUtils.rectsOverlap(0, 10, 10, 10, 0, 0, 10, 10));
	}
}
