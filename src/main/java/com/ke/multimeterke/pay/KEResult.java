/*
 * Wraps one of four string outcome constants; compare getResult() with them using equals, since
 * they are plain strings.
 */
package com.ke.multimeterke.pay;

/**
 * 支付结果：SUCCESS、CANCEL、FAIL、UNKNOWN
 */
public class KEResult {
    public static final String SUCCESS = "SUCCESS";
    public static final String CANCEL = "CANCEL";
    public static final String FAIL = "FAIL";
    public static final String UNKNOWN = "UNKNOWN";

    private String mResult;

    public KEResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
