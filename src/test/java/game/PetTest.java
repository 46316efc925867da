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
			return b.getPixel(pet.attrs[8] - CGame.cameraX - 2, pet.attrs[9] - CGame.cameraY - 8) & 0xFFFFFF;
		}
	}

	@Test
	public void theActivePetWalksAfterThePlayerAndComesAlongToTheNextScene() throws Exception {
		Play p = Play.start();
		try {
			p.newGame();
			PlayerCharacter pc = CGame.player;
			// a pet item (gameData's consumable row 2, kind 3) picked up becomes a pet; the pets' screen would make it the active one
			pc.storeItem(Item2.create((short) 1, (short) 2), true);
			assertEquals(0, pc.bag.size());
			assertEquals(1, pc.pets.size());
			Battlefield pet = (Battlefield) pc.pets.elements().nextElement();
			assertTrue(pc.equipPet(pet));
			assertSame(pet, CGame.objects[pet.attrs[1]]);
			// the player walks right: the pet walks after him and keeps 30 behind him
			p.key(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
			p.waitFor(() -> pet.attrs[3] == 1 && Math.abs(pc.attrs[8] - 30 - pet.attrs[8]) <= 40, 3000);
			assertTrue(pet.attrs[8] < pc.attrs[8]);
			assertEquals(0x43A047, petPixel(pet));
			// on to scene 1: the pet comes along, placed at the player
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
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
			pc.storeItem(Item2.create((short) 1, (short) 2), true);
			Battlefield pet = (Battlefield) pc.pets.elements().nextElement();
			pc.equipPet(pet);
			uid = pet.uid;
			// moving on to scene 1 saves
			p.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> CGame.sceneIndex == 1, 10000);
		} finally {
			p.end();
		}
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
