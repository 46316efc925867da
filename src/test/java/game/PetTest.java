package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.garsario.framework.core.MidletTestRunner;

import unnamed.Battlefield;
import unnamed.Item2;
import unnamed.PlayerCharacter;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetTest {

	/** The screen's pixel at the pet's body, without alpha. */
	static int petPixel(Battlefield pet) {
		synchronized (CGame.instance.getScreenLock()) {
			Bitmap b = CGame.instance.getScreenBitmap();
			// The point sits 2 left of and 8 above the pet's x and y, relative to the camera.
			// Bitmap.getPixel throws if that point is off the screen, and the mask drops alpha.
			return b.getPixel(pet.attrs[8] - CGame.cameraX - 2, pet.attrs[9] - CGame.cameraY - 8) & 0xFFFFFF;
		}
	}

	@Test
	public void aPetBoughtAtTheBaseWalksAfterThePlayerAndComesAlongToTheNextScene() throws Exception {
		CGame.tipShowing = false; // a tip left by another test would take the first key
		Play p = Play.start();
		try {
			p.newGame();
			p.toBase(184);
			PlayerCharacter pc = CGame.player;
			// 300 covers the Pet's 240 and leaves the 60 checked below.
			pc.stats[10] = 300;
			// the shopkeeper's third consumable, the Pet (gameData's row 2, kind 3; 200, 240 at the shop's rate):
			// bought while no pet follows, it becomes the active pet
			ShopTest.openShop(p, 130, 0);
			// Two rights move from the first consumable to the third.
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			ShopTest.trade(p, 0);
			assertEquals(60, pc.stats[10]);
			// The Pet goes into pets, not the bag, so the bag stays empty.
			assertEquals(0, pc.bag.size());
			assertEquals(1, pc.pets.size());
			Battlefield pet = pc.pet;
			assertSame(pet, pc.pets.elements().nextElement());
			// attrs[1] is the pet's index in objects.
			assertSame(pet, CGame.objects[pet.attrs[1]]);
			ShopTest.leave(p);
			// the player walks right: the pet walks after him and keeps 30 behind him
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
			// The pet should be walking (attrs[3] 1) within 40 of the spot 30 behind the player.
			p.waitFor(() -> pet.attrs[3] == 1 && Math.abs(pc.attrs[8] - 30 - pet.attrs[8]) <= 40, 3000);
			assertTrue(pet.attrs[8] < pc.attrs[8]);
			assertEquals(0x43A047, petPixel(pet));
			// on through the base's right end: the pet comes along, placed at the player
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 3, 15000);
			// The pet keeps its index in objects across the scene change.
			assertSame(pet, CGame.objects[pet.attrs[1]]);
			assertTrue(pet.following);
			assertTrue(Math.abs(pet.attrs[8] - pc.attrs[8]) <= 40);
		} finally {
			p.end();
		}
	}

	@Test
	public void theActivePetIsSavedWithThePlayerAndFollowsAgainAfterContinuing() throws Exception {
		Play p = Play.start();
		int uid;
		try {
			p.newGame();
			PlayerCharacter pc = CGame.player;
			// a pet item picked up while no pet follows becomes the active pet
			pc.storeItem(Item2.create((short) 1, (short) 2), true);
			Battlefield pet = pc.pet;
			assertSame(pet, pc.pets.elements().nextElement());
			// The uid is kept outside the try because the objects are rebuilt after the restart.
			// The pet is matched by uid, not by identity.
			uid = pet.uid;
			// moving on to scene 1 saves
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
		} finally {
			p.end();
		}
		// restart leaves the record stores in place, so the save made above stays.
		p = Play.restart();
		try {
			p.continueGame();
			PlayerCharacter pc = CGame.player;
			Battlefield pet = pc.pet;
			assertEquals(uid, pet.uid);
			assertEquals(1, pc.pets.size());
			assertSame(pet, CGame.objects[pet.attrs[1]]);
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 1000);
			p.waitFor(() -> pet.attrs[3] == 1 && Math.abs(pc.attrs[8] - 30 - pet.attrs[8]) <= 40, 3000);
			assertTrue(pet.attrs[8] < pc.attrs[8]);
		} finally {
			p.end();
		}
	}
}
