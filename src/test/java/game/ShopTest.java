package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.FrameManager;
import unnamed.Item2;
import unnamed.PlayerCharacter;
import unnamed.Warehouse;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	/** The bag's and the storage's key of the HP potion: consumable (family 1), row 0. */
	static final String POTION = String.valueOf(1 << 12);

	/** Walks up to the NPC standing at x and talks to him, then opens tab 0 or 1 of his page. */
	static void openShop(Play p, int x, int tab) throws InterruptedException {
		// The walk heads toward the NPC and stops within 30 of his x.
		p.hold(x < CGame.player.attrs[8] ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT,
				() -> Math.abs(CGame.player.attrs[8] - x) < 30, 5000);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// gameState 10 with frame 22 is the NPC's page, and frame 14 is his trade grid.
		p.waitFor(() -> CGame.gameState == 10 && FrameManager.frameId == 22, 2000);
		if (tab == 1)
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.waitFor(() -> FrameManager.frameId == 14, 2000);
	}

	/** The chosen slot: asks how many (equipment: yes or no), right adds one, confirm trades. */
	static void trade(Play p, int more) throws InterruptedException {
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Each right adds one to the first, so a more of 1 trades 2.
		for (int i = 0; i < more; i++)
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** From the grid of the consumables up to the categories, right to the first kind of equipment, its first slot. */
	static void gear(Play p) throws InterruptedException {
		p.key(KeyEvent.KEYCODE_DPAD_UP);
		p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, FrameManager.categoryIndex);
	}

	/** A key takes the tip away, the next one goes back to play. */
	static void leave(Play p) throws InterruptedException {
		p.key(KeyEvent.KEYCODE_BACK);
		p.key(KeyEvent.KEYCODE_BACK);
		p.waitFor(() -> CGame.gameState == 4, 2000);
	}

	static int count(java.util.Hashtable items) {
		Item2 potion = (Item2) items.get(POTION);
		// params[2] is the count; a missing entry counts 0.
		return potion == null ? 0 : potion.params[2];
	}

	@Test
	public void buyingSellingDepositingAndWithdrawingAtTheBaseMoveMoneyAndPotions() throws Exception {
		CGame.tipShowing = false; // a tip left by another test would take the first key
		Play p = Play.start();
		try {
			p.newGame();
			p.toBase(184);
			PlayerCharacter pc = CGame.player;
			pc.stats[10] = 200;
			// the shopkeeper (x 130): Buy, two potions at the shop's rate (12 tenths of the data's cost, 50)
			openShop(p, 130, 0);
			assertEquals(0, FrameManager.shopType);
			trade(p, 1);
			// 50 * 12 / 10 = 60 a potion, so two cost 120 and leave 80.
			int price = 60;
			assertEquals(200 - 2 * price, pc.stats[10]);
			assertEquals(2, count(pc.bag));
			leave(p);
			// Sell one: it pays half the cost
			openShop(p, 130, 1);
			assertEquals(1, FrameManager.shopType);
			trade(p, 0);
			// A sale pays 50 / 2 = 25, giving 80 + 25 = 105.
			assertEquals(200 - 2 * price + 50 / 2, pc.stats[10]);
			assertEquals(1, count(pc.bag));
			leave(p);
			// the storage keeper (x 250): Deposit moves the potion into the storage, Withdraw takes it back
			openShop(p, 250, 0);
			assertEquals(2, FrameManager.shopType);
			trade(p, 0);
			assertNull(pc.bag.get(POTION));
			assertEquals(1, count(Warehouse.itemsByKey));
			leave(p);
			openShop(p, 250, 1);
			assertEquals(3, FrameManager.shopType);
			trade(p, 0);
			assertEquals(1, count(pc.bag));
			assertNull(Warehouse.itemsByKey.get(POTION));
			// Depositing and withdrawing leave the money as it was.
			assertEquals(200 - 2 * price + 50 / 2, pc.stats[10]);
		} finally {
			p.end();
		}
	}

	@Test
	public void buyingMoreThanTheMoneyCoversTakesNothingAndWornEquipmentIsNeitherSoldNorStored() throws Exception {
		CGame.tipShowing = false; // a tip left by another test would take the first key
		Play p = Play.start();
		try {
			p.newGame();
			p.toBase(184);
			PlayerCharacter pc = CGame.player;
			// 100 is below the 120 that two potions cost.
			pc.stats[10] = 100;
			// two potions cost 120
			openShop(p, 130, 0);
			trade(p, 1);
			assertEquals("Not Enough Money!", CGame.tipText);
			assertEquals(100, pc.stats[10]);
			assertEquals(0, count(pc.bag));
			// the Cloth (40, 48 at the shop's rate) asks only yes or no
			p.key(KeyEvent.KEYCODE_BACK);
			gear(p);
			trade(p, 0);
			Item2 cloth = (Item2) pc.items.get("100");
			assertNotNull(cloth);
			// 100 - 48 = 52.
			assertEquals(52, pc.stats[10]);
			leave(p);
			// The pause keeps learnBook from running during a game tick.
			CGame.paused = true;
			p.run(200);
			pc.learnBook(cloth); // worn
			CGame.paused = false;
			// params[6] 1 marks the Cloth as worn.
			assertEquals(1, cloth.params[6]);
			openShop(p, 130, 1);
			gear(p);
			trade(p, 0);
			assertEquals("The equipment which is using currently can't be sold!", CGame.tipText);
			assertEquals(52, pc.stats[10]);
			p.key(KeyEvent.KEYCODE_BACK);
			leave(p);
			openShop(p, 250, 0);
			gear(p);
			trade(p, 0);
			assertEquals("The equipments which are using now can't be saved!!", CGame.tipText);
			// The refused deposit leaves nothing pending in the storage.
			assertTrue(Warehouse.pendingItems.isEmpty());
			assertTrue(pc.items.get("100") == cloth);
		} finally {
			p.end();
		}
	}
}
