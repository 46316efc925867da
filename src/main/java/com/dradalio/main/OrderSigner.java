/*
 * Returns the URL-decoded order string, or the raw string if decoding fails; no signing happens
 * here.
 */
package com.dradalio.main;

import java.net.URLDecoder;

/**
 * 支付宝订单：服务器在链接的 key= 后给出已签名的订单串（URL 编码）
 */
final class OrderSigner {
	private final String orderKey;

	OrderSigner(String orderKey) {
		this.orderKey = orderKey;
	}

	String sign() {
		try {
			return URLDecoder.decode(orderKey, "UTF-8");
		} catch (Exception e) {
			return orderKey;
		}
	}
}
