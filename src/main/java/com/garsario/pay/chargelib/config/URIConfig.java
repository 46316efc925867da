/*
 * Holds the server endpoints and the local rule file name; both endpoint URLs append query
 * parameters to the shared root, so changing the root moves both.
 */
package com.garsario.pay.chargelib.config;

public class URIConfig {

	public final static String SERVER_ROOT_URL = "http://data.payconfig.example/androidplus/";

	/**
	 * 获取计费配置
	 */
	public static final String GET_CHARGE_CONFIG_URL = SERVER_ROOT_URL + "?c=charge&a=conf";

	/**
	 * POST计费结果数据到服务器
	 */
	public static final String POST_PAY_STATUS_URL = SERVER_ROOT_URL + "?c=coin&a=consume2";

	/**
	 * 计费规则保存到本地文件名称，安卓的assets目录下
	 */
	public static final String CHARGE_RULE_FILENAME = "cr.pro";
}
