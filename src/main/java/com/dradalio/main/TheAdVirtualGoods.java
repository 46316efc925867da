/*
 * Fetches a catalog of virtual goods, and the goods the user already owns, from a server, then
 * shows them in a list screen and a detail screen built entirely in code. onCreate loads the tab
 * images, prepares a storage file, reads the intent extras and calls setState(1). loadGoods sends
 * a Base64-encoded JSON request, decodes the Base64 JSON reply into parallel per-item arrays,
 * downloads the icons and ends with setState(2). setState records the state and sends it as a
 * Message to stateHandler. showGoodsList and showGoodsDetail read those arrays, selectedIndex and
 * myGoodsMode, and size every view from the shared static screen dimensions.
 */
package com.dradalio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheAdVirtualGoods extends Activity
{
	/**
	 * Receives one Message per setState call, plus the progress and hint runnables posted by
	 * loadGoods and postHint.
	 */
	GoodsHandler stateHandler = new GoodsHandler(this);
	/**
	 * Set to this in onCreate and null before that; every view builder and dialog here uses it as
	 * the Android Context.
	 */
	TheAdVirtualGoods context;
	/**
	 * Built in loadGoods from the same encoded request as the goods URL, with the "/adva/wallva/"
	 * path.
	 */
	String walletUrl;
	String appId;
	/**
	 * Read from the "foodstyle" intent extra and sent to the server as "goodtype" by buildRequest.
	 */
	private String foodStyle;

	/**
	 * setState always writes this together with currentState; onConfigurationChanged sends it
	 * again after the screen size changes.
	 */
	private int state;
	private boolean firstLaunch = true;

	/**
	 * loadGoods sets this to false when it starts, and the Back handling sets it to true just
	 * before finish().
	 */
	public static boolean icnplay = false;
	/**
	 * These sizes are static, so they are shared by all instances; onCreate does not set them, so
	 * updateScreenSize must run before any layout is built.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Holds the larger side of the screen. Builders treat max == screenHeight as portrait and
	 * scale heights against 854 units, otherwise against 480.
	 */
	public static int max;

	/**
	 * -2 is WRAP_CONTENT and -1 is MATCH_PARENT. This one wraps both sides; wrapControlParams1
	 * fills the width and wraps the height.
	 */
	RelativeLayout.LayoutParams wrapParams1 = new RelativeLayout.LayoutParams(-2, -2);
	RelativeLayout.LayoutParams wrapControlParams1 = new RelativeLayout.LayoutParams(-1, -2);

	/**
	 * A single instance that showGoodsList gives to both the root layout and the bottom layout.
	 */
	RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(-1, -1);

	int goodsCount;
	int ownerCount;

	/**
	 * Catalog arrays run in parallel: index i in each array describes the same item, for 0 to
	 * goodsCount-1. loadGoods allocates new arrays on every successful parse.
	 */
	String[] goodIds;
	String[] goodNames;
	String[] goodDescriptions;
	String[] goodPrices;
	String[] goodTypes;
	String[] goodMaxNums;
	/**
	 * Allocated with ownerCount entries and indexed like the owner arrays, not like the catalog
	 * arrays it sits beside.
	 */
	String[] ownerCounts;
	String[] goodIconUrls;
	/**
	 * After a successful loadGoods no entry is null, because any icon that failed to download is
	 * replaced by the error image bitmap.
	 */
	Bitmap[] goodIcons;

	/**
	 * Indexes the catalog arrays when myGoodsMode is false and the owner arrays when it is true,
	 * so it must be in range for whichever set is active.
	 */
	int selectedIndex = 0;
	/**
	 * Owned-goods arrays, parallel and indexed 0 to ownerCount-1, filled from the "owner" JSON
	 * array.
	 */
	String[] ownerIds;
	String[] ownerNames;
	String[] ownerDescriptions;
	String[] ownerPrices;
	String[] ownerTypes;
	String[] ownerMaxNums;
	String[] ownerIconUrls;
	Bitmap[] ownerIcons;
	// owned goods whose icon was already taken from the goods list
	String[] matchedOwnerIds;

	/**
	 * Shown as-is in the balance labels. An empty balance from the server is also turned into "0".
	 */
	String balance = "0";
	String purchaseResult;

	/**
	 * Both adapters are created in showGoodsList only when showLoading is false.
	 */
	BaseAdapter allGoodsAdapter;
	BaseAdapter myGoodsAdapter;

	/**
	 * Heights below are in reference units. They become pixels as screenHeight * units / 854 in
	 * portrait and screenHeight * units / 480 otherwise.
	 */
	int titleHeight = 50;
	int tabBarHeight = 35;
	int bottomBarHeight = 80;
	int spacing = 14;
	int itemHeight = 120;
	int detailTitleHeight = 65;
	int footerHeight = 65;
	/**
	 * Filled from the "vbname" key; used in the balance, price header, price and earn-button
	 * texts.
	 */
	String currencyName = "";
	String label;

	/**
	 * Selects the tab images, the list adapter, the title text and which arrays the detail screen
	 * reads.
	 */
	boolean myGoodsMode = false;
	/**
	 * While true, showGoodsList puts a spinner and loadingView where the list would go and does
	 * not add the list.
	 */
	boolean showLoading = true;

	RelativeLayout contentLayout;
	ListView goodsList;
	ImageButton buyTabButton;
	ImageButton myBuyTabButton;
	Button takeButton;
	Button buyItemButton;

	TextView titleView;
	TextView loadingView;

	/**
	 * Created in onCreate; loadGoods calls it for every icon, so it must exist before loading
	 * starts.
	 */
	ImageLoader imageLoader;

	/**
	 * Loaded in loadGoods only the first time; the four tab images are loaded in onCreate.
	 */
	AssetBitmap errorImage;
	AssetBitmap myBuyTabImage;
	AssetBitmap myBuyTabSelectedImage;
	AssetBitmap buyTabImage;
	AssetBitmap buyTabSelectedImage;

	/**
	 * Eight radius values each. Outer has no rounding, Inner rounds all values by 5, and Top
	 * rounds only the first four values.
	 */
	float[] cornerRadiiOuter = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
	float[] cornerRadiiInner = { 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F };
	float[] cornerRadiiTop = { 5.0F, 5.0F, 5.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F };

	private int currentState = 0;

	public TheAdVirtualGoods()
	{
		new LinearLayout.LayoutParams(-1, -1);
		new LinearLayout.LayoutParams(-1, -2);
		new LinearLayout.LayoutParams(-2, -2);
		float[] cornerRadiiBoth = { 5.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 5.0F };
		float[] cornerRadiiBottom = { 0.0F, 0.0F, 5.0F, 5.0F, 5.0F, 5.0F, 0.0F, 0.0F };
	}

	/**
	 * Appends an empty child that is screenWidth wide and heightUnits tall in the same reference
	 * units as every other height. showGoodsDetail uses it between sections.
	 */
	final void addSpacer(LinearLayout parentLayout, int heightUnits)
	{
		LinearLayout spacerLayout = new LinearLayout(this.context);
		// Heights are given in units of a reference screen: 854 tall when the screen is portrait
		// (max equals screenHeight), 480 tall otherwise. For example, heightUnits 14 on a 1280-high
		// portrait screen gives a spacer of 1280 * 14 / 854 = 20 px.
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(screenWidth, max!=screenHeight ? ((int)(screenHeight * (heightUnits / 480.0D)))
						: ((int)(screenHeight * (heightUnits / 854.0D))));
		spacerLayout.setLayoutParams(spacerParams);
		parentLayout.addView(spacerLayout);
	}

	/**
	 * Reads the current display size into the shared statics and keeps the larger side in max. For
	 * example, 720x1280 gives max 1280, which counts as portrait.
	 */
	static void updateScreenSize(TheAdVirtualGoods goods)
	{
		Display display = goods.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if (screenWidth > screenHeight)
			max = screenWidth;
		else
			max = screenHeight;
	}

	/**
	 * Attaches a GoodsTouchListener that receives the activity, the view and the row index.
	 */
	static void setPressEffect(TheAdVirtualGoods goods, View view, int index)
	{
		view.setOnTouchListener(new GoodsTouchListener(goods, view, index));
	}

	/**
	 * Builds a two-button dialog on goods.context. The positive and negative buttons get separate
	 * listener objects, each holding the activity.
	 */
	static void showConfirmDialog(TheAdVirtualGoods goods, String message)
	{
		new AlertDialog.Builder(goods.context).setMessage(message).setPositiveButton("\u662f", new DialogPositiveListener(goods))
				.setNegativeButton("\u5426", new ConfirmNegativeListener(goods)).show();
	}

	/**
	 * Runs the whole fetch and parse on the calling thread, because fetch blocks on the network.
	 * It needs context, imageLoader and (for progress) loadingView to be set, and it always ends
	 * with setState(2).
	 */
	static void loadGoods(TheAdVirtualGoods goods)
	{
		icnplay = false;
		// Replaced before buildRequest and fetch run, because both read deviceInfo (imei and
		// networkType).
		JuziAdManager.deviceInfo = new AdHelper(goods.context);
		// Forms idServerUrl + "/adva/vgoodva/" + Base64 of the request JSON text's bytes in the
		// platform default charset.
		String url = new StringBuilder(String.valueOf(JuziAdManager.idServerUrl)).append("/adva/vgoodva/")
				.append(Base64.encode(goods.buildRequest().toString().getBytes())).toString();
		new StringBuilder("good === ").append(url);
		String response = goods.fetch(url);
		String json;
		// json stays null when fetch returned null (no network or an error), when the body is
		// empty, or when Base64 decoding throws.
		if (response != null)
		{
			try
			{
				if (!response.equals(""))
					json = new String(Base64.decode(response));
				else
					json = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				json = null;
			}
		}
		else
		{
			json = null;
		}
		new StringBuilder("str === ").append(json);
		// A second request object is built and encoded the same way, so this URL carries the same
		// payload as the goods URL.
		goods.walletUrl = new StringBuilder(String.valueOf(JuziAdManager.idServerUrl)).append("/adva/wallva/")
				.append(Base64.encode(goods.buildRequest().toString().getBytes())).toString();

		try
		{
			if (goods.errorImage == null)
				goods.errorImage = AssetBitmap.load("adimage/error.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		new StringBuilder("str  = ").append(json);
		// The reply is expected as an object with "data" and "owner" arrays plus "balance" and
		// "vbname". A missing key throws JSONException, which skips everything after it, but
		// setState(2) still runs.
		if (json != null)
		{
			try
			{
				JSONObject root = new JSONObject(json);
				JSONArray goodsArray = root.getJSONArray("data");
				goods.balance = root.getString("balance");
				// getString never returns null here, so only the empty-string case changes
				// anything.
				if (goods.balance != null && goods.balance.equals(""))
					goods.balance = "0";
				goods.currencyName = root.getString("vbname");
				goods.goodsCount = goodsArray.length();
				goods.goodIconUrls = new String[goods.goodsCount];
				goods.goodIcons = new Bitmap[goods.goodsCount];
				goods.goodNames = new String[goods.goodsCount];
				goods.goodDescriptions = new String[goods.goodsCount];
				goods.goodPrices = new String[goods.goodsCount];
				goods.goodTypes = new String[goods.goodsCount];
				goods.goodMaxNums = new String[goods.goodsCount];
				goods.goodIds = new String[goods.goodsCount];
				for (int i = 0; i < goods.goodsCount; i++)
				{
					JSONObject item = (JSONObject) goodsArray.get(i);
					goods.goodIds[i] = item.getString("vgid");
					goods.goodNames[i] = item.getString("name");
					goods.goodPrices[i] = item.getString("price");
					goods.goodIconUrls[i] = item.getString("icon");
					new StringBuilder("imageUrl = ").append(goods.goodIconUrls[i]);
					goods.goodDescriptions[i] = item.getString("desc");
					goods.goodTypes[i] = item.getString("vgtype");
					goods.goodMaxNums[i] = item.getString("maxnum");
					// org.json getString turns a JSON null into the text "null", so that case is
					// swapped for a fixed display string.
					if (goods.goodMaxNums[i].equals("null"))
						goods.goodMaxNums[i] = "\u65e0\u9650\u5236";
					// A placeholder is put in first so every slot holds a bitmap before the slower
					// download pass below.
					if (goods.goodIcons[i] == null)
						goods.goodIcons[i] = goods.errorImage.getBitmap();
				}
				// The second pass downloads each icon one at a time and falls back to the error
				// image when the loader returns null.
				for (int i = 0; i < goods.goodsCount; i++)
				{
					goodsArray.get(i);
					goods.goodIcons[i] = goods.imageLoader.loadBitmap(goods.goodIconUrls[i], goods.context);
					if (goods.goodIcons[i] == null)
						goods.goodIcons[i] = goods.errorImage.getBitmap();
					// Posts progress for index i to stateHandler, only when a loading view was
					// built, so the update runs on the handler's thread rather than this one.
					if (goods.loadingView != null)
						goods.stateHandler.post(new LoadingProgressRunnable(goods, i));
				}

				// The owned list gets the same parsing as the catalog, plus "ownercnt", which is
				// kept in ownerCounts.
				JSONArray ownerArray = root.getJSONArray("owner");
				goods.ownerCount = ownerArray.length();
				goods.ownerIconUrls = new String[goods.ownerCount];
				goods.ownerIcons = new Bitmap[goods.ownerCount];
				goods.ownerNames = new String[goods.ownerCount];
				goods.ownerDescriptions = new String[goods.ownerCount];
				goods.ownerPrices = new String[goods.ownerCount];
				goods.ownerTypes = new String[goods.ownerCount];
				goods.ownerMaxNums = new String[goods.ownerCount];
				goods.ownerIds = new String[goods.ownerCount];
				goods.matchedOwnerIds = new String[goods.ownerCount];
				goods.ownerCounts = new String[goods.ownerCount];
				for (int i = 0; i < goods.ownerCount; i++)
				{
					JSONObject item = (JSONObject) ownerArray.get(i);
					goods.ownerIds[i] = item.getString("vgid");
					goods.ownerNames[i] = item.getString("name");
					goods.ownerPrices[i] = item.getString("price");
					goods.ownerIconUrls[i] = item.getString("icon");
					goods.ownerDescriptions[i] = item.getString("desc");
					goods.ownerTypes[i] = item.getString("vgtype");
					goods.ownerMaxNums[i] = item.getString("maxnum");
					goods.ownerCounts[i] = item.getString("ownercnt");
					if (goods.ownerMaxNums[i].equals("null"))
						goods.ownerMaxNums[i] = "\u65e0\u9650\u5236";
					if (goods.ownerIcons[i] == null)
						goods.ownerIcons[i] = goods.errorImage.getBitmap();
				}
				// reuse icons already loaded for goods that are also owned
				for (int i = 0; i < goods.goodsCount; i++)
				{
					for (int j = 0; j < goods.ownerCount; j++)
					{
						// Example: catalog ids [a, b] and owner ids [b, c] give matchedOwnerIds
						// [b, null], and ownerIcons[0] takes goodIcons[1]. Ids are compared with
						// equals, so every matching catalog entry is checked.
						if (goods.goodIds[i].equals(goods.ownerIds[j]))
						{
							goods.matchedOwnerIds[j] = goods.ownerIds[j];
							goods.ownerIcons[j] = goods.goodIcons[i];
						}
					}
				}
				for (int i = 0; i < goods.ownerCount; i++)
				{
					// An unmatched slot holds null, so equals returns false and only owned goods
					// missing from the catalog (c in the example) are downloaded.
					if (!goods.ownerIds[i].equals(goods.matchedOwnerIds[i]))
					{
						ownerArray.get(i);
						goods.ownerIcons[i] = goods.imageLoader.loadBitmap(goods.ownerIconUrls[i], goods.context);
						if (goods.ownerIcons[i] == null)
							goods.ownerIcons[i] = goods.errorImage.getBitmap();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			goods.hintBox("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u65b0\u5f00\u542f");
		}
		// Reached on success, on a failed network call and on a parse error alike.
		goods.setState(2);
	}

	/**
	 * Lets code outside the class drive the private setState.
	 */
	static void changeState(TheAdVirtualGoods goods, int newState)
	{
		goods.setState(newState);
	}

	/**
	 * Posting to stateHandler makes HintToastRunnable run on the handler's thread instead of the
	 * caller's.
	 */
	static void postHint(TheAdVirtualGoods goods, String message)
	{
		goods.stateHandler.post(new HintToastRunnable(goods, message));
	}

	/**
	 * Replaces the whole content view with the list screen. The root RelativeLayout stacks three
	 * full-size children: the column with the balance and the list, the bottom tab bar, and a
	 * screen-sized layout that pins the earn button to the bottom right.
	 */
	static void showGoodsList(TheAdVirtualGoods goods)
	{
		RelativeLayout rootLayout = new RelativeLayout(goods.context);
		rootLayout.setLayoutParams(goods.fillParams);
		rootLayout.setBackgroundColor(Theme.backgroundColor);

		LinearLayout mainLayout = new LinearLayout(goods.context);
		mainLayout.setOrientation(1);
		mainLayout.setBackgroundColor(-5658455);

		LinearLayout balanceBar = new LinearLayout(goods.context);
		balanceBar.setBackgroundDrawable(DrawableFactory.createBackground(Theme.backgroundColor, 1.0F, -16777216, goods.cornerRadiiOuter));
		balanceBar.setPadding(3, 3, 0, 3);
		// Gravity 17 is CENTER, 19 is CENTER_VERTICAL|LEFT, 21 is CENTER_VERTICAL|RIGHT, 80 is
		// BOTTOM and 85 is BOTTOM|RIGHT.
		balanceBar.setGravity(17);
		LinearLayout balanceBox = new LinearLayout(goods.context);
		balanceBox.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 20, -2));
		balanceBox.setBackgroundDrawable(DrawableFactory.createBackground(-11382446, 1.0F, -16777216, goods.cornerRadiiInner));
		balanceBox.setPadding(5, 5, 5, 5);
		TextView balanceView = new TextView(goods.context);
		balanceView.setText("\u4f60\u62e5\u6709" + goods.currencyName + "\uff1a" + goods.balance);
		balanceView.setTextColor(Theme.foregroundColor);
		balanceView.setPadding(3, 3, 6, 3);
		balanceView.setBackgroundDrawable(DrawableFactory.createBackground(-8684166, 0.0F, -16777216, goods.cornerRadiiInner));
		balanceBox.addView(balanceView);
		balanceBar.addView(balanceBox);
		mainLayout.addView(balanceBar);

		// Kept in a field and built as a RelativeLayout because its children are positioned by the
		// ids 1 and 2 set below.
		goods.contentLayout = new RelativeLayout(goods.context);
		goods.contentLayout.setPadding(6, 7, 6, 10);
		goods.contentLayout.setVerticalGravity(12);
		goods.contentLayout.setLayoutParams(goods.wrapParams1);
		goods.contentLayout.setBackgroundColor(Theme.backgroundColor);

		RelativeLayout titleBar = new RelativeLayout(goods.context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				max == screenHeight ? (int) (screenHeight * (goods.titleHeight / 854.0)) : (int) (screenHeight * (goods.titleHeight / 480.0))));
		titleBar.setBackgroundDrawable(DrawableFactory.createBackground(-673710, 0.7F, -11382446, goods.cornerRadiiTop));
		// Id 1 is the anchor for tabParams.addRule(3, 1); rule 3 is RelativeLayout.BELOW.
		titleBar.setId(1);
		titleBar.setGravity(17);
		goods.titleView = new TextView(goods.context);
		if (goods.myGoodsMode)
			goods.titleView.setText("\u6211\u7684\u7269\u54c1");
		else
			goods.titleView.setText("\u6240\u6709\u7269\u54c1");
		goods.titleView.setTextColor(Theme.foregroundColor);
		titleBar.addView(goods.titleView);
		titleBar.addView(new LinearLayout(goods.context));
		goods.contentLayout.addView(titleBar);

		// The name and price headers share these params, so both sit in the same row under the
		// title, one left-aligned and one right-aligned, overlapping.
		RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(screenWidth,
				max == screenHeight ? (int) (screenHeight * (goods.tabBarHeight / 854.0)) : (int) (screenHeight * (goods.tabBarHeight / 480.0))));
		tabParams.addRule(3, 1);
		RelativeLayout nameHeader = new RelativeLayout(goods.context);
		// Id 2 anchors the list (or the loading views) below this header row.
		nameHeader.setId(2);
		nameHeader.setGravity(19);
		nameHeader.setBackgroundColor(-11382446);
		nameHeader.setLayoutParams(tabParams);
		TextView nameHeaderView = new TextView(goods.context);
		nameHeaderView.setText("\u7269\u54c1");
		nameHeaderView.setTextColor(Theme.foregroundColor);
		nameHeaderView.setPadding(8, 0, 8, 0);
		nameHeader.addView(nameHeaderView);
		goods.contentLayout.addView(nameHeader);

		RelativeLayout priceHeader = new RelativeLayout(goods.context);
		priceHeader.setGravity(21);
		priceHeader.setLayoutParams(tabParams);
		TextView priceHeaderView = new TextView(goods.context);
		priceHeaderView.setText(goods.currencyName);
		priceHeaderView.setTextColor(Theme.foregroundColor);
		priceHeaderView.setPadding(8, 0, 8, 0);
		priceHeader.addView(priceHeaderView);
		goods.contentLayout.addView(priceHeader);

		goods.goodsList = new ListView(goods.context);
		// The adapters are rebuilt only once loading is over. During loading the list view is
		// never added, so its adapter does not matter yet.
		if (!goods.showLoading)
		{
			goods.allGoodsAdapter = new GoodsListAdapter(goods);
			goods.myGoodsAdapter = new PurchasedGoodsAdapter(goods);
		}
		if (goods.myGoodsMode)
			goods.goodsList.setAdapter(goods.myGoodsAdapter);
		else
			goods.goodsList.setAdapter(goods.allGoodsAdapter);
		goods.goodsList.setCacheColorHint(0);
		goods.goodsList.setDivider(DrawableFactory.createBackground(-3750202, 0.0F, 0, goods.cornerRadiiTop));
		goods.goodsList.setDividerHeight(1);
		// Height is the reference height minus the title, tab row, bottom bar and 65 more units.
		// Portrait example: 854-50-35-80-65 = 624 units, which on a 1280-high screen is
		// 1280*624/854 = 935 px.
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(screenWidth,
				max == screenHeight ? (int) (screenHeight * ((854 - goods.titleHeight - goods.tabBarHeight - goods.bottomBarHeight - 65) / 854.0))
				: (int) (screenHeight * ((480 - goods.titleHeight - goods.tabBarHeight - goods.bottomBarHeight - 65) / 480.0)));
		listParams.addRule(3, 2);
		goods.goodsList.setLayoutParams(listParams);
		if (!goods.showLoading)
		{
			goods.contentLayout.addView(goods.goodsList);
		}
		else
		{
			// The spinner and the text share listParams, so they overlap in the list's slot.
			// loadingView is kept so loadGoods can post progress into it.
			RelativeLayout loadingTextLayout = new RelativeLayout(goods);
			loadingTextLayout.setLayoutParams(listParams);
			loadingTextLayout.setGravity(17);
			goods.loadingView = new TextView(goods);
			goods.loadingView.setGravity(17);
			goods.loadingView.setText("read");
			goods.loadingView.setTextColor(-16777216);
			loadingTextLayout.addView(goods.loadingView);
			RelativeLayout progressLayout = new RelativeLayout(goods.context);
			progressLayout.setLayoutParams(listParams);
			progressLayout.setGravity(17);
			progressLayout.addView(new ProgressBar(goods, null, android.R.attr.progressBarStyleLarge));
			goods.contentLayout.addView(progressLayout);
			goods.contentLayout.addView(loadingTextLayout);
		}
		mainLayout.addView(goods.contentLayout);

		RelativeLayout bottomLayout = new RelativeLayout(goods.context);
		bottomLayout.setGravity(80);
		bottomLayout.setLayoutParams(goods.fillParams);
		LinearLayout tabBar = new LinearLayout(goods.context);
		tabBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				max == screenHeight ? (int) (screenHeight * (goods.bottomBarHeight / 854.0)) : (int) (screenHeight * (goods.bottomBarHeight / 480.0))));
		tabBar.setBackgroundDrawable(DrawableFactory.createDrawable(-5658455, 53, 53, 0.0F, -4079167, false, goods.cornerRadiiOuter));
		tabBar.setGravity(19);

		goods.buyTabButton = new ImageButton(goods);
		// In myGoodsMode the "buy" tab gets its plain image and the "my buy" tab its selected
		// image; otherwise the two are swapped.
		if (goods.myGoodsMode)
			goods.buyTabButton.setImageBitmap(goods.buyTabImage.getBitmap());
		else
			goods.buyTabButton.setImageBitmap(goods.buyTabSelectedImage.getBitmap());
		// 0.1053864168618267 is 90/854 and 0.0936768149882904 is 80/854 in portrait; 0.1875 is
		// 90/480 and 0.1666… is 80/480 otherwise. Each tab is therefore 90 by 80 reference units.
		goods.buyTabButton.setLayoutParams(new LinearLayout.LayoutParams(max == screenHeight ? (int) (screenHeight * 0.1053864168618267)
				: (int) (screenHeight * 0.1875), max == screenHeight ? (int) (screenHeight * 0.0936768149882904) : (int) (screenHeight * 0.16666666666666666)));
		goods.buyTabButton.setScaleType(ImageView.ScaleType.FIT_XY);
		goods.buyTabButton.setBackgroundColor(0);
		tabBar.addView(goods.buyTabButton);

		LinearLayout tabGap = new LinearLayout(goods);
		tabGap.setPadding(10, 0, 0, 0);
		tabBar.addView(tabGap);

		goods.myBuyTabButton = new ImageButton(goods);
		if (!goods.myGoodsMode)
			goods.myBuyTabButton.setImageBitmap(goods.myBuyTabImage.getBitmap());
		else
			goods.myBuyTabButton.setImageBitmap(goods.myBuyTabSelectedImage.getBitmap());
		goods.myBuyTabButton.setLayoutParams(new LinearLayout.LayoutParams(max == screenHeight ? (int) (screenHeight * 0.1053864168618267)
				: (int) (screenHeight * 0.1875), max == screenHeight ? (int) (screenHeight * 0.0936768149882904) : (int) (screenHeight * 0.16666666666666666)));
		goods.myBuyTabButton.setScaleType(ImageView.ScaleType.FIT_XY);
		goods.myBuyTabButton.setBackgroundColor(0);
		tabBar.addView(goods.myBuyTabButton);
		bottomLayout.addView(tabBar);

		LinearLayout takeLayout = new LinearLayout(goods.context);
		// Covers the full screen so that gravity 85 puts the button at the bottom right. Its
		// height, bottomBarHeight + 12 = 92 units, makes it stand 12 units above the tab bar.
		takeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
		takeLayout.setGravity(85);
		goods.takeButton = new Button(goods.context);
		goods.takeButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3,
				max == screenHeight ? (int) (screenHeight * ((goods.bottomBarHeight + 12) / 854.0)) : (int) (screenHeight * ((goods.bottomBarHeight + 12) / 480.0))));
		goods.takeButton.setText("\u8d62\u53d6" + goods.currencyName);
		goods.takeButton.setTextColor(Theme.foregroundColor);
		goods.takeButton.setBackgroundDrawable(DrawableFactory.createDrawable(-805041, 53, 53, 1.0F, -803742, false, goods.cornerRadiiTop));
		goods.takeButton.setPadding(10, 6, 10, 6);
		takeLayout.addView(goods.takeButton);

		rootLayout.addView(mainLayout);
		rootLayout.addView(bottomLayout);
		rootLayout.addView(takeLayout);
		goods.setContentView(rootLayout);
		// Touch listeners are attached after setContentView, to the button objects just stored in
		// the fields.
		goods.buyTabButton.setOnTouchListener(new AllGoodsTabListener(goods));
		goods.myBuyTabButton.setOnTouchListener(new MyGoodsTabListener(goods));
		goods.takeButton.setOnTouchListener(new EarnButtonListener(goods));
	}

	/**
	 * Replaces the content view with the detail screen for selectedIndex. The catalog or owner
	 * arrays must already be loaded, because the icon, type, name and price are read outside any
	 * try block.
	 */
	static void showGoodsDetail(TheAdVirtualGoods goods)
	{
		// The detail sections are 10 px narrower than the screen; each one is separated by an
		// addSpacer of spacing (14) units.
		int width = screenWidth - 10;
		LinearLayout rootLayout = new LinearLayout(goods.context);
		rootLayout.setOrientation(1);
		rootLayout.setGravity(17);
		rootLayout.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.backgroundColor, 80, 96, 0.0F, Theme.foregroundColor, false, goods.cornerRadiiOuter));
		goods.addSpacer(rootLayout, goods.spacing);

		RelativeLayout titleLayout = new RelativeLayout(goods.context);
		titleLayout.setGravity(17);
		titleLayout.setBackgroundDrawable(DrawableFactory.createBackground(-11382446, 0.8F, -16777216, goods.cornerRadiiInner));
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * (goods.detailTitleHeight / 854.0)) : (int) (screenHeight * (goods.detailTitleHeight / 480.0))));
		TextView titleText = new TextView(goods.context);
		titleText.setText("\u7269\u54c1\u8be6\u60c5");
		titleText.setTextColor(-673710);
		titleText.setTextSize(18.0F);
		titleLayout.addView(titleText);
		rootLayout.addView(titleLayout);
		goods.addSpacer(rootLayout, goods.spacing);

		RelativeLayout itemLayout = new RelativeLayout(goods.context);
		itemLayout.setBackgroundDrawable(DrawableFactory.createBackground(-673710, 1.0F, -4079167, goods.cornerRadiiInner));
		itemLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * (goods.itemHeight / 854.0)) : (int) (screenHeight * (goods.itemHeight / 480.0))));
		RelativeLayout infoLayout = new RelativeLayout(goods.context);
		infoLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * (goods.itemHeight / 854.0)) : (int) (screenHeight * (goods.itemHeight / 480.0))));
		infoLayout.setGravity(19);
		LinearLayout iconRow = new LinearLayout(goods.context);
		iconRow.setOrientation(0);
		iconRow.setGravity(19);
		ImageView iconView = new ImageView(goods.context);
		iconView.setImageBitmap(!goods.myGoodsMode ? goods.goodIcons[goods.selectedIndex] : goods.ownerIcons[goods.selectedIndex]);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		iconView.setPadding(10, 10, 10, 10);
		iconRow.addView(iconView);
		LinearLayout nameColumn = new LinearLayout(goods.context);
		nameColumn.setOrientation(1);
		TextView typeView = new TextView(goods.context);
		typeView.setTextSize(12.0F);
		typeView.setTextColor(-11382446);
		typeView.setText(!goods.myGoodsMode ? goods.goodTypes[goods.selectedIndex] : goods.ownerTypes[goods.selectedIndex]);
		typeView.setPadding(0, 5, 0, 0);
		nameColumn.addView(typeView);
		TextView nameView = new TextView(goods.context);
		nameView.setTextSize(18.0F);
		nameView.setTextColor(-16777216);
		nameView.setText(!goods.myGoodsMode ? goods.goodNames[goods.selectedIndex] : goods.ownerNames[goods.selectedIndex]);
		nameColumn.addView(nameView);
		iconRow.addView(nameColumn);
		infoLayout.addView(iconRow);

		RelativeLayout priceLayout = new RelativeLayout(goods.context);
		priceLayout.setGravity(21);
		priceLayout.setLayoutParams(goods.wrapControlParams1);
		TextView priceView = new TextView(goods.context);
		priceView.setTextSize(14.0F);
		priceView.setTextColor(-16777216);
		priceView.setText(new StringBuilder(String.valueOf(goods.currencyName)).append(":")
				.append(!goods.myGoodsMode ? goods.goodPrices[goods.selectedIndex] : goods.ownerPrices[goods.selectedIndex]).toString());
		priceView.setPadding(0, 0, 13, 0);
		priceLayout.addView(priceView);
		infoLayout.addView(priceLayout);
		itemLayout.addView(infoLayout);

		// Has the same height as itemLayout and is added to it, so the buy button sits
		// bottom-right on top of the item info.
		RelativeLayout buyLayout = new RelativeLayout(goods.context);
		buyLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * (goods.itemHeight / 854.0)) : (int) (screenHeight * (goods.itemHeight / 480.0))));
		buyLayout.setGravity(85);
		LinearLayout buyButtonLayout = new LinearLayout(goods.context);
		goods.buyItemButton = new Button(goods.context);
		// 8 is View.GONE: owned goods show no buy button.
		if (goods.myGoodsMode)
			goods.buyItemButton.setVisibility(8);
		goods.buyItemButton.setBackgroundDrawable(DrawableFactory.createDrawable(-356533, 48, 64, 1.0F, Theme.buttonBorderColor, false, goods.cornerRadiiInner));
		goods.buyItemButton.setText("\u8d2d\u4e70\u7269\u54c1");
		goods.buyItemButton.setTextColor(Theme.buttonTextColor);
		goods.buyItemButton.setPadding(10, 6, 10, 6);
		buyButtonLayout.setPadding(0, 0, 5, 5);
		buyButtonLayout.addView(goods.buyItemButton);
		buyLayout.addView(buyButtonLayout);
		itemLayout.addView(buyLayout);
		rootLayout.addView(itemLayout);
		goods.addSpacer(rootLayout, goods.spacing);

		RelativeLayout descriptionLayout = new RelativeLayout(goods.context);
		descriptionLayout.setBackgroundDrawable(DrawableFactory.createBackground(Theme.foregroundColor, 1.0F, -4079167, goods.cornerRadiiInner));
		// Portrait: 854 - 4*14 - 65 - 65 - 120 = 548 units; otherwise 480 - 56 - 250 = 174 units.
		descriptionLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * ((854 - (goods.spacing << 2) - goods.footerHeight - goods.detailTitleHeight - goods.itemHeight) / 854.0))
				: (int) (screenHeight * ((480 - (goods.spacing << 2) - goods.footerHeight - goods.detailTitleHeight - goods.itemHeight) / 480.0))));
		TextView descriptionView = new TextView(goods.context);
		// A null array or an out-of-range index throws here; the catch leaves the description
		// empty instead of ending the build.
		try
		{
			if (!goods.myGoodsMode)
			{
				descriptionView.setText("\u6700\u5927\u4e0a\u9650 :" + goods.goodMaxNums[goods.selectedIndex] + "\n\u8be6\u7ec6\u8bf4\u660e :\n"
						+ goods.goodDescriptions[goods.selectedIndex]);
			}
			else
			{
				descriptionView.setText("\u6700\u5927\u4e0a\u9650 :" + goods.ownerMaxNums[goods.selectedIndex]
						+ "\n\u5df2\u7ecf\u8d2d\u4e70\u6570\u91cf :" + goods.ownerCounts[goods.selectedIndex]
						+ "\n\u8be6\u7ec6\u8bf4\u660e :\n" + goods.ownerDescriptions[goods.selectedIndex]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		descriptionView.setPadding(5, 5, 5, 5);
		descriptionView.setTextColor(-16777216);
		descriptionLayout.addView(descriptionView);
		rootLayout.addView(descriptionLayout);
		goods.addSpacer(rootLayout, goods.spacing);

		RelativeLayout footerLayout = new RelativeLayout(goods.context);
		footerLayout.setBackgroundDrawable(DrawableFactory.createBackground(-803742, 0.9F, -16777216, goods.cornerRadiiInner));
		footerLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				max == screenHeight ? (int) (screenHeight * (goods.footerHeight / 854.0)) : (int) (screenHeight * (goods.footerHeight / 480.0))));
		RelativeLayout balanceLayout = new RelativeLayout(goods.context);
		balanceLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				max == screenHeight ? (int) (screenHeight * (goods.bottomBarHeight / 854.0)) : (int) (screenHeight * (goods.bottomBarHeight / 480.0))));
		balanceLayout.setGravity(19);
		TextView balanceView = new TextView(goods.context);
		balanceView.setText("\u4f60\u62e5\u6709" + goods.currencyName + "\uff1a" + goods.balance);
		balanceView.setTextColor(-16777216);
		balanceView.setPadding(10, 0, 10, 0);
		balanceLayout.addView(balanceView);
		footerLayout.addView(balanceLayout);

		RelativeLayout takeLayout = new RelativeLayout(goods.context);
		takeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 15,
				max == screenHeight ? (int) (screenHeight * (goods.bottomBarHeight / 854.0)) : (int) (screenHeight * (goods.bottomBarHeight / 480.0))));
		takeLayout.setGravity(21);
		// Replaces the list screen's button in the same field, so after this call takeButton
		// refers to the detail screen's button.
		goods.takeButton = new Button(goods.context);
		goods.takeButton.setBackgroundDrawable(DrawableFactory.createDrawable(-356533, 48, 64, 1.0F, Theme.buttonBorderColor, false, goods.cornerRadiiInner));
		goods.takeButton.setText("\u8d62\u53d6" + goods.currencyName);
		goods.takeButton.setTextColor(Theme.buttonTextColor);
		goods.takeButton.setPadding(10, 6, 10, 6);
		takeLayout.addView(goods.takeButton);
		footerLayout.addView(takeLayout);
		rootLayout.addView(footerLayout);
		goods.addSpacer(rootLayout, goods.spacing);
		goods.setContentView(rootLayout);
		goods.takeButton.setOnTouchListener(new DetailEarnButtonListener(goods));
		goods.buyItemButton.setOnTouchListener(new BuyButtonTouchListener(goods));
	}

	/**
	 * Starts a new thread for each hint, so the caller returns at once.
	 */
	public void hintBox(String hintText)
	{
		Thread thread = new Thread(new HintRunnable(this, hintText));
		thread.start();
	}

	/**
	 * Updates the width and height statics and then sends the current state code to stateHandler
	 * again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		setState(state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before any content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must be set before setState(1), because the loading path uses both imageLoader and
		// context.
		imageLoader = new ImageLoader();
		context = this;

		try
		{
			// Each image is loaded only when its field is null. An IOException stops the block,
			// leaving the later images unloaded.
			if (this.myBuyTabImage == null)
				this.myBuyTabImage = AssetBitmap.load("adimage/mybuy.png");

			if (this.buyTabImage == null)
				this.buyTabImage = AssetBitmap.load("adimage/buy.png");

			if (this.myBuyTabSelectedImage == null)
				this.myBuyTabSelectedImage = AssetBitmap.load("adimage/mybuys.png");

			if (this.buyTabSelectedImage == null)
				this.buyTabSelectedImage = AssetBitmap.load("adimage/buys.png");
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}

		// When a storage path is reported, a directory and an empty file are created under it if
		// they do not yet exist.
		if (AdHelper.getStoragePath() != "null")
		{
			File adDir = new File(AdHelper.getStoragePath() + "/JuZiAD");
			File goodsDbFile = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiGoods.db");

			if (!adDir.exists())
				adDir.mkdirs();

			if (!goodsDbFile.exists())
			{
				try
				{
					goodsDbFile.createNewFile();
				}
				catch (IOException ioException)
				{
					ioException.printStackTrace();
				}
			}
		}

		// firstLaunch starts true, so appId and foodStyle come from the launching intent's extras.
		if (this.firstLaunch)
		{
			Bundle bundle = getIntent().getExtras();
			this.appId = bundle.getString("appid");
			this.foodStyle = bundle.getString("foodstyle");
		}
		else
		{
			this.appId = "3";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("appid = ");
		builder.append(this.appId);

		// Sends the first state code from here; loadGoods later sends 2.
		setState(1);
	}

	/**
	 * Back first returns any other state to 2. In state 2, owned goods bring up a non-cancelable
	 * progress dialog that ProgressDismissRunnable gets on its own thread; with no owned goods the
	 * activity finishes. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:

			if (currentState != 2)
			{
				setState(2);
			}
			else if (ownerCount != 0)
			{
				ProgressDialog syncDialog = new ProgressDialog(this.context);
				syncDialog.setProgressStyle(0);
				syncDialog.setMessage("数据同步中");
				syncDialog.setCancelable(false);
				syncDialog.show();
				Thread	syncThread = new Thread(new ProgressDismissRunnable(this, syncDialog));
				syncThread.start();
			} 
			else
			{

				Intent resultIntent = new Intent();
				Bundle resultExtras = new Bundle();
				// This branch runs only when ownerCount is 0.
				for (int i = 0; i < ownerCount; i++)
					resultExtras.putString("" + this.ownerIds[i], "0");

				resultIntent.putExtras(resultExtras);
				// The result code passed to setResult is JuziAdManager.versionCode, not RESULT_OK.
				context.setResult(JuziAdManager.versionCode, resultIntent);
				TheAdVirtualGoods.icnplay = true;
				finish();
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * currentState and state are both updated before the Message is sent, and each call uses a new
	 * Message whose what field carries the state code.
	 */
	private void setState(int newState)
	{
		this.currentState = newState;
		state = newState;
		Message stateMessage = new Message();
		stateMessage.what = newState;
		this.stateHandler.sendMessage(stateMessage);
	}

	/**
	 * Returns the body with its lines joined without separators, which suits the Base64 text it
	 * carries. It returns null when AdHelper.isAvailable is false or when any step throws, and it
	 * always disconnects the connection.
	 */
	private String fetch(String urlStr)
	{

		String ret = null;

		if (AdHelper.isAvailable(context))
		{

			InputStream is = null;
			URL url = null;

			HttpURLConnection conn = null;

			try
			{

				url = new URL(urlStr);
				// choose a proxy by network type
				if (JuziAdManager.deviceInfo.networkType == 2)
				{
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.172", 80));
					conn = (HttpURLConnection) url.openConnection(proxy);
				}
				else if (JuziAdManager.deviceInfo.networkType == 8)
				{
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.200", 80));
					conn = (HttpURLConnection) url.openConnection(proxy);
				}
				else
				{

					conn = (HttpURLConnection) url.openConnection();
				}
				
					// Only a 5-second connect timeout is set; reading the body has no timeout
					// here.
					conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = rd.readLine();
				StringBuffer buffer = new StringBuffer();
				while (line != null)
				{
					buffer.append(line);
					line = rd.readLine();
				}
				ret = buffer.toString();
				rd.close();
				rd = null;
				is.close();
				is = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
		}
		return ret;
	}

	/**
	 * Builds {"data": {app_list_id, imei, goodtype, usrdata, market_list_id}}. A JSONException is
	 * ignored, so the keys put before it stay. org.json's put with a null value removes the key,
	 * so a null foodStyle leaves out goodtype.
	 */
	final JSONObject buildRequest()
	{

		JSONObject j1 = new JSONObject();
		JSONObject j2 = new JSONObject();

		try
		{

			j1.put("app_list_id", JuziAdManager.appId);
			j1.put("imei", JuziAdManager.deviceInfo.imei);
			j1.put("goodtype", this.foodStyle);
			j1.put("usrdata", AppConnect.usrdate);
			j1.put("market_list_id", JuziAdManager.marketId);

			j2.put("data", j1);
		}
		catch (JSONException e)
		{
		}

		return j2;
	}

}
