package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetroTest {

	/** The x of the first pixel of the front layer's yellow lamp posts in the screen's row 100, or -1. */
	static int lampPost() {
		// The bitmap is read under the screen lock so the game thread cannot draw into it during
		// the scan. Only x 0 to 399 of the 400-wide screen is searched, in row 100.
		synchronized (CGame.instance.getScreenLock()) {
			Bitmap b = CGame.instance.getScreenBitmap();
			for (int x = 0; x < 400; x++)
				if ((b.getPixel(x, 100) & 0xFFFFFF) == 0xFFF59D)
					return x;
		}
		return -1;
	}

	@Test
	public void aDoorwayInTheBaseWallLeadsOntoTheMetroWhoseTunnelRushesPastTheTrainAndItsEndBackToTheBase() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.toBase(320);
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> CGame.sceneIndex == 5, 8000);
			assertTrue(CGame.scrollingScene);
			assertTrue(CGame.trainVisible);
			// the train (purple) along the bottom once the scene has faded in, the lamp posts of the front layer moving past
			p.waitFor(() -> MenuTest.pixel(390, 230) == 0x7B1FA2, 3000);
			int x = lampPost();
			assertTrue(x >= 0);
			// A lamp post found at a different x shows that the front layer scrolls. The first x
			// is kept in a final local so the lambda can compare against it.
			p.waitFor(() -> lampPost() != x, 3000);
			// the train's right end leads back to the base, below the doorway
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 4, 8000);
			// The player arrives back in the base at y 140.
			assertEquals(140, CGame.player.attrs[9]);
		} finally {
			p.end();
		}
	}
}
