package game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

	@Test
	public void theExitMovesOnAndSavesAndContinueAfterARestartLoadsThePlayerThere() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			// the street's right end is an entry trigger: it moves the player on to scene 1
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			assertEquals(4, CGame.gameState);
			// Entering scene 1 places the player at x 60, and the save records him there.
			assertEquals(60, CGame.player.attrs[8]);
			// Walking after the save changes x but not the save, so the loaded x is still 60.
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 300); // walked on, not saved
		} finally {
			p.end();
		}
		p = Play.restart();
		try {
			p.continueGame();
			assertEquals(1, CGame.sceneIndex);
			assertEquals(60, CGame.player.attrs[8]);
			assertEquals(200, CGame.player.attrs[9]);
		} finally {
			p.end();
		}
	}
}
