/*
 * Receives WeChat payment results: the WeChat SDK reads the launching intent and calls back
 * onResp. A pay response is packed into a JSON string and posted as a Message to the handler held
 * by the payment adapter, and then the activity closes itself.
 */
package com.drateno.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drateno.sdk.basic.SdkConfigWechat;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.pay.PayAdapterWechat;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API object is kept in the field so onNewIntent can reuse it; handleIntent parses the
		// intent and calls onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, SdkConfigWechat.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	protected void onNewIntent(Intent intent) {
		YLog.i("wechat pay, onNewIntent ...");
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the running activity is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		YLog.i("wechat pay, onReq, type = " + req.getType() + ", openId = "
				+ req.openId + ", transaction = " + req.transaction);
	}

	public void onResp(BaseResp resp) {
		YLog.i("wechat pay, onResp, errCode = " + resp.errCode + ", errStr = "
				+ resp.errStr);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Handler mHandler = PayAdapterWechat.mPayHandler;
			Message message = Message.obtain();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("openId", resp.openId);
				jsonObject.put("errCode", resp.errCode);
				jsonObject.put("errStr", resp.errStr);
				jsonObject.put("transaction", resp.transaction);

				jsonObject.put("channelOrderId", resp.transaction);
				jsonObject.put("type", resp.getType());

			} catch (Exception e) {
			}

			// arg1 keeps the raw error code while what holds the mapped outcome: ERR_USER_CANCEL
			// gives 2, ERR_OK gives 1 and any other code gives 0.
			message.arg1 = resp.errCode;
			message.obj = jsonObject.toString();

			// message.what: 0 = failed, 1 = succeeded, 2 = canceled
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// With no handler registered, the message is built but never sent.
				if (mHandler != null) {
					message.what = 2;
					mHandler.sendMessage(message);
				}
				break;

			case BaseResp.ErrCode.ERR_OK:
				if (mHandler != null) {
					message.what = 1;
					mHandler.sendMessage(message);
				}
				break;

			default:
				if (mHandler != null) {
					message.what = 0;
					mHandler.sendMessage(message);
				}
				break;
			}
		}

		// Reached for every response type, not just payments, so any response ends the activity.
		setResult(Activity.RESULT_OK, new Intent("callpay"));
		this.finish();
	}

}
