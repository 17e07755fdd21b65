/*
 * Wraps a process-wide HTTP request queue. initHttp configures the library once and creates the
 * queue; get, post and connect then enqueue requests and report through listener callbacks. get
 * and post fail at once with onFailure(0, null) when no queue exists, while connect checks later,
 * on the main thread. getResponseObject turns a string response into a Yodo1SDKResponse from its
 * error_code field, and onDestroy stops the queue so initHttp can run again.
 */
package com.drateno.android.ops.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drateno.nohttp.InitializationConfig;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.URLConnectionNetworkExecutor;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.RequestQueue;
import com.drateno.nohttp.rest.Response;
import com.drateno.nohttp.rest.RestResponse;
import com.drateno.nohttp.rest.StringRequest;
import com.drateno.sdk.kit.YLog;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class Yodo1HttpManage {
  private static final String TAG = "[Yodo1HttpManage] ";
  private RequestQueue mQueue;
  private Object mCancelSign = new Object();
  private static Yodo1HttpManage instance;
  private boolean isInitialized = false;

  public static Yodo1HttpManage getInstance() {
    if (instance == null) {
      instance = new Yodo1HttpManage();
    }
    return instance;
  }

  /**
   * Static, so the stored context outlives any one instance; connect passes it to each response
   * listener and onDestroy clears it.
   */
  private static Context mActivity = null;
  /**
   * Only the first call after construction or after onDestroy takes effect; later calls keep the
   * original context and queue.
   */
  public void initHttp(Context activity) {
    if (!isInitialized) {
      mActivity = activity;
      Log.d("drateno-games-sdk", TAG + "Yodo1HttpManage init..begin ." + System.currentTimeMillis());
      // 设置全局配置，在整个应用程序全局有效哟。
      NoHttp.initialize(
          InitializationConfig.newBuilder(mActivity)
              // 默认超时连接30秒
              .connectionTimeout(30 * 1000)
              // 服务器超时读取30秒
              .readTimeout(30 * 1000)
              // 网络访问引擎，默认URLConnectionNetworkExecutor。
              .networkExecutor(new URLConnectionNetworkExecutor())
              .build());
      this.mQueue = NoHttp.newRequestQueue(1);
      isInitialized = true;
      Log.d("drateno-games-sdk", TAG + "Yodo1HttpManage init...end " + System.currentTimeMillis());
    }
  }

  public <T> void connect(final int what, final Request<T> request,
                          final HttpListener<T> callback, boolean isLoading) {
    Handler handler = new Handler(Looper.getMainLooper());
    // State is read when the Runnable runs on the main thread, so a request posted just before
    // onDestroy gets onFailed with an empty RestResponse instead of being queued.
    handler.post(new Runnable() {

      @Override
      public void run() {
        if (!isInitialized || mActivity == null || mQueue == null) {
          callback.onFailed(0, new RestResponse<T>(null, true, null, null, 0L,
                  null));
        } else {
          mQueue.add(what, request, new HttpResponseListener<T>(mActivity,
                  request, callback));
        }
      }
    });

  }

  public void get(final String requestUrl,
                  Map<String, String> requestParams,
                  final HttpStringListener listener) {
    int requestId = new Random().nextInt();
    // Appends URL-encoded key=value& pairs in map iteration order, e.g. {a=1, b=x y} gives
    // url?a=1&b=x+y& before trimming; with an empty map the trimmed character is the question
    // mark.
    StringBuilder sb = new StringBuilder(requestUrl + "?");
    Set<Map.Entry<String, String>> entries = requestParams.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      sb.append(URLEncoder.encode(entry.getKey()));
      sb.append("=");
      sb.append(URLEncoder.encode(entry.getValue()));
      sb.append("&");
    }
    // drop the trailing separator before building the url
    sb.deleteCharAt(sb.length() - 1);
    String urlpath = sb.toString();
    StringRequest stringRequest = new StringRequest(urlpath,
            RequestMethod.GET);
    YLog.d(TAG, "start get request,url:" + urlpath);
    // The request is built and logged even when uninitialized; the listener then fails immediately
    // on the calling thread.
    if (!isInitialized || mQueue == null)
      listener.onFailure(0, null);
    else
      mQueue.add(requestId, stringRequest, listener);

  }

  public void post(final String requestUrl, JSONObject requestbody,
                   final HttpStringListener listener) {
    int requestId = new Random().nextInt();
    Request<String> request = NoHttp.createStringRequest(requestUrl,
            RequestMethod.POST);
    String requestBodyString = requestbody.toString();
    // The JSON is sent as its string form under a plain-text content type.
    request.setDefineRequestBody(requestBodyString, "text/plain;charset=UTF-8");
    YLog.d(TAG, "start post request,url:" + requestUrl);
    YLog.d(TAG, "start post request,body:" + requestBodyString);
    if (!isInitialized || mQueue == null)
      listener.onFailure(0, null);
    else
      mQueue.add(requestId, request, listener);
  }

  /**
   * A nonzero error_code means failure with that code and the error text as message; a zero or
   * missing one means success with the whole object as response. E.g. {"error_code":5,"error":"x"}
   * gives isSuccess false, code 5, message "x". Null, empty or unparsable bodies give code 10102.
   */
  public Yodo1SDKResponse getResponseObject(int requestType,
                                            Response<String> response) {
    int errorCode = 0;
    String message = null;
    String data = null;
    boolean isSuccess = false;
    JSONObject jsonData = null;
    if (response != null && !TextUtils.isEmpty(response.get())) {
      data = response.get();
      try {
        JSONObject obj = new JSONObject(data);
        if (obj.optInt("error_code") != 0) {
          errorCode = obj.getInt("error_code");
          message = obj.optString("error");

        } else {
          isSuccess = true;
          jsonData = obj;
        }
      } catch (Exception e) {
        errorCode = 10102;
      }
    } else {
      errorCode = 10102;
    }
    Yodo1SDKResponse responseObject = new Yodo1SDKResponse(requestType,
            isSuccess, errorCode);
    responseObject.setRawData(data);
    responseObject.setMessage(message);
    responseObject.setResponse(jsonData);
    YLog.i(TAG + "getResponseObject data:" + data);
    return responseObject;

  }

  /**
   * Resetting isInitialized and dropping the queue lets a later initHttp build a fresh one; until
   * then get and post fail immediately.
   */
  public void onDestroy() {
    mActivity = null;
    if (mQueue != null) {
      // Cancels by mCancelSign, a sign that no request shown here is tagged with, before stopping
      // the queue.
      mQueue.cancelBySign(mCancelSign);
      mQueue.stop();
      mQueue = null;
    }
    isInitialized = false;
  }

}
