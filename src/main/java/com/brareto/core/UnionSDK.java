package com.brareto.core;

/**
 * Process-wide SDK state shared by the request helpers.
 */
public class UnionSDK {
    private static UnionSDK mInstance;

    /**
     * 小程序支付标记 由 PayHttpHelper.requestWechatOrMini 写入
     */
    public int mAppletPay;

    public static UnionSDK getInstance() {
        if (mInstance == null) {
            mInstance = new UnionSDK();
        }
        return mInstance;
    }

    private UnionSDK() {
    }
}
