/*
 * Holds the fixed settings shared by the pay code: storage paths, asset file names, server
 * endpoint URLs and preference keys. Static fields are set in the order they appear, so each path
 * is built from the root and folder names declared above it. External storage state is read once,
 * when the class loads, into is_exists_sdCard. Several fields are not final and can be reassigned
 * at runtime, but anything already built from them keeps the value it had at load time.
 */
package com.garsario.pay;

import android.os.Environment;

public class JoyConstants {
	public static final boolean IS_DEBUG = false;
	public static final boolean IS_THEME = false;
	public static final String SERVICER_ROOT_URL = "http://data.appserver.example/androidplus/";
	/**
	 * Read once at class load; every Joy path below is built from this value and does not follow
	 * later storage changes.
	 */
	public static final String SD_CARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public static final String PHONE_DATA_ROOT_PATH = Environment
			.getDataDirectory().getPath();
	public static final String DATA_ROOT_PATH = Environment
			.getDataDirectory().getPath();
	public static final String JOY_DIR_NAME = "Joy";
	public static final String JOY_PIC_NAME = "Pic";
	public static final String JOY_CACHE_NAME = "Cache";
	public static final String JOY_AD_NAME = "Ad";
	public static final String JOY_APP_NAME = "App";

	/**
	 * File names looked up in the app's assets; ChargeControl.initProperties opens
	 * CHARGE_CONFIG_NAME as a properties file.
	 */
	public static final String AD_APK_NAME = "ad.apk";
	public static final String SERVER_LIB_APK_NAME = "com.so";
	public static final String SERVER_LIB_VER_NAME = "com.vp";
	public static final String CHARGE_APK_NAME = "cha.so";
	public static final String CHARGE_VER_NAME = "cha.vp";
	public static final String CHARGE_CONFIG_NAME = "cha.pro";
	public static final String PLUG_IN_PROPERTIES = "plugIn.properties";

	/**
	 * For example, if the external root is "/sdcard", JOY_PATH is "/sdcard/Joy/" and JOY_PIC_PATH
	 * is "/sdcard/Joy/Pic/"; every path ends with "/" so a file name can be appended directly.
	 */
	public static final String JOY_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/";
	public static final String JOY_PIC_PATH = JOY_PATH + JOY_PIC_NAME + "/";
	public static final String JOY_CACHE_PATH = JOY_PATH + JOY_CACHE_NAME + "/";
	public static final String JOY_AD_PATH = JOY_PATH + JOY_AD_NAME + "/";
	public static final String JOY_APP_PATH = JOY_PATH + JOY_APP_NAME + "/";

	public static final String ACCOUNT_DIR_NAME = "users";
	public static final String ACCOUNT_PATH = JOY_PATH + ACCOUNT_DIR_NAME + "/";

	public static final String LOGIN_RECORD_DIR_NAME = "record";
	public static final String LOGIN_RECORD_PATH = JOY_PATH + LOGIN_RECORD_DIR_NAME + "/";
	public static final String LOGIN_RECORD_FILE_NAME = "record.config";
	public static final String LOGIN_RECORD_FILE_PATH = LOGIN_RECORD_PATH + LOGIN_RECORD_FILE_NAME;

	public static String CONFIG_DIR_NAME = "config";
	/**
	 * CONFIG_DIR_NAME is not final, but this path and DEVICE_KEY_PATH are computed once at class
	 * load, so reassigning CONFIG_DIR_NAME later changes neither of them.
	 */
	public static String CONFIG_DIR_PATH = JoyConstants.JOY_PATH	+ CONFIG_DIR_NAME + "/";
	public static final String DEVICE_KEY_NAME = "dk.pro";
	public static final String DEVICE_KEY_PATH = JoyConstants.CONFIG_DIR_PATH + DEVICE_KEY_NAME;

	/**
	 * Each endpoint is the server root followed by a query string, e.g. GAME_URL ends in
	 * "androidplus/?c=game&a=list"; these fields are mutable, so code can retarget them at
	 * runtime.
	 */
	public static String GAME_URL = SERVICER_ROOT_URL + "?c=game&a=list";
	public static String USER_ACTION_URL = SERVICER_ROOT_URL
			+ "?c=app2&a=data";
	public static String USER_START_APP = SERVICER_ROOT_URL
			+ "?c=app2&a=start";
	public static String AD_URL = SERVICER_ROOT_URL + "?c=plug2&a=request";
	
	public static boolean is_exists_sdCard = false;
	public static String STORE_DIR = null;
	public static String ConfigAppend = ".ini";
	public static String SuspendAppend = ".sus";
	
	public static final String GET_GIFT_TIME = "get_gift_time";//上次获得参与抽奖时间

	public static final String USER_ID_FILENAME = "userId";

	static {
		// Snapshot taken at class load: true only if external storage is mounted then; a card
		// mounted or removed later is not reflected here.
		is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static final String JOY_SHARE_PERFERENCE = "joy_share";
		
	//点击邮件
	public static final String IS_CLICK_MAIL = "IS_CLICK_MAIL";
	
	//点击rate
	public static final String IS_CLICK_RATE = "IS_CLICK_RATE";
	
	public static String DEAMON_SERVICE = "com.garsario.service.DaemonService";
}
