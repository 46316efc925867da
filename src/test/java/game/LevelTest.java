package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

	@Test
	public void newGameReachesLevelOneWhereThePlayerWalksRunsJumpsAttacksAndTheCameraFollows() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			assertEquals(0, CGame.sceneIndex);
			assertNotNull(CGame.map);
			int x = CGame.player.attrs[8];
			int y = CGame.player.attrs[9];
			// walking right, then down
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
			assertTrue(CGame.player.attrs[8] > x + 100);
			assertEquals(1, CGame.player.attrs[16]);
			assertTrue("the camera follows", CGame.cameraX > 0);
			p.key(KeyEvent.KEYCODE_DPAD_DOWN, 300);
			assertTrue(CGame.player.attrs[9] > y);
			// turning left
			x = CGame.player.attrs[8];
			p.key(KeyEvent.KEYCODE_DPAD_LEFT, 300);
			assertTrue(CGame.player.attrs[8] < x);
			assertEquals(0, CGame.player.attrs[16]);
			// fire attacks, and the player stands again when the blow is over
			p.waitFor(() -> CGame.player.attrs[3] == 0, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertEquals(3, CGame.player.attrs[7]);
			p.waitFor(() -> CGame.player.attrs[3] == 0, 3000);
			// a double tap runs, and fire while running jumps (moving on with the jump's frames)
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
			assertEquals(2, CGame.player.attrs[3]);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertEquals(9, CGame.player.attrs[3]);
			assertEquals(6, CGame.player.attrs[7]);
			p.waitFor(() -> CGame.player.attrs[3] == 0, 3000);
			// the walls above the street block the way up
			p.key(KeyEvent.KEYCODE_DPAD_UP, 1500);
			assertTrue(CGame.player.attrs[9] >= 7 * 16);
		} finally {
			p.end();
		}
	}
}
