// Stand-in for the PlayPhone MultiNet SDK (replaces its virtual items provider): not the vendor's
// code; it hands out increasing client transaction ids.
package com.playphone.multinet.providers;

public class MNVItemsProvider {

	private long lastTransactionId;

	public synchronized long getNewClientTransactionId() {
		return ++lastTransactionId;
	}
}
