package com.drateno.android.ops.payment;

import java.util.List;

/**
 * The server's list of paid orders the game has not received yet (read from JSON).
 */
public class QueryMissOrders {
	/**
	 * Filled by Gson from the reply's data key, and null when the key is absent.
	 */
	private List<MissOrder> data;

	public List<MissOrder> getData() {
		return data;
	}

	public static class MissOrder {
		private String orderId;
		private String productId;

		public String getOrderId() {
			return orderId;
		}

		public String getProductId() {
			return productId;
		}
	}
}
