package game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.FrameManager;
import unnamed.GameObject;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageTest {

	@Test
	public void scriptsAndTriggersRunAMetObjectiveEndsTheStageWithTheBattleResultAndTheWayGoesOnToTheBase() throws Exception {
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
			// the objective: no enemy left standing
			GameObject thug = CGame.objects[5];
			p.waitFor(() -> Math.abs(thug.attrs[8] - CGame.player.attrs[8]) < 40, 10000);
			for (int i = 0; i < 40 && CGame.gameState == 4; i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertEquals(20, CGame.gameState);
			assertEquals(17, FrameManager.frameId);
			p.run(1500); // the result draws
			assertEquals(20, CGame.gameState);
			// the coins of the result taken, the way goes on to the right into the base, whose
			// shopkeeper is the first beside it, and back out to the left
			for (int i = 0; i < 10 && CGame.gameState == 20; i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(4, CGame.gameState);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 4, 10000);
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
}
