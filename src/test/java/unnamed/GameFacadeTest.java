package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.garsario.framework.core.MidletLauncher;
import com.garsario.game103pp.cn.GDZWAPP;
import com.garsario.pay.chargelib.ChargeTests;

import game.CGame;

import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.QQPlatform;
import standin.StandInServer;

/**
 * The game's platform client through GameFacade, as the game calls it, on the game the launcher
 * starts and the platform's stand-in.
 */
@RunWith(com.garsario.framework.core.MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFacadeTest {
	private ActivityController<GDZWAPP> host;
	private Display display;

	@Before
	public void startGame() throws Exception {
		StandInServer.start().serve(QQPlatform.HOST, new QQPlatform());
		// The client keeps its state in statics, so each test clears them before the game starts
		// and again after it ends.
		resetClient();
		ChargeTests.reset();
		host = Robolectric.buildActivity(GDZWAPP.class).setup();
		display = Display.getDisplay(MidletLauncher.getInstance().getMidlet());
		// Tests use CGame only once it reports progress 100.
		waitFor(() -> CGame.getProgress() == 100);
		// a new game's player, who has a score to upload
		CGame.prepareNewGame();
		// The score the upload test submits and expects back as 500.
		CGame.player.potionHp = 500;
	}

	@After
	public void endGame() throws Exception {
		host.destroy();
		// An empty settings record, so no saved session reaches the next test.
		storeSettings(new Hashtable());
		CGame.player = null;
		CGame.players[0] = null;
		resetClient();
	}

	private static void resetClient() {
		MainCanvas.selected = -1;
		MainCanvas.lines = null;
		Widget.cursorY = 0;
		BaseCanvas.itemList = null;
		AppController.useCanvas = false;
		HttpRequest.MBSVRT_URL = "http://mbsvrt.example/";
		GameFacade.chosenEntry = null;
		GameFacade.rankList = null;
		GameFacade.manager = null;
		GameFacade.instance = null;
		GameFacade.dataReady = false;
		GameFacade.resultText = null;
	}

	// the client's settings record, as it saves it at exit
	private static void storeSettings(Hashtable settings) throws Exception {
		RecordStore store = RecordStore.openRecordStore("mboxclient", true);
		// An empty table is stored as a zero-length record rather than encoded.
		byte[] record = settings.isEmpty() ? new byte[0] : AdConfig.encode(settings);
		// The store keeps one record. RMS numbers the first record 1, so later calls overwrite
		// that record.
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 checks 20 ms apart, about 10 s; the final assert fails the test on a timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private String profile() {
		// The intro the rank entry must carry: stats 0, 6, 7 and 3 joined by "|", then ten zeros.
		return CGame.player.stats[0] + "|" + CGame.player.stats[6] + "|" + CGame.player.stats[7] + "|"
				+ CGame.player.stats[3] + "|0000000000|";
	}

	@Test
	public void uploadedScoreComesBackInTheRankingList() throws Exception {
		GameFacade.submitScore(CGame.player.potionHp, "", 0, 0, "", "", "");
		waitFor(() -> GameFacade.dataReady);
		assertEquals("上传成功", GameFacade.resultText);
		// the platform screen that showed during the upload has made way for the game's screen
		assertSame(CGame.instance, display.getCurrent());

		GameFacade.requestRankList((byte) 0, GameFacade.rankListSize, 1);
		waitFor(() -> GameFacade.dataReady);
		assertEquals(1, GameFacade.rankList.length);
		assertEquals(500, GameFacade.rankList[0].score);
		assertEquals(profile(), GameFacade.rankList[0].intro);
		assertSame(CGame.instance, display.getCurrent());
	}

	@Test
	public void uploadFailsOnAStaleSessionAndShowsTheErrorWithoutAServer() throws Exception {
		// The first host is destroyed before the saved session is written, so the new host's
		// client reads that session at start.
		host.destroy();
		// a session kept from an earlier run, which the platform no longer knows
		Hashtable saved = new Hashtable();
		saved.put("_uid", "10001");
		saved.put("_sid", "s-old");
		storeSettings(saved);
		// Clears the statics left by the first host before the second one starts.
		resetClient();
		host = Robolectric.buildActivity(GDZWAPP.class).setup();
		display = Display.getDisplay(MidletLauncher.getInstance().getMidlet());
		GameFacade.submitScore(500, "", 0, 0, "", "", "");
		waitFor(() -> GameFacade.dataReady);
		assertEquals("Upload failed", GameFacade.resultText);
		assertSame(CGame.instance, display.getCurrent());

		// no server: after its retries the platform screen shows the error (OK only) and the game
		// is not told; OK closes it and back returns to the game
		HttpRequest.MBSVRT_URL = "http://down.example/";
		GameFacade.submitScore(500, "", 0, 0, "", "", "");
		MainCanvas page = (MainCanvas) display.getCurrent();
		// Once the retries end with the error shown, rightAction is -1. dataReady stays false
		// because the game is not told.
		waitFor(() -> page.connection.responseReceived && page.rightAction == -1);
		assertFalse(GameFacade.dataReady);
		// The left soft key is the error's OK. After it, rightAction becomes 4, and back leaves
		// the page.
		press(KeyEvent.KEYCODE_SOFT_LEFT);
		waitFor(() -> page.rightAction == 4);
		press(KeyEvent.KEYCODE_BACK);
		waitFor(() -> display.getCurrent() == CGame.instance);
	}

	@Test
	public void aPagesAnswersKeepTheirTextAndRecords() throws Exception {
		GameFacade.openPlatformPage(1, 12);
		MainCanvas page = (MainCanvas) display.getCurrent();
		// Waits until the page has its items and its connection is back in state 0.
		waitFor(() -> page.items.size() > 0 && page.connection.state == 0);
		RequestManager client = page.connection;
		// a message (12) or a status (6) is left for the game
		answer(client, element("return", "id", "12", "code", "0", "msg", "排行已更新"));
		assertEquals("排行已更新", GameFacade.resultText);
		answer(client, element("return", "id", "6", "code", "0", "msg", "已加入专区"));
		assertEquals("已加入专区", GameFacade.resultText);
		// a contact (7) and a user (8) are kept with what the platform sent of them
		answer(client, element("struct", "id", "7", "uid", "10002", "nickName", "Bob", "score", "800"),
				element("return", "id", "7", "code", "0", "msg", ""));
		assertEquals("Bob", client.currentContact.nickName);
		assertEquals(800, client.currentContact.score);
		answer(client, element("struct", "id", "8", "uid", "10003", "nickName", "Carol", "level", "5"),
				element("return", "id", "8", "code", "0", "msg", ""));
		assertEquals("10003", client.currentUser.uid);
		assertEquals(5, client.currentUser.level);
	}

	// an answer as the transport hands it on: each element's attributes, its tag under "type"
	private static void answer(RequestManager client, Hashtable... elements) {
		// The elements are stored first and handled second, as the transport does; both calls get
		// the same elements.
		client.storeResponses(elements);
		client.handleResponse(elements);
	}

	private static Hashtable element(String tag, String... attributes) {
		Hashtable element = new Hashtable();
		element.put("type", tag);
		// Attributes come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		for (int i = 0; i < attributes.length; i += 2) {
			element.put(attributes[i], attributes[i + 1]);
		}
		return element;
	}

	private void press(int key) {
		// Calls the activity's onKeyDown directly, as a key press on the device would reach it.
		host.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	@Test
	public void scoreTopPageOpensAndBackReturnsToTheGame() throws Exception {
		GameFacade.openPlatformPage(1, 12);
		MainCanvas page = (MainCanvas) display.getCurrent();
		waitFor(() -> page.items.size() > 0 && page.connection.state == 0);
		// scoreTop.m: title, rule, "no scores yet" and the link to the zone's index
		assertEquals(4, page.items.size());
		assertTrue(page.items.elementAt(1) instanceof RuleLine);
		assertTrue(((Widget) page.items.elementAt(3)).hasValue);
		// The first item is selected when the page opens.
		assertEquals(0, MainCanvas.selected);

		press(KeyEvent.KEYCODE_BACK);
		waitFor(() -> display.getCurrent() == CGame.instance);
		// Leaving the page stops it.
		assertFalse(page.running);
	}

	@Test
	public void attributesWithoutAValueLeaveTheRestOfThePageToItsElements() {
		XmlParser parser = new XmlParser();
		// checked and clear have no value; each must end at the next name or tag without taking
		// the rest of the page.
		parser.parse("<input checked name=\"nick\"/><br clear><a text=\"Top\" href=\"top.m\"/>");
		assertEquals(3, parser.getElementCount());
		// The valueless checked leaves name as the input's first item.
		Item name = (Item) parser.getElement(0).items.elementAt(0);
		assertEquals("name", name.name);
		assertEquals("nick", name.value);
		assertEquals("br", parser.getElement(1).name);
		assertEquals("a", parser.getElement(2).name);
		// The link keeps both its text and its href.
		assertEquals(2, parser.getElement(2).items.size());
	}

	@Test
	public void typingIntoAnInputKeepsEachLetterOnceAndInOrderAndAPasswordShowsAsManyStarsAsItHas() {
		TextInputField field = new TextInputField(0, 12, null);
		// 2 types a, which its timer commits; 3, in the tick after, starts a d
		field.keyPressed(Canvas.KEY_NUM2, 0);
		// Ticks until the pending timer reaches 1, by which point the a is committed; this loops
		// for ever if the timer never gets there.
		while (field.pendingTimer != 1) {
			field.tick();
		}
		assertEquals("a", field.text);
		field.keyPressed(Canvas.KEY_NUM3, 0);
		assertEquals("a", field.text);
		// pound twice switches to digits while the d waits: 5 comes after it
		field.keyPressed(Canvas.KEY_POUND, 0);
		field.keyPressed(Canvas.KEY_POUND, 0);
		field.keyPressed(Canvas.KEY_NUM5, 0);
		// Twenty ticks commit the d and the 5.
		for (int i = 0; i < 20; i++) {
			field.tick();
		}
		assertEquals("ad5", field.text);

		// a password's stars fill its box, and clearing it leaves none
		TextInputWidget password = new TextInputWidget(0, 0, 5, 65536, 16, 0, null);
		password.setBounds(0, 0, 40, 20);
		// The text is longer than the box before it is cleared. The inner 34×14 area must then be
		// all panel colour, with no star left.
		password.setText("secret password");
		password.setText("");
		Image image = Image.createImage(40, 20);
		password.render(image.getGraphics());
		Bitmap b = image.getBitmap();
		for (int y = 3; y < 17; y++) {
			for (int x = 3; x < 37; x++) {
				// The mask drops the alpha byte that getPixel returns.
				assertEquals(Widget.colorPanel, b.getPixel(x, y) & 0xFFFFFF);
			}
		}
	}

	@Test
	public void aMessageEncryptedWithTheKeyDecryptsToItself() {
		IdeaCipher cipher = new IdeaCipher();
		// setKey returns the key bytes that process encrypts with.
		byte[] key = cipher.setKey("game103");
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.process(key, "score=500".getBytes(), true)) {
			// Two lowercase hex digits per byte; the mask maps a byte to 0 to 255, so -1 gives
			// "ff".
			hex.append(String.format("%02x", b & 0xFF));
		}
		assertEquals("score=500", cipher.decryptHex(hex.toString()));
	}
}
