package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.CodePrompt;
import unnamed.EnemyUnit;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromptTest {

	@Test
	public void theKeyPromptBeforeTheThugHoldsItStillUntilTheAttackKeyAndAWalkToTheLampAnswerIt() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			// walking on, the player reaches the prompt's box: its line shows in a dark bar over the level
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CodePrompt.initialized, 5000);
			CodePrompt prompt = CodePrompt.instance;
			// The prompt is object 6.
			assertEquals(6, prompt.attrs[1]);
			// Object 5 is the thug. His x and the player's HP are kept to show later that he
			// neither moved nor struck.
			EnemyUnit thug = (EnemyUnit) CGame.objects[5];
			int x = thug.attrs[8];
			int hp = CGame.player.stats[2];
			p.run(300);
			// Shifting by 16 keeps the red component of the 0xRRGGBB value.
			assertTrue(MenuTest.pixel(10, 130) >> 16 < 0x40); // the street's grey, darkened
			// "Press 5 to attack": another key leaves the line, fire answers it
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			// A wrong key leaves the entry at 0.
			assertEquals(0, prompt.entryIndex);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(1, prompt.entryIndex);
			// "Walk on to the lamp": a key counts once the player stands past x 180
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.player.attrs[8] >= 180, 5000);
			// Reaching x 180 alone does not advance the entry; the next key does.
			assertEquals(1, prompt.entryIndex);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			assertTrue(prompt.finished);
			// "Well done!" for a second, then the prompt is done; meanwhile the thug held still and struck no blow
			p.waitFor(() -> !CodePrompt.initialized, 3000);
			assertTrue(prompt.hasStatus(8192));
			assertEquals(x, thug.attrs[8]);
			assertEquals(hp, CGame.player.stats[2]);
			p.run(200);
			assertTrue(MenuTest.pixel(10, 130) >> 16 > 0x40);
			// Once the prompt is done, the thug moves again.
			p.waitFor(() -> thug.attrs[8] != x, 5000);
		} finally {
			p.end();
		}
	}
}
