package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Achievements;
import unnamed.EnemyUnit;
import unnamed.FrameManager;
import unnamed.PlayerCharacter;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardTest {

	/**
	 * Each test starts with no award shown and every pending slot at -1, the empty mark.
	 */
	@Before
	public void noAwardUp() {
		FrameManager.clearAward();
		java.util.Arrays.fill(FrameManager.pendingAwards, (byte) -1);
	}

	@Test
	public void reachingLevelTenShowsTheAwardPopupInPlayAndTheAwardsListMarksItFinished() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			PlayerCharacter pc = CGame.player;
			pc.stats[0] = 9; // one level short of award 3, "Girl's Fight" (level 10)
			int points = pc.stats[11];
			// Walking right reaches scene 1, where objects[5] is the thug.
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			EnemyUnit thug = (EnemyUnit) CGame.objects[5];
			// Attrs[8] is the x read by the move check below. Hits start once the thug's x is
			// under 300.
			p.waitFor(() -> thug.attrs[8] < 300, 10000);
			// At most 30 hits of 60 ms each, so a thug that never gets status 16384 ends the loop
			// and a later wait fails.
			for (int i = 0; i < 30 && !thug.hasStatus(16384); i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			// its experience raises the level to 10: the award's popup comes up after its intro and holds the play
			p.waitFor(() -> pc.stats[0] == 10, 3000);
			p.waitFor(() -> FrameManager.activeAward == 3 && !FrameManager.awardPending, 3000);
			assertEquals(points + 1 + 3, pc.stats[11]); // the level's point and the award's three
			p.run(300);
			assertEquals(0x303030, MenuTest.pixel(300, 150)); // form 25's panel
			// With the popup up, holding left for 400 ms must leave x where it was.
			int x = pc.attrs[8];
			p.key(KeyEvent.KEYCODE_DPAD_LEFT, 400);
			assertEquals(x, pc.attrs[8]);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(-1, FrameManager.activeAward);
			// options, row 1: the awards list, its rows marked finished or not
			p.key(KeyEvent.KEYCODE_MENU);
			// MENU opens state 9. Three steps right reach the options tab.
			p.waitFor(() -> CGame.gameState == 9, 2000);
			for (int i = 0; i < 3; i++)
				p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.frameId == 7, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			for (int i = 0; i < 3; i++)
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.run(200);
			// form 6: the cursor on the third row shown, the fourth entry
			assertEquals(1, FrameManager.listOffset);
			assertEquals(0x4A6FA5, MenuTest.pixel(74, 116));
			assertEquals(0x1B2A49, MenuTest.pixel(74, 76));
			assertEquals("Girl's Fight(Finished)", Achievements.getTitle((byte) 3));
			assertEquals("Quick Fist(Not Finished)", Achievements.getTitle((byte) 1));
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 2000);
		} finally {
			p.end();
		}
	}

	@Test
	public void anAwardEarnedInAMenuWaitsForPlayAndIsKeptThroughSavingSoItComesOnce() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			// game time runs on while a menu is open: the 5 minutes of award 0, "Newbie", pass there
			CGame.player.records[0] = 300000 - 500;
			p.key(KeyEvent.KEYCODE_MENU);
			p.waitFor(() -> CGame.gameState == 9, 2000);
			p.waitFor(() -> CGame.player.achievementFlags[0], 3000);
			p.run(300);
			// No popup shows while the menu is open; the award waits for play.
			assertEquals(-1, FrameManager.activeAward);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> FrameManager.activeAward == 0 && !FrameManager.awardPending, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(-1, FrameManager.activeAward);
			// moving on to the next scene saves the game
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
		} finally {
			p.end();
		}
		// A new run that reads the save made by the scene change above.
		p = Play.restart();
		try {
			// title -> Continue -> the first slot: the award stays finished and its popup does not come again
			p.continueGame();
			assertTrue(CGame.player.records[0] >= 300000);
			assertEquals("Newbie(Finished)", Achievements.getTitle((byte) 0));
			p.run(1000);
			assertEquals(-1, FrameManager.activeAward);
			// Slot 0 is empty, so the award is not queued again.
			assertEquals(-1, FrameManager.pendingAwards[0]);
		} finally {
			p.end();
		}
	}
}
