package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.EnemyUnit;
import unnamed.FrameManager;
import unnamed.Item2;
import unnamed.PlayerCharacter;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {

	@Test
	public void theThugsDropsGoToTheBagWhereTheClothIsWornAndThePotionHeals() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			PlayerCharacter pc = CGame.player;
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
			EnemyUnit thug = (EnemyUnit) CGame.objects[5];
			int hp = pc.stats[2];
			// Once the thug has hurt the player it is in reach, and the hits below land.
			p.waitFor(() -> pc.stats[2] < hp, 30000);
			// At most 30 hits, so a thug that never gets status 16384 ends the loop and the wait
			// below fails.
			for (int i = 0; i < 30 && !thug.hasStatus(16384); i++)
				p.key(KeyEvent.KEYCODE_DPAD_CENTER, 60);
			// its HP potion and Cloth fly to the player: the potion into the bag, the Cloth among the equipment
			p.waitFor(() -> pc.bag.size() == 1 && pc.items.size() == 1, 8000);
			Item2 cloth = (Item2) pc.items.elements().nextElement();
			assertEquals("Cloth", cloth.getKey());
			// Stats[22] is -1 while nothing is worn. Once the Cloth is equipped it holds the
			// Cloth's flags, which is also its key in items.
			assertEquals(-1, pc.stats[22]);
			int defence = pc.stats[7];
			// the bag: menu, second tab; its equipment tab, the Cloth, its second button (equip)
			p.key(KeyEvent.KEYCODE_MENU);
			p.waitFor(() -> CGame.gameState == 9, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.frameId == 2, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.key(KeyEvent.KEYCODE_DPAD_DOWN);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals("Equiped Successfully", CGame.tipText);
			assertEquals(cloth.getFlags(), pc.stats[22]);
			// Params[6] is 1 on the worn item and 0 once it is taken off.
			assertEquals(1, cloth.params[6]);
			assertEquals(defence + 3, pc.stats[7]); // the Cloth's defence
			p.run(2200); // the tip; the worn mark draws on the Cloth
			// back to the tabs, the items' tab: the potion; the level the thug gave filled the hp, so it stays
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_DPAD_LEFT);
			usePotion(p);
			// At full HP the potion is refused and stays in the bag.
			assertEquals("HP is full!", CGame.tipText);
			assertEquals(1, pc.bag.size());
			p.run(2200); // the tip
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 3000);
			// the doorway above the start leads to scene 2, whose wave battle's enemies hit the player; there the potion heals
			p.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> pc.attrs[8] < 70, 8000);
			p.hold(KeyEvent.KEYCODE_DPAD_UP, () -> CGame.sceneIndex == 2, 5000);
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.activeTimer != null, 5000);
			int full = pc.stats[2];
			p.waitFor(() -> pc.stats[2] < full, 30000);
			p.key(KeyEvent.KEYCODE_MENU);
			p.waitFor(() -> CGame.gameState == 9, 2000);
			// This steps right until tab 1 whatever tab the menu opens on.
			while (FrameManager.mainTab < 1)
				p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.frameId == 2, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_LEFT);
			int hurt = pc.stats[2];
			usePotion(p);
			assertEquals("Successful used!", CGame.tipText);
			// The heal is 50, capped at stats[3]. Hurt 40 of a 200 maximum gives 90; hurt 180
			// gives 200.
			assertEquals(Math.min(hurt + 50, pc.stats[3]), pc.stats[2]);
			assertEquals(0, pc.bag.size());
			p.run(2200); // the tip
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 3000);
		} finally {
			p.end();
		}
	}

	@Test
	public void oneOfTwoPotionsIsUsedASecondClothTakesTheFirstOffAndTheWornOneIsNotGivenUp() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			PlayerCharacter pc = CGame.player;
			// as the drops give them: two HP potions (one stack) and two Cloths
			pc.storeItem(Item2.create((short) 1, (short) 0), true);
			pc.storeItem(Item2.create((short) 1, (short) 0), true);
			Item2[] cloths = new Item2[2];
			for (int i = 0; i < 2; i++) {
				cloths[i] = Item2.create((short) 0, (short) 0);
				cloths[i].customName = Item2.randomStats();
				pc.addItemToStore(cloths[i], true);
			}
			Item2 potions = (Item2) pc.bag.elements().nextElement();
			assertEquals(2, potions.params[2]);
			// Taking 100 off keeps the potion's 50 under the cap, so it is seen in full.
			pc.stats[2] -= 100;
			int hurt = pc.stats[2];
			int defence = pc.stats[7];
			p.key(KeyEvent.KEYCODE_MENU);
			p.waitFor(() -> CGame.gameState == 9, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			p.waitFor(() -> FrameManager.frameId == 2, 2000);
			p.key(KeyEvent.KEYCODE_DPAD_LEFT); // the items' tab
			usePotion(p);
			assertEquals(hurt + 50, pc.stats[2]);
			// Using one potion drops the count to 1 and keeps the entry.
			assertEquals(1, potions.params[2]);
			assertEquals(1, pc.bag.size());
			p.run(2200); // the tip
			// the equipment's tab: wear the first Cloth, then the second, which takes the first off
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_CENTER);
			Item2[] worn = new Item2[2];
			// The second Cloth is one step right of the first; wearing it takes the first off.
			for (int i = 0; i < 2; i++) {
				if (i == 1)
					p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				assertEquals("Equiped Successfully", CGame.tipText);
				worn[i] = (Item2) pc.items.get(String.valueOf(pc.stats[22]));
				p.run(2200);
			}
			// Defence rises by 3 only once: taking the first Cloth off removes its 3.
			assertTrue(worn[0] != worn[1]);
			assertEquals(0, worn[0].params[6]);
			assertEquals(1, worn[1].params[6]);
			assertEquals(defence + 3, pc.stats[7]);
			// give up: the worn Cloth stays (the list, rebuilt, puts it first), the other goes
			for (int i = 0; i < 2; i++) {
				assertSame(worn[1 - i], FrameManager.selectedItem);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
				p.key(KeyEvent.KEYCODE_DPAD_DOWN);
				// This picks the third button, give up, and then confirms it.
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				p.key(KeyEvent.KEYCODE_DPAD_CENTER);
				if (i == 0) {
					assertEquals("Can't give up equiped goods!", CGame.tipText);
					assertEquals(2, pc.items.size());
					p.run(2200);
				}
			}
			assertEquals(1, pc.items.size());
			assertSame(worn[1], pc.items.elements().nextElement());
			p.key(KeyEvent.KEYCODE_BACK);
			p.key(KeyEvent.KEYCODE_BACK);
			p.waitFor(() -> CGame.gameState == 4, 3000);
		} finally {
			p.end();
		}
	}

	/** On the bag's tabs, at the items' tab: the first item, its second button (use). */
	static void usePotion(Play p) throws InterruptedException {
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}
}
