// Stand-in for the PlayPhone MultiNet SDK (replaces its virtual shop provider): not the vendor's
// code; every checkout fails: each registered handler gets onCheckoutVShopPackFail, code -999.
package com.playphone.multinet.providers;

import java.util.ArrayList;
import java.util.List;

public class MNVShopProvider {

	/** Error code of every failed checkout. */
	public static final int CHECKOUT_FAILED = -999;

	public interface IEventHandler {

		void showDashboard();

		void hideDashboard();

		void onVShopInfoUpdated();

		void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo result);

		void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo result);

		class CheckoutVShopPackSuccessInfo {
			private final long clientTransactionId;

			public CheckoutVShopPackSuccessInfo(long clientTransactionId) {
				this.clientTransactionId = clientTransactionId;
			}

			public long getClientTransactionId() {
				return clientTransactionId;
			}
		}

		class CheckoutVShopPackFailInfo {
			private final int errorCode;
			private final String errorMessage;
			private final long clientTransactionId;

			public CheckoutVShopPackFailInfo(int errorCode, String errorMessage, long clientTransactionId) {
				this.errorCode = errorCode;
				this.errorMessage = errorMessage;
				this.clientTransactionId = clientTransactionId;
			}

			public int getErrorCode() {
				return errorCode;
			}

			public String getErrorMessage() {
				return errorMessage;
			}

			public long getClientTransactionId() {
				return clientTransactionId;
			}
		}
	}

	public abstract static class EventHandlerAbstract implements IEventHandler {

		@Override
		public void showDashboard() {
		}

		@Override
		public void hideDashboard() {
		}

		@Override
		public void onVShopInfoUpdated() {
		}

		@Override
		public void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo result) {
		}

		@Override
		public void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo result) {
		}
	}

	private final List<IEventHandler> handlers = new ArrayList<>();

	public synchronized void addEventHandler(IEventHandler handler) {
		handlers.add(handler);
	}

	/** Tells every registered handler, on the calling thread, that the checkout failed. */
	public void execCheckoutVShopPacks(int[] packIds, int[] packCounts, long clientTransactionId) {
		List<IEventHandler> copy;
		synchronized (this) {
			copy = new ArrayList<>(handlers);
		}
		for (IEventHandler handler : copy) {
			// In this stub nothing is bought and no success callback is ever sent; the PlayPhone
			// SDK sends the purchase to its server and reports the outcome later.
			handler.onCheckoutVShopPackFail(new IEventHandler.CheckoutVShopPackFailInfo(CHECKOUT_FAILED,
					"The shop is not available", clientTransactionId));
		}
	}

	/**
	 * The shop info never needs an update in this stub, and doVShopInfoUpdate fetches nothing, so
	 * onVShopInfoUpdated is never called.
	 */
	public boolean isVShopInfoNeedUpdate() {
		return false;
	}

	public void doVShopInfoUpdate() {
	}
}
