package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import standin.QQPlatform;
import standin.StandInServer;
import unnamed.Enemy;
import unnamed.FrameManager;
import unnamed.GameFacade;
import unnamed.HttpRequest;
import unnamed.PurchaseScreen;
import unnamed.UiForm;
import unnamed.Warehouse;

/** The tavern: the platform's ranking, a challenge fought with a saved slot, its score uploaded. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TavernTest {

	/**
	 * A listed player on the platform (level 1, attack 12, defence 0, HP 20, no skills), a game
	 * saved in slot 1 before or past the first story step, and the tavern opened from the menu
	 * with the full version bought.
	 */
	private static Play tavern(int storyStep) throws Exception {
		// The rival's data reads level|attack|defence|HP|ten skill flags|.
		return tavern(storyStep, "1|12|0|20|0000000000|");
	}

	private static Play tavern(int storyStep, String rival) throws Exception {
		// The platform's server runs before any request is made to it.
		StandInServer.start().serve(QQPlatform.HOST, new QQPlatform());
		// This uploads the rival with score 300, so the ranking lists him alone.
		platform("invoke/uploadData.m?_score=300&_dataValue=" + URLEncoder.encode(rival, "UTF-8"));
		// These statics outlive the app between tests, so the tavern's state is cleared before the
		// start.
		GameFacade.rankList = null;
		GameFacade.chosenEntry = null;
		GameFacade.dataReady = false;
		GameFacade.resultText = null;
		FrameManager.detailOpen = FrameManager.skillOpen = FrameManager.uploadConfirm = false;
		FrameManager.itemCursor = FrameManager.tradeSel = FrameManager.categoryCursor = FrameManager.challengeSlot = 0;
		CGame.pendingScore = 0;
		Play p = Play.start();
		try {
			p.newGame();
			CGame.gameVars[44] = (short) storyStep; // past the first story step a slot may be taken into a challenge
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000); // the way on saves slot 1
		} finally {
			p.end();
		}
		// restart keeps the record stores, so slot 1 holds the game saved above.
		p = Play.restart();
		p.key(KeyEvent.KEYCODE_DPAD_CENTER); // title -> menu
		p.run(600);
		PurchaseScreen.purchased[0] = true; // the full version, bought
		Warehouse.selectedIndex = -4; // the tavern's entry: the menu shows no row for it
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// State 8 with dataReady means the tavern is open and its ranking has arrived.
		p.waitFor(() -> Warehouse.state == 8 && GameFacade.dataReady, 10000);
		return p;
	}

	@Test
	public void theTavernListsTheRankingAChallengeIsWonAndItsScoreUploaded() throws Exception {
		Play p = tavern(1);
		try {
			assertEquals(1, GameFacade.rankList.length);
			assertEquals(300, GameFacade.rankList[0].score);
			p.run(300); // the list draws
			// view the listed player, challenge him with the first slot
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.detailOpen, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.skillOpen, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			// The challenge is fought in scene 39.
			p.waitFor(() -> CGame.gameState == 4 && CGame.sceneIndex == 39, 5000);
			assertTrue(CGame.nightMode);
			Enemy rival = (Enemy) CGame.objects[5];
			// 20 is the HP field of the rival's data.
			assertEquals(20, rival.stats[3]);
			int score = CGame.player.potionHp;
			// the fight: the rival's death ends it with the battle result
			for (int i = 0; i < 60 && CGame.gameState == 4; i++) {
				int dx = rival.attrs[8] - CGame.player.attrs[8], dy = rival.attrs[9] - CGame.player.attrs[9];
				// The player lines up on the rival's row within 3 first, then closes to within 30,
				// and strikes every round.
				if (Math.abs(dy) > 3)
					p.key(dy < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, 80);
				else if (Math.abs(dx) > 30)
					p.key(dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, 80);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			}
			p.waitFor(() -> CGame.gameState == 20, 3000);
			assertTrue(rival.stats[2] <= 0);
			// the result, then the coins, back to the arena, where the win's 100 points join the score
			p.waitFor(() -> FrameManager.animTick > 40, 15000);
			// Each confirm gets 800 ms for the result's pages to move on.
			for (int i = 0; i < 10 && CGame.gameState != 4; i++) {
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				p.run(800);
			}
			p.waitFor(() -> CGame.gameState == 4, 5000);
			p.waitFor(() -> CGame.player.potionHp == score + 100, 3000);
			p.waitFor(() -> !CGame.tipShowing, 5000); // the coins' note
			// menu -> the status tab -> confirm asks, confirm uploads
			p.key(KeyEvent.KEYCODE_SOFT_LEFT);
			p.waitFor(() -> CGame.gameState == 9, 3000);
			// The test's 800x480 mdpi configuration fixes the view that touch scales this tap to.
			Play.touch(p.activity, 60, 10);
			p.run(200);
			p.waitFor(() -> FrameManager.frameId == 1, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.uploadConfirm, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> GameFacade.dataReady && GameFacade.resultText != null, 10000);
			// The server's answer text is compared exactly as sent.
			assertEquals("上传成功", GameFacade.resultText);
			// the platform ranks the uploaded score
			assertTrue(platform("invoke/getFeedInfo.m?_type=0&_size=10").contains("score=\"" + (score + 100) + "\""));
		} finally {
			// purchased is a static, so it is cleared even on failure to keep it from carrying
			// into other tests.
			PurchaseScreen.purchased[0] = false;
			p.end();
		}
	}

	@Test
	public void aLostChallengeAfterAWonOneEndsInTheBattleResultWithoutReviveOrToll() throws Exception {
		Play p = tavern(1, "1|200|0|500|0000000000|");
		try {
			// The flag is set before the challenge starts.
			CGame.battleOver = true; // a challenge won earlier in this run
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.skillOpen, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 4 && CGame.sceneIndex == 39, 5000);
			// With HP 1 the rival's first blow ends the fight. Unchanged money and a pending score
			// of 0 show there was no toll and no revive.
			CGame.player.stats[10] = 100;
			CGame.player.stats[2] = 1;
			p.waitFor(() -> CGame.gameState != 4, 20000);
			assertEquals(20, CGame.gameState);
			assertEquals(17, FrameManager.frameId);
			assertEquals(100, CGame.player.stats[10]);
			assertEquals(0, CGame.pendingScore);
		} finally {
			PurchaseScreen.purchased[0] = false;
			p.end();
		}
	}

	@Test
	public void aChallengeNeedsTheFullVersionASavedSlotAndThatSlotPastTheFirstStoryStep() throws Exception {
		// Slot 1 is saved before the first story step.
		Play p = tavern(0);
		try {
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.detailOpen, 3000);
			// not bought: the card stays, with a note
			PurchaseScreen.purchased[0] = false;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.tipShowing, 3000);
			assertEquals("此功能暂未开启", CGame.tipText);
			assertFalse(FrameManager.skillOpen);
			p.waitFor(() -> !CGame.tipShowing, 5000);
			PurchaseScreen.purchased[0] = true;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.skillOpen, 3000);
			// an empty slot
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.tipShowing, 3000);
			assertEquals("当前存档为空！", CGame.tipText);
			p.waitFor(() -> !CGame.tipShowing, 5000);
			// slot 1 was saved before the first story step: its own game variables say no, whatever
			// the last game's say
			p.key(KeyEvent.KEYCODE_DPAD_UP);
			// The step in the live statics is set to 1. The slot's own saved 0 still decides.
			CGame.gameVars[44] = 1;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.tipShowing, 3000);
			assertEquals("此档暂时不可挑战", CGame.tipText);
			p.run(500);
			// The refusal leaves the title's tavern (gameState 2, menu state 8) open and starts no
			// challenge.
			assertEquals(2, CGame.gameState);
			assertEquals(8, Warehouse.state);
			assertFalse(CGame.challengeMode);
		} finally {
			PurchaseScreen.purchased[0] = false;
			p.end();
		}
	}

	@Test
	public void aTapOnTheListBeforeTheRankingHasArrivedSelectsNothing() throws Exception {
		StandInServer.start().serve(QQPlatform.HOST, new QQPlatform());
		GameFacade.rankList = null;
		GameFacade.dataReady = false;
		FrameManager.detailOpen = FrameManager.skillOpen = false;
		FrameManager.itemCursor = FrameManager.tradeSel = FrameManager.categoryCursor = 0;
		// With this address the ranking never comes. It is put back in finally.
		HttpRequest.MBSVRT_URL = "http://down.example/"; // the ranking does not come
		Play p = Play.start();
		try {
			p.key(KeyEvent.KEYCODE_DPAD_CENTER); // title -> menu
			p.run(600);
			Warehouse.selectedIndex = -4; // the tavern
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> Warehouse.state == 8, 5000);
			// The bounds hold x, y, width and height, and the tap goes to the row's centre.
			short[] row = UiForm.getBounds(30, 6); // the list's first row
			Play.touch(p.activity, row[0] + row[2] / 2, row[1] + row[3] / 2);
			p.run(300);
			assertNull(GameFacade.rankList);
			assertFalse(FrameManager.detailOpen);
			assertEquals(8, Warehouse.state);
		} finally {
			HttpRequest.MBSVRT_URL = "http://mbsvrt.example/";
			p.end();
		}
	}

	@Test
	public void aRivalWithOneSkillOutOfTheMasksStartAttacksWithThatSkill() throws Exception {
		// The sixth of the ten flags is skill index 5.
		Play p = tavern(1, "1|12|0|20|0000010000|"); // the sixth skill only
		try {
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.skillOpen, 3000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 4 && CGame.sceneIndex == 39, 5000);
			// While paused, decideAction runs only from the test.
			CGame.paused = true;
			p.run(200); // the tick under way ends
			Enemy rival = (Enemy) CGame.objects[5];
			// out of reach it decides on a random attack: its skill, when it picks one
			CGame.player.attrs[8] = (short) (rival.attrs[8] + 200);
			// The choice is random, so up to 200 tries are allowed for the skill attack (state 11)
			// to come up.
			for (int i = 0; i < 200 && rival.attrs[3] != 11; i++)
				rival.decideAction();
			assertEquals(11, rival.attrs[3]);
			assertEquals(5, rival.attackType);
			assertEquals(unnamed.PlayerCharacter.skillIds[5], rival.attrs[7]);
			// close by, engaged after dodging the player's blow, it answers with one of its skills
			rival.setState((short) 0);
			CGame.player.attrs[8] = (short) (rival.attrs[8] + 30);
			CGame.player.attrs[9] = rival.attrs[9];
			for (int i = 0; i < 200 && rival.attrs[3] != 11; i++) {
				// engaged is set before every try, as after a dodge.
				rival.engaged = true;
				rival.decideAction();
			}
			assertEquals(11, rival.attrs[3]);
			assertEquals(5, rival.attackType);
			assertEquals(unnamed.PlayerCharacter.skillIds[5], rival.attrs[7]);
		} finally {
			// The game is unpaused in finally, so the next test starts unpaused.
			CGame.paused = false;
			PurchaseScreen.purchased[0] = false;
			p.end();
		}
	}

	/** A request to the platform's stand-in, as another of its clients makes it. */
	private static String platform(String path) throws Exception {
		try (InputStream in = new URL("http://" + QQPlatform.HOST + "/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
