// Stand-in for the UC payment SDK (replaces its payment description): not the vendor's code;
// it holds what the app asks to buy, and travels in an Intent as Serializable.
package com.uc.paymentsdk.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String gameId;
	private final String itemId;
	private final String description;
	private final int price;

	public PaymentInfo(String name, String gameId, String itemId, String description, int price) {
		this.name = name;
		this.gameId = gameId;
		this.itemId = itemId;
		this.description = description;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getGameId() {
		return gameId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getDescription() {
		return description;
	}

	public int getPrice() {
		return price;
	}
}
