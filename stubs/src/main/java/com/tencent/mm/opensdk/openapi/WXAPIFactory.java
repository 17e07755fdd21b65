package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it (neither is
 * available). The stand-in "WeChat app" is installed and answers a pay request by starting the
 * calling app's exported ".wxapi.WXPayEntryActivity" with the result extras, as the real app does.
 * It answers unpaid (user cancel) unless a test's own call to {@link #setPaid} says to pay; then it
 * first confirms the payment to the WeChat Pay stand-in server (which tells the merchant backend,
 * as WeChat's notify does) and answers ERR_OK, or ERR_COMM when the server refuses.
 */
public final class WXAPIFactory {
	private static final String TAG = "WXAPIStandIn";
	private static final String CONFIRM_URL = "https://api.wxpay.example/pay/confirm?prepayid=";
	private static volatile boolean paid = false;

	private WXAPIFactory() {
	}

	/** For tests only: whether the stand-in WeChat app pays the next requests. */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public boolean registerApp(String appId) {
			Log.i(TAG, "registerApp " + appId);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true in this stub, while the real SDK reports whether WeChat is installed.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			// Unlike the real SDK, which hands the request to WeChat and returns, this blocks the
			// caller until the confirm request finishes.
			int errCode = paid ? (confirm(payReq.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM)
					: BaseResp.ErrCode.ERR_USER_CANCEL;
			Log.i(TAG, "pay prepayId=" + payReq.prepayId + " -> errCode " + errCode);
			Intent intent = new Intent();
			intent.setComponent(resultActivity());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(ConstantsAPI.EXTRA_ERR_CODE, errCode);
			intent.putExtra(ConstantsAPI.EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? "" : "not paid");
			intent.putExtra(ConstantsAPI.EXTRA_TRANSACTION, payReq.transaction);
			intent.putExtra(ConstantsAPI.EXTRA_OPEN_ID, payReq.openId);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(ConstantsAPI.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(ConstantsAPI.EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(ConstantsAPI.EXTRA_TRANSACTION);
			resp.openId = intent.getStringExtra(ConstantsAPI.EXTRA_OPEN_ID);
			handler.onResp(resp);
			return true;
		}

		private ComponentName resultActivity() {
			String pkg = context.getPackageName();
			try {
				for (ActivityInfo info : context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
					if (info.name.endsWith(".wxapi.WXPayEntryActivity")) {
						return new ComponentName(pkg, info.name);
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "no activities", e);
			}
			return new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		}
	}

	/** Tells the WeChat Pay stand-in server that the order behind the prepay id is paid. */
	private static boolean confirm(final String prepayId) {
		final boolean[] ok = new boolean[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(CONFIRM_URL + URLEncoder.encode(String.valueOf(prepayId), "UTF-8")).openConnection();
					ok[0] = conn.getResponseCode() == 200;
					conn.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "confirm failed", e);
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return ok[0];
	}
}
