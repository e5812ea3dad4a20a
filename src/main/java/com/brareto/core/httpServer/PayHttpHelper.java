/*
 * Sends payment-related POST requests to a payment server and an account server, reads the JSON
 * envelope each one returns, and reports the outcome through a UnionCallBack. Every handler checks
 * the "ret" field: 1 hands the "content" object, or a value taken from it, to onSuccess, and
 * anything else passes the server's "msg" to onFailure. Three methods go through BHttpUtil, whose
 * BCallback delivers the body as a string. Two go through HttpUtil with an OkHttp Callback and
 * check the HTTP status themselves. The only state is the singleton, apart from
 * requestWechatOrMini writing the applet pay flag onto UnionSDK.
 */
package com.brareto.core.httpServer;

import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.HttpUtil;
import com.brareto.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpHelper {
    /**
     * Created on the first getInstance call; the class keeps no other fields, so the instance only
     * groups the request methods.
     */
    private static PayHttpHelper mInstance;

    public static PayHttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PayHttpHelper();
        }
        return mInstance;
    }

    private PayHttpHelper() {
    }

    //新订单
    public void requestNewOrder(final Map<String, Object> sParams, final UnionCallBack unionCallBack) {
        // On success the whole "content" object is handed to the caller unchanged, so the caller
        // must know which order fields it carries.
        BHttpUtil.getInstance().post("https://payment-server.example/v1/PayNew/order", sParams, true, true, new BCallback() {
            @Override
            public void onResponse(String sBody) {
                LogUtil.d(sBody);
                LogUtil.d("response body = " + sBody);
                try {
                    JSONObject jsonObject = new JSONObject(sBody);
                    // getInt throws JSONException when "ret" is missing or not numeric, so a
                    // malformed envelope ends in the parse-error branch rather than the
                    // server-message branch.
                    if (jsonObject.getInt("ret") == 1) {
                        JSONObject sContentJson = jsonObject.getJSONObject("content");
                        unionCallBack.onSuccess(sContentJson);
                    } else {
                        // getString also throws when "msg" is absent, which again routes to the
                        // parse-error message instead of the generic one below.
                        String msg = jsonObject.getString("msg");
                        LogUtil.d("server response msg : " + msg);
                        // An empty server message is replaced with a fixed network message, so
                        // onFailure never receives an empty string from this branch.
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解析错误");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
        });
    }

    //微信小程序
    public void requestWechatOrMini(final Map<String, Object> sParams, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://payment-server.example/v1/PayNew/paymentsStatus", sParams, true, true, new BCallback() {
            @Override
            public void onResponse(String sBody) {
                LogUtil.d(sBody);
                LogUtil.d("response body = " + sBody);
                try {
                    JSONObject jsonObject = new JSONObject(sBody);
                    if (jsonObject.getInt("ret") == 1) {
                        // getJSONObject throws when "content" is missing, but optInt yields 0 when
                        // "applet_pay" alone is missing, so such a reply still succeeds with 0.
                        int appletPay = jsonObject.getJSONObject("content").optInt("applet_pay");
                        // The flag is stored on UnionSDK before the callback runs, so code
                        // reacting to onSuccess already sees the new value there.
                        UnionSDK.getInstance().mAppletPay = appletPay;
                        unionCallBack.onSuccess(appletPay);
                    } else {
                        String msg = jsonObject.getString("msg");
                        LogUtil.d("server response msg : " + msg);
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解析错误");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
        });
    }

    public void queryOrderPayStatus(final Map<String, Object> sParams, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://payment-server.example/v1/PayNew/queryOrderPayStatus", sParams, true, true, new BCallback() {
            @Override
            public void onResponse(String sBody) {
                LogUtil.d("queryOrderPayStatus:" + sBody);
                // An empty body fails at once with the data-error message, without any attempt to
                // parse it.
                if (!TextUtils.isEmpty(sBody)) {
                    try {
                        JSONObject jsonObject = new JSONObject(sBody);
                        // optInt returns 0 for a missing "ret", so such a reply takes the failure
                        // branch, and optString may then pass an empty msg.
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if (ret == 1) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            // optBoolean yields false when "pay_success" is absent, so a success
                            // callback with false covers both "not paid" and "not reported".
                            unionCallBack.onSuccess(content.optBoolean("pay_success"));
                        } else {
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据异常");
                    }

                } else {
                    unionCallBack.onFailure("数据异常");
                }
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure("网络异常");
            }
        });

    }

    /**
     * 新订单请求
     *
     * @param sParams
     * @param unionCallBack
     */
    public void requestOrder(final Map<String, Object> sParams, final UnionCallBack unionCallBack) {
        // Unlike the methods above, this one receives the raw OkHttp Response and must read the
        // body and check the status code itself.
        HttpUtil.getInstance().post("https://payment-server.example/v1/order", sParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // The body is read once into a string before the status check, because an OkHttp
                // response body can only be consumed a single time.
                String responseBody = response.body().string();
                LogUtil.d("response body = " + responseBody);
                // Only exactly 200 is parsed; any other code, including other 2xx codes, goes to
                // the fixed server-error message.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (jsonObject.getInt("ret") == 1) {
                            JSONObject sContentJson = jsonObject.getJSONObject("content");
                            unionCallBack.onSuccess(sContentJson);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            // The server message is passed through even when empty, unlike
                            // requestNewOrder, which substitutes a fallback.
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * 判断是否可以支付
     *
     * 0 可支付
     * 1 不可支付
     *
     * @param sParams
     * @param unionCallBack
     */
    public void antiAddictionForPay(final Map<String, Object> sParams, final UnionCallBack<Boolean> unionCallBack) {
        HttpUtil.getInstance().post("https://account-server.example/v1/userCenter/antiAddictionForPay", sParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String responseBody = response.body().string();
                LogUtil.d("response body = " + responseBody);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 1) {
                            JSONObject sContentJson = jsonObject.getJSONObject("content");
                            int payment_restriction = sContentJson.getInt("payment_restriction");
                            // Only payment_restriction 1 gives true, so true means payment is
                            // restricted. For example, content {"payment_restriction":1} yields
                            // true, while 0 or any other number yields false.
                            if (payment_restriction == 1) {
                                unionCallBack.onSuccess(true);
                            } else {
                                unionCallBack.onSuccess(false);
                            }

                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Missing "ret", "content" or "payment_restriction" all land here, because
                        // each is read with a throwing getter.
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }
}
