package com.drateno.android.ops.payment;

/**
 * Answer of the missed-orders query.
 */
public interface QeryMissOrderResultListener {
	/**
	 * pojo.getData() is null when the reply has no data array.
	 */
	void onSuccess(int code, String msg, QueryMissOrders pojo);

	void onFail(int code, String msg);
}
