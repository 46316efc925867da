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
import unnamed.PlayerCharacter;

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

	@Test
	public void theThugStopsThePlayerWalkingDownOntoItAndItsBurnHurtsItOnceASecond() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			EnemyUnit thug = (EnemyUnit) CGame.objects[5];
			p.waitFor(() -> CGame.sceneActors.contains(thug), 5000);
			CGame.paused = true;
			p.run(200); // the tick under way ends
			// the player, straight above the thug, walks down onto it: it stops him before the point 10
			// above his feet comes into the lower part of its body (from 30 below its top), as it does
			// from the side
			PlayerCharacter pc = CGame.player;
			int top = thug.getBodyBox()[1] + 30;
			pc.attrs[8] = (short) (thug.attrs[8] + 5);
			pc.attrs[9] = (short) (top - 30);
			pc.flip = 3;
			pc.setState((short) 1);
			for (int i = 0; i < 20; i++)
				pc.tryMove(3, pc.stats[1], pc.stats[1]);
			assertTrue(pc.attrs[9] > top - 20);
			assertTrue(pc.attrs[9] - 10 < top);
			// set burning for 10 seconds, as a blow with the fire perk does, it loses its burn's damage each second
			thug.health = thug.maxHealth;
			thug.dotDamage = 3;
			thug.burnTimer = (int) (10000 / CGame.frameMillis);
			thug.burning = true;
			for (int i = 0; i < 400 && thug.burning; i++)
				thug.updateState();
			assertEquals(thug.maxHealth - 10 * 3, thug.health);
		} finally {
			CGame.paused = false;
			p.end();
		}
	}
}
