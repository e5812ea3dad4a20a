package com.brareto.core.example;

import android.app.Application;

import com.brareto.core.Outcome;
import com.brareto.core.common.bean.CheatEntity;
import com.brareto.core.httpServer.PayHttpHelper;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.AccountVerifyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's use of the SDK, with Robolectric as the Android host. Start the stand-in server first:
 * java stubs/UnionServer.java 8090
 * mvn -q test -Dtest=SdkExample -Dunion.server=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PayHttpHelper pay = PayHttpHelper.getInstance();
        Map<String, Object> order = new HashMap<>();
        order.put("product_id", "gem_60");
        order.put("amount", 600);

        Outcome newOrder = new Outcome();
        pay.requestNewOrder(order, newOrder);
        System.out.println("requestNewOrder -> " + newOrder.await());

        Outcome appletPay = new Outcome();
        pay.requestWechatOrMini(order, appletPay);
        System.out.println("requestWechatOrMini -> " + appletPay.await());

        Map<String, Object> query = new HashMap<>();
        if (newOrder.result != null) {
            query.put("order_id", ((JSONObject) newOrder.result).optString("order_id"));
        }
        Outcome payStatus = new Outcome();
        pay.queryOrderPayStatus(query, payStatus);
        System.out.println("queryOrderPayStatus " + query + " -> " + payStatus.await());

        Outcome plainOrder = new Outcome();
        pay.requestOrder(order, plainOrder);
        System.out.println("requestOrder -> " + plainOrder.await());

        Outcome antiAddiction = new Outcome();
        pay.antiAddictionForPay(order, (UnionCallBack) antiAddiction);
        System.out.println("antiAddictionForPay -> " + antiAddiction.await());

        Outcome virtualCode = new Outcome();
        AccountVerifyManager.requestVirtualCode(context, (UnionCallBack) virtualCode);
        CheatEntity entity = (CheatEntity) virtualCode.await().result;
        System.out.println("requestVirtualCode -> " + (entity == null ? virtualCode : "virtual code " + entity.virtualCode
                + ", register times " + entity.registerTimes + ", login times " + entity.loginTimes));
        String code = AccountVerifyManager.getVirtualCode(context);
        System.out.println("getVirtualCode -> " + code);

        AccountVerifyManager.saveRegisterTimes(context, code);
        System.out.println("getCurrentRegisterTimes -> " + AccountVerifyManager.getCurrentRegisterTimes(context));
        AccountVerifyManager.saveLoginAccount(context, code);
        System.out.println("getLastLoginAcount -> " + AccountVerifyManager.getLastLoginAcount(context));
        AccountVerifyManager.setVerifyPass(true);
        System.out.println("isVerifyPass -> " + AccountVerifyManager.isVerifyPass());
    }
}
