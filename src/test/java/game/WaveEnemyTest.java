package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Battlefield;
import unnamed.Chaser;
import unnamed.Dropper;
import unnamed.MeleeUnit;
import unnamed.Monster;
import unnamed.PlayerCharacter;

/**
 * Native graphics mode makes Image bitmaps hold real pixels, which the second test reads back.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveEnemyTest {

	@Test
	public void aChaserWalkingAcrossStrikesThePlayerWhoBreaksACrateThatBurstsAndDropsCoins() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			// Each hold keeps a key down until its condition holds or the wait runs out: into
			// scene 1, then scene 2, then until the wave's timer starts.
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> CGame.sceneIndex == 2, 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.activeTimer != null, 5000);
			// the first wave's Chasers walk across the arena; one that meets the player strikes him (his hit state 25)
			PlayerCharacter pc = CGame.player;
			// When the timer starts, slot 9 must already hold a Chaser with status 8.
			assertTrue(CGame.objects[9] instanceof Chaser && CGame.objects[9].hasStatus(8));
			p.waitFor(() -> pc.attrs[3] == 25, 30000);
			// the crate in the arena's corner, broken from its right, bursts
			MeleeUnit crate = (MeleeUnit) CGame.objects[11];
			// attrs[8] and attrs[9] are the position that paint offsets by cameraX and cameraY.
			// Going up, then right past the crate by 50, then left back to within 24 puts the
			// player on the crate's right, facing it.
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> pc.attrs[9] <= crate.attrs[9], 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> pc.attrs[8] >= crate.attrs[8] + 50, 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> pc.attrs[8] <= crate.attrs[8] + 24, 5000);
			// Up to 20 presses, 60 apart, until the crate takes status 8192.
			for (int i = 0; i < 20 && !crate.hasStatus(8192); i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			assertTrue(crate.hasStatus(8192));
			// two coins fly out of it
			int coins = 0;
			// Only drops in state 1 that lie within 20 of the crate count, so drops from elsewhere
			// are ignored.
			for (Object d : Battlefield.drops.toArray())
				if (d instanceof Dropper && ((Dropper) d).attrs[3] == 1 && Math.abs(((Dropper) d).attrs[8] - crate.attrs[8]) < 20)
					coins++;
			assertEquals(2, coins);
		} finally {
			p.end();
		}
	}

	@Test
	public void aMonsterCastsItsWaveOnThePlayerStandingOnItAndAnotherMonsterDrawsNoWaveOrMissileOfItsOwn() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			// Pausing stops the game's own ticks, so only the test drives updateState and paint
			// below. The flag is static, so finally clears it.
			CGame.paused = true;
			p.run(200); // the tick under way ends
			CGame.changeScene(2, (short) 300, (short) 200, 1, false);
			PlayerCharacter pc = CGame.player;
			Monster monster = (Monster) CGame.objects[12];
			Monster other = (Monster) CGame.cloneObject(monster, false); // a second Monster of the same kind
			other.attrs[8] = 420;
			// An offscreen 400×240 target for the first two phases; nothing reads it.
			Graphics g = Image.createImage(400, 240).getGraphics();
			// the other casts its wave at the player away from both: the first, which cast none, draws none
			other.setState((byte) 2);
			other.updateState();
			// Twelve paints play the cast's animation through.
			for (int i = 0; i < 12; i++) {
				other.paint(g, other.attrs[8] - CGame.cameraX, other.attrs[9] - CGame.cameraY);
				monster.paint(g, monster.attrs[8] - CGame.cameraX, monster.attrs[9] - CGame.cameraY);
			}
			// the first casts its wave at the player standing on it
			pc.attrs[8] = monster.attrs[8];
			pc.attrs[9] = monster.attrs[9];
			monster.setState((byte) 2);
			monster.updateState();
			for (int i = 0; i < 12; i++)
				monster.paint(g, monster.attrs[8] - CGame.cameraX, monster.attrs[9] - CGame.cameraY);
			// the first fires a missile at the player, which flies out; then the other fires one: the
			// first, drawn out of sight, draws no missile of its own again where its last one fell
			pc.attrs[8] = (short) (CGame.cameraX + 200);
			pc.attrs[9] = (short) (CGame.cameraY + 200);
			monster.setState((byte) 4);
			monster.updateState();
			for (int i = 0; i < 6; i++)
				monster.paint(g, -500, -500);
			other.setState((byte) 4);
			other.updateState();
			Image screen = Image.createImage(400, 240);
			// The colour of an untouched pixel, sampled before anything is drawn.
			int blank = screen.getBitmap().getPixel(200, 180);
			monster.paint(screen.getGraphics(), -500, -500);
			// The 60×80 box from (170, 140) covers the player's screen point (200, 200), where a
			// stray missile would show.
			for (int y = 140; y < 220; y++)
				for (int x = 170; x < 230; x++)
					assertEquals(blank, screen.getBitmap().getPixel(x, y));
		} finally {
			CGame.paused = false;
			p.end();
		}
	}
}
