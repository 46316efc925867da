package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import lt.fenrania.playphone.PlayPhone;

import unnamed.FrameManager;
import unnamed.Item2;
import unnamed.PurchaseScreen;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildTest {

	/** A new game, then the player stands in the base (scene 4) at x, facing right. */
	static Play inTheBase(int x) throws Exception {
		Play p = Play.start();
		p.newGame();
		p.toBase(x);
		p.run(300);
		return p;
	}

	/** How many of the item called name the player holds, in the bag and among the equipment. */
	static int held(String name) {
		int n = 0;
		for (Hashtable t : new Hashtable[] { CGame.player.bag, CGame.player.items })
			for (Enumeration e = t.elements(); e.hasMoreElements();) {
				Item2 it = (Item2) e.nextElement();
				if (it.getKey().equals(name))
					n += t == CGame.player.bag ? it.params[2] : 1;
			}
		return n;
	}

	@Test
	public void theGuildsExchangeTradesCoinsAtItsPriceAndShortOfCoinsItsPurchaseAnswersUnpaid() throws Exception {
		Play p = inTheBase(370);
		try {
			CGame.gameVars[44] = 0; // before the first story step
			CGame.goldCoins = 6;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 28, 2000);
			// the guild's last option opens the exchange
			for (int i = 0; i < 4; i++)
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.frameId == 16, 2000);
			// the second position, an MP potion for 5 coins: confirm, and the left soft key agrees
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			int potions = held("MP potion");
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(FrameManager.confirmExchange);
			p.key(KeyEvent.KEYCODE_SOFT_LEFT);
			assertEquals(1, CGame.goldCoins);
			assertEquals(potions + 1, held("MP potion"));
			p.waitFor(() -> !CGame.tipShowing, 3000); // the tip that the trade went through
			// 1 coin left: before the first story step the same position only says so
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals("Exchange failed,lack of golden coins.", CGame.tipText);
			assertTrue(!FrameManager.showLackDialog && !FrameManager.confirmExchange);
			p.waitFor(() -> !CGame.tipShowing, 3000);
			// past it, the exchange offers the coin purchase, which answers unpaid
			CGame.gameVars[44] = 1;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(FrameManager.showLackDialog);
			p.key(KeyEvent.KEYCODE_SOFT_LEFT);
			p.waitFor(() -> CGame.gameState == 19, 2000);
			assertEquals(2, PurchaseScreen.selected);
			// a tap on the right soft key declines: no charge goes out
			PlayPhone.state_sms = 0;
			Play.touch(p.activity, 370, 220);
			p.waitFor(() -> CGame.gameState == 10, 15000);
			assertEquals(0, PlayPhone.getSMSstate());
			assertEquals(16, FrameManager.frameId);
			assertEquals(1, CGame.goldCoins);
			assertEquals(potions + 1, held("MP potion"));
			// back leaves the exchange for the guild, the guild for the menu's tab bar, and that for play
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> FrameManager.frameId == 28, 2000);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> FrameManager.frameId == 0, 2000);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 2000);
		} finally {
			p.end();
		}
	}

	@Test
	public void aGuildPurchaseAnswersUnpaidAndChangesNothing() throws Exception {
		Play p = inTheBase(370);
		try {
			int level = CGame.player.stats[0];
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 28, 2000);
			// the fourth option: ten levels
			for (int i = 0; i < 3; i++)
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 19, 2000);
			assertEquals(5, PurchaseScreen.selected);
			// a tap elsewhere on the offer buys: the charge goes out and fails
			PlayPhone.state_sms = 0;
			Play.touch(p.activity, 200, 120);
			p.waitFor(() -> CGame.gameState == 10, 15000);
			assertEquals(101, PlayPhone.getSMSstate());
			assertEquals(28, FrameManager.frameId);
			assertEquals(level, CGame.player.stats[0]);
		} finally {
			p.end();
		}
	}

	@Test
	public void theGuildOffersNoSkillPointsLevelsOrFunctionThePlayerNoLongerNeeds() throws Exception {
		Play p = inTheBase(370);
		try {
			CGame.player.stats[11] = 10; // skill points enough for the ten unlearned skills
			CGame.player.stats[0] = 89; // ten more levels would reach 99
			CGame.extraUnlocked = true;
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 28, 2000);
			String[] tips = { "You don't need to purchase skill points any more", "You have started this function.",
					"Can't purchase level level any more" };
			for (String tip : tips) {
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				assertEquals(tip, CGame.tipText);
				p.waitFor(() -> !CGame.tipShowing, 3000);
				assertEquals(10, CGame.gameState);
			}
			assertEquals(3, FrameManager.guildSel);
		} finally {
			CGame.extraUnlocked = false;
			p.end();
		}
	}

	@Test
	public void theLotteryDrawsOneRewardFromItsPool() throws Exception {
		Play p = inTheBase(490);
		try {
			// the pool is the shop's list; a drawn Pet joins the pets
			String[] pool = { "HP potion", "MP potion", "Cloth" };
			int before = CGame.player.pets.size();
			for (String s : pool)
				before += held(s);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 60, 2000);
			// the bar fills, one pixel a frame, before the prize can be taken
			p.run(2000);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(10, CGame.gameState);
			// once it is full (200 frames), confirm takes the prize and goes back to play
			for (int i = 0; i < 60 && CGame.gameState != 4; i++) {
				p.run(500);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			assertEquals(4, CGame.gameState);
			int after = CGame.player.pets.size();
			for (String s : pool)
				after += held(s);
			assertEquals(before + 1, after);
		} finally {
			p.end();
		}
	}
}
