package com.brareto.core.httpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brareto.core.Outcome;
import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.CheatEntity;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.AccountVerifyManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs that call the payment and account servers, with union.server pointing at a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    private final PayHttpHelper helper = PayHttpHelper.getInstance();
    private final Map<String, Object> params = new HashMap<>();
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("union.server", "http://127.0.0.1:" + server.getPort());
        params.put("amount", 600);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("union.server");
        server.shutdown();
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void requestNewOrderGivesContent() throws Exception {
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"order_id\":\"42\"}}");
        Outcome outcome = new Outcome();
        helper.requestNewOrder(params, outcome);
        assertEquals("42", ((JSONObject) outcome.await().result).getString("order_id"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/PayNew/order", request.getPath());
        assertEquals("amount=600", request.getBody().readUtf8());
    }

    @Test
    public void requestWechatOrMiniStoresAppletPay() throws Exception {
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"applet_pay\":2}}");
        Outcome outcome = new Outcome();
        helper.requestWechatOrMini(params, outcome);
        assertEquals(2, outcome.await().result);
        assertEquals(2, UnionSDK.getInstance().mAppletPay);
        assertEquals("/v1/PayNew/paymentsStatus", server.takeRequest().getPath());
    }

    @Test
    public void queryOrderPayStatusReportsPaid() throws Exception {
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"pay_success\":true}}");
        Outcome outcome = new Outcome();
        helper.queryOrderPayStatus(params, outcome);
        assertEquals(true, outcome.await().result);
        assertEquals("/v1/PayNew/queryOrderPayStatus", server.takeRequest().getPath());
    }

    @Test
    public void requestOrderGivesContent() throws Exception {
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"order_id\":\"7\"}}");
        Outcome outcome = new Outcome();
        helper.requestOrder(params, outcome);
        assertEquals("7", ((JSONObject) outcome.await().result).getString("order_id"));
        assertEquals("/v1/order", server.takeRequest().getPath());
    }

    @Test
    public void antiAddictionForPayIsTrueOnlyForRestrictionOne() throws Exception {
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"payment_restriction\":1}}");
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"payment_restriction\":0}}");
        Outcome restricted = new Outcome();
        Outcome free = new Outcome();
        helper.antiAddictionForPay(params, (UnionCallBack) restricted);
        assertEquals(true, restricted.await().result);
        helper.antiAddictionForPay(params, (UnionCallBack) free);
        assertEquals(false, free.await().result);
        assertEquals("/v1/userCenter/antiAddictionForPay", server.takeRequest().getPath());
    }

    @Test
    public void requestVirtualCodeGivesAndStoresCode() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"virtual_code\":\"vc-9\",\"register_times\":\"3\",\"login_times\":\"10\"}}");
        Outcome outcome = new Outcome();
        AccountVerifyManager.requestVirtualCode(context, (UnionCallBack) outcome);
        CheatEntity entity = (CheatEntity) outcome.await().result;
        assertEquals("vc-9", entity.virtualCode);
        assertEquals("vc-9", AccountVerifyManager.getVirtualCode(context));
        assertEquals(3, context.getSharedPreferences("brareto_sdk", 0).getInt(AccountVerifyManager.REGISTER_TIMES_KEY, -1));
        assertEquals(10, context.getSharedPreferences("brareto_sdk", 0).getInt(AccountVerifyManager.LOGIN_TIMES_KEY, -1));
        assertEquals("/v1/OauthNew/virtualCode", server.takeRequest().getPath());

        reply("{\"ret\":1,\"msg\":\"\",\"content\":{\"virtual_code\":\"vc-10\"}}");
        Outcome noCounts = new Outcome();
        AccountVerifyManager.requestVirtualCode(context, (UnionCallBack) noCounts);
        assertEquals("vc-10", ((CheatEntity) noCounts.await().result).virtualCode);
        assertEquals("vc-10", AccountVerifyManager.getVirtualCode(context));
    }

    @Test
    public void serverRefusalsAndBadBodiesBecomeFailures() throws Exception {
        reply("{\"ret\":0,\"msg\":\"余额不足\"}");
        reply("{\"ret\":0,\"msg\":\"\"}");
        reply("not json");
        reply("");
        reply("{\"ret\":0,\"msg\":\"no code\"}");
        Outcome refused = new Outcome();
        Outcome emptyMsg = new Outcome();
        Outcome notJson = new Outcome();
        Outcome emptyBody = new Outcome();
        Outcome noCode = new Outcome();
        helper.requestNewOrder(params, refused);
        assertEquals("余额不足", refused.await().failure);
        helper.requestNewOrder(params, emptyMsg);
        assertEquals("网络异常", emptyMsg.await().failure);
        helper.requestWechatOrMini(params, notJson);
        assertEquals("数据解析错误", notJson.await().failure);
        helper.queryOrderPayStatus(params, emptyBody);
        assertEquals("数据异常", emptyBody.await().failure);
        AccountVerifyManager.requestVirtualCode(RuntimeEnvironment.getApplication(), (UnionCallBack) noCode);
        assertEquals("no code", noCode.await().failure);
    }

    @Test
    public void nonOkStatusFailsTheOkHttpPaths() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"ret\":1,\"content\":{}}"));
        server.enqueue(new MockResponse().setResponseCode(502));
        Outcome order = new Outcome();
        Outcome antiAddiction = new Outcome();
        helper.requestOrder(params, order);
        assertEquals("服务器出错了～", order.await().failure);
        helper.antiAddictionForPay(params, (UnionCallBack) antiAddiction);
        assertEquals("服务器出错了～", antiAddiction.await().failure);
    }

    @Test
    public void serverGoneIsANetworkFailure() throws Exception {
        server.shutdown();
        Outcome newOrder = new Outcome();
        Outcome order = new Outcome();
        helper.requestNewOrder(params, newOrder);
        assertEquals("网络错误～", newOrder.await().failure);
        helper.requestOrder(params, order);
        assertEquals("网络错误～", order.await().failure);
    }
}
