package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Chaser;
import unnamed.EnemyUnit;
import unnamed.FrameManager;
import unnamed.GameObject;
import unnamed.Monster;
import unnamed.Timer;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageTest {

	@Test
	public void scriptsAndTriggersRunTheWaveBattleEndsTheStageWithAGradedResultThatPaysAndTheWayGoesOnToTheBase() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			// the stage's script walks a passer-by along the street
			GameObject walker = CGame.objects[4];
			p.waitFor(() -> walker.attrs[8] > 400, 5000);
			assertEquals(140, walker.attrs[9]);
			// entry triggers: the street's right end leads to scene 1, a doorway above scene 1's start to scene 2
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> CGame.sceneIndex == 2, 5000);
			assertEquals(4, CGame.gameState);
			// the wave battle starts when the player walks into its box: the thug and two Chasers come on,
			// the Monster waits for the last of the two waves
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.activeTimer != null, 5000);
			Timer battle = CGame.activeTimer;
			assertEquals(0, Timer.waveIndex);
			// Status 8 marks an enemy as on stage; object 12, the Monster, is not yet on stage.
			assertTrue(CGame.objects[9] instanceof Chaser && CGame.objects[9].hasStatus(8));
			assertFalse(CGame.objects[12].hasStatus(8));
			fight(p, () -> Timer.waveIndex == 1, 90000);
			// the second wave: the fallen come again, with the Monster
			GameObject monster = CGame.objects[12];
			p.waitFor(() -> monster.hasStatus(8), 2000);
			assertTrue(monster instanceof Monster);
			fight(p, () -> CGame.gameState != 4, 120000);
			// Status 8192 marks the fallen Monster.
			assertTrue(monster.hasStatus(8192));
			// the battle's end ends the stage, graded by combo, time and damage against the battle's tiers
			assertEquals(20, CGame.gameState);
			assertEquals(17, FrameManager.frameId);
			assertNull(CGame.activeTimer);
			assertTrue(battle.hasStatus(16384));
			// The tiers grade this fight 3, which pays 100 coins.
			assertEquals(3, FrameManager.level);
			assertEquals(100, FrameManager.coinCount);
			p.waitFor(() -> FrameManager.animTick > 40, 15000); // the result draws its lines, the grade last
			// the rewards: right picks the best grade's item, an HP potion, which goes to the bag
			int potions = CGame.player.bag.size();
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.run(1500);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(potions + 1, CGame.player.bag.size());
			// Up to 10 confirms lead out of the result's pages back to play.
			for (int i = 0; i < 10 && CGame.gameState == 20; i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(4, CGame.gameState);
			// the way goes on to the right into the base, whose shopkeeper is the first beside it, and back out to the left
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 4, 10000);
			// Past x 110 the player is within 30 of the shopkeeper at x 130.
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.player.attrs[8] > 110, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 22, 2000);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 2000);
			p.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> CGame.sceneIndex == 2, 10000);
		} finally {
			p.end();
		}
	}

	/**
	 * Fights the wave battle's started enemies until done holds: the nearest one, on its row, facing it.
	 */
	static void fight(Play p, BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The timeout reports the wave in which the fight stalled.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the battle goes on: wave " + Timer.waveIndex);
			GameObject t = null;
			GameObject pc = CGame.player;
			// The target is the nearest enemy that is on stage, not fallen and blocking.
			for (GameObject o : CGame.objects)
				if ((o instanceof EnemyUnit || o instanceof Chaser || o instanceof Monster) && o.hasStatus(8) && !o.hasStatus(8192) && o.isBlocking()
						&& (t == null || Math.abs(o.attrs[8] - pc.attrs[8]) < Math.abs(t.attrs[8] - pc.attrs[8])))
					t = o;
			if (t == null) {
				p.run(100);
				continue;
			}
			GameObject e = t;
			// The player lines up on the enemy's row first. He starts moving beyond 6 and stops
			// within 4, so a little drift does not set him walking again.
			if (Math.abs(e.attrs[9] - pc.attrs[9]) > 6)
				walk(p, e.attrs[9] < pc.attrs[9] ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, () -> Math.abs(e.attrs[9] - pc.attrs[9]) <= 4);
			else if (Math.abs(e.attrs[8] - pc.attrs[8]) > 30)
				walk(p, e.attrs[8] < pc.attrs[8] ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, () -> Math.abs(e.attrs[8] - pc.attrs[8]) <= 26);
			else if ((e.attrs[8] < pc.attrs[8]) != (pc.attrs[16] == 0))
				p.key(e.attrs[8] < pc.attrs[8] ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, 40);
			// The player strikes every round, even right after a walk.
			p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
		}
	}

	/** Holds a direction key for up to 600 ms, until the condition holds. */
	static void walk(Play p, int code, BooleanSupplier there) throws InterruptedException {
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// The 600 ms cap keeps each walk short, so the nearest enemy is picked again on the next
		// round.
		for (long end = System.currentTimeMillis() + 600; !there.getAsBoolean() && System.currentTimeMillis() < end;)
			p.run(20);
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		p.run(100);
	}
}
