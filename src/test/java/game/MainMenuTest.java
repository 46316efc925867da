/*
 * Before each test, stops any game thread left from an earlier test and resets the statics the
 * game keeps. It then builds the activity and waits for the title: gameState 2 with menu input not
 * yet ready. Tests drive the game with key(), which holds each key until KeyInput reports it held
 * and then released, and with await(), which polls a condition while idling the main looper.
 * Judging by what the tests await, Warehouse.state 0 is the menu, 4 Setting, 5 help and 7 the quit
 * question, and selectedIndex is the row or page.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.garsario.framework.core.MidletTestRunner;
import com.garsario.game103pp.cn.GDZWAPP;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FrameManager;
import unnamed.KeyInput;
import unnamed.MusicManager;
import unnamed.PlayerCharacter;
import unnamed.PurchaseScreen;
import unnamed.SaveSlotManager;
import unnamed.Warehouse;

/**
 * Starts GDZWAPP and plays the title and the main menu with the keys and touches a player gives.
 * The game runs on its own thread; each step waits (bounded) for the state it leads to.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {

	private ActivityController<GDZWAPP> controller;
	private GDZWAPP app;

	@Before
	public void startAtTheTitle() throws Exception {
		// Old threads stop before the statics are reset, so a game still running cannot write over
		// the fresh values.
		stopGameThreads();
		// the game's statics live on between the tests of this class loader
		CGame.gameState = 0;
		CGame.exitRequested = false;
		CGame.paused = false;
		CGame.tipShowing = false;
		CGame.tipText = null;
		CGame.musicOn = true;
		CGame.soundOn = true;
		Warehouse.state = 0;
		FrameManager.state = 0;
		// Three null slots, so Continue finds every slot empty.
		SaveSlotManager.slots = new PlayerCharacter[3];
		MusicManager.stopBackground(0);
		// Clears any key an earlier test left held, which key() would otherwise see at once.
		KeyInput.reset();
		controller = Robolectric.buildActivity(GDZWAPP.class).setup();
		app = controller.get();
		// toMenu later waits for inputReady to turn true after its key.
		await(() -> CGame.gameState == 2 && !Warehouse.inputReady);
	}

	@After
	public void end() throws Exception {
		controller.destroy();
		// The activity goes first, then its game thread is awaited.
		stopGameThreads();
	}

	@Test
	public void titleTouchShowsTheMenuWhoseRowsAnswerTouches() {
		// A touch anywhere on the title brings up the menu.
		Play.touch(app, 200, 120);
		await(() -> Warehouse.inputReady);
		assertEquals(0, Warehouse.state);
		// the Setting row: the first tap highlights it, the second opens it
		Play.touch(app, 370, 27 + 36 * 2 + 10);
		// y = 27 + 36 * 2 + 10 = 109, which with rows 36 pixels apart from 27 lies inside row 2,
		// Setting.
		await(() -> Warehouse.selectedIndex == 2);
		Play.touch(app, 370, 27 + 36 * 2 + 10);
		await(() -> Warehouse.state == 4);
	}

	@Test
	public void newGameGoesThroughTheSlotChoiceToTheStory() {
		toMenu();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		await(() -> Warehouse.selectedIndex == 1);
		key(KeyEvent.KEYCODE_DPAD_UP);
		await(() -> Warehouse.selectedIndex == 0);
		key(KeyEvent.KEYCODE_DPAD_UP); // wraps round to Quit
		await(() -> Warehouse.selectedIndex == 5);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		await(() -> Warehouse.selectedIndex == 0);
		// Center on New Game opens the slot screen in save mode 0 and creates the player.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 1 && FrameManager.state == 1);
		assertEquals(0, FrameManager.saveMode);
		assertNotNull(CGame.player);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the first slot, empty
		await(() -> CGame.gameState == 15);
		assertEquals(0, Warehouse.state);
	}

	@Test
	public void continueWithoutASaveSaysTheSlotIsEmpty() {
		toMenu();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		await(() -> Warehouse.selectedIndex == 1);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 2 && FrameManager.state == 1);
		// Every slot's label reads empty because setup left all three slots null.
		for (String label : SaveSlotManager.slotLabels)
			assertEquals("Empty slot!", label);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The tip shows while both the game and the menu stay on the slot screen.
		await(() -> CGame.tipShowing && "Slot is empty now!".equals(CGame.tipText));
		assertEquals(2, CGame.gameState);
		assertEquals(2, Warehouse.state);
	}

	@Test
	public void musicSettingTurnsTheMusicOffAndOn() {
		toMenu();
		// Music plays at the menu because setup turned musicOn back on.
		assertEquals(Player.STARTED, MusicManager.bgmPlayer.getState());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down and then right each step the row forward, from 0 through 1 to 2.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		await(() -> Warehouse.selectedIndex == 2);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 4);
		key(KeyEvent.KEYCODE_SOFT_RIGHT); // Off
		await(() -> Warehouse.state == 0);
		assertFalse(CGame.musicOn);
		assertTrue(MusicManager.bgmPlayer.getState() != Player.STARTED);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // Setting stays highlighted
		await(() -> Warehouse.state == 4);
		key(KeyEvent.KEYCODE_SOFT_LEFT); // On
		await(() -> Warehouse.state == 0);
		assertTrue(CGame.musicOn);
		assertEquals(Player.STARTED, MusicManager.bgmPlayer.getState());
	}

	@Test
	public void helpPagesTurnUpToTheLastAndBack() {
		toMenu();
		// From row 0, two ups wrap to 5 and then 4, and the third up reaches 3, Help.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		await(() -> Warehouse.selectedIndex == 4);
		key(KeyEvent.KEYCODE_DPAD_UP);
		await(() -> Warehouse.selectedIndex == 3);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 5);
		assertEquals(0, Warehouse.selectedIndex);
		// Six lines to a page, rounded up: 13 lines give (13 − 1) / 6 + 1 = 3 pages.
		int pages = (CGame.textLines.length - 1) / 6 + 1;
		assertTrue(pages > 1);
		for (int p = 1; p < pages; p++) {
			// The lambda needs an effectively final copy of the loop counter.
			int page = p;
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
			await(() -> Warehouse.selectedIndex == page);
		}
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // past the last page: stays
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// The extra right changed nothing, so one left lands on page pages − 2.
		await(() -> Warehouse.selectedIndex == pages - 2);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		// Leaving help returns to the menu with Help still selected.
		await(() -> Warehouse.state == 0 && Warehouse.selectedIndex == 3);
	}

	@Test
	public void quitAsksAndSureHandsOnTheMoreGamesPageAndEnds() {
		toMenu();
		key(KeyEvent.KEYCODE_DPAD_UP);
		await(() -> Warehouse.selectedIndex == 5);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 7);
		key(KeyEvent.KEYCODE_SOFT_RIGHT); // Back
		await(() -> Warehouse.state == 0 && Warehouse.selectedIndex == 5);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> Warehouse.state == 7);
		key(KeyEvent.KEYCODE_SOFT_LEFT); // Sure
		// Sure finishes the activity, stops the game and starts a VIEW intent for link 8.
		await(() -> app.isFinishing());
		assertFalse(CGame.running);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PurchaseScreen.links[8], view.getDataString());
	}

	// ------------------------------------------------------------ the player's hands

	private void toMenu() {
		key(KeyEvent.KEYCODE_5);
		await(() -> Warehouse.inputReady);
	}

	/** Presses and releases a key, holding it until the game has seen it held. */
	private void key(int code) {
		// Up 1, down 2, left 4, right 8, soft left 65536, soft right 131072, and every other key,
		// center and 5 included, 262144.
		int mask = code == KeyEvent.KEYCODE_DPAD_UP ? 1 : code == KeyEvent.KEYCODE_DPAD_DOWN ? 2
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? 4 : code == KeyEvent.KEYCODE_DPAD_RIGHT ? 8
				: code == KeyEvent.KEYCODE_SOFT_LEFT ? 65536 : code == KeyEvent.KEYCODE_SOFT_RIGHT ? 131072 : 262144;
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// A key that ends the game, such as Sure, never shows as held, so a stopped game also ends
		// the wait.
		await(() -> KeyInput.isHeld(mask) || !CGame.running);
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		await(() -> !KeyInput.isHeld(mask) || !CGame.running);
	}

	/**
	 * Polls every 10 ms for up to 5 s, idling the main looper so work the game thread posts there
	 * gets run. An interrupt becomes an AssertionError because callers declare no checked
	 * exceptions.
	 */
	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("the game did not get there in 5 s");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Ends the game threads of this class loader (an earlier test's game may still run). */
	private static void stopGameThreads() throws InterruptedException {
		// The joins below wait up to 2 s each for the threads to end once running is cleared.
		CGame.running = false;
		// Only threads named "CGame" that run under this class loader are joined, because each
		// loader has its own CGame statics.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("CGame") && t.getContextClassLoader() == CGame.class.getClassLoader())
				t.join(2000);
	}
}
