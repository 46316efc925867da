package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.GameFont;
import unnamed.GameUtils;
import unnamed.KeyInput;
import unnamed.Warehouse;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {

	@Test
	public void theStreetsWindowHoldsThePlayUntilReadAndGivesTheFirstStoryStepThatTheSaveKeeps() throws Exception {
		Play p = Play.start();
		try {
			p.toStreetWindow();
			// gameState 8 is the window, and story step 0 has not yet been reached.
			assertEquals(8, CGame.gameState);
			assertEquals(0, CGame.gameVars[44]);
			// the window opens from its middle; the script time and the player stand still meanwhile
			p.waitFor(() -> Warehouse.animDone, 2000);
			int time = CGame.frameCounter;
			int x = CGame.player.attrs[8];
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 500);
			assertEquals(time, CGame.frameCounter);
			assertEquals(x, CGame.player.attrs[8]);
			// each confirm shows the next line with its speaker's name plate
			assertEquals("Passer-by", CGame.selectorLabel);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals("Hero", CGame.selectorLabel);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			// read through: the first story step, then the window's scripted keys, then play
			assertEquals(-1, CGame.window);
			assertEquals(1, CGame.gameVars[44]);
			// The window's scripted keys are queued, and the state stays 8 until they have played.
			assertTrue(KeyInput.hasQueued);
			assertEquals(8, CGame.gameState);
			p.waitFor(() -> CGame.gameState == 4, 3000);
			p.run(300);
			assertTrue(CGame.frameCounter > time);
			// the save on the way into scene 1 keeps the step for Continue
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			p.end();
			p = Play.restart();
			// Zeroing the step shows that Continue loads it from the save rather than finding it
			// left in the static.
			CGame.gameVars[44] = 0;
			p.continueGame();
			assertEquals(1, CGame.sceneIndex);
			assertEquals(1, CGame.gameVars[44]);
		} finally {
			p.end();
		}
	}

	@Test
	public void aWindowLineWrappedAtASpaceStartsWithTheWordAfterIt() {
		GameFont.loadFont();
		// 66 pixels high fit three lines of 22.
		Image image = Image.createImage(60, 66);
		// counting 9 pixels a character, a box 60 wide takes a word and its space a line, 22 pixels high
		GameUtils.drawWrappedText(image.getGraphics(), "aaaa aaaa aaaa aaaa", 0, new short[] { -1, 0, 0, 60, 66 }, 20, 0);
		// the second line shows as the first does, from the box's left edge
		Bitmap b = image.getBitmap();
		boolean drawn = false;
		for (int y = 0; y < 22; y++) {
			for (int x = 0; x < 60; x++) {
				// Every row of the first line equals the row 22 below it. A space carried to the
				// start of the second line would shift that line and fail this check.
				assertEquals(b.getPixel(x, y), b.getPixel(x, y + 22));
				// drawn guards against two blank lines matching trivially.
				drawn |= b.getPixel(x, y) != 0xFFFFFFFF;
			}
		}
		assertTrue(drawn);
	}
}
