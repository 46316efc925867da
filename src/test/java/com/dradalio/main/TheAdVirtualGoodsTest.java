/*
 * Plays a user in the TheAdVirtualGoods shop, started with the app id and foodstyle 1. The test
 * waits for the goods to load, switches between the goods tab and the purchased tab, buys an item
 * the balance covers and then tries one it doesn't. Each step is checked against the activity's
 * own fields and against the points the server holds for the device's IMEI.
 */
package com.dradalio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TheAdVirtualGoodsTest {

	@Test
	public void shopListsTheGoodsBuysOneAndSendsToTheWalletWhenShort() throws Exception {
		AdServer server = AdWall.serve();
		Application app = RuntimeEnvironment.getApplication();
		AppConnect.getInstance(app);
		Intent start = new Intent(app, TheAdVirtualGoods.class).putExtra("appid", AdWall.APP_ID).putExtra("foodstyle", "1");
		TheAdVirtualGoods goods = Robolectric.buildActivity(TheAdVirtualGoods.class, start).setup().get();
		// The test takes showLoading going false as the goods and the balance having loaded.
		AdWall.await(() -> !goods.showLoading);

		// all goods, as the server holds them
		assertTrue(goods.goodsList.getAdapter() instanceof GoodsListAdapter);
		assertEquals(AdServer.GOODS.length, goods.goodsList.getAdapter().getCount());
		assertEquals("Sword", goods.goodNames[0]);
		assertEquals(String.valueOf(AdServer.START_POINTS), goods.balance);
		assertNotNull(goods.goodIcons[0]);
		// my goods: none yet
		AdWall.tap(goods.myBuyTabButton);
		// A tab tap swaps the list's adapter, so the adapter's class shows which tab is open.
		AdWall.await(() -> goods.goodsList.getAdapter() instanceof PurchasedGoodsAdapter);
		assertEquals(0, goods.goodsList.getAdapter().getCount());
		AdWall.tap(goods.buyTabButton);
		AdWall.await(() -> goods.goodsList.getAdapter() instanceof GoodsListAdapter);

		// the sword's detail, then buy it: 30 of the 100 points
		buy(goods, 0);
		AdWall.await(() -> goods.ownerCount == 1 && !goods.showLoading);
		assertEquals("70", goods.balance);
		assertEquals(70, server.points(JuziAdManager.deviceInfo.imei));
		assertEquals("Sword", goods.ownerNames[0]);
		assertEquals("1", goods.ownerCounts[0]);
		AdWall.tap(goods.myBuyTabButton);
		AdWall.await(() -> goods.goodsList.getAdapter() instanceof PurchasedGoodsAdapter);
		assertEquals(1, goods.goodsList.getAdapter().getCount());
		AdWall.tap(goods.buyTabButton);
		AdWall.await(() -> goods.goodsList.getAdapter() instanceof GoodsListAdapter);

		// the castle costs 500: the wallet page opens
		buy(goods, 1);
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
		// take it.
		AdWall.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent wallet = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals(goods.walletUrl, wallet.getStringExtra("responseURL"));
		// The points are unchanged: nothing was charged for the castle.
		assertEquals(70, server.points(JuziAdManager.deviceInfo.imei));
	}

	/**
	 * Taps the row to open its detail, checks that the detail is for that index, taps the buy
	 * button and confirms the dialog that follows with its positive button.
	 */
	private static void buy(TheAdVirtualGoods goods, int index) throws Exception {
		AdWall.tap(goods.goodsList.getAdapter().getView(index, null, goods.goodsList));
		// The buy button is null until a detail is built, hence the null check before isShown.
		AdWall.await(() -> goods.buyItemButton != null && goods.buyItemButton.isShown());
		assertEquals(index, goods.selectedIndex);
		AdWall.tap(goods.buyItemButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
