/*
 * Runs WeChat app payments. createOrderExtra builds the key=value parameters for creating the
 * order from the product and the SdkConfigWechat values. pay reads the prepay id from the server
 * reply, checks that WeChat is installed and sends a PayReq signed by genAppSign through the
 * IWXAPI shared via AppRegister.init. Failures before sending reach the callback directly, while
 * the payment result reaches it only through a message to the static mPayHandler that pay
 * installs; the activity saved by pay is state that createOrderExtra relies on.
 */
package com.drateno.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.basic.AppRegister;
import com.drateno.sdk.basic.SdkConfigWechat;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.ToastUtils;
import com.drateno.sdk.kit.YLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class PayAdapterWechat extends PayAdapterBase {
    /**
     * Set anew by each pay call that has a prepay id; it is public and static so a payment result
     * can be posted to it from outside this class, and it clears itself on the first message.
     */
    public static Handler mPayHandler;
    public static final int MSG_FAILED = 0;
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_CANCEL = 2;
    private Activity activity;
    private final static String NOTIFY_URL_TEST = "http://dev-payment.payvendor.example:8080/payment/channel/weixin/callback";//测试服通知地址
    private final static String NOTIFY_URL = "http://payment.api.payvendor.example/payment/channel/weixin/callback";// 正式服通知地址

    /**
     * Builds the id from SDK_CHANNEL_CODE, two underscores and a 17-digit millisecond timestamp,
     * then pads with '0' up to 32 characters; e.g. code ABC gives 22 characters plus 10 zeros, and
     * an id already 32 or longer is left as is.
     */
    private static String getWechatOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS"
        );
        Date date = new Date();
        String orderId = SdkConfigWechat.SDK_CHANNEL_CODE + "__"
                + sdf.format(date);

        while (orderId.length() < 32) {
            orderId += "0";
        }

        return orderId;

    }

    @Override
    public void pay(Activity activity, ChannelPayInfo payInfo,
 Element payElement, String extraParam,
 User user, final ChannelSDKCallback callback) {
        // Kept for createOrderExtra, which reads it for the client IP; before any pay call it is
        // null.
        this.activity = activity;

        String prepayId = "";
        try {
            JSONObject response = new JSONObject(payInfo.getResponse());
            // optString yields an empty string when the key is missing, and unparseable JSON also
            // leaves prepayId empty, so both reach the failure branch below.
            prepayId = response.optString("prepayid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(prepayId)) {
            mPayHandler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    YLog.i("wechat handleMessage been called,callBack to core&unity.code+"
                            + msg.what
                            + " status:"
                            + msg.arg1
                            + " msg:"
                            + msg.obj);

                    // Cleared before dispatch so the static field no longer points at this
                    // payment's handler and callback.
                    mPayHandler = null;
                    // msg.what picks the status (MSG_CANCEL to 2, MSG_SUCCESS to 1, anything else
                    // to 0), while arg1 becomes the error code and obj the message text.
                    switch (msg.what) {
                        case MSG_CANCEL:

                            if (callback != null) {
                                callback.onResult(2,
                                        msg.arg1, String.valueOf(msg.obj));
                            }

                            break;
                        case MSG_SUCCESS:

                            if (callback != null) {
                                callback.onResult(1,
                                        msg.arg1, String.valueOf(msg.obj));
                            }

                            break;
                        default:

                            if (callback != null) {
                                callback.onResult(0,
                                        msg.arg1, String.valueOf(msg.obj));
                            }

                            break;
                    }

                }
            };

            IWXAPI wxapi = AppRegister.init(activity);
            // 判断客户端是否存在
            boolean isInstalled = wxapi.isWXAppInstalled();
            // Without WeChat installed the user sees a toast, and the callback gets status 0 with
            // the same text from RR.stringTo; no request is sent.
            if (!isInstalled) {
                String wechat_noinstall = RR.stringTo(activity,
                        "drateno_string_message_pay_wechat_noinstall");

                ToastUtils
                        .showToast(
                                activity,
                                wechat_noinstall
                        );
                if (callback != null) {
                    callback.onResult(0, 0,
                            wechat_noinstall);
                }
                YLog.e("errorCode:" + 0 + ",errorMsg:" + wechat_noinstall);
            } else {
                PayReq req = new PayReq();
                req.appId = SdkConfigWechat.APP_ID;
                req.partnerId = SdkConfigWechat.MCH_ID;
                req.prepayId = prepayId;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = getNonceStr();
                // Divided by 1000 to give whole seconds.
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

                // TreeMap keeps the keys in ascending order, which fixes the order in which
                // genAppSign concatenates them.
                TreeMap<String, String> signParams = new TreeMap<String, String>();

                signParams.put("appid", req.appId);
                signParams.put("noncestr", req.nonceStr);
                signParams.put("package", req.packageValue);
                signParams.put("partnerid", req.partnerId);
                signParams.put("prepayid", req.prepayId);
                signParams.put("timestamp", req.timeStamp);
                req.sign = genAppSign(signParams);

                YLog.i("req appId=" + req.appId);
                YLog.i("req partnerId=" + req.partnerId);
                YLog.i("req prepayId=" + req.prepayId);
                YLog.i("req nonceStr=" + req.nonceStr);
                YLog.i("req timeStamp=" + req.timeStamp);

                wxapi.sendReq(req);
            }
        } else {
            YLog.e("wechat pay error >>>>> 微信下单失败, 请检查参数是否正确以及是否开启ops!");
            if (callback != null) {
                callback.onResult(0,0,"prepayid is empty");
            }
            
        }
    }

    @Override
    public boolean needQueryOrder(Activity activity) {
        return true;
    }

    /**
     * Builds the order parameters: the product name as body, a fresh nonce, the notify address,
     * the order id, the client IP, the price times 100, trade type APP, the app id and the
     * merchant id.
     */
    @Override
    public String createOrderExtra(ChannelPayInfo payInfo, User user) {
        StringBuilder info = new StringBuilder();
        info.append("body=" + payInfo.getProductName() + "&");
        info.append("nonce_str=" + getNonceStr() + "&");
        info.append("notify_url=" + NOTIFY_URL + "&");
        info.append("out_trade_no=" + payInfo.getOrderId() + "&");
        // Uses the activity saved by the last pay call; if none was saved, getIp passes null and
        // SysUtils.getIP falls through to scanning network interfaces.
        info.append("spbill_create_ip=" + getIp(activity) + "&");
        // Scales the price by 100 and rounds, e.g. 0.1 gives 10.000000000000002 before rounding
        // and 10 after.
        info.append("total_fee="
                + Math.round(payInfo.getProductPrice() * 100.0)
                + "&");
        info.append("trade_type=APP&");
        info.append("appid=" + SdkConfigWechat.APP_ID + "&");
        info.append("mch_id=" + SdkConfigWechat.MCH_ID);
        YLog.i("info = " + info.toString());

        return info.toString();
    }

    /**
     * <p>
     * 把IP转换为字符串。
     * </p>
     *
     * @return String
     */
    private String getIp(Context context) {
        String result = "";
        String ip = SysUtils.getIP(context);
        if (ip != null) {
            String[] parts = ip.split("\\.");
            for (int i = 0; i < parts.length; i++) {

                if (i != parts.length - 1) {
                    parts[i] = parts[i] + ".";
                }
            }

            for (int i = 0; i < parts.length; i++) {

                result += parts[i];
            }
        } else {
            result = "127.0.0.1";
        }
        return result;
    }

    @Override
    public String createOrderId(Activity activity) {
        return getWechatOrderId();
    }

    /**
     * MD5 of a random integer from 0 to 9999, turned into its decimal string first.
     */
    private String getNonceStr() {
        Random random = new Random();
        return MD5EncodeUtil
                .MD5Encode(String.valueOf(random.nextInt(10000)));
    }

    /**
     * Concatenates the sorted params as k=v&, appends key= plus the API key, and returns the
     * uppercase MD5 of that string, e.g. of
     * appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K.
     */
    private String genAppSign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> es = params.entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            Object k = entry.getKey();
            Object v = entry.getValue();
            sb.append(k).append('=').append(v).append('&');
        }

        // the API key is masked in the log
        YLog.i("wechat pay, getAppSign , str = " + sb.toString() + "key=***");

        sb.append("key=").append(SdkConfigWechat.API_KEY);

        String appSign = MD5EncodeUtil.MD5Encode(sb.toString())
                .toUpperCase();
        YLog.i("wechat pay, appSign = " + appSign);
        return appSign;
    }
}
