package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.EnemyUnit;
import unnamed.GameObject;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberFightTest {

	@Test
	public void theBasesRightExitLeadsToANumberFightWhoseQuestionTheLastEnemyStandingAnswers() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.toBase(560);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 3, 5000);
			assertTrue(CGame.numberMode);
			p.waitFor(() -> CGame.window >= 0, 3000);
			p.readWindow();
			assertEquals(5, CGame.gameVars[46]);
			assertTrue(CGame.answerPending);
			// the enemies' numbers: 3, 5, 7; the player beats the worn-out 3 and 7 and leaves the sturdy 5 standing
			int coins = CGame.goldCoins;
			for (GameObject o : CGame.objects)
				if (o instanceof EnemyUnit)
					((EnemyUnit) o).health = o.attrs[57] == 5 ? 30000 : 1;
			// The loop is capped at 100 steps; a fight that is still unwon fails at the wait for
			// the answer below. It ends once only the 5 is left.
			for (int i = 0; i < 100 && CGame.enemiesLeft > 1; i++) {
				GameObject target = null;
				// The target is the last living enemy other than the 5, in the order of objects.
				for (GameObject o : CGame.objects)
					if (o instanceof EnemyUnit && o.attrs[57] != 5 && ((EnemyUnit) o).health > 0)
						target = o;
				// dx is 0 when there is no target. In that case the loop only runs the game on.
				int dx = target == null ? 0 : target.attrs[8] - CGame.player.attrs[8];
				if (target == null)
					p.run(100); // the beaten fall
				else if (Math.abs(dx) > 50)
					p.key(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 200);
				else
					p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			}
			p.waitFor(() -> !CGame.answerPending, 3000);
			assertEquals(5, CGame.gameVars[47]);
			assertEquals("You are right,get1golden coins.", CGame.tipText);
			assertEquals(coins + 1, CGame.goldCoins);
			// the run of right answers holds over the ticks between questions: the next one, that the
			// same 5 answers (the window poses it as the first), pays 2 * 2 coins
			p.run(300);
			// Setting answerPending by hand poses the next question at once. One coin from the
			// first answer plus 2 * 2 from this one gives coins + 5.
			CGame.answerPending = true;
			p.waitFor(() -> !CGame.answerPending, 3000);
			assertEquals(coins + 1 + 4, CGame.goldCoins);
			// the way back to the base ends the number fight
			p.waitFor(() -> !CGame.tipShowing, 3000);
			// The tip is gone at this point, so this key moves the player instead of closing it.
			p.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> CGame.sceneIndex == 4, 10000);
			assertFalse(CGame.numberMode);
		} finally {
			p.end();
		}
	}
}
