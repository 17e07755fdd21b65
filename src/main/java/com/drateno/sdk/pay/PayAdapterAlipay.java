/*
 * Runs Alipay payments. pay reads the server's reply JSON from payInfo; when it has no error
 * field, pay passes the payString to PayTask.payV2 on a new thread. The returned map travels back
 * through a Handler on the activity's main looper, which turns the result status into the
 * callback's status code. createOrderExtra builds the product query string used when creating the
 * order.
 */
package com.drateno.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.kit.YLog;

import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class PayAdapterAlipay extends PayAdapterBase {
    @Override
    public void pay(final Activity activity, ChannelPayInfo payInfo,
 Element payElement, String extraParam,
 User user, final ChannelSDKCallback callback) {
        final String orderId = payInfo.getOrderId();
        YLog.e("orderId==" + orderId);
        // Bound to the main looper so the callback runs on the main thread even though payV2 runs
        // on a worker thread.
        final Handler handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                YLog.i("alipay 支付宝支付回调 " + msg);

                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                String result = payResult.getResult();
                // Stays 0 when resultStatus is not numeric; otherwise the status digits become the
                // callback's error code.
                int errorCode = 0;
                try {
                    errorCode = Integer.parseInt(resultStatus);
                } catch (Exception e) {
                    YLog.d("Alipay", e);
                }

                // Status 9000 maps to 1 with an empty message, 6001 to 2, and anything else to 0,
                // both with the raw result text; e.g. 6001 gives onResult(2, 6001, result).
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (callback != null) {
                        callback.onResult(1, errorCode, "");
                    }

                } else if (TextUtils.equals(resultStatus, "6001")) {
                    if (callback != null) {
                        callback.onResult(2, errorCode, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(0, errorCode, result);
                    }
                }
            }
        };

        try {
            JSONObject reply = new JSONObject(payInfo.getResponse());
            String error = reply.optString("error");

            // A non-empty error field in the reply skips payment and reports status 0 with code 0.
            if (TextUtils.isEmpty(error)) {
                final String orderInfo = reply.optString("payString");
                YLog.d("orderInfo==" + orderInfo);
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        // payV2 returns its result synchronously, which is why this runs on a new
                        // thread.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                if (callback != null) {
                    callback.onResult(0, 0, "");
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public String createOrderExtra(ChannelPayInfo payInfo, User user) {
        // Builds body, productCode, subject and amount as key=value pairs joined by &, inserting
        // the values as they are.
        String product_code = payInfo.getProductId();
        String total_amount = String.valueOf(payInfo.getProductPrice());
        String subject = payInfo.getProductName();
        String body = payInfo.getProductDesc();
        return "body=" + body + "&productCode=" + product_code + "&subject="
                + subject + "&amount=" + total_amount;
    }

    @Override
    public String getChannelVersion(Activity activity) {
        return "2";
    }

    @Override
    public boolean needQueryOrder(Activity activity) {
        return true;
    }

}
